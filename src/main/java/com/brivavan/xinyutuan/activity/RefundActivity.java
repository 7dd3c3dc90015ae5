/*
 * Collects a refund reason and method for one order and posts them to the refund endpoint. The
 * order id comes in as an intent extra under KEY_ORDER_ID, and the activity finishes when it is
 * missing or empty. Submitting checks the reason, puts the POST parameters in CacheManager, starts
 * the request and shows a cancellable progress dialog. The reply hides the dialog and shows an
 * error or success message, finishing only on success.
 */
package com.brivavan.xinyutuan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.CommonResponse;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RefundActivity extends BaseActivity implements View.OnClickListener,
		HttpAsyncTask.OnExecuteListener {
	/**
	 * The order id is passed under this extra key by whatever starts this screen.
	 */
	public static String KEY_ORDER_ID = "KEY_ORDER_ID";

	private RadioGroup methodGroup;
	private EditText reasonEdit;
	private String orderId;
	/**
	 * Holds the one running request so it can be cancelled on resubmit, on dialog cancel, or in
	 * onDestroy.
	 */
	private HttpAsyncTask currentTask;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_activity);
		enableBackBehavior();
		initViews();
		resolveIntent();
	}

	private void resolveIntent() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra(KEY_ORDER_ID);
		if (TextUtils.isEmpty(orderId)) {
			finish();
		}
	}

	private void initViews() {
		reasonEdit = (EditText) findViewById(R.id.refund_reason);
		methodGroup = (RadioGroup) findViewById(R.id.refund_method_group);
		findViewById(R.id.refund_submit).setOnClickListener(this);
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showProgressDialog(String hints) {
		// Any earlier dialog is dismissed first, so repeated submits never stack dialogs.
		hideProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog hands the running request to HttpUtil.safeCancelTask.
				HttpUtil.safeCancelTask(currentTask);
			}
		});
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(hints);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only the submit button registers this listener, so the view is not checked.
		String reason = reasonEdit.getText().toString();
		if (TextUtils.isEmpty(reason)) {
			showToast(R.string.input_refund_reason_hint, Toast.LENGTH_SHORT);
		} else {
			int id = methodGroup.getCheckedRadioButtonId();
			// The type stays 0 for any other checked button or for none (-1). Only refund_method1
			// gives 1.
			String type = "0";
			if (id == R.id.refund_method1) {
				type = "1";
			}
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", orderId));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("reason", reason));
			// The parameters travel through CacheManager, so they must be set before
			// executeHttpPost reads them.
			CacheManager.INSTANCE.setPostParams(params);
			HttpUtil.safeCancelTask(currentTask);
			currentTask = HttpService.executeHttpPost(this,
					HttpInterface.INSTANCE.myRefund());
			showProgressDialog(getString(R.string.requesting_hint));
		}
	}

	@Override
	protected void onDestroy() {
		HttpUtil.safeCancelTask(currentTask);
		super.onDestroy();
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		hideProgressDialog();
		CommonResponse commonResponse = HttpUtil.fromJson(result,
				CommonResponse.class);
		// A reply that cannot be parsed gets the generic refund error.
		if (commonResponse == null) {
			showToast(R.string.refund_error, Toast.LENGTH_SHORT);
		} else if (commonResponse.getStatus() == 0) {
			if (TextUtils.isEmpty(commonResponse.getError())) {
				showToast(R.string.refund_error, Toast.LENGTH_SHORT);
			} else {
				showToast(commonResponse.getError(), Toast.LENGTH_SHORT);
			}
		} else {
			showToast(R.string.refund_success, Toast.LENGTH_SHORT);
			finish();
		}
	}

}
