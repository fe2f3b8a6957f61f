/*
 * Holds one chat message of any kind in a single flat object, and messageType says which fields
 * carry its content. Text goes in message, a picture in imageMessagePath, a place in lat, lng and
 * address, a voice clip in voiceFilePath and voiceLength, and a video in videoMessageBody from the
 * Easemob chat library. out marks messages sent from this side, and handle marks handled ones.
 * created, the server's send time, is kept apart from the display time for paging.
 */
package com.elvitor.MazdaClubForSale.bean;

import com.easemob.chat.VideoMessageBody;

/**
 * 一条聊天消息。messageType: 0 文字, 1 图片, 2 位置, 3 语音, 4 视频
 */
public class ButlerMessageBean {
	private String id;	// 消息ID
	private String userId;	// 客户ID
	private String imagePath;	// 头像
	private String message;	// 文字内容
	private String imageMessagePath;	// 图片
	/**
	 * A new bean reads 0.0 here until setLat and setLng are called, and 0.0 is also a valid
	 * coordinate, so messageType, not these values, tells whether a place is attached.
	 */
	private double lat;
	private double lng;
	private String address;
	private String voiceFilePath;	// 语音文件
	private int voiceLength;	// 语音秒数
	private String time;	// yyyy-MM-dd HH:mm
	/**
	 * Holds a value from 0 to 4 as listed above; an int field starts at 0, so a bean whose type is
	 * never set reads as a text message.
	 */
	private int messageType;
	private boolean out;	// 自己发出的
	private boolean handle;	// 已处理
	private String created;	// 服务器的发送时间，翻页用
	/**
	 * Kept as the library's own video body object instead of being spread into separate fields
	 * like the other kinds.
	 */
	private VideoMessageBody videoMessageBody;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getImageMessagePath() {
		return imageMessagePath;
	}
	public void setImageMessagePath(String imageMessagePath) {
		this.imageMessagePath = imageMessagePath;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getVoiceFilePath() {
		return voiceFilePath;
	}
	public void setVoiceFilePath(String voiceFilePath) {
		this.voiceFilePath = voiceFilePath;
	}
	public int getVoiceLength() {
		return voiceLength;
	}
	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public boolean isOut() {
		return out;
	}
	public void setOut(boolean out) {
		this.out = out;
	}
	public boolean isHandle() {
		return handle;
	}
	public void setHandle(boolean handle) {
		this.handle = handle;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public VideoMessageBody getVideoMessageBody() {
		return videoMessageBody;
	}
	public void setVideoMessageBody(VideoMessageBody videoMessageBody) {
		this.videoMessageBody = videoMessageBody;
	}
}
