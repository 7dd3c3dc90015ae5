/*
 * Runs a three-step phone registration: it asks for a verification code for a phone number, checks
 * the typed code against the digest the server returned, and then posts the password. Each step is
 * its own view. Moving on hides the current step, shows the next one and checks the matching
 * indicator radio button. Requests go through HttpService with this activity as listener, and
 * replies come back to onExecuteResult, which routes them by event id. Fields carry the phone
 * number and codes from step to step, so step 2 depends on step 1 and step 3 depends on step 2.
 */
package com.brivavan.xinyutuan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.CommonResponse;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as both the HTTP result callback and the click listener, so all three step buttons and
 * every reply come back to this one instance.
 */
public class PhoneRegisterActivity extends BaseActivity implements
		HttpAsyncTask.OnExecuteListener, View.OnClickListener {
	private RadioGroup stepIndicator;
	private View step1View, step2View, step3View;
	private HttpAsyncTask currentTask;
	/**
	 * These event ids tag each request, and onExecuteResult switches on them. WHAT_REGISTER is
	 * derived as 2, so the two ids never clash.
	 */
	private static final int WHAT_GAIN_CODE = 1;
	private static final int WHAT_REGISTER = WHAT_GAIN_CODE + 1;
	/**
	 * serverCode is the digest the server sent in step 1, and verifyCode is the code the user
	 * typed and matched in step 2. phoneNumber is kept from step 1 because steps 2 and 3 both need
	 * it.
	 */
	private String serverCode, verifyCode, phoneNumber;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableBackBehavior();
		setContentView(R.layout.phone_register_activity);
		initViews();
	}

	private void initViews() {
		stepIndicator = (RadioGroup) findViewById(R.id.step_indicator);
		step1View = findViewById(R.id.step1);
		step2View = findViewById(R.id.step2);
		step3View = findViewById(R.id.step3);
		findViewById(R.id.step1_button).setOnClickListener(this);
		findViewById(R.id.step2_button).setOnClickListener(this);
		findViewById(R.id.step3_button).setOnClickListener(this);
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		// The dialog is hidden before the switch, so it is dismissed even for a result with an
		// unknown event id.
		hideProgressDialog();
		switch (task.getEventId()) {
		case WHAT_GAIN_CODE:
			onReceiveCode(result);
			break;
		case WHAT_REGISTER:
			onReceiveRegisterResult(result);
			break;
		default:
			break;
		}
	}

	private void onReceiveRegisterResult(String result) {
		CommonResponse commonResponse = HttpUtil.fromJson(result,
				CommonResponse.class);
		// An unparsable reply counts as failure, and only status 1 finishes the activity.
		if (commonResponse != null && commonResponse.getStatus() == 1) {
			showToast(R.string.register_success, Toast.LENGTH_SHORT);
			finish();
		} else {
			showToast(R.string.register_fail, Toast.LENGTH_SHORT);
		}
	}

	private void onReceiveCode(String result) {
		CommonResponse response = HttpUtil.fromJson(result,
				CommonResponse.class);
		// A reply without a code leaves the user on step 1. If the reply cannot be parsed at all,
		// no message is shown.
		if (response != null && response.getCode() != null) {
			serverCode = response.getCode();
			showToast(R.string.receive_code_hint, Toast.LENGTH_SHORT);
			((RadioButton) stepIndicator.findViewById(R.id.step2_tab))
					.setChecked(true);
			step1View.setVisibility(View.GONE);
			step2View.setVisibility(View.VISIBLE);
		} else if (response != null) {
			showToast(response.getError(), Toast.LENGTH_SHORT);
		}
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showProgressDialog(String hints) {
		// Any earlier dialog is dismissed first, so only one dialog is referenced and shown at a
		// time.
		hideProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog also hands the running request to HttpUtil.safeCancelTask.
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
		switch (v.getId()) {
		case R.id.step1_button:
			EditText phoneEdit = (EditText) findViewById(R.id.step1_edit);
			String phone = phoneEdit.getText().toString();
			if (phone.isEmpty()) {
				showToast(R.string.input_phone_hint, Toast.LENGTH_SHORT);
			} else {
				// The number is stored before the request, so step 2 builds its digest from this
				// value even if the field is edited later.
				phoneNumber = phone;
				// The earlier request is cancelled before currentTask is overwritten, so no old
				// task is left untracked.
				HttpUtil.safeCancelTask(currentTask);
				currentTask = HttpService.executeHttpGet(this, WHAT_GAIN_CODE,
						HttpInterface.INSTANCE.verifyCode(), new String[] {
								"mobile", phone });
				showProgressDialog(getString(R.string.gain_verify_code_hint));
			}
			break;
		case R.id.step2_button:
			EditText codeEdit = (EditText) findViewById(R.id.step2_edit);
			String code = codeEdit.getText().toString();
			if (code.isEmpty()) {
				showToast(R.string.input_verify_code, Toast.LENGTH_SHORT);
			} else {
				// The digest input is the phone, then the literal @md@, then the code. For
				// example, phone 13800000000 and code 1234 give 13800000000@md@1234, whose MD5
				// must equal serverCode.
				String source = String.format("%s@md@%s", phoneNumber, code);
				String clientCode = MD5.getMessageDigest(source.getBytes());
				// Case is ignored, so a hex digest in either case matches. If step 1 never
				// succeeded, serverCode is null and equalsIgnoreCase returns false.
				if (clientCode.equalsIgnoreCase(serverCode)) {
					verifyCode = code;
					step2View.setVisibility(View.GONE);
					step3View.setVisibility(View.VISIBLE);
					((RadioButton) stepIndicator.findViewById(R.id.step3_tab))
							.setChecked(true);
				} else {
					showToast(R.string.code_error_hint, Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.step3_button:
			EditText firstView = (EditText) findViewById(R.id.first_pwd);
			String firstPwd = firstView.getText().toString();
			if (firstPwd.isEmpty()) {
				showToast(R.string.input_password_hint, Toast.LENGTH_SHORT);
			} else {
				EditText secondView = (EditText) findViewById(R.id.second_pwd);
				String secondPwd = secondView.getText().toString();
				if (secondPwd.isEmpty()) {
					showToast(R.string.confirm_password_hint, Toast.LENGTH_SHORT);
				} else if (!firstPwd.equals(secondPwd)) {
					showToast(R.string.input_same_password_hint, Toast.LENGTH_SHORT);
				} else {
					HttpUtil.safeCancelTask(currentTask);
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("mobile", phoneNumber));
					params.add(new BasicNameValuePair("pwd", firstPwd));
					params.add(new BasicNameValuePair("code", verifyCode));
					// The POST parameters are handed over through CacheManager rather than as an
					// argument, so they must be set before executeHttpPost runs.
					CacheManager.INSTANCE.setPostParams(params);
					currentTask = HttpService.executeHttpPost(this, HttpInterface.INSTANCE.register());
					// Here the event id is set after the call, whereas the step 1 GET passes it
					// in. Without it, onExecuteResult cannot route the reply to
					// onReceiveRegisterResult.
					currentTask.setEventId(WHAT_REGISTER);
				}
			}
			break;
		default:
			break;
		}
	}
}
