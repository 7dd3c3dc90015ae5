/*
 * Offers a search box and a grid of hot keys fetched when the screen opens. The editor action, the
 * search button and a hot-key tap all go through search. search refuses an empty key and otherwise
 * starts SearchResultActivity with the key. The hot-key request is the one task here and is
 * cancelled on destroy.
 */
package com.brivavan.xinyutuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.bean.HotKeysResponse;
import com.brivavan.xinyutuan.util.HttpAsyncTask;
import com.brivavan.xinyutuan.util.HttpGetTask;
import com.brivavan.xinyutuan.util.HttpInterface;
import com.brivavan.xinyutuan.util.HttpService;
import com.brivavan.xinyutuan.util.HttpUtil;

/**
 * Search box and the server's hot keys. A submitted or tapped key opens SearchResultActivity; an
 * empty box is refused.
 */
public class SearchActivity extends BaseActivity implements HttpAsyncTask.OnExecuteListener {
	private EditText searchEdit;
	private ArrayAdapter<String> hotKeysAdapter;
	private HttpGetTask currentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableBackBehavior();
		setContentView(R.layout.activity_search);
		setTitle(R.string.search_title);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter comes as a key down and a key up: search once.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				// Typed text is trimmed before searching, so spaces alone count as empty.
				search(searchEdit.getText().toString().trim());
				// Returning true consumes the action, so the editor's default handling for it does
				// not run.
				return true;
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(searchEdit.getText().toString().trim());
			}
		});
		// Starts empty; hot keys are appended when the answer arrives.
		hotKeysAdapter = new ArrayAdapter<String>(this, R.layout.item_hot_key);
		GridView gridView = (GridView) findViewById(R.id.hot_keys_grid);
		gridView.setAdapter(hotKeysAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hot keys are searched exactly as the server sent them, without trimming.
				search(hotKeysAdapter.getItem(position));
			}
		});
		currentTask = HttpService.executeHttpGet(this, HttpInterface.INSTANCE.hotKeys());
	}

	private void search(String key) {
		if (TextUtils.isEmpty(key)) {
			showToast(R.string.search_key_empty, Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra(SearchResultActivity.KEY_SEARCH_KEY, key);
		startActivity(intent);
	}

	@Override
	public void onExecuteResult(String result, HttpAsyncTask task) {
		HotKeysResponse hotKeys = HttpUtil.fromJson(result, HotKeysResponse.class);
		// A failed parse or a missing key list shows the data-error toast and leaves the grid
		// empty.
		if (hotKeys == null || hotKeys.getHotKeys() == null) {
			onReceiveDataError();
		} else {
			// addAll appends to the adapter, and the keys are fetched once per onCreate.
			hotKeysAdapter.addAll(hotKeys.getHotKeys());
		}
	}

	@Override
	protected void onDestroy() {
		HttpUtil.safeCancelTask(currentTask);
		super.onDestroy();
	}
}
