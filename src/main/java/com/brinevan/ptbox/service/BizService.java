/*
 * Service that turns each RequestEvent into a process instance and hands it to the shared
 * executors by the event's execution type, posting BizServiceStartedEvent on every start command.
 */
package com.brinevan.ptbox.service;

import android.content.Intent;
import android.os.IBinder;

import com.brinevan.ptbox.common.utils.PTLog;
import com.brinevan.ptbox.events.BizServiceStartedEvent;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.process.base.BaseProcess;
import com.brinevan.ptbox.service.base.BaseService;

import org.xutils.common.util.LogUtil;

public class BizService extends BaseService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("Service is running.");
        EventBusUtil.postResponse(this, new BizServiceStartedEvent());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; work arrives as bus events.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Returning true asks the system to call onRebind on later binds.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onEventReceived(RequestEvent event) {
        if (event == null) {
            LogUtil.w("Service接受到空的请求事件。");
            return;
        }
        PTLog.i("接收到Event请求：" + event);
        try {
            // The process class needs a constructor taking exactly a RequestEvent; a missing one
            // or a failure inside it lands in the catch.
            BaseProcess proess = event.processClazz.getDeclaredConstructor(RequestEvent.class).newInstance(event);
            executeProcess(proess, event.execType);
        } catch (Throwable throwable) {
            ResponseEvent responseEvent = new ResponseEvent();
            responseEvent.errorCode = -1;
            responseEvent.msg = "事件处理失败";
            EventBusUtil.postResponse(this, event, responseEvent);
            PTLog.le("事件处理异常", throwable);
        }
    }
}
