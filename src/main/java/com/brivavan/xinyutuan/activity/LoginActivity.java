/*
 * Login screen with two tabs: an account-and-password form (LoginView) and a phone-verification
 * form (PhoneVerView), only one of them visible at a time. Both forms report back through the
 * OnLoginListener callbacks here. A success shows a toast and closes the screen with RESULT_OK,
 * while a failure only shows a toast. The isUser flag comes from the launching intent or from
 * restored state, picks the title, is handed to LoginView, and is saved again whenever state is
 * saved.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.views.LoginView;
import com.brivavan.xinyutuan.views.PhoneVerView;

public class LoginActivity extends BaseActivity implements LoginView.OnLoginListener {

	private LoginView mLoginView; // 登录视图

	/**
	 * True for a user login, false for a merchant login; defaults to true when neither the intent
	 * nor saved state holds a value.
	 */
	private boolean isUser = true;

	private TextView groupAccountTxt, phoneVerTxt;
	private ImageView groupAccountBar, phoneVerBar;

	private TextView gotoRegisterTxt;

	private TextView gotoFindPwdTxt;

	private PhoneVerView mPhoneVerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		enableBackBehavior();
		initView(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isUser", isUser);
	}

	private void initView(Bundle savedInstanceState) {
		// Saved state takes precedence over the intent, so a recreated screen keeps the mode it
		// was started with.
		if (savedInstanceState == null)
			isUser = getIntent().getBooleanExtra("isUser", true);
		else
			isUser = savedInstanceState.getBoolean("isUser", true);
		if (isUser)
			setTitle(R.string.title_activity_login);
		else
			setTitle(R.string.login_merchant);
		// The tab listeners set up here use mLoginView and mPhoneVerView, which the next two calls
		// assign; this is fine because the listeners only run on a click, after both calls have
		// finished.
		initTitleAndBar();
		initLoginView();
		initPhoneVerView();
		add2TextViewAndAddListener();
	}

	private void initTitleAndBar() {
		groupAccountTxt = (TextView) findViewById(R.id.login_title_groupAccount_txt);
		phoneVerTxt = (TextView) findViewById(R.id.login_title_phoneVer_txt);
		groupAccountBar = (ImageView) findViewById(R.id.login_titlebar_groupAccount_img);
		phoneVerBar = (ImageView) findViewById(R.id.login_titlebar_phoneVer_img);

		// The account tab starts selected, matching LoginView VISIBLE and PhoneVerView GONE in the
		// init methods below.
		groupAccountBar.setVisibility(View.VISIBLE);
		phoneVerBar.setVisibility(View.INVISIBLE);

		groupAccountTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing; the underline bar's
				// visibility serves as the record of the current tab.
				if (groupAccountBar.getVisibility() != View.VISIBLE) {
					groupAccountBar.setVisibility(View.VISIBLE);
					phoneVerBar.setVisibility(View.INVISIBLE);
					mLoginView.setVisibility(View.VISIBLE);
					mPhoneVerView.setVisibility(View.GONE);
				}

			}
		});
		phoneVerTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phoneVerBar.getVisibility() != View.VISIBLE) {
					groupAccountBar.setVisibility(View.INVISIBLE);
					phoneVerBar.setVisibility(View.VISIBLE);
					mLoginView.setVisibility(View.GONE);
					mPhoneVerView.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	private void initLoginView() {
		mLoginView = (LoginView) findViewById(R.id.login_loginView);
		mLoginView.setLoginUser(isUser);
		mLoginView.setActivity(this);
		mLoginView.setOnLoginSuccess(this);
		mLoginView.setVisibility(View.VISIBLE);
	}

	private void initPhoneVerView() {
		mPhoneVerView = (PhoneVerView) findViewById(R.id.login_PhoneVerView);
		mPhoneVerView.setActivity(this);
		mPhoneVerView.setOnLoginSuccess(this);
		mPhoneVerView.setVisibility(View.GONE);
	}

	private void add2TextViewAndAddListener() {
		gotoRegisterTxt = (TextView) findViewById(R.id.goto_register_txt);
		gotoFindPwdTxt = (TextView) findViewById(R.id.goto_findpwd_txt);

		gotoRegisterTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						PhoneRegisterActivity.class);
				startActivity(intent);
			}
		});
		gotoFindPwdTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FindPwdActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void finish() {
		// Hides the keyboard before finishing, while the focused view still has a window token.
		hideInputMethod();
		super.finish();
	}

	protected void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// There is nothing to hide when no view has focus.
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from FindPwdActivity with this request code switches back to the
		// account tab, the same state the account tab click sets. This branch is tested first, so
		// other RESULT_OK results reach the switch only when the request code differs.
		if (requestCode == FindPwdActivity.RequestCode4IsVerUser && resultCode == RESULT_OK) {
			groupAccountBar.setVisibility(View.VISIBLE);
			phoneVerBar.setVisibility(View.INVISIBLE);
			mLoginView.setVisibility(View.VISIBLE);
			mPhoneVerView.setVisibility(View.GONE);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 4:
					// Request code 4 lets LoginView check the outcome of a binding flow it
					// started.
					mLoginView.verifyBindingResult();
					break;
			}
		}
	}

	@Override
	public void loginSuccess() {
		Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
		finishActivity();
	}

	@Override
	public void loginFailure() {
		Toast.makeText(this, getString(R.string.login_failure), Toast.LENGTH_SHORT).show();

	}

	@Override
	public void bindingSuccess() {
		Toast.makeText(this, getString(R.string.tencent_login_success), Toast.LENGTH_SHORT).show();
		finishActivity();

	}

	@Override
	public void bindingFailure() {
		Toast.makeText(this, getString(R.string.tencent_login_failure), Toast.LENGTH_SHORT).show();

	}

	/**
	 * RESULT_OK tells the caller that login or binding succeeded.
	 */
	protected void finishActivity() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Lets PhoneVerView release its resources before the activity is torn down.
		mPhoneVerView.onDestroy();
		super.onDestroy();
	}
}
