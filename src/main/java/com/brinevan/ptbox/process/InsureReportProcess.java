/*
 * Pairs a request event with InsureReportEvent and InsureReportResBean on SimpleProcess, adding no
 * behavior of its own.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.InsureReportResBean;
import com.brinevan.ptbox.events.InsureReportEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class InsureReportProcess extends SimpleProcess {
    public InsureReportProcess(RequestEvent eventObj) {
        super(eventObj, InsureReportEvent.class, InsureReportResBean.class);
    }
}
