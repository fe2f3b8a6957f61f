// Stand-in for the Baidu SDK's logging class (not served here): handed on to android.util.Log.
package com.baidu.android.common.logging;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
