// WeChat stand-in for the Umeng social SDK's WXCallbackActivity (not served): the activity WeChat
// answers to. It builds a BaseResp from its intent's extras and hands it to onResp.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public abstract class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onResp(new BaseResp(getIntent().getExtras()));
	}

	public abstract void onResp(BaseResp resp);
}
