/*
 * Groups products found at one map point: addProduct appends a product and adopts its coordinates,
 * isSameLocation compares a product against them, and resetData empties the group.
 */
package com.brivavan.xinyutuan.bean;

import java.util.ArrayList;
import java.util.List;

public class PartnerLocation {
	public float lng;
	public float lat;
	public String title;
	public String categoryId;
	public List<ProductInfo> products = new ArrayList<ProductInfo>();

	public void resetData() {
		lng = 0;
		lat = 0;
		// title and categoryId are kept across a reset.
		products.clear();
	}
	
    public boolean isSameLocation(ProductInfo info)
    {
    	return info != null && lng == info._lng && lat == info._lat;
    }
    
    public void addProduct(ProductInfo info)
    {
    	products.add(info);
    	lng = info._lng;
    	lat = info._lat;
    }

}
