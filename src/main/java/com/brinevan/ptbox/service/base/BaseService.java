/*
 * Base service that subscribes to the default EventBus while alive, receives RequestEvents on the
 * main thread and runs the resulting processes on one of two static executors shared by all
 * subclasses. onDestroy shuts both down and clears them so the next onCreate builds new ones.
 */
package com.brinevan.ptbox.service.base;

import android.app.Service;
import android.content.Intent;

import com.brinevan.ptbox.common.utils.PTLog;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.Process;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地服务基类
 */
public abstract class BaseService extends Service {
    //并发执行服务
    private static ExecutorService mConcurrentExecutor = Executors.newCachedThreadPool();
    //串行执行服务
    private static ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        // 服务重新创建时，恢复已在onDestroy中关闭的执行器
        if (mConcurrentExecutor == null) {
            mConcurrentExecutor = Executors.newCachedThreadPool();
        }
        if (mSingleExecutor == null) {
            mSingleExecutor = Executors.newSingleThreadExecutor();
        }
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            PTLog.i("onCreate 注册event监听");
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消事件监听
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mConcurrentExecutor != null) {
            // shutdown lets already queued processes finish but refuses new ones.
            mConcurrentExecutor.shutdown();
            mConcurrentExecutor = null;
        }
        if (mSingleExecutor != null) {
            mSingleExecutor.shutdown();
            mSingleExecutor = null;
        }
    }

    /**
     * 根据事件类型scheduler，统一处理事件的调度。
     *
     * @param process 要异步执行的事件处理器
     * @param type    事件处理器的异步执行类型
     */
    protected void executeProcess(Process process, Process.ExecutionType type) {
        // Anything not CONCURRENT, including a null type, goes to the single-thread executor and
        // runs in submission order; valid only between onCreate and onDestroy, while the executors
        // are set.
        if (type == Process.ExecutionType.CONCURRENT) {
            mConcurrentExecutor.execute(process);
        } else {
            mSingleExecutor.execute(process);
        }
    }

    /**
     * 统一处理所有RequestEvent的方法，
     * 由BaseService的子类来实现具体的处理流程.
     *
     * @param event 事件请求
     */
    protected abstract void onEventReceived(RequestEvent event);

    /**
     * 这是EventBus的监听方法，所有继承自BaseService的子类只要注册，BaseService就会 不停的监听RequestEvent，
     * 然后把event交给子类处理。
     */
    public void onEventMainThread(RequestEvent e) {
        // EventBus delivers onEventMainThread on the UI thread, so implementations should hand
        // slow work to executeProcess.
        onEventReceived(e);
    }
}
