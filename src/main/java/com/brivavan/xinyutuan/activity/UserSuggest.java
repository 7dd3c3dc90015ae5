/*
 * Collects a suggestion and contact details, posts them to the suggest endpoint and shows a
 * cancellable progress dialog while waiting. submitSuggest checks both fields and puts the form
 * values on CacheManager right before starting the POST, because the executeHttpPost call itself
 * is given only the endpoint. onExecuteResult closes the dialog and reads a status: "1" counts as
 * success and finishes the activity, and anything else shows an error toast and keeps the form
 * open.
 */
package com.brivavan.xinyutuan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.StatusInfo;
import com.brivavan.xinyutuan.util.CacheManager;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserSuggest extends BaseActivity implements HttpAsyncTask.OnExecuteListener {
    private EditText suggestEdit;
    private EditText connectMethodEdit;
    private ProgressDialog progressDialog;
    /**
     * The pending POST, cancelled on a new submit, on dialog cancel and in onDestroy.
     */
    private HttpAsyncTask asyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBackBehavior();
        setContentView(R.layout.user_suggest);
        suggestEdit = (EditText) findViewById(R.id.suggest_edit);
        connectMethodEdit = (EditText) findViewById(R.id.connect_method_edit);
        findViewById(R.id.submit_suggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSuggest();
            }
        });
        setTitle(R.string.user_suggest);
    }

    /**
     * An empty suggestion or an empty contact field stops with a short toast before any request is
     * sent.
     */
    private void submitSuggest() {
        String content = suggestEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入建议~谢谢", Toast.LENGTH_SHORT);
            return;
        }
        String connectMethod = connectMethodEdit.getText().toString();
        if (TextUtils.isEmpty(connectMethod)) {
            showToast("请输入你的联系方式~谢谢", Toast.LENGTH_SHORT);
            return;
        }
        // The contact value is sent both as the title and as the contact parameter.
        List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        postParams.add(new BasicNameValuePair("title", connectMethod));
        postParams.add(new BasicNameValuePair("contact", connectMethod));
        postParams.add(new BasicNameValuePair("content", content));
        CacheManager.INSTANCE.setPostParams(postParams);
        // Cancelling the earlier task first keeps repeated taps from leaving two posts running.
        HttpUtil.safeCancelTask(asyncTask);
        asyncTask = HttpService.executeHttpPost(this, HttpInterface.INSTANCE.suggest());
        showProgressDialog(getString(R.string.submit_suggest_hint));
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any open dialog is dismissed first, so only one exists at a time; cancelling the dialog also
     * cancels the request.
     */
    private void showProgressDialog(String hints) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                HttpUtil.safeCancelTask(asyncTask);
            }
        });
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(hints);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Cancels the request and closes the dialog so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        HttpUtil.safeCancelTask(asyncTask);
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onExecuteResult(String result, HttpAsyncTask task) {
        hideProgressDialog();
        StatusInfo statusInfo = HttpUtil.fromJson(result, StatusInfo.class);
        // A null parse result or a status other than "1" (case-insensitive) counts as failure; the
        // activity stays open for another try.
        if (statusInfo == null || !statusInfo.getStatus().equalsIgnoreCase("1")) {
            showToast(R.string.submit_suggest_error, Toast.LENGTH_SHORT);
            return;
        }
        showToast(getString(R.string.we_should_better), Toast.LENGTH_SHORT);
        finish();
    }
}
