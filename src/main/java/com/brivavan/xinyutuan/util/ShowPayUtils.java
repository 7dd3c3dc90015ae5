/*
 * Keeps the payment methods the server allows, which are the default, shown and hidden types, in a
 * private preferences file, together with the time they were stored. storePayTypes parses the
 * server JSON and flattens each type array into a string joined by semicolons. The getters split
 * that string back into an array. needGetNetworkPays compares the saved time with a seven-day
 * window to decide whether to fetch again. Each public method first reloads the shared sp field
 * from the given context.
 */
package com.brivavan.xinyutuan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPayUtils {
	public final static String TYPE_alipay = "alipay";
	public final static String TYPE_wechat_pay = "wechat_pay";
	public final static String TYPE_caifutong_pay = "caifutong_pay";
	public final static String TYPE_china_union_pay = "china_union_pay";
	public final static String TYPE_business_union_pay = "business_union_pay";
	public final static String TYPE_balance_pay = "balance_pay";

	private static final String StroeDate = "stroe_date";// 存储支付方式的日期
	private static final String DefaultPay = "default_pay";
	private static final String HiddenPay = "hidden_pay";
	private static final String ShowPay = "show_pay";
	private static final String Name = "pay_show";

	private static final String Spacer = ";";
	private static SharedPreferences sp;
	/**
	 * 7 × 24 × 3600 × 1000 = 604,800,000 ms, which still fits in an int before it is widened to
	 * long.
	 */
	private static final long durationDate = 7 * 24 * 3600 * 1000;// 七天毫秒值

	/**
	 * 看是否需要更新的方式
	 * 
	 * @param cxt
	 * @return
	 */
	public static boolean needGetNetworkPays(Context cxt) {
		getSp(cxt);
		// A missing stored time defaults to 0, so on first use the difference is huge and a fetch
		// is always reported as needed.
		long storeDate = sp.getLong(StroeDate, 0);
		long currDate = System.currentTimeMillis();
		long subDate = currDate - storeDate;
		return subDate >= durationDate;
	}

	/**
	 * 用户存储的默认支付方式
	 * 
	 * @param cxt
	 * @return
	 */
	public static String getDefaultPay(Context cxt) {
		getSp(cxt);
		String defaultPay = sp.getString(DefaultPay, null);
		return defaultPay;
	}

	/**
	 * 需要显示的支付方式
	 * 
	 * @param cxt
	 * @return
	 */
	public static String[] getShowPays(Context cxt) {
		getSp(cxt);
		String showPayStr = sp.getString(ShowPay, null);
		return getPayTypes(showPayStr);
	}

	/**
	 * 需要隐藏的支付方式
	 * 
	 * @param cxt
	 * @return
	 */
	public static String[] getHiddenPays(Context cxt) {
		getSp(cxt);
		String hiddenPayStr = sp.getString(HiddenPay, null);
		return getPayTypes(hiddenPayStr);
	}

	private static String[] getPayTypes(String payTypeStr) {
		// Returns null, not an empty array, when nothing is stored, so callers must check for
		// null.
		if (TextUtils.isEmpty(payTypeStr)) {
			return null;
		}
		// Reverses getPaysStr: "alipay;wechat_pay" becomes {"alipay", "wechat_pay"}.
		return payTypeStr.split(Spacer);
	}

	/**
	 * 存储支付类型
	 * 
	 * @param cxt
	 * @param payJsonStr
	 */
	public static void storePayTypes(Context cxt, String payJsonStr) {
		getSp(cxt);
		JSONObject payJObj;
		String defaultPayStr = null;
		JSONArray showPay = null;
		JSONArray hiddenPay = null;

		try {
			payJObj = new JSONObject(payJsonStr);
			if (!payJObj.isNull(DefaultPay)) {
				defaultPayStr = payJObj.getString(DefaultPay);
			}

			if (!payJObj.isNull(ShowPay)) {
				showPay = payJObj.getJSONArray(ShowPay);
			}

			if (!payJObj.isNull(HiddenPay)) {
				hiddenPay = payJObj.getJSONArray(HiddenPay);
			}

			// All three values are written even when null, so a key missing from the reply clears
			// the earlier value rather than keeping it.
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(DefaultPay, defaultPayStr);
			String showPayStr = getPaysStr(showPay);
			edit.putString(ShowPay, showPayStr);
			String hiddenPayStr = getPaysStr(hiddenPay);
			edit.putString(HiddenPay, hiddenPayStr);
			// The timestamp is renewed only after the JSON parses; a parse failure leaves the old
			// data and the old time, so a fetch will be tried again.
			edit.putLong(StroeDate, System.currentTimeMillis());
			// commit writes synchronously, so the stored values can be read right after this
			// returns.
			edit.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static String getPaysStr(JSONArray pays) throws JSONException {
		String result = null;
		if (pays != null) {
			int len = pays.length();
			// An empty array gives null, the same as a missing one, which getPayTypes in turn
			// reads as null.
			if (len > 0) {
				StringBuffer sbBuffer = new StringBuffer();
				for (int i = 0; i < len; i++) {
					String currPayStr = pays.getString(i);
					sbBuffer.append(currPayStr);
					// The separator goes only between items: ["alipay","wechat_pay"] becomes
					// "alipay;wechat_pay", with no trailing semicolon.
					if (i < len - 1) {
						sbBuffer.append(Spacer);
					}
				}

				result = sbBuffer.toString();
			}

		}
		return result;
	}

	private static void getSp(Context cxt) {
		sp = cxt.getSharedPreferences(Name, Context.MODE_PRIVATE);
	}
}
