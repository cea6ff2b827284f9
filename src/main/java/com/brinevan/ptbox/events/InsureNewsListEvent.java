package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 保险最新资讯
 */
public class InsureNewsListEvent extends ResponseEvent {
}
