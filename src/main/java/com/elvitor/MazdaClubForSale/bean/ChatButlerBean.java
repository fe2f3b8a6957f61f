/*
 * Holds one adviser of a supervisor's chat list: id, name, photo path, a content line and a time,
 * all as text, which ChatManagerAdapter shows as given.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 主管的聊天列表里的一个管家
 */
public class ChatButlerBean {
	private String content;
	private String name;
	private String id;
	private String imagePath;
	private String time;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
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
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
