/*
 * Pairs a request with CarInfoListEvent but reuses CarListResBean, so its reply has the same bean
 * shape as CarListProcess.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.CarListResBean;
import com.brinevan.ptbox.events.CarInfoListEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class GetCarInfoProcess extends SimpleProcess {

    public GetCarInfoProcess(RequestEvent requestEvent) {
        super(requestEvent, CarInfoListEvent.class, CarListResBean.class);
    }

}
