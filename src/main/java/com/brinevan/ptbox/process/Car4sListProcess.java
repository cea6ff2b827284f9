/*
 * Pairs the request for the user's booked 4S store list with Car4sListEvent as response event and
 * Car4sListResBean as response bean, adding no logic.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.Car4sListResBean;
import com.brinevan.ptbox.events.Car4sListEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 获取用户预约4S店列表接口请求
 */
public class Car4sListProcess extends SimpleProcess {

    public Car4sListProcess(RequestEvent requestEvent) {
        super(requestEvent, Car4sListEvent.class, Car4sListResBean.class);
    }
}
