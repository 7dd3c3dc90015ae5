/*
 * Caches one website URL for in-app HTML5 pages in the "html5_site" preferences, together with the
 * time it was stored. storeGotoHtmlData parses the server's JSON and saves the "gotoHtml" value
 * only if it is a network URL, resetting the stored time. needGetNetworkUrl says a fresh fetch is
 * needed unless the stored time is within durationDate and the cached URL is still valid.
 * getSiteUrl returns the cached value. Each public method reopens the preferences through getSp
 * before it reads or writes.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app内加载html5所需的网站地址存储逻辑
 */
public class Html5Utils {
	private static final String Param_StroeDate = "stroe_date";
	private static final String Param_gotoHtml = "gotoHtml";
	private static final String Name = "html5_site";
	/**
	 * Reassigned by getSp at the start of each public method, so it always refers to the
	 * "html5_site" file.
	 */
	private static SharedPreferences sp;
	/** 缓存的生效时间，ms */
	private static final long durationDate = 964130816L;
	
	/**
	 * 是否需要重新获取Url地址
	 * @param cxt
	 * @return
	 */
	public static boolean needGetNetworkUrl(Context cxt){
		boolean needGet = true;
		
		getSp(cxt);
		//先判断是否需要重新获取Url地址，主要根据缓存生效时间来判断
		long storeDate = sp.getLong(Param_StroeDate, 0);
		long currDate = System.currentTimeMillis();
		// With nothing stored, storeDate is 0 and the difference is the whole current time, which
		// is far past durationDate, so needGet stays true.
		if(currDate - storeDate < durationDate){
			String siteUrl = getSiteUrl(cxt);
			// Even inside the time window, an empty or non-network URL still forces a new fetch.
			if(TextUtils.isEmpty(siteUrl) || !URLUtil.isNetworkUrl(siteUrl)){
				needGet = true;
			} else {
				needGet = false;
			}
		}
		return needGet;
	}
	
	/**
	 * 获取本地缓存的网站Url
	 * @param cxt
	 * @return
	 */
	public static String getSiteUrl(Context cxt){
		getSp(cxt);
		String siteUrl = sp.getString(Param_gotoHtml, null);
		return siteUrl;
	}
	
	/**
	 * 解析网络获取到的json数据，并存到本地
	 * @param cxt
	 * @param jsonStr
	 */
	public static void storeGotoHtmlData(Context cxt, String jsonStr){
		getSp(cxt);
		try {
			JSONObject mJObj = new JSONObject(jsonStr);
			String gotoHtml;
			// A missing key and an explicit JSON null both become null, and then fail the check
			// below.
			if(mJObj.isNull(Param_gotoHtml)){
				gotoHtml = null;
			} else {
				gotoHtml = mJObj.optString(Param_gotoHtml);
			}
			// Only a non-empty network URL is saved; anything else leaves the earlier URL and time
			// as they were.
			if(!TextUtils.isEmpty(gotoHtml) && URLUtil.isNetworkUrl(gotoHtml)){
				LogUtils.e("jdoe html5 site url is ok, the value is " + gotoHtml);
				//表明网络获取的地址是可用的，可以进行存储并修改生效时间
				SharedPreferences.Editor e = sp.edit();
				// Saving the current time restarts the durationDate window that needGetNetworkUrl
				// checks.
				e.putLong(Param_StroeDate, System.currentTimeMillis());
				e.putString(Param_gotoHtml, gotoHtml);
				e.commit();
			} else {
				LogUtils.e("jdoe html5 site url is error, the value is " + gotoHtml);
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged, and the stored values stay unchanged.
			e.printStackTrace();
		}
	}

	private static void getSp(Context cxt){
		sp = cxt.getSharedPreferences(Name, Context.MODE_PRIVATE);
	}
}
