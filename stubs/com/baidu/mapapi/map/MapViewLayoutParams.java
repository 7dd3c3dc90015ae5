// Renderer stand-in for the Baidu map SDK's MapViewLayoutParams (not served): only the size is
// used, since the stand-in map has no screen position for a coordinate.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {

	public enum ELayoutMode {
		mapMode
	}

	MapViewLayoutParams(int width, int height) {
		super(width, height);
	}

	public static class Builder {
		private int width = WRAP_CONTENT;
		private int height = WRAP_CONTENT;

		public Builder position(LatLng position) {
			return this;
		}

		public Builder layoutMode(ELayoutMode mode) {
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder height(int height) {
			this.height = height;
			return this;
		}

		public Builder yOffset(int yOffset) {
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(width, height);
		}
	}
}
