/*
 * Drives FindPwdActivity against the test server: the phone is typed and a code requested, then
 * the code and a new password are submitted. One test reads back the code the server sent, and
 * shows the reset worked by logging in with the new password. Another submits a wrong code, then
 * breaks the next code request with a proxy port nobody listens on. The last destroys the activity
 * while a request's progress dialog is showing.
 */
package com.brivavan.xinyutuan.activity;

import android.app.Activity;
import android.app.Dialog;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindPwdActivityTest extends AppTestBase {

	private static final String PHONE = "13800000001"; // seed user demo, password 123456

	@Test
	public void resetsThePasswordWithTheCodeTheServerSent() {
		FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		requestCode(activity);
		// sentCode reads back the code the server issued for this phone.
		String code = server().sentCode(PHONE);
		submit(activity, code, "654321");
		waitFor(activity::isFinishing);
		assertEquals("验证成功...", ShadowToast.getTextOfLatestToast());
		// RESULT_OK tells the calling screen that the reset succeeded.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The code and the new password must not appear in any request URL.
		assertInNoUrl(code, "654321");
		// The server took the new password.
		login("demo", "654321");
	}

	@Test
	public void reportsAWrongCodeAndAnUnreachableServer() {
		FindPwdActivity activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		requestCode(activity);
		// wrongCode supplies a code other than the one sent, so the server answers with its error.
		submit(activity, wrongCode(PHONE), "654321");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		// A proxy port nobody listens on: the request fails before any answer.
		System.setProperty("http.proxyPort", "1");
		// The same send button now fails, and the toast switches to the send-failure text.
		activity.findViewById(R.id.findpwd_send_vercode_btn).performClick();
		waitFor(() -> "发送手机号失败...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void closingWhileARequestRunsDismissesItsDialog() {
		ActivityController<FindPwdActivity> controller = Robolectric.buildActivity(FindPwdActivity.class).setup();
		((EditText) controller.get().findViewById(R.id.findpwd_phone_edit)).setText(PHONE);
		controller.get().findViewById(R.id.findpwd_send_vercode_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is already showing right after the click, before any answer arrives.
		assertTrue(dialog.isShowing());
		controller.destroy();
		// Destroying the activity must dismiss the dialog it owns.
		assertFalse(dialog.isShowing());
	}

	/** Types the phone and asks the server for a code. */
	private static void requestCode(FindPwdActivity activity) {
		((EditText) activity.findViewById(R.id.findpwd_phone_edit)).setText(PHONE);
		activity.findViewById(R.id.findpwd_send_vercode_btn).performClick();
		// Waiting for the success toast makes sure the server has issued the code before anyone
		// reads it.
		waitFor(() -> "发送手机号成功，请输入验证码...".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void submit(FindPwdActivity activity, String code, String pwd) {
		((EditText) activity.findViewById(R.id.findpwd_sendVercode_edit)).setText(code);
		((EditText) activity.findViewById(R.id.findpwd_sendPwd_edit)).setText(pwd);
		activity.findViewById(R.id.findpwd_submitButton).performClick();
	}
}
