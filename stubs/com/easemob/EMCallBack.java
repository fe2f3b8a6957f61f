// Stand-in for the EaseMob IM SDK (not served here): result of a sign-in or a send.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
