/*
 * Holds one appointment of an adviser: the customer's name and phone, car brand and plate, a
 * service description, and two times, when the order was placed and when the visit is booked.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 管家的一条预约。status 2 为已处理
 */
public class SubscribeListBean {
	private String carBrand;
	private String carPlate;
	private String id;
	private String name;
	private String phone;
	private String serverInfo;
	/**
	 * Only 2 is given a meaning, handled; an unset field reads 0.
	 */
	private int status;
	/**
	 * Both times are plain text and are never parsed here, so their format is whatever the setter
	 * was given.
	 */
	private String timeOrder;	// 下单时间
	private String timeSubscribe;	// 预约时间

	public String getCarBrand() {
		return carBrand;
	}
	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}
	public String getCarPlate() {
		return carPlate;
	}
	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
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
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTimeOrder() {
		return timeOrder;
	}
	public void setTimeOrder(String timeOrder) {
		this.timeOrder = timeOrder;
	}
	public String getTimeSubscribe() {
		return timeSubscribe;
	}
	public void setTimeSubscribe(String timeSubscribe) {
		this.timeSubscribe = timeSubscribe;
	}
}
