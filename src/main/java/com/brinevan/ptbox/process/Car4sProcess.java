/*
 * Pairs the bind/unbind 4S store request with Car4sEvent and Car4sResBean, leaving all handling to
 * the base SimpleProcess.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.Car4sResBean;
import com.brinevan.ptbox.events.Car4sEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 解除/绑定4S店请求
 */
public class Car4sProcess extends SimpleProcess {
    private RequestEvent requestEvent;
    public Car4sProcess(RequestEvent requestEvent) {
        super(requestEvent, Car4sEvent.class, Car4sResBean.class);
    }
}
