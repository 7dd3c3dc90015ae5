package com.brivavan.xinyutuan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.PayPlugin;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.android.AlixId;
import com.brivavan.xinyutuan.bean.SubmitOrderInfo;
import com.brivavan.xinyutuan.util.OKHttpUtil;
import com.brivavan.xinyutuan.util.ShowPayUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelpay.WXPay;

import java.util.Arrays;
import java.util.List;

/**
 * The order to pay ("parcelable_key", its product's name in "product_name_key") and its pay
 * types: those ShowPayUtils keeps, refreshed from the site when they are old, among the ones this
 * app can pay with, the default one checked. Alipay answers on a handler and the answer is shown
 * here; WeChat pay answers in wxapi.WXEntryActivity.
 */
public class CheckoutOrderActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	/**
	 * In the order of the buttons in checkout_pay_group.
	 */
	private static final String[] PAY_TYPES = { ShowPayUtils.TYPE_alipay,
			ShowPayUtils.TYPE_wechat_pay };

	private SubmitOrderInfo.OrderInfo order;
	private String productName;
	private RadioGroup payGroup;
	private TextView payResultLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_order);
		enableBackBehavior();
		setTitle(R.string.checkout_title);
		order = getIntent().getParcelableExtra("parcelable_key");
		productName = getIntent().getStringExtra("product_name_key");
		((TextView) findViewById(R.id.checkout_name)).setText(productName);
		((TextView) findViewById(R.id.checkout_price)).setText(getString(R.string.price_format, order.price));
		((TextView) findViewById(R.id.checkout_quantity)).setText(getString(R.string.numbers_format, order.quantity));
		((TextView) findViewById(R.id.checkout_total)).setText(getString(R.string.total_price_format, order.origin));
		payResultLabel = (TextView) findViewById(R.id.checkout_pay_result);
		payGroup = (RadioGroup) findViewById(R.id.checkout_pay_group);
		findViewById(R.id.checkout_pay).setOnClickListener(this);
		showPayTypes();
		if (ShowPayUtils.needGetNetworkPays(this)) {
			OKHttpUtil.getPayOrder(new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ShowPayUtils.storePayTypes(CheckoutOrderActivity.this, responseInfo.result);
					showPayTypes();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/**
	 * With nothing kept yet, every type this app can pay with is offered. A checked type that is
	 * still shown stays checked; otherwise the default one, or the first shown, is checked.
	 */
	private void showPayTypes() {
		String[] shown = ShowPayUtils.getShowPays(this);
		String[] hidden = ShowPayUtils.getHiddenPays(this);
		String defaultPay = ShowPayUtils.getDefaultPay(this);
		List<String> shownList = shown == null ? null : Arrays.asList(shown);
		List<String> hiddenList = hidden == null ? null : Arrays.asList(hidden);
		int checked = payGroup.getCheckedRadioButtonId();
		boolean keepChecked = false;
		for (int i = 0; i < PAY_TYPES.length; i++) {
			boolean show = (shownList == null || shownList.contains(PAY_TYPES[i]))
					&& (hiddenList == null || !hiddenList.contains(PAY_TYPES[i]));
			RadioButton button = (RadioButton) payGroup.getChildAt(i);
			button.setVisibility(show ? View.VISIBLE : View.GONE);
			keepChecked |= show && button.getId() == checked;
		}
		if (keepChecked) {
			return;
		}
		payGroup.clearCheck();
		for (int i = 0; i < PAY_TYPES.length; i++) {
			RadioButton button = (RadioButton) payGroup.getChildAt(i);
			if (button.getVisibility() == View.VISIBLE
					&& (payGroup.getCheckedRadioButtonId() == -1 || PAY_TYPES[i].equals(defaultPay))) {
				button.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int checked = payGroup.getCheckedRadioButtonId();
		if (checked == R.id.checkout_alipay) {
			String orderInfo = "out_trade_no=\"" + order.orderid + "\"&subject=\"" + productName
					+ "\"&total_fee=\"" + order.origin + "\"";
			PayPlugin.pay(orderInfo, new Handler(this), AlixId.RQF_PAY);
		} else if (checked == R.id.checkout_wechat_pay) {
			WXPay.pay(this, order.orderid);
		} else {
			showToast(R.string.choose_pay_type, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == AlixId.RQF_PAY) {
			int answer = PayPlugin.RESULT_PAID.equals(msg.obj) ? R.string.pay_success : R.string.pay_not_paid;
			payResultLabel.setText(answer);
			showToast(answer, Toast.LENGTH_SHORT);
		}
		return true;
	}
}
