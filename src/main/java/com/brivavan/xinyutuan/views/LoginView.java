/*
 * Shows a login panel that either posts the typed account and password with the device id to the
 * login endpoint, or runs a QQ login through the Tencent SDK and then asks the server to verify
 * the binding. Both paths share one HttpAsyncTask field and one progress dialog. Each new request
 * cancels the task held before it, and cancelling the dialog cancels the running task. mStatus
 * records which kind of login is under way; onReceiveLoginResult reads it to decide where the user
 * info is stored and which listener callback fires. setActivity must be called before any click,
 * because the device id, the dialog and the QQ login all use mActivity.
 */
package com.brivavan.xinyutuan.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.LoginResult;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.MyLog;
import com.brivavan.xinyutuan.util.UserCenter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoginView extends RelativeLayout implements View.OnClickListener,
		HttpAsyncTask.OnExecuteListener {
	private Context mContext;
	/**
	 * Event ids stamped on tasks so onExecuteResult can route a response; both ids lead to the
	 * same result handler.
	 */
	private static final int WHAT_LOGIN = 1;
	private static final int WHAT_VERIFY_LOGIN = 2;
	/**
	 * Values of mStatus, a separate range from the event ids above. PARTNER_LOGIN hides the QQ
	 * button and stores results as partner info; VERIFY_LOGIN switches the dialog text and the
	 * listener callbacks to the QQ binding ones.
	 */
	protected static final int USER_LOGIN = 0;
	protected static final int PARTNER_LOGIN = 1;
	protected static final int VERIFY_LOGIN = 2;
	private LayoutInflater mLayoutInflater;
	private AutoCompleteTextView accountView;
	private EditText passwordView;
	private Button mLoginBtn;
	/**
	 * Defaults to 0, so the two AttributeSet constructors start in USER_LOGIN until setLoginUser
	 * changes it.
	 */
	private int mStatus;
	private OnLoginListener mOnLoginListener;
	private Activity mActivity;
	private ImageButton mTencentLoginBtn; // 腾讯qq登录按钮
	public Tencent mTencent; // QQ登录
	/**
	 * Kept from the last loginBtn call so writeSharePreferData can save them after a user login
	 * succeeds.
	 */
	private String account, password; // 账号密码

	public LoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * mStatus is set before initView, because initView hides the QQ button only when the status is
	 * already PARTNER_LOGIN.
	 */
	public LoginView(Context context, boolean isUserLoging) {
		super(context);
		mContext = context;
		if (isUserLoging) {
			mStatus = USER_LOGIN;
		} else {
			mStatus = PARTNER_LOGIN;
		}
		initView();
	}

	/** 设置宿主Activity */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * When either field is empty, only a toast is shown and nothing is sent. Otherwise it stores
	 * name, pwd and imei_code as POST params and starts the login request.
	 */
	private void loginBtn() {
		account = accountView.getText().toString();
		password = passwordView.getText().toString();
		TelephonyManager tm = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei_code = tm.getDeviceId();

		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, R.string.toast_input_account_or_pwd,
					Toast.LENGTH_SHORT).show();
		} else {
			MyLog.i("LoginView", "loginBtn");
			// A password login made after a QQ verify falls back to user mode. The result is then
			// stored as user info and reported through loginSuccess or loginFailure.
			if (mStatus == VERIFY_LOGIN) {
				mStatus = USER_LOGIN;
			}
			// The dialog text depends on mStatus, so the reset above must come first.
			showLoadingDialog();
			// Cancels any earlier login or verify task still held in the shared field before the
			// field is replaced.
			HttpUtil.safeCancelTask(task);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("name", account));
			params.add(new BasicNameValuePair("pwd", password));
			// A device that gives no id sends it empty, as the query did.
			params.add(new BasicNameValuePair("imei_code", imei_code == null ? "" : imei_code));
			// executeHttpPost is given no params here, so they are placed on CacheManager just
			// before the call.
			CacheManager.INSTANCE.setPostParams(params);
			task = HttpService.executeHttpPost(this, HttpInterface.INSTANCE.login());
			// onExecuteResult reads this id to route the response to onReceiveLoginResult.
			task.setEventId(WHAT_LOGIN);
		}
	}

	/**
	 * Switching to partner hides the QQ button; switching back to user leaves its visibility as it
	 * was.
	 */
	public void setLoginUser(boolean value) {
		if (value) {
			mStatus = USER_LOGIN;
		} else {
			mStatus = PARTNER_LOGIN;
		}

		/** 如果是商户登录，则去掉qq登录按钮 */
		if (mStatus == PARTNER_LOGIN) {
			mTencentLoginBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears any children, then inflates login_view once at full width. The caller must already
	 * have set mStatus, since only a partner status hides the QQ button here.
	 */
	private void initView() {
		mLayoutInflater = LayoutInflater.from(mContext);
		removeAllViews();
		LayoutParams paramsItem = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		View loginView = mLayoutInflater.inflate(R.layout.login_view, null);
		addView(loginView, paramsItem);
		accountView = (AutoCompleteTextView) loginView
				.findViewById(R.id.account_pe);
		passwordView = (EditText) loginView.findViewById(R.id.password);
		mLoginBtn = (Button) loginView.findViewById(R.id.loginbtn);
		mLoginBtn.setOnClickListener(this);
		mTencentLoginBtn = (ImageButton) loginView
				.findViewById(R.id.qqloginBtn);
		mTencentLoginBtn.setOnClickListener(this);

		/** 如果是商户登录，则去掉qq登录按钮 */
		if (mStatus == PARTNER_LOGIN) {
			mTencentLoginBtn.setVisibility(View.GONE);
		}
	}

	public void setOnLoginSuccess(OnLoginListener listener) {
		mOnLoginListener = listener;
	}

	/** qq登录 */
	protected void qqLogin() {
		// A new Tencent instance is created against mActivity on each click, and the login asks
		// for all scopes. The outcome comes back through BaseUiListener.
		IUiListener loginListener = new BaseUiListener();
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", mActivity);
		MyLog.i("LoginView", "mActivity == " + mActivity);
		MyLog.i("LoginView", "mTencent == " + mTencent);
		mTencent.login(mActivity, "all", loginListener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loginbtn) {
			loginBtn();
		} else if (v.getId() == R.id.qqloginBtn) {
			qqLogin();
		}
	}

	/**
	 * Any non-null response moves on to server verification. A null response, an SDK error or a
	 * cancel each report bindingFailure directly, without opening a dialog.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			MyLog.i("LoginView", "response received: " + (response != null));
			if (response == null) {
				mOnLoginListener.bindingFailure();
			} else {
				JSONObject jo = (JSONObject) response;
				verifyBindingResult();
			}
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			mOnLoginListener.bindingFailure();
		}

		@Override
		public void onCancel() {
			mOnLoginListener.bindingFailure();
		}

	};

	/** 后台验证QQ绑定结果 */
	public void verifyBindingResult() {
		// VERIFY_LOGIN is set before the dialog, so the dialog shows the QQ message and the result
		// goes to bindingSuccess or bindingFailure. The GET to the login endpoint carries an empty
		// parameter array.
		mStatus = VERIFY_LOGIN;
		HttpUtil.safeCancelTask(task);
		MyLog.i("LoginView", "verifyBindingResult");
		task = HttpService.executeHttpGet(this, WHAT_VERIFY_LOGIN,
				HttpInterface.INSTANCE.login(), new String[0]);
		showLoadingDialog();
	}

	public ProgressDialog myDialog;
	private HttpAsyncTask task;

	/**
	 * Builds a new cancellable dialog on mActivity each time. Cancelling it cancels whatever task
	 * is in the shared field at that moment, and onExecuteResult dismisses and clears it.
	 */
	private void showLoadingDialog() {
		myDialog = new ProgressDialog(mActivity);
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				HttpUtil.safeCancelTask(task);
			}
		});
		myDialog.setIndeterminate(true);
		if (mStatus == VERIFY_LOGIN) {
			myDialog.setMessage("正在验证QQ登录");
		} else {
			myDialog.setMessage("登录中...");
		}

		myDialog.setCancelable(true);
		myDialog.show();
	}

	/**
	 * Does nothing when no listener is set. VERIFY_LOGIN picks the binding callback, while both
	 * user and partner logins use loginSuccess.
	 */
	protected void notifyLoginSuccess() {
		if (mOnLoginListener != null) {
			if (mStatus == VERIFY_LOGIN) {
				mOnLoginListener.bindingSuccess();
			} else {
				mOnLoginListener.loginSuccess();
			}
		}
	}

	protected void notifyLoginFailure() {
		if (mOnLoginListener != null) {
			if (mStatus == VERIFY_LOGIN) {
				mOnLoginListener.bindingFailure();
			} else {
				mOnLoginListener.loginFailure();
			}
		}
	}

	public static interface OnLoginListener {
		public void loginSuccess();

		public void loginFailure();

		public void bindingFailure();

		public void bindingSuccess();
	}

	/** 将用户账号密码写入sharepreferences中 */
	protected void writeSharePreferData() {
		// Saves the account and password captured by the last loginBtn call.
		UserCenter.writeUserConfig(getContext(), account, password);
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		// The dialog is closed before routing whatever the event id is; responses with any other
		// id are then ignored.
		if (myDialog != null) {
			myDialog.dismiss();
			myDialog = null;
		}
		switch (task.getEventId()) {
		case WHAT_LOGIN:
		case WHAT_VERIFY_LOGIN:
			onReceiveLoginResult(result);
			break;
		}
	}

	/** 接收登录结果 */
	private void onReceiveLoginResult(String result) {
		MyLog.i("LoginView", "result = " + result);
		if (result == null || TextUtils.isEmpty(result)) {
			notifyLoginFailure();
			return;
		}

		// A body that does not parse to a bean, or a bean without userInfo, is reported as a
		// failure.
		LoginResult bean = HttpUtil.fromJson(result, LoginResult.class);
		if (bean != null && bean.userInfo != null) {
			UserCenter userCenter = UserCenter.INSTANCE;
			// Every status other than PARTNER_LOGIN, VERIFY_LOGIN included, takes the user branch,
			// which also saves the stored account and password.
			if (mStatus == PARTNER_LOGIN) {
				userCenter.setPartnerInfo(bean.userInfo);
				userCenter.setLoginStatus(UserCenter.LoginStatus.PartnerLogin);
			} else {
				MyLog.i("LoginView", "登陆成功了");
				userCenter.setUserInfo(bean.userInfo);
				userCenter.setLoginStatus(UserCenter.LoginStatus.UserLogin);
				writeSharePreferData();
			}
			notifyLoginSuccess();
		} else {
			notifyLoginFailure();
		}
	}

}
