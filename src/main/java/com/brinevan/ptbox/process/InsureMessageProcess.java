/*
 * Pairs a request event with InsureMessageEvent and InsureMessageResBean on SimpleProcess, adding
 * no behavior of its own.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.InsureMessageResBean;
import com.brinevan.ptbox.events.InsureMessageEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class InsureMessageProcess extends SimpleProcess {
    public InsureMessageProcess(RequestEvent eventObj) {
        super(eventObj, InsureMessageEvent.class, InsureMessageResBean.class);
    }
}
