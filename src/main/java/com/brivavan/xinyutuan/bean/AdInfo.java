/*
 * Advertisement entry whose image getter makes relative paths into full URLs.
 */
package com.brivavan.xinyutuan.bean;

import com.brivavan.xinyutuan.util.HttpInterface;

public class AdInfo {
	private String id;
	
	private String image;
	private String background;
	private String action;
	
	public String getImage() {
		// A non-empty value without "://" goes through imageUrlDomain. Null, empty or values
		// containing "://" come back unchanged.
		if ( image!=null && !image.isEmpty() && !image.contains("://") ) {
			return HttpInterface.INSTANCE.imageUrlDomain(image);
		} else {
			return image;
		}
	}
	
	public String getBackground() {
		return background;
	}
	
	public String getAction() {
		return action;
	}
	
	public String getId() {
		return id;
	}
}
