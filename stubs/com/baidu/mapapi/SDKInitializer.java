// Stand-in for the Baidu map SDK (not served here): there is no map engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
