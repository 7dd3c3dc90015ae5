// Renderer stand-in for the Baidu map SDK's UiSettings (not served): the stand-in map has no
// gestures or compass, so these switches change nothing.
package com.baidu.mapapi.map;

public class UiSettings {

	public void setCompassEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
