/*
 * Stamps events with the sender's class name and the time, then posts them on the default
 * greenrobot EventBus; responses can carry the requester's identity so receivers filter them with
 * isResponseToMe.
 */
package com.brinevan.ptbox.events.base;

import de.greenrobot.event.EventBus;

public final class EventBusUtil {
    public static void postRequest(Object requestBy, RequestEvent event) {
        event.requestTime = System.currentTimeMillis();
        event.requestBy = requestBy.getClass().getName();
        EventBus.getDefault().post(event);
    }

    public static void postResponse(Object responseBy, ResponseEvent event) {
        event.responseTime = System.currentTimeMillis();
        event.responseBy = responseBy.getClass().getName();
        EventBus.getDefault().post(event);
    }

    /**
     * Copies requester name and time from the request, so isResponseToMe later matches the
     * original requester.
     */
    public static void postResponse(Object responseBy, RequestEvent reqEvent, ResponseEvent resEvent) {
        resEvent.requestBy = reqEvent.requestBy;
        resEvent.requestTime = reqEvent.requestTime;

        postResponse(responseBy, resEvent);
    }

    /**
     * Matches by class name only, so every instance of the requesting class sees the response.
     */
    public static boolean isResponseToMe(Object object, ResponseEvent event) {
        String objectName = object.getClass().getName();
        return objectName.equals(event.requestBy);
    }
}
