// Renderer stand-in for the Baidu map SDK's Marker (not served): a marker at a position.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;

	Marker(LatLng position, Bundle extraInfo) {
		super(extraInfo);
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
