/*
 * A test of the three-step phone registration: the phone number, the code the server sent, then a
 * password typed twice. Each step shows only once the previous one succeeds, and the finished
 * registration must let the new user log in with the chosen password. The activity is built from
 * the intent that LoginActivity's register link starts.
 */
package com.brivavan.xinyutuan.activity;

import android.view.View;
import android.widget.EditText;

import com.brivavan.xinyutuan.AppTestBase;
import com.brivavan.xinyutuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PhoneRegisterActivityTest extends AppTestBase {

	/**
	 * A number with no account, so registration can go through.
	 */
	private static final String PHONE = "13900000008";

	@Test
	public void registersWithTheSentCodeAndTheNewUserLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.goto_register_txt).performClick();
		final PhoneRegisterActivity activity = Robolectric.buildActivity(PhoneRegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();

		// A phone that has an account gets the server's refusal and stays on step 1.
		type(activity, R.id.step1_edit, "13800000001");
		activity.findViewById(R.id.step1_button).performClick();
		// The server refuses a number with an account, and the screen stays on step 1.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step1).getVisibility());

		type(activity, R.id.step1_edit, PHONE);
		activity.findViewById(R.id.step1_button).performClick();
		// Step 2 shows only after the server has sent a code.
		waitFor(() -> activity.findViewById(R.id.step2).getVisibility() == View.VISIBLE);
		String code = server().sentCode(PHONE);

		// The code is checked against the server's MD5 of "phone@md@code": a wrong one stops here.
		type(activity, R.id.step2_edit, wrongCode(PHONE));
		activity.findViewById(R.id.step2_button).performClick();
		// The toast is checked with no wait, since the code is compared on the device without a
		// request.
		assertEquals(activity.getString(R.string.code_error_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.step3).getVisibility());

		type(activity, R.id.step2_edit, code);
		activity.findViewById(R.id.step2_button).performClick();
		// The right code opens step 3 at once, also without a request.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step3).getVisibility());

		type(activity, R.id.first_pwd, "pass789");
		type(activity, R.id.second_pwd, "pass788");
		activity.findViewById(R.id.step3_button).performClick();
		assertEquals(activity.getString(R.string.input_same_password_hint), ShadowToast.getTextOfLatestToast());
		// Passwords that differ are caught before any request, and the screen stays open.
		assertFalse(activity.isFinishing());

		type(activity, R.id.second_pwd, "pass789");
		activity.findViewById(R.id.step3_button).performClick();
		// The screen finishes only after the server has registered the user.
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertInNoUrl("pass789");
		// The new account logs in with the phone number and the chosen password.
		login(PHONE, "pass789");
	}

	private static void type(PhoneRegisterActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
