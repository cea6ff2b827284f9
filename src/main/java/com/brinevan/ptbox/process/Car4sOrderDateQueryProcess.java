/*
 * Pairs the 4S booking-date request with Car4sOrderDateListEvent as response event and
 * Car4sOrderDateQueryResBean as response bean, adding nothing beyond SimpleProcess.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.Car4sOrderDateQueryResBean;
import com.brinevan.ptbox.events.Car4sOrderDateListEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 获取用户预约4S店日期请求
 */
public class Car4sOrderDateQueryProcess extends SimpleProcess {
    public Car4sOrderDateQueryProcess(RequestEvent requestEvent) {
        super(requestEvent, Car4sOrderDateListEvent.class, Car4sOrderDateQueryResBean.class);
    }
}
