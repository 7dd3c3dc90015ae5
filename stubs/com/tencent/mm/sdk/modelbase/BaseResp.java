// WeChat stand-in for the WeChat SDK's BaseResp (not served): a response read from intent extras
// "_wxapi_command_type" (5 is a pay result) and "_wxapi_baseresp_errcode" (0 success, -1 error,
// -2 cancelled).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseResp {

	public int errCode;
	private final int type;

	public BaseResp(Bundle extras) {
		type = extras.getInt("_wxapi_command_type");
		errCode = extras.getInt("_wxapi_baseresp_errcode");
	}

	public int getType() {
		return type;
	}
}
