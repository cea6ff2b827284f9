/*
 * Pairs a request event with Car4sOrderEvent and Car4sOrderResBean on SimpleProcess, with no
 * hooks, overrides or listener.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.Car4sOrderResBean;
import com.brinevan.ptbox.events.Car4sOrderEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class Car4sOrderProcess extends SimpleProcess {

    public Car4sOrderProcess(RequestEvent eventObj) {
        super(eventObj, Car4sOrderEvent.class,Car4sOrderResBean.class);
    }
}
