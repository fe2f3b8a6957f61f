// Stand-in for the Baidu location SDK (not served here): one location fix.
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	float radius;
	String addrStr;
	String province;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
