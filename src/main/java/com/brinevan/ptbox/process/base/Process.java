/*
 * Makes request handlers Runnable tasks, each tagged for concurrent or serial scheduling.
 */
package com.brinevan.ptbox.process.base;

/**
 * 基础Process接口
 */
public interface Process extends Runnable {
    /**
     * 事件类型，事件处理可以并发执行，也可以串行执行。
     */
    enum ExecutionType {
        CONCURRENT, //并发执行
        SERIAL      //串行执行
    }
}
