/*
 * Exercises UserSuggest's submit button. The suggestion text and then the contact field are
 * checked before anything is sent. The post is refused while logged out and accepted after login,
 * which finishes the activity. Destroying the activity while the post is in flight closes its
 * progress dialog, and the late answer shows no toast.
 */
package com.brivavan.xinyutuan.activity;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserSuggestTest extends AppTestBase {

	@Test
	public void emptyFieldIsRefusedWithoutSending() {
		UserSuggest activity = Robolectric.buildActivity(UserSuggest.class).setup().get();
		activity.findViewById(R.id.submit_suggest).performClick();
		// With both fields empty the suggestion is checked first; only once it is filled does the
		// contact prompt appear.
		assertEquals("请输入建议~谢谢", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.suggest_edit)).setText("希望多些电影团购");
		activity.findViewById(R.id.submit_suggest).performClick();
		assertEquals("请输入你的联系方式~谢谢", ShadowToast.getTextOfLatestToast());
		// No request was started, so no progress dialog either.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void suggestionIsRefusedLoggedOutAndPostedLoggedIn() {
		final UserSuggest activity = Robolectric.buildActivity(UserSuggest.class).setup().get();
		((EditText) activity.findViewById(R.id.suggest_edit)).setText("希望多些电影团购");
		((EditText) activity.findViewById(R.id.connect_method_edit)).setText("13800000001");
		final String error = activity.getString(R.string.submit_suggest_error);
		activity.findViewById(R.id.submit_suggest).performClick();
		// Logged out, the answer comes back as submit_suggest_error and the activity stays open.
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		// After login the same activity instance posts again without being rebuilt, and success
		// finishes it with the we_should_better toast.
		login("demo", "123456");
		activity.findViewById(R.id.submit_suggest).performClick();
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.we_should_better), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingWhileTheSuggestionIsSentDismissesTheDialogAndDropsTheAnswer() {
		ActivityController<UserSuggest> controller = Robolectric.buildActivity(UserSuggest.class).setup();
		((EditText) controller.get().findViewById(R.id.suggest_edit)).setText("希望多些电影团购");
		((EditText) controller.get().findViewById(R.id.connect_method_edit)).setText("13800000001");
		controller.get().findViewById(R.id.submit_suggest).performClick();
		// The progress dialog is captured before destroy so its showing state can be read
		// afterwards.
		Dialog dialog = ShadowDialog.getLatestDialog();
		controller.destroy();
		assertFalse(dialog.isShowing());
		// The request is allowed to finish and the main looper to run its answer; a null latest
		// toast shows that the answer was dropped.
		waitForRequests();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
