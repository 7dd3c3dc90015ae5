/*
 * Reads fields from the server's JSON replies and builds the app's asynchronous xUtils POST
 * requests. Each parser takes the raw response text and returns false or null when the field is
 * absent, JSON null or malformed, and it never throws. Every request method gets its parameters
 * from getRequestParams, which adds the session cookie. The POST is sent through a new HttpUtils,
 * and the handler is returned to the caller. storeUserInfo links a login reply to the shared
 * UserCenter state and to the locally saved credentials.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;

import com.brivavan.xinyutuan.bean.LoginResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpUtil {

	private static final String RETURN_VALUE = "returnValue";
	private static final String ERROR_MSG = "errorMsg";
	private static final String IS_VER_USER = "isVerUser";
	private static final String PWD = "pwd";
	private static final String USER_INFO = "userInfo";

	/**
	 * @param responseStr
	 * @return
	 */
	public static boolean returnValue(String responseStr) {
		// Defaults to false; a JSONException from bad text or from a value that is not a boolean
		// is caught and logged, so the result stays false.
		boolean flag = false;
		try {
			JSONObject json_Data = new JSONObject(responseStr);
			if (!json_Data.isNull(RETURN_VALUE)) {
				flag = json_Data.getBoolean(RETURN_VALUE);
			}
		} catch (JSONException e) {
			// note json格式设置有误
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * @param responseStr
	 * @return
	 */
	public static String errorMsg(String responseStr) {
		String errorMsgStr = null;
		try {
			JSONObject json_Data = new JSONObject(responseStr);
			if (!json_Data.isNull(ERROR_MSG)) {
				errorMsgStr = json_Data.getString(ERROR_MSG);
			}
		} catch (JSONException e) {
			// note json格式设置有误
			e.printStackTrace();
		}
		return errorMsgStr;
	}

	/**
	 * 用户是否通过手机验证
	 * 
	 * @param responseStr
	 * @return
	 */
	public static boolean isVerUser(String responseStr) {
		// For example, {"isVerUser":true} gives true, while {} or {"isVerUser":null} gives false.
		boolean flag = false;
		try {
			JSONObject json_Data = new JSONObject(responseStr);
			if (!json_Data.isNull(IS_VER_USER)) {
				flag = json_Data.getBoolean(IS_VER_USER);
			}
		} catch (JSONException e) {
			// note json格式设置有误
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 获取密码
	 * 
	 * @param responseStr
	 * @return
	 */
	public static String getPwd(String responseStr) {
		String pwdStr = null;
		try {
			JSONObject json_Data = new JSONObject(responseStr);
			if (!json_Data.isNull(PWD)) {
				pwdStr = json_Data.getString(PWD);
			}
		} catch (JSONException e) {
			// note json格式设置有误
			e.printStackTrace();
		}
		return pwdStr;
	}

	/**
	 * 免费登陆和手机验证登陆情况下，是否含有用户信息的问题
	 * 
	 * @param responseStr
	 * @return
	 */
	public static boolean hasUserInfo(Context cxt, String responseStr) {
		boolean flag = false;
		try {
			JSONObject json_Data = new JSONObject(responseStr);
			if (!json_Data.isNull(USER_INFO)) {
				// The userInfo field holds a nested JSON string that is decoded again through
				// HttpUtil.fromJson into LoginResult.
				String userInfoStr = json_Data.getString(USER_INFO);
				LoginResult loginResult = HttpUtil.fromJson(userInfoStr,
						LoginResult.class);
				// Counts as having user info only when decoding succeeds and the decoded object
				// carries a non-null userInfo.
				if (loginResult != null && loginResult.userInfo != null) {
					flag = true;
				}
			}
		} catch (JSONException e) {
			// note json格式设置有误
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 存储返回结果里面的用户信息
	 * 
	 * @param responseStr
	 * @param phoneNumberStr
	 * @param newPwdStr
	 * @return
	 */
	public static boolean storeUserInfo(Context cxt, String responseStr,
			String phoneNumberStr, String newPwdStr) {
		boolean flag = false;

		try {
			JSONObject json_Data = new JSONObject(responseStr);
			if (!json_Data.isNull(USER_INFO)) {
				String userInfoStr = json_Data.getString(USER_INFO);
				LoginResult loginResult = HttpUtil.fromJson(userInfoStr,
						LoginResult.class);
				if (loginResult != null && loginResult.userInfo != null) {
					// Sets the user and the UserLogin status before writing to storage, so the
					// in-memory login holds even if the caller ignores the return value.
					UserCenter userCenter = UserCenter.INSTANCE;
					userCenter.setUserInfo(loginResult.userInfo);
					userCenter
							.setLoginStatus(UserCenter.LoginStatus.UserLogin);

					// 存到本地
					UserCenter.writeUserConfig(cxt, phoneNumberStr, newPwdStr);
					flag = true;
				}
			}
		} catch (JSONException e) {
			// note json格式设置有误
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 输入手机号，下一步且
	 * 
	 * @param phoneNumberStr
	 * @param requestCallBack
	 */
	public static HttpHandler<String> sendPhoneNumber4XUtils(
			String phoneNumberStr, RequestCallBack<String> requestCallBack) {
		// The phone number is added to the URL path instead of the body, so it is sent as given,
		// with no encoding.
		String currUrl = "http://groupbuy.example/appapi/api.php?s=User/getPhoneVode/phone/"
				+ phoneNumberStr;

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = getRequestParams();

		return httpUtils.send(HttpRequest.HttpMethod.POST, currUrl, params,
				requestCallBack);
	}

	/**
	 * 验证登陆页面huo 免费登陆界面
	 * 
	 * @param phoneNumberStr
	 * @param vercodeStr
	 * @param requestCallBack
	 * @return
	 */
	public static HttpHandler<String> sendVercodeInFreeLoginOrPhoneVerLogin(
			String phoneNumberStr, String vercodeStr,
			RequestCallBack<String> requestCallBack) {
		String currUrl = "http://groupbuy.example/appapi/api.php?s=UserExtS/phoneVerify";

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = getRequestParams();
		// The phone and the verification code go as form body parameters, together with the
		// session cookie header.
		params.addBodyParameter("phone", phoneNumberStr);
		params.addBodyParameter("vercode", vercodeStr);

		return httpUtils.send(HttpRequest.HttpMethod.POST, currUrl, params,
				requestCallBack);
	}

	/**
	 * 找回密码
	 * 
	 * @param phoneNumberStr
	 * @param vercodeStr
	 * @param newPwdStr
	 * @param callback
	 */
	public static HttpHandler<String> sendVercodeInFindPwd(
			String phoneNumberStr, String vercodeStr, String newPwdStr,
			RequestCallBack<String> callback) {
		String currUrl = "http://groupbuy.example/appapi/api.php?s=UserExtS/rPassWord";

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = getRequestParams();
		params.addBodyParameter("phone", phoneNumberStr);
		params.addBodyParameter("vercode", vercodeStr);
		// The new password is sent under the loginPwd key in the same request as the verification
		// code.
		params.addBodyParameter("loginPwd", newPwdStr);

		return httpUtils.send(HttpRequest.HttpMethod.POST, currUrl, params,
				callback);
	}

	/**
	 * 获取付款配置信息
	 * 
	 * @param callback
	 */
	public static HttpHandler<String> getPayOrder(
			RequestCallBack<String> callback) {

		String currUrl = "http://www.groupbuy.example/appapi/api.php?s=User/payWayOrder";

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = getRequestParams();

		return httpUtils.send(HttpRequest.HttpMethod.POST, currUrl, params,
				callback);
	}

	/**
	 * 用XUtils加载网络信息的添加头
	 * 
	 * @return
	 */
	private static RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// Attaches the PHP session id kept by CacheManager so the server can link the request to
		// the logged-in session; without a cookie the request goes out with no header.
		String cookieValue = CacheManager.INSTANCE.getCookieValue();
		// 会话id不写入日志
		MyLog.i("xutils", "onExecuteTask_cookieValuezz = "
				+ (cookieValue != null ? "***" : null));

		if (cookieValue != null) {
			params.setHeader("Cookie", "PHPSESSID=" + cookieValue);
		}

		return params;
	}

	/**
	 * 得到html5的地址
	 * 
	 * @param callback
	 * @return
	 */
	public static HttpHandler<String> getHtml5Url(
			RequestCallBack<String> callback) {
		String currUrl = "http://www.groupbuy.example/appapi/api.php?s=Special/gotoHtml";

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = getRequestParams();

		return httpUtils.send(HttpRequest.HttpMethod.POST, currUrl, params,
				callback);
	}

}
