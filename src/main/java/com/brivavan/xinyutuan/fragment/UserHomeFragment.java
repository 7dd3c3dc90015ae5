/*
 * Shows the account page: either a login prompt or the user's name and balance, chosen in
 * updateLayout from UserCenter's login status. Each resume refreshes the layout and, when nobody
 * is logged in, sends an auto-login request. The logout button sends a request behind a
 * cancellable progress dialog, and both replies reach onExecuteResult, which tells them apart by
 * event id. The coupon, favorite and order buttons go through login(int): they open at once when
 * logged in, otherwise the button id is stored and LoginActivity is started with request code 2.
 * onActivityResult replays that button after a successful login.
 */
package com.brivavan.xinyutuan.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.activity.BaseActivity;
import com.brivavan.xinyutuan.activity.LoginActivity;
import com.brivavan.xinyutuan.activity.MyCouponActivity;
import com.brivavan.xinyutuan.activity.MyFavoriteActivity;
import com.brivavan.xinyutuan.activity.MyOrderActivity;
import com.brivavan.xinyutuan.bean.LoginResult;
import com.brivavan.xinyutuan.bean.UserInfo;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpGetTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;
import com.brivavan.xinyutuan.util.MyLog;
import com.brivavan.xinyutuan.util.UserCenter;

public class UserHomeFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Event ids passed with each request so that onExecuteResult can tell the logout reply from
	 * the auto-login reply.
	 */
	private static final int EVENT_LOGOUT = 1;
	private static final int EVENT_AUTO_LOGIN = 2;

	private LinearLayout notLoginLayout;
	private LinearLayout hasLoginLayout;

	private TextView nameLabel;
	private TextView balanceLabel;

	private HttpGetTask taskLogout;
	private HttpGetTask loginTask;

	private Button logoutBtn;

	private ProgressDialog waitDialog;



	/**
	 * The button that needed a login first; onActivityResult reads it for request code 2.
	 */
	private int currentButtonId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.setTitle(R.string.user_home_page_title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		ActionBar actionBar = supportActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		this.getActivity().setTitle(R.string.user_home_page_title);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A shown or hidden fragment is not recreated, so the title and action bar are set again
		// each time it becomes visible.
		if (!hidden) {
			this.getActivity().setTitle(R.string.user_home_page_title);
			BaseActivity activity = (BaseActivity) this.getActivity();
			activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
		}
	}

	@Override
	protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_user_home_page, null);
		initViewComponents(rootView);
		// This must follow initViewComponents, because updateLayout uses the views found there.
		updateLayout();
		return rootView;
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		//注销
		int id = task.getEventId();

		// Every reply that is not a logout is handled as a login reply.
		if (id == EVENT_LOGOUT) {
			this.hideLoadingDialog();
			// Any non-empty body counts as a successful logout; the body is not parsed.
			if (!TextUtils.isEmpty(result)) {
				Toast.makeText(getActivity(), "注销成功", Toast.LENGTH_LONG).show();
				this.onLogoutSuccess();
			}else {
				Toast.makeText(getActivity(), "注销失败", Toast.LENGTH_LONG).show();
			}
		}else {
			this.onReceiveLoginResult(result);
		}
		
	}

	private void onReceiveLoginResult(String result) {
		LoginResult loginResult = HttpUtil.fromJson(result, LoginResult.class);
		// Login counts as successful only if the reply parses and carries no errorInfo. Otherwise
		// the status and layout stay as they are, with no message.
		if (loginResult!=null && loginResult.errorInfo==null) {
			UserCenter.INSTANCE.setLoginStatus(UserCenter.LoginStatus.UserLogin);
			UserCenter.INSTANCE.setUserInfo(loginResult.userInfo);
			this.updateLayout();
		}
		
	}

	private void hideLoadingDialog() {
		if (this.waitDialog!=null) {
			this.waitDialog.dismiss();
		}
		// Cleared so that a later call does not dismiss the same dialog twice.
		this.waitDialog = null;
	}

	/**
	 * 初始化所有
	 */
	protected void initViewComponents(View rootView) {
		notLoginLayout = (LinearLayout) rootView.findViewById(R.id.has_not_login_layout);
		Button loginButton = (Button) notLoginLayout.findViewById(R.id.login);
		loginButton.setOnClickListener(this);

		hasLoginLayout = (LinearLayout) rootView.findViewById(R.id.has_login_layout);
		//注销按钮
		logoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(this);

		nameLabel = (TextView)hasLoginLayout.findViewById(R.id.username);
		balanceLabel = (TextView)hasLoginLayout.findViewById(R.id.balance);

		rootView.findViewById(R.id.my_coupon).setOnClickListener(this);
		rootView.findViewById(R.id.my_collect).setOnClickListener(this);

		TextView orderButton = (TextView) rootView.findViewById(R.id.my_order);
		orderButton.setOnClickListener(this);

	}

	protected void updateLayout() {
		UserCenter center = UserCenter.INSTANCE;
		if (center.isUserLogin()) {
			notLoginLayout.setVisibility(View.GONE);
			hasLoginLayout.setVisibility(View.VISIBLE);
			UserInfo userInfo = center.getUserInfo();
			// Each label is a string resource prefix followed by the stored value.
			nameLabel.setText(getString(R.string.userName) + userInfo.getUsername());
			balanceLabel.setText(getString(R.string.account_balance) + userInfo.getMoney());
		} else {
			notLoginLayout.setVisibility(View.VISIBLE);
			hasLoginLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.updateLayout();
		// Runs after updateLayout, so the prompt is shown until a successful auto-login reply
		// redraws the page as logged in.
		this.autoLogin();
	}

	private void autoLogin() {
		MyLog.i("UserHomeFragement", "UserCenter.INSTANCE.isUserLogin()=="+UserCenter.INSTANCE.isUserLogin());
		//没有登录
		if (!UserCenter.INSTANCE.isUserLogin()) {
			//尝试自动登录
			HttpUtil.safeCancelTask(loginTask);
			MyLog.i("UserHomeFragment", "autoLogin");
			this.loginTask = HttpService.executeHttpGet(this,EVENT_AUTO_LOGIN,HttpInterface.INSTANCE.login(), new String[] {});
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			Intent intent = new Intent(this.getActivity(),LoginActivity.class);
			// Request code 1 only redraws the layout on return, with no stored action to replay.
			this.startActivityForResult(intent, 1);
		}else if (v.getId()==R.id.logout_btn) {
			HttpUtil.safeCancelTask(taskLogout);
			this.taskLogout = HttpService.executeHttpGet(this,EVENT_LOGOUT,HttpInterface.INSTANCE.logout(), new String[] {});
			//请求完成后,会调用其中的onExecuteResult
			this.showLoadingDialog();
		}else {
			// Every other registered view (coupon, favorite, order) is checked for a login first.
			this.login(v.getId());	
		}
	}

	private void showLoadingDialog() {
		this.waitDialog = new ProgressDialog(getActivity());
		waitDialog.setMessage("注销中，请稍后...");
		// Backing out of the dialog cancels the logout request.
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HttpUtil.safeCancelTask(taskLogout);
			}
		});
		waitDialog.show();

	}

	protected void onButtonClicked(int buttonId) {
		//订单按钮
		if (R.id.my_order == buttonId) {
			showOrderActivity();
		}
		//我的优惠券
		else if (R.id.my_coupon == buttonId) {
			this.showMyCoupons();
		}
		//我的收藏
		else if(R.id.my_collect==buttonId) {
			this.showMyCollect();
		}
	}

	/**
	 * 显示我的收藏的界面
	 */
	private void showMyCollect() {
		Intent intent = new Intent(getActivity(), MyFavoriteActivity.class);
		this.startActivity(intent);
	}

	/**
	 * 显示我的优惠券的界面
	 */
	private void showMyCoupons() {
		Intent intent = new Intent(getActivity(), MyCouponActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示我的订单界面
	 */
	protected void showOrderActivity() {
		Intent intent = new Intent(getActivity(), MyOrderActivity.class);
		startActivity(intent);
	}

	protected void login() {
		Intent intent = new Intent(getActivity(),LoginActivity.class);
		startActivityForResult(intent, 2);
	}

	protected void login(int buttonId) {
		if(this.isLogin()) {
			this.onButtonClicked(buttonId);
		}
		else {
			// The id is kept until LoginActivity returns with request code 2.
			currentButtonId = buttonId;
			this.login();
		}
	}

	protected void onLogoutSuccess() {
		UserCenter.INSTANCE.setLoginStatus(UserCenter.LoginStatus.Logout);
		updateLayout();
		// Overwrites the stored user config with empty values after the status is set to logged
		// out.
		UserCenter.writeUserConfig(getActivity(),"","");
	}

	protected boolean isLogin() {
		return UserCenter.INSTANCE.isUserLogin();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			this.updateLayout();
			// Only the login started from login() replays the stored button; a cancelled login
			// does nothing.
			if (requestCode==2) {
				this.onButtonClicked(currentButtonId);
			}
		}
	}
}
