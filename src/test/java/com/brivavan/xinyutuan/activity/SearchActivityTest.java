/*
 * Drives the search flow from the home screen's search box into SearchActivity, where either a
 * tapped hot key or typed text starts a results activity. Each test checks the titles that results
 * activity lists.
 */
package com.brivavan.xinyutuan.activity;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {

	@Test
	public void homeSearchShowsTappedHotKeyResults() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The search box is clicked only once it exists, so performClick never runs on a null
		// view.
		waitFor(() -> home.findViewById(R.id.search_layout) != null);
		home.findViewById(R.id.search_layout).performClick();
		SearchActivity search = next(home);
		final GridView hotKeys = (GridView) search.findViewById(R.id.hot_keys_grid);
		waitFor(() -> hotKeys.getChildCount() == 5);
		assertEquals(Arrays.asList("火锅", "电影", "KTV", "自助餐", "酒店"), texts(hotKeys));

		// Position 1 is the second hot key, 电影, so the results activity lists the two film-ticket
		// titles.
		hotKeys.performItemClick(hotKeys.getChildAt(1), 1, 0);
		assertEquals(Arrays.asList("2D电影票", "IMAX电影票"), results(next(search)));
	}

	@Test
	public void typedKeyShowsResultsAndEmptyBoxIsRefused() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		// A box holding only spaces is refused like an empty one: the toast shows and
		// getNextStartedActivity stays null.
		edit.setText("  ");
		search.findViewById(R.id.search_button).performClick();
		assertEquals(search.getString(R.string.search_key_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		edit.setText("KTV");
		// The keyboard's search action starts the search just as the button does.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("KTV欢唱三小时", "量贩KTV"), results(next(search)));
	}
}
