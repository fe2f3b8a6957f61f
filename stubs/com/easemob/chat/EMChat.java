// Stand-in for the EaseMob IM SDK (not served here): SDK set-up; the chat runs through the app's server (see EMChatManager).
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.PathUtil;

public class EMChat {

	private static final EMChat instance = new EMChat();

	// The stand-in keeps no credentials, so it never signs in by itself; EMLog always logs.
	boolean autoLogin;
	boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		PathUtil.getInstance().initDirs(context.getApplicationContext());
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
