/*
 * Holds one dealer or factory event as lists read it: id, image path, title, a status and a time
 * span.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 一个经销商或厂家活动
 */
public class ActionBean {
	private String id;
	private String imagePath;
	private String title;
	/**
	 * Status is free text, unlike the numeric status codes of the request beans.
	 */
	private String status;
	private String time;	// 开始时间-结束时间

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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
