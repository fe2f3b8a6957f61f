/*
 * Holds one customer row of an adviser's chat list. ChatUserAdapter shows realName, or userName
 * when realName is empty or the text "null". It puts imagePath after the server prefix and shows
 * noHandleNumber as a badge only when it is above zero.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 管家聊天列表里的一个客户
 */
public class ChatUserBean {
	private String imagePath;
	/**
	 * userId is carried with the row but is not displayed by the list.
	 */
	private String userId;
	private String userName;
	private String realName;
	private String plateNumber;
	private String lastMessage;
	private String lastTime;
	private int noHandleNumber;	// 未处理消息数

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	public String getLastMessage() {
		return lastMessage;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public int getNoHandleNumber() {
		return noHandleNumber;
	}
	public void setNoHandleNumber(int noHandleNumber) {
		this.noHandleNumber = noHandleNumber;
	}
}
