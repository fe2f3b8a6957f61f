/*
 * Holds one adviser with a customer count. UserCountButlerAdapter shows the count after a label in
 * the content line and leaves the time empty.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 一个管家和他的客户数
 */
public class UserCountButlerBean {
	private String id;
	private String name;
	/**
	 * An int, so it prints without a decimal, for example 12.
	 */
	private int userNumber;
	private String imagePath;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getUserNumber() {
		return userNumber;
	}
	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
