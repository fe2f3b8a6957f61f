// Stand-in for the EaseMob IM SDK (not served here): hears the chat connection come and go.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
