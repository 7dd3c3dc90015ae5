/*
 * Order record read through Gson. String flags become booleans, each compared ignoring case, and
 * the thumb and image paths get a URL prefix when they lack a scheme. Only the allowrefund and
 * time fields have setters.
 */
package com.brivavan.xinyutuan.bean;

import com.google.gson.annotations.SerializedName;
import com.brivavan.xinyutuan.util.HttpInterface;

public class OrderItemData {
	// 订单id
	private String orderid;

	// 标题
	private String title;

	// 本店支付数量
	private int quantity;

	// 实付金额
	private float origin;

	// 缩略图
	private String thumb;

	@SerializedName("team_id")
	private String teamId;
	
	private long end_time;
	private long expire_time;
	

	// 订单状态
	private String state;

	private String consume;

	public long getEnd_time() {
		return end_time;
	}

	// 是否评论
	private String comment;

	// 是否申请退款 Y 退款中
	private String refund;
	
	private String allowrefund;

	private String image;

	public boolean getAllowrefund() {
		// Only "Y" (any case) allows refund; null or any other value denies it.
		if ( allowrefund == null || !allowrefund.equalsIgnoreCase("Y") ) {
			return false;
		}
		return true;
	} 

	public void setAllowrefund(String allowrefund) {
		this.allowrefund = allowrefund;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public long getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(long expire_time) {
		this.expire_time = expire_time;
	}

	public String getTeamId() {
		return teamId;
	}
	
	public boolean isUnpay() {
		// True only for a state equal to "unpay" ignoring case; null counts as paid.
		if ( state !=null && state.equalsIgnoreCase("unpay") )
			return true;
		return false;
	}

	public boolean isConsume() {
		// isConsume, isComment and isRefunding all follow the same rule: true only for "Y" in any
		// case.
		if (consume != null && consume.equalsIgnoreCase("Y"))
			return true;
		return false;
	}

	public boolean isComment() {
		if (comment != null && comment.equalsIgnoreCase("Y"))
			return true;
		return false;
	}
	
	public boolean isRefunding(){
		if (refund != null && refund.equalsIgnoreCase("Y"))
			return true;
		return false;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getTitle() {
		return title;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * @return 实付款
	 */
	public float getOrigin() {
		return origin;
	}

	public String getThumb() {
		// Same rule for thumb and image: a non-empty value without "://" goes through
		// imageUrlStatic, and null, empty or full URLs are returned as stored.
		if ( thumb!=null && !thumb.isEmpty() && !thumb.contains("://") ) {
			return HttpInterface.INSTANCE.imageUrlStatic(thumb);
		} else {
			return thumb;
		}
	}
	
	public String getImage() {
		if ( image!=null && !image.isEmpty() && !image.contains("://") ) {
			return HttpInterface.INSTANCE.imageUrlStatic(image);
		} else {
			return image;
		}
	}
}
