// Device stand-in for the Baidu location SDK's LocationClientOption (not served). Only the scan span
// counts: the stand-in reads every enabled provider and always asks the Geocoder, and gives the
// device's coordinates as they come.
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	/** Under 1000 ms reports once per start, as the SDK does; otherwise every span until stop. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
