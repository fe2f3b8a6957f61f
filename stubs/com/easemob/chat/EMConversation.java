// Stand-in for the EaseMob IM SDK (not served here): the messages exchanged with one user, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat
	}

	final String userName;
	final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}
