/*
 * Collects a star score (5 by default) and a comment text for the order id passed in the intent,
 * then posts them to the remark endpoint. The post parameters are stored in CacheManager just
 * before executeHttpPost is called. A progress dialog covers the wait until onExecuteResult.
 */
package com.brivavan.xinyutuan.activity;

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
import com.brivavan.xinyutuan.views.StarsView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Remark on a consumed order (KEY_ORDER_ID): a score tapped on the stars and a text, posted to
 * remark. An empty text is refused before sending; the screen closes when the server accepts.
 */
public class CommentActivity extends BaseActivity implements HttpAsyncTask.OnExecuteListener {
	/**
	 * Intent extra holding the order id that is sent as the id parameter.
	 */
	private static final String KEY_ORDER_ID = "KEY_ORDER_ID";

	private StarsView starsView;
	private EditText contentEdit;
	/**
	 * Stays at 5 until a star is tapped.
	 */
	private int score = 5;
	private String orderId;
	private HttpAsyncTask currentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		enableBackBehavior();
		setTitle(R.string.go_comment);
		orderId = getIntent().getStringExtra(KEY_ORDER_ID);
		contentEdit = (EditText) findViewById(R.id.comment_content);
		starsView = (StarsView) findViewById(R.id.comment_stars);
		starsView.setStarNumber(score);
		// Tapping the n-th star gives a score of n.
		for (int i = 0; i < starsView.getChildCount(); i++) {
			// Copied into a final local because the anonymous listener cannot capture the changing
			// loop index.
			final int starScore = i + 1;
			starsView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					score = starScore;
					starsView.setStarNumber(score);
				}
			});
		}
		findViewById(R.id.comment_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
	}

	private void submitComment() {
		// The text is trimmed, so input made only of spaces counts as empty and is refused.
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.input_comment_hint, Toast.LENGTH_SHORT);
			return;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", orderId));
		params.add(new BasicNameValuePair("score", String.valueOf(score)));
		params.add(new BasicNameValuePair("content", content));
		// The parameters are handed over through the cache, not as arguments, so they must be set
		// before the post starts.
		CacheManager.INSTANCE.setPostParams(params);
		// Cancels an earlier post that is still running, so a double tap leaves only the latest
		// request to answer.
		HttpUtil.safeCancelTask(currentTask);
		currentTask = HttpService.executeHttpPost(this, HttpInterface.INSTANCE.remark());
		showBaseDialog(getString(R.string.requesting_hint));
	}

	@Override
	protected void onDestroy() {
		HttpUtil.safeCancelTask(currentTask);
		super.onDestroy();
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		dismissBaseDialog();
		StatusInfo statusInfo = HttpUtil.fromJson(result, StatusInfo.class);
		// Only a parsed answer whose status equals "1", ignoring case, counts as accepted. A parse
		// failure or any other status keeps the screen open so the user can send again.
		if (statusInfo == null || !"1".equalsIgnoreCase(statusInfo.getStatus())) {
			showToast(R.string.comment_error, Toast.LENGTH_SHORT);
			return;
		}
		showToast(R.string.comment_success, Toast.LENGTH_SHORT);
		finish();
	}
}
