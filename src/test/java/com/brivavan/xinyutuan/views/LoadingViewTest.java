package com.brivavan.xinyutuan.views;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class LoadingViewTest extends AppTestBase {

	@Test
	public void switchesBetweenLoadingAndStatus() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		View screen = LayoutInflater.from(activity).inflate(R.layout.search_result_activity, null);
		LoadingView view = (LoadingView) screen.findViewById(R.id.search_loading_view);
		ProgressBar spinner = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
		TextView label = (TextView) view.findViewById(R.id.loading_status_label);

		view.showStatus(true, R.string.loading_hint);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals("正在加载...", label.getText().toString());

		view.showStatus(false, R.string.connecting_error);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("网络连接失败", label.getText().toString());

		view.showStatus(true, (String) null);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals("null...", label.getText().toString());
	}
}
