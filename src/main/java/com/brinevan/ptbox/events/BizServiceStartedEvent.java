package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 服务已经启动
 */
public class BizServiceStartedEvent extends ResponseEvent {
}
