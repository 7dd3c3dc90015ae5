// Renderer stand-in for the Baidu map SDK's BitmapDescriptor (not served): a marker icon, which
// the stand-in map never draws.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}

	/** Nothing is decoded here, so there is nothing to free. */
	public void recycle() {
	}
}
