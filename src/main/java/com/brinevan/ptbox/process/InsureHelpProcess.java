/*
 * Pairs a request event with InsureHelpEvent and InsureHelpResBean on SimpleProcess, adding no
 * behavior of its own.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.InsureHelpResBean;
import com.brinevan.ptbox.events.InsureHelpEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class InsureHelpProcess extends SimpleProcess {
    public InsureHelpProcess(RequestEvent eventObj) {
        super(eventObj, InsureHelpEvent.class, InsureHelpResBean.class);
    }
}
