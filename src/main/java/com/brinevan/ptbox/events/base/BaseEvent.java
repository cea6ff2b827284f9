/*
 * Shared event fields; getData casts the untyped payload to the caller's target type unchecked.
 */
package com.brinevan.ptbox.events.base;

public class BaseEvent {
    protected long requestTime;
    protected String requestBy;

    public String eventKey;

    public Object data;

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T)this.data;
    }
}
