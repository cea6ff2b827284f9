/*
 * Handles the owner's mobile rebinding with one request bean for two steps, choosing the response
 * event class per request from cno instead of fixing it in the constructor.
 */
package com.brinevan.ptbox.process;

import android.text.TextUtils;

import com.brinevan.ptbox.beans.requestBeans.RebindMobileReqBean;
import com.brinevan.ptbox.beans.responseBeans.RebindMobileResBean;
import com.brinevan.ptbox.events.RebindMobileResultEvent;
import com.brinevan.ptbox.events.VerifyCodeResultEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 车主-换绑手机
 */
public class RebindMobileProcess extends SimpleProcess {

    /**
     * A non-empty cno gives RebindMobileResultEvent, while a null or empty one such as "" gives
     * VerifyCodeResultEvent, and data must be a RebindMobileReqBean.
     */
    @Override
    protected Class<? extends ResponseEvent> getResponseEventClass(RequestEvent requestEvent) {
        RebindMobileReqBean requestBean = (RebindMobileReqBean)requestEvent.data;
        return (requestBean.cno!=null && !TextUtils.isEmpty(requestBean.cno))?RebindMobileResultEvent.class:VerifyCodeResultEvent.class;
    }

    public RebindMobileProcess(RequestEvent requestEvent) {
        // The null event class works together with the getResponseEventClass override.
        super(requestEvent, null, RebindMobileResBean.class);
    }
}
