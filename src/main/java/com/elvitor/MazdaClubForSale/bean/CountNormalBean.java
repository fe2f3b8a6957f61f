/*
 * Holds one adviser's counts for a statistics list: a total and the number of overdue, unhandled
 * items, both held as doubles.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 统计列表里的一个管家：总数与逾期未处理数
 */
public class CountNormalBean {
	/**
	 * A double, so a count put straight into text prints with a decimal point, such as 5.0.
	 */
	private double all;	// 总数
	private String id;
	private String imagePath;
	private String name;
	private double untreated;	// 逾期未处理数

	public double getAll() {
		return all;
	}
	public void setAll(double all) {
		this.all = all;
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
	public double getUntreated() {
		return untreated;
	}
	public void setUntreated(double untreated) {
		this.untreated = untreated;
	}
}
