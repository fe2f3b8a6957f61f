// Stand-in for the EaseMob IM SDK (not served here): receives incoming messages.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
