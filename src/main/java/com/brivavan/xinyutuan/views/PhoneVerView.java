/*
 * Runs a two-step phone sign-in: the user types an 11-digit number and taps send, then types the
 * code that arrives and taps login. Text watchers keep currPhoneNumberStr and currVercodeStr in
 * step with the two edit boxes and dim or brighten the buttons through background alpha.
 * isReceiveVercode blocks the second step until a send succeeds. A successful send records the
 * number and a password from the response, and the verify request later hands both to
 * OKHttpUtil.storeUserInfo before the registered listener is told of success or failure.
 */
package com.brivavan.xinyutuan.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.activity.FindPwdActivity;
import com.brivavan.xinyutuan.util.BtnCountDownTimer;
import com.brivavan.xinyutuan.util.MyLog;
import com.brivavan.xinyutuan.util.OKHttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 登录界面
 */
public class PhoneVerView extends LinearLayout {

	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * Activity
	 */
	private Activity mActivity;
	
	/**
	 * 登录监听器：成功/失败
	 */
	private LoginView.OnLoginListener mOnLoginListener;
	
	/**
	 * 布局文件注入器
	 */
	private LayoutInflater mLayoutInflater;
	
	/**
	 * 手机号输入EditText
	 */
	private EditText mPhoneEdit;
	/**
	 * 输入手机验证码EditText
	 */
	private EditText mVercodeEdit;
	/**
	 * 发送手机验证码Btn
	 */
	private Button mSendPhoneBtn;
	/**
	 * 登录Btn
	 */
	private Button mLoginBtn;
	
	/**
	 * 加载POP
	 */
	public ProgressDialog mDialog;
	
	/**
	 * 用于提交后台的手机号码
	 */
	private String sendPhoneNumberStr;
	
	/**
	 * 当前手机号
	 */
	private String currPhoneNumberStr;
	/**
	 * 当前验证码
	 */
	private String currVercodeStr;
	
	/**
	 * 按钮计时器
	 */
	private BtnCountDownTimer mBtnCountDownTimer;
	
	/**
	 * 新密码
	 */
	private String newPwdStr;
	
	/**
	 * 是否收到验证码
	 */
	private boolean isReceiveVercode = false;

	/**
	 * Every constructor ends in initView, so the view is inflated, looked up and wired the same
	 * way whether it is built in code or from XML.
	 */
	public PhoneVerView(Context context) {
		super(context);
		initView(context);
	}

	public PhoneVerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	public PhoneVerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * The four-argument LinearLayout constructor exists only from API 21; the lint suppression
	 * lets it compile against a lower minimum.
	 */
	@SuppressLint("NewApi")
	public PhoneVerView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * Must be set before a send whose response reports a non-verifiable user, because that branch
	 * calls startActivityForResult on mActivity; mActivity is null until then.
	 */
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	private void initView(Context context){
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		
		removeAllViews();

		LayoutParams paramsItem = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// The layout is inflated with no parent, so paramsItem in addView supplies its
		// match-parent width and wrap-content height.
		View loginView = mLayoutInflater.inflate(R.layout.view_phonever, null);
		addView(loginView, paramsItem);
		
		// findViewById searches the tree just added by addView, so these lookups must come after
		// it.
		mPhoneEdit = (EditText) findViewById(R.id.phonever_phone_edit);
		mVercodeEdit = (EditText) findViewById(R.id.phonever_inputVercode_edit);
		mSendPhoneBtn = (Button) findViewById(R.id.phonever_sendPhone_btn);
		mLoginBtn = (Button) findViewById(R.id.phonever_login_btn);
		
		// Both buttons start dimmed and the code box disabled before any listener can fire.
		setData2View();
		addListener();
	}
	
	private void setData2View(){
		disableSendPhoneBtn();
		disableLoginBtn();
	}
	
	/**
	 * 添加监听器
	 */
	private void addListener(){
		mSendPhoneBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A dimmed button still receives clicks, so these checks guard the request.
				// currPhoneNumberStr is null unless the watcher last saw exactly 11 digits.
				if (TextUtils.isEmpty(currPhoneNumberStr)){
					Toast.makeText(mContext, "请先输入手机号...", Toast.LENGTH_SHORT).show();
				} else {
					if (currPhoneNumberStr.length() != 11){
						Toast.makeText(mContext, "请输入正确的手机号...", Toast.LENGTH_SHORT).show();
					} else {
						// The countdown restarts on every valid tap, before the request is sent.
						startCountDownTimer();
						sendPhoneNumberInFindPwd();
					}
				}
			}
		});
		
		mLoginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a successful send that returned a non-empty password sets isReceiveVercode,
				// so login is refused until then.
				if (!isReceiveVercode){
					Toast.makeText(mContext, "请发送手机号...", Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(currVercodeStr)){
						Toast.makeText(mContext, "请输入手机验证码...", Toast.LENGTH_SHORT).show();
					} else {
						sendVercodeInFindPwd();
					}
				}
			}
		});
		
		mPhoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: " 13800000000 " trims to 11 characters and parses as a long, so it is
				// kept and send brightens. "1380000000a" has 11 characters but fails parsing and
				// is cleared.
				String phoneStr = s.toString().trim();
				if (phoneStr.length() != 11){
					currPhoneNumberStr = null;
					// This also disables the code box, so making the number invalid locks code
					// entry as well.
					disableSendPhoneBtn();
				} else {
					try {
						Long.parseLong(phoneStr);
						currPhoneNumberStr = phoneStr;
						enableSendPhoneBtn();
					} catch (NumberFormatException e) {
						e.printStackTrace();
						currPhoneNumberStr = null;
						disableSendPhoneBtn();
					}
				}
			}
		});
		
		mVercodeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Before a successful send, any text in the code box is ignored and login stays
				// dimmed.
				if (!isReceiveVercode){
					currVercodeStr = null;
					disableLoginBtn();
				} else {
					String vercodeStr = s.toString().trim();
					int len = vercodeStr.length();
					// Text that is only whitespace trims to length zero and counts as empty.
					if (len <= 0){
						currVercodeStr = null;
						disableLoginBtn();
					} else {
						currVercodeStr = vercodeStr;
						enableLoginBtn();
					}
				}
			}
		});
	}
	
	/**
	 * 设置发送手机号按钮不可用
	 */
	private void disableSendPhoneBtn(){
		// Alpha 100 of 255 only dims the background; the button stays clickable. The code box is
		// disabled at the same time.
		mSendPhoneBtn.getBackground().setAlpha(100);
		mVercodeEdit.setEnabled(false);
	}
	
	/**
	 * 设置发送手机号按钮可用
	 */
	private void enableSendPhoneBtn(){
		mSendPhoneBtn.getBackground().setAlpha(255);
	}
	
	/**
	 * 设置登录按钮不可用
	 */
	private void disableLoginBtn(){
		mLoginBtn.getBackground().setAlpha(100);
	}
	
	/**
	 * 设置按钮登录可用
	 */
	private void enableLoginBtn(){
		mLoginBtn.getBackground().setAlpha(255);
	}
	
	/**
	 * 提交手机号
	 */
	private void sendPhoneNumberInFindPwd(){
		// The state is reset before the request so that a code typed for an earlier send cannot be
		// submitted while this one is pending.
		showDialog("提交手机号中，请稍后!");
		disableSendPhoneBtn();
		isReceiveVercode = false;
		currVercodeStr = null;
		
		OKHttpUtil.sendPhoneNumber4XUtils(currPhoneNumberStr, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				enableSendPhoneBtn();
				
				String response = responseInfo.result;
				// An accepted response has three outcomes. A verifiable user with a password
				// unlocks the code step. A verifiable user without one is asked to resend. Any
				// other user is sent to FindPwdActivity with the number.
				if(OKHttpUtil.returnValue(response)){
					if(OKHttpUtil.isVerUser(response)){
						String pwd = OKHttpUtil.getPwd(response);
						if (TextUtils.isEmpty(pwd)) {
							Toast.makeText(mContext, "出现异常，请重新发送....", Toast.LENGTH_SHORT).show();
						} else {
							// The number and password are captured together; verification later
							// uses this number and stores this password even if the phone box has
							// changed since.
							newPwdStr = pwd;
							sendPhoneNumberStr = currPhoneNumberStr;
							isReceiveVercode = true;
							// This re-enables the code box that sendPhoneNumberInFindPwd disabled.
							mVercodeEdit.setEnabled(true);
							Toast.makeText(mContext, "发送手机号成功，请输入验证码...", Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, FindPwdActivity.class);
						intent.putExtra(FindPwdActivity.Extra_PhoneNumberStr, currPhoneNumberStr);
						mActivity.startActivityForResult(intent, FindPwdActivity.RequestCode4IsVerUser);
						Toast.makeText(mContext, "您已注册了该账户，可以使用找回密码功能，重设密码...", Toast.LENGTH_LONG).show();
					}
				}else{
					String message = OKHttpUtil.errorMsg(response);
					Toast.makeText(mContext, message == null ? "发送手机号失败..." : message, Toast.LENGTH_SHORT).show();
					// With the number cleared, the next send tap asks for a number until the phone
					// text is edited again, because only the watcher sets it.
					currPhoneNumberStr = null;
					isReceiveVercode = false;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				
				// mDialog holds the dialog most recently created by showDialog.
				mDialog.dismiss();
				enableSendPhoneBtn();
				
				Toast.makeText(mContext, "发送手机号失败...", Toast.LENGTH_SHORT).show();
				currPhoneNumberStr = null;
				isReceiveVercode = false;
			}
		});
	}
	
	/**
	 * 提交验证码
	 */
	private void sendVercodeInFindPwd(){
		showDialog("提交手机验证码中，请稍后!");
		// Login stays dimmed while the request is pending; both callbacks brighten it again.
		disableLoginBtn();
		OKHttpUtil.sendVercodeInFreeLoginOrPhoneVerLogin(sendPhoneNumberStr,currVercodeStr, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				enableLoginBtn();
				
				String response = responseInfo.result;
				if(OKHttpUtil.returnValue(response)){
					// Without stored user info the attempt counts as a failure even though the
					// server accepted the code.
					if(OKHttpUtil.storeUserInfo(mContext, response,sendPhoneNumberStr,newPwdStr)){
						Toast.makeText(mContext, "登陆成功！", Toast.LENGTH_SHORT).show();
						MyLog.i("PhoneVerView","result = " + response);
						notifyLoginSuccess();
						
					}else{
						Toast.makeText(mContext, "系统没有返回用户信息，不能进行之后的操作...", Toast.LENGTH_SHORT).show();
						notifyLoginFailure();
					}
				} else {
					String message = OKHttpUtil.errorMsg(response);
					Toast.makeText(mContext, message == null ? "验证失败..." : message, Toast.LENGTH_SHORT).show();
					notifyLoginFailure();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				
				mDialog.dismiss();
				enableLoginBtn();
				
				Toast.makeText(mContext, "发送验证码失败...", Toast.LENGTH_SHORT).show();
				notifyLoginFailure();
			}
		});
	}
	
	/**
	 * 回调，登陆失败
	 */
	protected void notifyLoginFailure() {
		// The listener is optional; when none is set, the outcome is shown only by the toasts.
		if (mOnLoginListener != null) {
			mOnLoginListener.loginFailure();
		}
	}

	/**
	 * The one listener registered here receives both loginSuccess and loginFailure.
	 */
	public void setOnLoginSuccess(LoginView.OnLoginListener listener) {
		mOnLoginListener = listener;
	}

	/**
	 * 回调，登陆成功
	 */
	protected void notifyLoginSuccess() {
		if (mOnLoginListener != null) {
			mOnLoginListener.loginSuccess();
		}
	}
	
	/**
	 * 显示加载框
	 */
	private void showDialog(String msg) {
		// A new dialog is built on each call. Its cancel listener is empty, so cancelling only
		// closes the dialog and does not stop the request.
		mDialog = new ProgressDialog(mContext);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}

		});
		mDialog.setIndeterminate(true);
		mDialog.setMessage(msg);
		mDialog.setCancelable(true);
		mDialog.show();

	}
	
	/**
	 * The host must call this when it is torn down to cancel any running countdown.
	 */
	public void onDestroy() {
		if (mBtnCountDownTimer != null){
			mBtnCountDownTimer.cancel();
		}
	}
	
	/**
	 * 开始计时器计时
	 */
	private void startCountDownTimer(){
		// The label shows 60 seconds immediately. Any earlier timer is cancelled first so that two
		// countdowns never drive the button at once.
		mSendPhoneBtn.setText("60秒");
		if (mBtnCountDownTimer != null){
			mBtnCountDownTimer.cancel();
		}
		
		mBtnCountDownTimer = new BtnCountDownTimer(mSendPhoneBtn, R.string.send_vercode);
		mBtnCountDownTimer.start();
	}
}
