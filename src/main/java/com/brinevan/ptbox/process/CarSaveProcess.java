/*
 * Pairs the add-car and router-binding request with SaveCarEvent and CarSaveResBean, relying
 * entirely on the base SimpleProcess.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.CarSaveResBean;
import com.brinevan.ptbox.events.SaveCarEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 添加车辆-绑定路由器
 */
public class CarSaveProcess extends SimpleProcess {
    public CarSaveProcess(RequestEvent requestEvent) {
        super(requestEvent, SaveCarEvent.class, CarSaveResBean.class);
    }
}
