/*
 * Pairs a request with CarInsureEvent as response event and InsureResBean as response bean, with
 * no overrides.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.InsureResBean;
import com.brinevan.ptbox.events.CarInsureEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class InsureProcess extends SimpleProcess {
    public InsureProcess(RequestEvent eventObj) {
        super(eventObj, CarInsureEvent.class, InsureResBean.class);
    }
}
