/*
 * Pairs the app-version request event with AppVersionResultEvent and AppVersionResBean on
 * SimpleProcess.
 */
package com.brinevan.ptbox.process;

import com.brinevan.ptbox.beans.responseBeans.AppVersionResBean;
import com.brinevan.ptbox.events.AppVersionResultEvent;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.SimpleProcess;

/**
 * 获取App版本信息-后台请求接口
 */
public class AppVersionProcess extends SimpleProcess {
    public AppVersionProcess(RequestEvent pRequestEvent) {
        super(pRequestEvent, AppVersionResultEvent.class, AppVersionResBean.class);

        // Only this process in the set turns the get action on, and the others keep the
        // SimpleProcess default.
        setGetAction(true);
    }
}
