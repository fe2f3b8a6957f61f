/*
 * Holds the last location fix: address, latitude and longitude, a radius, province and city.
 */
package com.elvitor.MazdaClubForSale.bean;

/**
 * 最近一次定位结果
 */
public class LocationBean {
	private String address;
	/**
	 * A new bean reads 0.0 for both coordinates until the setters run.
	 */
	private double latitude;
	private double lontitude;	// 经度
	private float radius;
	private String provicen;	// 省份
	private String city;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLontitude() {
		return lontitude;
	}
	public void setLontitude(double lontitude) {
		this.lontitude = lontitude;
	}
	public void setRadius(float radius) {
		this.radius = radius;
	}
	public void setProvicen(String provicen) {
		this.provicen = provicen;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
