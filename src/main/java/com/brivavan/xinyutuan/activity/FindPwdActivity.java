/*
 * Resets a password by phone in two server requests: the first sends the typed 11-digit number so
 * a verification code can be sent, and the second submits that number with the entered code and a
 * new password. Text watchers on the three fields keep the curr* values up to date and dim or
 * undim the buttons through background alpha. isReceiveVercode decides whether code and password
 * input counts at all. If the launching intent already carries a phone number, the first step is
 * skipped: the phone field is locked, the send button hidden and submit allowed at once. After a
 * successful verification the activity either stores the returned user info or only checks it,
 * then finishes with RESULT_OK.
 */
package com.brivavan.xinyutuan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.util.BtnCountDownTimer;
import com.brivavan.xinyutuan.util.OKHttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class FindPwdActivity extends BaseActivity {
    /**
     * Intent extra key for an int naming the opening screen; only RequestCode4SubmitOrder changes
     * behaviour, in the verification success branch.
     */
    public final static String Extra4FromActivity = "FromActivity";
    /**
     * Intent extra key for a phone number; when present, the send-number step is skipped entirely.
     */
    public final static String Extra_PhoneNumberStr = "PhoneNumberStr";
    public final static int RequestCode4IsVerUser = 111;
    public final static int RequestCode4SubmitOrder = 112;
    private BtnCountDownTimer mBtnCountDownTimer;
    /**
     * Becomes true once a code has been requested for sendPhoneNumberStr, or when the phone came
     * in the intent. While it is false the code and password watchers discard their input and
     * submit is refused.
     */
    private boolean isReceiveVercode = false;
    private String currPhoneNumberStr;  // 最新的输入的手机号码
    private String currVercodeStr;  // 最新的输入的验证码
    private String currNewPwdStr;  // 最新的输入的新密码
    /**
     * Submit sends this value, not currPhoneNumberStr, so it must match the number the code was
     * sent to.
     */
    private String sendPhoneNumberStr;  // 验证码对应的手机号码
    private Button mSendVercodeBtn;
    private Button mSubmitBtn;
    private EditText mPhoneEdit;
    private EditText mVercodeEdit;
    private EditText mSendPwdEdit;
    private ProgressDialog mDialog;
    private int fromActivity = 0;  // 来自哪个页面 0(没有设置)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        enableBackBehavior();
        setTitle(R.string.title_activity_findpwd);

        // Defaults to 0 when the extra is absent, which takes the hasUserInfo branch after
        // verification.
        fromActivity = getIntent().getIntExtra(Extra4FromActivity, 0);
        // Null when the extra is absent; that null selects the two-step flow in setData2View.
        sendPhoneNumberStr = getIntent().getStringExtra(Extra_PhoneNumberStr);

        initView();
        setData2View();
        addListener();
    }

    private void initView() {
        mVercodeEdit = (EditText) findViewById(R.id.findpwd_sendVercode_edit);
        mPhoneEdit = (EditText) findViewById(R.id.findpwd_phone_edit);
        mSendPwdEdit = (EditText) findViewById(R.id.findpwd_sendPwd_edit);
        mSendVercodeBtn = (Button) findViewById(R.id.findpwd_send_vercode_btn);
        mSubmitBtn = (Button) findViewById(R.id.findpwd_submitButton);
    }

    private void setData2View() {
        if (sendPhoneNumberStr == null) {
            disableSendVercodeBtn();
            disableSubmitBtn();
        } else {
            // The phone number came in the intent, so a code is treated as already requested and
            // the watchers accept input at once.
            isReceiveVercode = true;
            disableSendVercodeBtn();
            enableSubmitBtn();
            mPhoneEdit.setText(sendPhoneNumberStr);
            mPhoneEdit.setEnabled(false);
            mSendVercodeBtn.setVisibility(View.GONE);
            mVercodeEdit.setEnabled(true);
            mSendPwdEdit.setEnabled(true);
        }
    }

    private void addListener() {
        // Dimming only lowers alpha and the button stays clickable, so the handler validates
        // again.
        mSendVercodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // currPhoneNumberStr is non-null only after the watcher accepted 11 digits, or
                // stays null after a failed send until the field is edited again.
                if (TextUtils.isEmpty(currPhoneNumberStr)) {

                    Toast.makeText(FindPwdActivity.this, "请先输入手机号...", Toast.LENGTH_SHORT).show();

                } else if (currPhoneNumberStr.length() != 11) {

                    Toast.makeText(FindPwdActivity.this, "请输入正确的手机号...", Toast.LENGTH_SHORT).show();

                } else {

                    // The countdown starts before the request and is not stopped if the request
                    // fails.
                    startCountDownTimer();
                    sendPhoneNumberInFindPwd();
                }
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in this order, so the first missing step is the only one
                // reported.
                if (!isReceiveVercode) {
                    Toast.makeText(FindPwdActivity.this, "请发送手机号...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(currVercodeStr)) {
                    Toast.makeText(FindPwdActivity.this, "请输入手机验证码...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(currNewPwdStr)) {
                    Toast.makeText(FindPwdActivity.this, "请输入新密码...", Toast.LENGTH_SHORT).show();
                } else {
                    sendVercodeInFindPwd();
                }
            }
        });

        mPhoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means " 13800000000 " still counts as 11 characters.
                String phoneStr = s.toString().trim();
                // Any other length clears the number, so the send click shows "please enter phone
                // number first".
                if (phoneStr.length() != 11) {
                    currPhoneNumberStr = null;
                    disableSendVercodeBtn();
                } else {
                    try {
                        // Used only as a digit check; an 11-character value containing letters
                        // throws and is rejected.
                        Long.parseLong(phoneStr);
                        currPhoneNumberStr = phoneStr;
                        enableSendVercodeBtn();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        currPhoneNumberStr = null;
                        disableSendVercodeBtn();
                    }
                }
            }
        });

        mVercodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Until a code has been requested, typed codes are not kept, so text entered early
                // must be typed again afterwards.
                if (!isReceiveVercode) {
                    currVercodeStr = null;
                    disableSubmitBtn();
                } else {
                    String vercodeStr = s.toString().trim();
                    int len = vercodeStr.length();
                    // Length is checked after trimming, so whitespace-only input counts as empty.
                    if (len <= 0) {
                        currVercodeStr = null;
                        disableSubmitBtn();
                    } else {
                        currVercodeStr = vercodeStr;
                        // Either field alone undims submit even if the other is empty; the click
                        // handler checks both.
                        enableSubmitBtn();
                    }
                }
            }
        });

        mSendPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isReceiveVercode) {
                    currNewPwdStr = null;
                    disableSubmitBtn();
                } else {
                    String newPwdStr = s.toString().trim();
                    int len = newPwdStr.length();
                    if (len <= 0) {
                        currNewPwdStr = null;
                        disableSubmitBtn();
                    } else {
                        currNewPwdStr = newPwdStr;
                        enableSubmitBtn();
                    }
                }
            }
        });
    }

    /**
     * Disabling send also locks the code and password fields. Enabling send does not unlock them;
     * only a successful send or a preset phone number does.
     */
    private void disableSendVercodeBtn() {
        // Alpha 100 of 255 shows the button as dimmed without disabling clicks.
        mSendVercodeBtn.getBackground().setAlpha(100);
        mVercodeEdit.setEnabled(false);
        mSendPwdEdit.setEnabled(false);
    }

    private void enableSendVercodeBtn() {
        mSendVercodeBtn.getBackground().setAlpha(255);
    }

    private void disableSubmitBtn() {
        mSubmitBtn.getBackground().setAlpha(100);
    }


    private void enableSubmitBtn() {
        mSubmitBtn.getBackground().setAlpha(255);
    }

    /**
     * State is reset before the request, so submit is refused while it is in flight and after a
     * failure.
     */
    private void sendPhoneNumberInFindPwd() {
        showDialog("提交手机号中，请稍后!");

        disableSendVercodeBtn();
        isReceiveVercode = false;
        currVercodeStr = null;

        sendPhoneNumber4Xutils();
    }


    private void sendPhoneNumber4Xutils() {
        OKHttpUtil.sendPhoneNumber4XUtils(currPhoneNumberStr, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mDialog.dismiss();

                // Send is undimmed on both outcomes so the user can retry.
                enableSendVercodeBtn();

                String response = responseInfo.result;
                if (!OKHttpUtil.returnValue(response)) {
                    String errorMsg = OKHttpUtil.errorMsg(response);
                    Toast.makeText(FindPwdActivity.this, errorMsg != null ? errorMsg : "发送手机号失败...", Toast.LENGTH_SHORT).show();
                    // Clearing the number means a second click reports a missing number until the
                    // phone field is edited.
                    currPhoneNumberStr = null;
                    isReceiveVercode = false;
                } else {
                    // Records which number the code belongs to; submit uses it later.
                    sendPhoneNumberStr = currPhoneNumberStr;
                    isReceiveVercode = true;
                    mVercodeEdit.setEnabled(true);
                    mSendPwdEdit.setEnabled(true);
                    Toast.makeText(FindPwdActivity.this, "发送手机号成功，请输入验证码...", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                mDialog.dismiss();

                enableSendVercodeBtn();

                Toast.makeText(FindPwdActivity.this, "发送手机号失败...", Toast.LENGTH_SHORT).show();
                currPhoneNumberStr = null;
                isReceiveVercode = false;
            }

        });

    }


    // 发送验证码
    private void sendVercodeInFindPwd() {
        showDialog("提交手机验证码中，请稍后!");

        disableSubmitBtn();

        // The code and new password are sent together in one request.
        OKHttpUtil.sendVercodeInFindPwd(sendPhoneNumberStr, currVercodeStr, currNewPwdStr, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mDialog.dismiss();

                enableSubmitBtn();

                String response = responseInfo.result;


                if (!OKHttpUtil.returnValue(response)) {
                    String errorMsg = OKHttpUtil.errorMsg(response);
                    Toast.makeText(FindPwdActivity.this, errorMsg != null ? errorMsg : "验证失败...", Toast.LENGTH_SHORT).show();
                } else {
                    // When opened with RequestCode4SubmitOrder, the user info is stored along with
                    // the phone number and new password; otherwise the response is only checked
                    // for user info.
                    if (fromActivity == RequestCode4SubmitOrder) {
                        boolean hasUserInfo = OKHttpUtil.storeUserInfo(FindPwdActivity.this, response, sendPhoneNumberStr, currNewPwdStr);
                        if (!hasUserInfo) {
                            Toast.makeText(FindPwdActivity.this, "系统没有返回用户信息，不能进行之后的操作...", Toast.LENGTH_SHORT).show();
                            // Returning keeps the activity open with submit undimmed, so the user
                            // can submit again.
                            return;
                        }
                    } else {
                        boolean hasUserInfo = OKHttpUtil.hasUserInfo(FindPwdActivity.this, response);
                        if (!hasUserInfo) {
                            Toast.makeText(FindPwdActivity.this, "系统没有返回用户信息，不能进行之后的操作...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    Toast.makeText(FindPwdActivity.this, "验证成功...", Toast.LENGTH_SHORT).show();

                    // The caller receives RESULT_OK only on this path.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The typed values are kept so the user can resubmit without retyping.
                error.printStackTrace();
                mDialog.dismiss();
                enableSubmitBtn();
                Toast.makeText(FindPwdActivity.this, "发送验证码失败...", Toast.LENGTH_SHORT).show();
            }

        });

    }


    private void showDialog(String msg) {
        // Each call creates a new dialog and overwrites mDialog, so onDestroy dismisses only the
        // most recent one.
        mDialog = new ProgressDialog(FindPwdActivity.this);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        mDialog.setIndeterminate(true);
        mDialog.setMessage(msg);
        // Cancelling only closes the dialog; the empty listener leaves the request running, and
        // its callback still calls dismiss.
        mDialog.setCancelable(true);
        mDialog.show();
    }


    @Override
    protected void onDestroy() {
        // Stops the running countdown so it no longer drives the button after destruction.
        if (mBtnCountDownTimer != null) {
            mBtnCountDownTimer.cancel();
        }
        // A request's dialog still showing would leak its window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    private void startCountDownTimer() {
        // The label changes immediately, before the timer runs.
        mSendVercodeBtn.setText("60秒");
        // Cancelling any earlier timer keeps two countdowns from writing to the same button.
        if (mBtnCountDownTimer != null) {
            mBtnCountDownTimer.cancel();
        }
        mBtnCountDownTimer = new BtnCountDownTimer(mSendVercodeBtn, R.string.send_vercode);
        mBtnCountDownTimer.start();
    }
}
