// Stand-in for the EaseMob IM SDK (not served here): one chat message (sender, receiver, id, time, body).
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, LOCATION, VOICE, VIDEO
	}

	final Type type;
	String from;
	String to;
	String msgId;
	long msgTime;
	MessageBody body;

	EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMChatManager.getInstance().currentUser;
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}
}
