/*
 * Handles WeChat SDK responses and always finishes the activity. For a pay response it shows a
 * success toast on code 0 and a failure toast on code -1.
 */
package com.brivavan.xinyutuan.wxapi;

import com.brivavan.xinyutuan.util.MyToast;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response
		if(resp.getType()==5){
			if(resp.errCode == 0){
				MyToast.showLong(this, "支付成功");
				finish();
			}else if(resp.errCode==-1){
				MyToast.showLong(this, "支付失败");
				finish();
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
}
