/*
 * Logs in as the seed user and opens the comment screen from a used order in MyOrderActivity. An
 * empty submit must be refused with the hint toast while the screen stays open. The test then
 * clicks the star at index 3, types a text and submits, and expects that text in the first row of
 * product 4's remark list.
 */
package com.brivavan.xinyutuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;
import com.brivavan.xinyutuan.views.StarsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CommentActivityTest extends AppTestBase {

	@Test
	public void usedOrderCommentIsRefusedEmptyAndThenReachesTheProductsRemarks() {
		login("demo", "123456");
		// Tab 3 lists used orders; the seed's order 1003 (product 4) has no comment yet.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// The button comes from the cell orderCell returns for tab 3, and its click starts the
		// comment activity that next picks up.
		orderCell(orders, 3, R.id.order_commit).findViewById(R.id.order_commit).performClick();
		final Activity comment = next(orders);

		comment.findViewById(R.id.comment_submit).performClick();
		assertEquals(comment.getString(R.string.input_comment_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());

		StarsView stars = (StarsView) comment.findViewById(R.id.comment_stars);
		stars.getChildAt(3).performClick();
		((EditText) comment.findViewById(R.id.comment_content)).setText("歌房干净，音响不错");
		comment.findViewById(R.id.comment_submit).performClick();
		// The screen finishes only once the comment has been submitted.
		waitFor(comment::isFinishing);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRemarkActivity.class);
		// Team id 4 is order 1003's product, so its remarks should include the new comment.
		intent.putExtra(UserRemarkActivity.KEY_TEAM_ID, "4");
		Activity remarks = Robolectric.buildActivity(UserRemarkActivity.class, intent).setup().get();
		final ListView list = (ListView) remarks.findViewById(R.id.user_remark_refresh).findViewById(android.R.id.list);
		// Waiting for rows matters because the remarks load asynchronously; the assertion then
		// reads only the first row.
		waitFor(() -> products(list) > 0);
		assertEquals("歌房干净，音响不错", ((TextView) list.getChildAt(0).findViewById(R.id.commit_content)).getText().toString());
	}
}
