// Device stand-in for the Baidu location SDK's LocationClientOption (not served). Address and
// coordinate types have no meaning for the stand-in: the Geocoder's address and the device's
// coordinates are given as they come.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	boolean needAddress;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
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
