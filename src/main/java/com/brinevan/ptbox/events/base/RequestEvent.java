/*
 * Request event naming the BaseProcess subclass that handles it and how it runs; execution
 * defaults to CONCURRENT.
 */
package com.brinevan.ptbox.events.base;

import com.brinevan.ptbox.process.base.BaseProcess;
import com.brinevan.ptbox.process.base.Process;

public class RequestEvent extends BaseEvent {
    /**
     * eventBus  在收到请求后实例化此对象进行处理，通过此字段可获取实例化对象的Class
     */
    public Class<? extends BaseProcess> processClazz;

    public Process.ExecutionType execType = Process.ExecutionType.CONCURRENT;
}
