/*
 * Response event adding responder, response time, error code and message to the shared event
 * fields.
 */
package com.brinevan.ptbox.events.base;

public class ResponseEvent extends BaseEvent {
    protected String responseBy;
    protected long responseTime;

    /**
     * 错误码，0-无错误
     */
    public int errorCode = 0;

    /**
     * 错误信息
     */
    public String msg;
}
