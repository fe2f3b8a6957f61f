/*
 * Holds one customer conversation of an adviser as a supervisor sees it. ChatListAdapter shows the
 * photo path, name, last message and time; id is carried with the row but not displayed.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 管家的一个聊天客户（主管查看）
 */
public class ChatListBean {
	private String id;
	private String imagePath;
	private String lastMessage;
	private String name;
	private String time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getLastMessage() {
		return lastMessage;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
