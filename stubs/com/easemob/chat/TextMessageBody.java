// Stand-in for the EaseMob IM SDK (not served here): a text message.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
