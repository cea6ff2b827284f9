/*
 * Wraps the xUtils LogUtil under the tag prefix pt_log; the static block sets the prefix when the
 * class loads, before any method here can log. The d/e/i/v/w/wtf methods pass straight through to
 * LogUtil. The lw/le and sw/se helpers put a local or server processing label and a warning or
 * error word in front of each message, then log at warn or error level.
 */
package com.brinevan.ptbox.common.utils;

import org.xutils.common.util.LogUtil;

/** 
 * Description: 日志工具
 */
public final class PTLog {
	private PTLog() {}
	
	static {
		LogUtil.customTagPrefix = "pt_log";
	}
	
	public static void d(String content) {
		LogUtil.d(content);
	}

	public static void d(String content, Throwable tr) {
		LogUtil.d(content, tr);
	}

	public static void e(String content) {
		LogUtil.e(content);
	}

	public static void e(String content, Throwable tr) {
		LogUtil.e(content, tr);
	}

	public static void i(String content) {
		LogUtil.i(content);
	}

	public static void i(String content, Throwable tr) {
		LogUtil.i(content, tr);
	}

	public static void v(String content) {
		LogUtil.v(content);
	}

	public static void v(String content, Throwable tr) {
		LogUtil.v(content, tr);
	}

	public static void w(String content) {
		LogUtil.w(content);
	}

	public static void w(String content, Throwable tr) {
		LogUtil.w(content, tr);
	}

	public static void w(Throwable tr) {
		LogUtil.w(tr);
	}

	public static void wtf(String content) {
		LogUtil.wtf(content);
	}

	public static void wtf(String content, Throwable tr) {
		LogUtil.wtf(content, tr);
	}

	public static void wtf(Throwable tr) {
		LogUtil.wtf(tr);
	}
	
	/**
	 * These labels are placed in front of messages by the l* (local) and s* (server) helpers. They
	 * become part of the format string, while the caller's text only fills the %s slot.
	 */
	private static String LOCAL_LOG_TAG = "本地处理";
	private static String SERVER_LOG_TAG = "远程处理";
	
	public static void lw(String content) {
	    // Passing content as the %s argument keeps any % characters in it from being read as
	    // format directives.
	    w(String.format(LOCAL_LOG_TAG + "警告:%s", content));
	}
	
	public static void lw(String content, Throwable tr) {
	    w(String.format(LOCAL_LOG_TAG + "警告:%s", content), tr);
	}
	   
	public static void lw(Throwable tr) {
	    // getMessage can be null, in which case %s prints the text "null" and the throwable still
	    // carries the stack trace.
	    lw(tr.getMessage(), tr);
	}
	
	public static void sw(String content) {
        w(String.format(SERVER_LOG_TAG + "警告:%s", content));
    }
    
    public static void sw(String content, Throwable tr) {
        w(String.format(SERVER_LOG_TAG + "警告:%s", content), tr);
    }
       
    public static void sw(Throwable tr) {
        sw(tr.getMessage(), tr);
    }
    
    public static void le(String content) {
        e(String.format(LOCAL_LOG_TAG + "错误:%s", content));
    }
    
    public static void le(String content, Throwable tr) {
        e(String.format(LOCAL_LOG_TAG + "错误:%s", content), tr);
    }
       
    public static void le(Throwable tr) {
        le(tr.getMessage(), tr);
    }
    
    public static void se(String content) {
        e(String.format(SERVER_LOG_TAG + "错误:%s", content));
    }
    
    public static void se(String content, Throwable tr) {
        e(String.format(SERVER_LOG_TAG + "错误:%s", content), tr);
    }
       
    public static void se(Throwable tr) {
        se(tr.getMessage(), tr);
    }
}
