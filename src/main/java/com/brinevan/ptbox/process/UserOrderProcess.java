/*
 * Pairs a request event with UserOrderEvent and UserOrderResBean on SimpleProcess, adding no
 * behavior of its own.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.UserOrderResBean;
import com.brinevan.ptbox.events.UserOrderEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

public class UserOrderProcess extends SimpleProcess {

    public UserOrderProcess(RequestEvent requestEvent) {
        super(requestEvent, UserOrderEvent.class, UserOrderResBean.class);
    }
}
