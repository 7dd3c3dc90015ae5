// Device stand-in for the Baidu location SDK's BDLocation (not served): a fix taken from Android's
// LocationManager, with the Geocoder's address when it had one. Coordinates stay as the device
// gives them (no bd09ll conversion).
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final Location fix;
	private final String addrStr;

	BDLocation(Location fix, String addrStr) {
		this.fix = fix;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return fix.getLatitude();
	}

	public double getLongitude() {
		return fix.getLongitude();
	}

	public float getRadius() {
		return fix.getAccuracy();
	}

	public float getDirection() {
		return fix.getBearing();
	}

	public boolean hasAddr() {
		return addrStr != null;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
