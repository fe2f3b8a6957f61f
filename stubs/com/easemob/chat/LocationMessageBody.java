// Stand-in for the EaseMob IM SDK (not served here): a place (address and coordinates).
package com.easemob.chat;

public class LocationMessageBody extends MessageBody {

	final String address;
	final double latitude;
	final double longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
