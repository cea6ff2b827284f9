/*
 * Pairs the delete-car request with CarDeleteEvent and CarDelResBean, leaving all request handling
 * to SimpleProcess.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.CarDelResBean;
import com.brinevan.ptbox.events.CarDeleteEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 删除车辆接口请求
 */
public class CarDeleteProcess extends SimpleProcess {
    public CarDeleteProcess(RequestEvent requestEvent) {
      super(requestEvent, CarDeleteEvent.class, CarDelResBean.class);
    }
}
