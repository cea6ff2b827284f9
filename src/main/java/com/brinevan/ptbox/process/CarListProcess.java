/*
 * Pairs the car management list request with CarListEvent and CarListResBean, and
 * GetCarInfoProcess reuses this bean with another event.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.CarListResBean;
import com.brinevan.ptbox.events.CarListEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 车辆管理列表
 */
public class CarListProcess extends SimpleProcess {
    public CarListProcess(RequestEvent requestEvent) {
        super(requestEvent, CarListEvent.class, CarListResBean.class);
    }
}
