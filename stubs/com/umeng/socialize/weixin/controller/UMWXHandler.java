// Share stand-in for the Umeng social SDK's UMWXHandler (not served): the share chooser lists
// every app that shares text, so adding the WeChat platform changes nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
