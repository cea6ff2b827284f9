/*
 * Pairs a request event with CarServiceEvent and CarServiceResBean on SimpleProcess, with no
 * overrides and no listener.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.CarServiceResBean;
import com.brinevan.ptbox.events.CarServiceEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class CarServiceProcess extends SimpleProcess {
    public CarServiceProcess(RequestEvent requestEvent) {
        super(requestEvent, CarServiceEvent.class, CarServiceResBean.class);
    }
}
