/*
 * Holds process-wide app state in a single enum instance: the login session cookie, the current
 * user and status, version and configuration values, and the items a screen selects for the next
 * screen to read. It also holds the form fields and file paths for the next POST, which
 * HttpPostTask reads when it runs, so callers set them before starting that request. The cookie is
 * the only value written to SharedPreferences, in the file "Cookie". Its two accessors read
 * mContext, so setContext has to be called before either is used.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivavan.xinyutuan.bean.AdInfo;
import com.brivavan.xinyutuan.bean.CategoryInfo;
import com.brivavan.xinyutuan.bean.CityItem;
import com.brivavan.xinyutuan.bean.MyCoupon;
import com.brivavan.xinyutuan.bean.ProductInfo;
import com.brivavan.xinyutuan.bean.SecondKill;
import com.brivavan.xinyutuan.bean.StatusInfo;
import com.brivavan.xinyutuan.bean.UserInfo;
import com.brivavan.xinyutuan.bean.WXConfig;

import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public enum CacheManager {

	/**
	 * The only instance, so every field here lasts for the whole process and is shared by all
	 * screens and background tasks.
	 */
	INSTANCE;
	/**
	 * Used until setServicePhone replaces it.
	 */
	private String servicePhone = "110";
	private String wxAppid;
	private String versionName;
	private int versionCode;
	private WXConfig wxConfig;
	private String category;
	// users
	public static final String SHARED_PREFERENCES_KEY	= "_SHARED_PREFERENCES_KEY";
	public static final String KEY_NAME					= "_SHARED_PREFERENCES_KEY_NAME";
	public static final String KEY_PWD					= "_SHARED_PREFERENCES_KEY_PWD";

	private static final String PHPSESSID="PHPSESSID";
	private boolean debugMode = false;
	
	private String cookieValue;
	private Context mContext;
	/**
	 * Maps a form field name to a list of local file paths; HttpPostTask adds each path as one
	 * file part under that name.
	 */
	private Map<String, List<String>> postFiles;
	private StatusInfo statusInfo;
	private UserInfo userInfo;
	/**
	 * HttpPostTask iterates this list without a null check, so it must be set, even to an empty
	 * list, before executeHttpPost runs.
	 */
	private List<BasicNameValuePair> postParams;
	private List<CityItem> cityList;
	//支持银联支付
	private boolean supportUN = true;
	
	
	
	private CategoryInfo selectCategory;
	private AdInfo selectAdInfo;
	private SecondKill selectSecondKill;
	private ProductInfo selectProductInfo;
	private MyCoupon selectCoupon;
	/**
	 * Starts true and is set back to true by onExitApp.
	 */
	private boolean needUpdate = true;
	public List<BasicNameValuePair> getPostParams() {
		return postParams;
	}
	public void setPostParams(List<BasicNameValuePair> postParams) {
		this.postParams = postParams;
	}
	public Map<String, List<String>> getPostFiles() {
		return postFiles;
	}
	public void setPostFiles(Map<String, List<String>> postFiles) {
		this.postFiles = postFiles;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public StatusInfo getStatusInfo() {
		return statusInfo;
	}
	public void setStatusInfo(StatusInfo statusInfo) {
		this.statusInfo = statusInfo;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public String getCookieValue(){
		// Reads the stored value on every call rather than trusting the field, so a cookie saved
		// in an earlier run is found; an empty or missing value is returned as null, which
		// HttpPostTask takes as no session.
		SharedPreferences mPerferences=mContext.getSharedPreferences("Cookie", Context.MODE_PRIVATE);
		cookieValue=mPerferences.getString("cookieValue", "");
		MyLog.i("CacheManager", "getCookieValue_cookieValue loaded");
		return cookieValue==null||cookieValue.equals("")?null:cookieValue;
		
	}
	public void setCookieValue(String value){
		MyLog.i("CacheManager", "setcookieValue_cookieValue stored");
		// commit writes synchronously before the field is updated, so the next getCookieValue
		// reads the new value.
		SharedPreferences mPerferences=mContext.getSharedPreferences("Cookie", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor=mPerferences.edit();
		mEditor.putString("cookieValue", value);
		mEditor.commit();
		cookieValue=value;
		
	}
	
    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }
	
	/**
	 * Clears only the in-memory fields; the value stored in the "Cookie" preferences is not
	 * touched, and getCookieValue reads from there.
	 */
	public void logout(){
		this.cookieValue = null;
		this.userInfo = null;
		this.statusInfo =null;
	}
	
	/**
	 * Drops the selected product and sets needUpdate back to its starting value of true.
	 */
	public void onExitApp(){
		this.selectProductInfo = null;
		this.needUpdate = true;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public List<CityItem> getCityList() {
		return cityList;
	}
	
	
	/**
	 * The name ends with versionCode, so each version reads its own file; for example, versionCode
	 * 12 gives a name ending in "name12", and before setVersionCode the suffix is 0.
	 */
	public String getSharedPreferencesName() {
		return "com.john.groupbuy.share_prefers_name"+versionCode;
	}
	public void setCityList(List<CityItem> cityList){
		this.cityList = cityList;
	}
	public ProductInfo getSelectProductInfo() {
		return selectProductInfo;
	}
	public void setSelectProductInfo(ProductInfo currentProductInfo) {
		this.selectProductInfo = currentProductInfo;
	}
	public WXConfig getWxConfig() {
		return wxConfig;
	}
	public void setWxConfig(WXConfig wxConfig) {
		this.wxConfig = wxConfig;
	}
	public boolean isSupportUN() {
		return supportUN;
	}
	public void setSupportUN(boolean supportUN) {
		this.supportUN = supportUN;
	}
	public String getWxAppid() {
		return wxAppid;
	}
	public void setWxAppid(String wxAppid) {
		this.wxAppid = wxAppid;
	}
	
	public String getServicePhone() {
		return servicePhone;
	}
	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}
	public String joinUs() {
		return "";
	}
	public CategoryInfo getSelectCategory() {
		return selectCategory;
	}
	public void setSelectCategory(CategoryInfo selectCategory) {
		this.selectCategory = selectCategory;
	}
	
	
	public SecondKill getSelectSecondKill() {
		return selectSecondKill;
	}
	public void setSelectSecondKill(SecondKill selectSecondKill) {
		this.selectSecondKill = selectSecondKill;
	}
	public AdInfo getSelectAdInfo() {
		return selectAdInfo;
	}
	public void setSelectAdInfo(AdInfo selectAdInfo) {
		this.selectAdInfo = selectAdInfo;
	}
	public void setSelectCoupon(MyCoupon selectCoupon) {
		this.selectCoupon = selectCoupon;
		
	}
	public MyCoupon getSelectCoupon() {
		return this.selectCoupon;
	}
	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
	public boolean isNeedUpdate() {
		return needUpdate;
	}
	/**
	 * Kept for the cookie accessors, which open preferences through it.
	 */
	public void setContext(Context applicationContext) {
		this.mContext=applicationContext;
		
	}
}
