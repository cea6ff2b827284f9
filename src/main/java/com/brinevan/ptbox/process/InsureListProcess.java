/*
 * Pairs a request event with InsureListEvent and InsureListResBean on SimpleProcess, adding no
 * behavior of its own.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.InsureListResBean;
import com.brinevan.ptbox.events.InsureListEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class InsureListProcess extends SimpleProcess {
    public InsureListProcess(RequestEvent eventObj) {
        super(eventObj, InsureListEvent.class, InsureListResBean.class);
    }
}
