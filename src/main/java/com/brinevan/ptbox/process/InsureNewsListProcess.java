/*
 * Pairs a request event with InsureNewsListEvent and InsureNewsListResBean on SimpleProcess,
 * adding no behavior of its own.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.InsureNewsListResBean;
import com.brinevan.ptbox.events.InsureNewsListEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class InsureNewsListProcess extends SimpleProcess {

    public InsureNewsListProcess(RequestEvent eventObj) {
        super(eventObj, InsureNewsListEvent.class, InsureNewsListResBean.class);
    }
}
