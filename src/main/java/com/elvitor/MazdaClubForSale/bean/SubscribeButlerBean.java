/*
 * Holds one adviser of a supervisor's appointment list with three counts (pending, overdue
 * unhandled and handled), plus id, name, photo path, gender and mobile.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 主管的预约列表里的一个管家
 */
public class SubscribeButlerBean {
	/**
	 * The three counts are separate ints and none is derived from the others; a total needs their
	 * sum, for example 2 + 1 + 5 = 8.
	 */
	private int daichuli;	// 待处理
	private String id;
	private String imagePath;
	private String name;
	private int weichuli;	// 逾期未处理
	private int yichuli;	// 已处理
	private int gender;
	private String mobile;

	public int getDaichuli() {
		return daichuli;
	}
	public void setDaichuli(int daichuli) {
		this.daichuli = daichuli;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getWeichuli() {
		return weichuli;
	}
	public void setWeichuli(int weichuli) {
		this.weichuli = weichuli;
	}
	public int getYichuli() {
		return yichuli;
	}
	public void setYichuli(int yichuli) {
		this.yichuli = yichuli;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
