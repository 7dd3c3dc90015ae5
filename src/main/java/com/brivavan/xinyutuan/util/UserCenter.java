/*
 * Holds the process-wide login state in a single shared instance: the current user, a partner
 * record and a status of Logout, UserLogin or PartnerLogin. Credentials are kept separately, in
 * the preferences file named by CacheManager, through the static write and read methods. Status
 * and user are set independently, so a caller such as OKHttpUtil.storeUserInfo sets both. logout
 * resets all three fields in memory but leaves the stored credentials in place.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivavan.xinyutuan.bean.UserInfo;

public enum UserCenter {
	INSTANCE;

	private UserInfo userInfo;

	private UserInfo partnerInfo;

	/**
	 * Starts logged out, so isUserLogin and isPartnerLogin are false until a status is set.
	 */
	private LoginStatus loginStatus = LoginStatus.Logout;

	public enum LoginStatus {
		Logout, UserLogin, PartnerLogin
	}

	/**
	 * 保存用户名和密码
	 * 
	 * @param name
	 * @param password
	 */
	public static void writeUserConfig(Context context, String name,
			String password) {

		SharedPreferences config_file = context.getSharedPreferences(
				CacheManager.INSTANCE.getSharedPreferencesName(),
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = config_file.edit();

		editor.putString("com.example.groupbuy.user_name", name);

		editor.putString("com.example.groupbuy.user_password", password);

		// apply saves asynchronously, so the write may finish after this returns.
		editor.apply();
	}

	/**
	 * 读取保存的用户名和密码
	 * 
	 * @param context
	 * @return
	 */
	public static String[] readUserConfig(Context context) {

		// Index 0 holds the name and index 1 the password; each is "" when nothing has been saved.
		String[] result = new String[2];

		SharedPreferences config_file = context.getSharedPreferences(
				CacheManager.INSTANCE.getSharedPreferencesName(),
				Context.MODE_PRIVATE);

		result[0] = config_file.getString("com.example.groupbuy.user_name", "");

		result[1] = config_file
				.getString("com.example.groupbuy.user_password", "");

		return result;

	}

	/*
	 * 退出登录并且清空用户的缓存数据
	 */
	public void logout() {
		this.loginStatus = LoginStatus.Logout;
		this.userInfo = null;
		this.partnerInfo = null;
	}

	public UserInfo getPartnerInfo() {
		return partnerInfo;
	}

	public void setPartnerInfo(UserInfo partnerInfo) {
		this.partnerInfo = partnerInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 用户是否已经登录
	 * 
	 * @return true-已经登录；false-否
	 */
	public boolean isUserLogin() {
		return this.loginStatus == LoginStatus.UserLogin;
	}

	/**
	 * 合伙人是否已经登陆
	 * 
	 * @return
	 */
	public boolean isPartnerLogin() {
		return this.loginStatus == LoginStatus.PartnerLogin;
	}

	public LoginStatus getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(LoginStatus loginStatus) {
		this.loginStatus = loginStatus;
	}

	/**
	 * 在入账申请和提现申请的时候弹出绑定手机
	 * 
	 * @return
	 */
	public boolean willBindingPhone() {
		// Returns false when no user is set, instead of asking the user object.
		return userInfo != null && userInfo.shouldBindingPhone();
	}

	/**
	 * 得到手机
	 * 
	 * @return
	 */
	public String bindingPhone() {
		// Reads from the current user, so a user must be set before this is called.
		return userInfo.mobile;
	}

	/**
	 * 保存手机
	 * 
	 * @param bindingPhone
	 */
	public void setBindingPhone(String bindingPhone) {
		userInfo.mobile = bindingPhone;
	}

}
