/*
 * Holds one customer of an adviser: id, name, photo path, car brand and plate, all as text. Each
 * getter returns what the matching setter stored, or null if it was never set.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 管家的一个客户
 */
public class UserCountUserBean {
	private String brand;
	private String id;
	private String imagePath;
	private String name;
	private String plate;

	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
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
	public String getPlate() {
		return plate;
	}
	public void setPlate(String plate) {
		this.plate = plate;
	}
}
