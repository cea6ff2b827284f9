package com.brinevan.ptbox.events;

import com.brinevan.ptbox.events.base.ResponseEvent;

/**
 * 保险报案
 */
public class InsureReportEvent extends ResponseEvent {
}
