/*
 * Drives the login, registration, forgotten-password and password-change screens under Robolectric
 * against the stub server from WithServer, typing into fields and reading the toast each button
 * click leaves. Most tests first register an account through TestSupport, then walk a screen's
 * checks in the order its validation reports them, filling the next field only after the toast for
 * the one before has been seen. Stored login state is read back through PreferenceUtils with the
 * application context held in app.
 */
package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static com.wt.monthrebate.TestSupport.startedBy;
import static com.wt.monthrebate.TestSupport.toastAfter;
import static com.wt.monthrebate.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wt.untils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Login, registration, the forgotten password and the password change. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithServer {
	/**
	 * Application context used to read the preferences that login, logout and the password change
	 * write.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Picks question n (1..6) from the screen's popup menu_question. */
	@Test
	public void loginStoresTheAccountAndItsLinksOpenTheOtherScreens() throws Exception {
		TestSupport.register("13800000001", "小红", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each link is checked by the class name of the activity its click starts.
		assertEquals(RegisterActivity.class.getName(), startedBy(login, R.id.tvRegister));
		assertEquals(ForgetPasswordActivity.class.getName(), startedBy(login, R.id.tvForgetpass));

		type(login, R.id.etUserId, "13800000001");
		type(login, R.id.etPassword, "secret1");
		assertEquals("登录成功", toastAfter(login, R.id.tvLogin));
		assertTrue(login.isFinishing());
		assertTrue(PreferenceUtils.getBoolean(app, "loginState"));
		assertEquals("13800000001", PreferenceUtils.getString(app, "username"));
		assertEquals("secret1", PreferenceUtils.getString(app, "password"));
		// The only account registered in this test is expected to get id 1; keyvalue is checked
		// for its 32-character length only.
		assertEquals("1", PreferenceUtils.getString(app, "userid"));
		assertEquals(32, PreferenceUtils.getString(app, "keyvalue").length());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		TestSupport.register("13800000001", "小红", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUserId, "13800000001");
		// Only the user id is typed, so the empty password trips the empty-field check.
		assertEquals("用户名或密码不能为空", toastAfter(login, R.id.tvLogin));
		type(login, R.id.etPassword, "secret2");
		// A wrong password neither finishes the screen nor sets loginState, as the next two
		// assertions show.
		assertEquals("用户名或密码错误", toastAfter(login, R.id.tvLogin));
		assertFalse(login.isFinishing());
		assertFalse(PreferenceUtils.getBoolean(app, "loginState"));
	}

	@Test
	public void registrationCreatesAnAccountThatLogsIn() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.etPhone, "13900000002");
		type(register, R.id.etUserName, "小明");
		type(register, R.id.etPassword, "abcdef");
		type(register, R.id.etPasswordAgign, "abcdef");
		type(register, R.id.etInvitationCode, "YQ0001");
		// Chooses female; it is read back as 女 on the personal info screen below.
		register.findViewById(R.id.pRlWomen).performClick();
		// tapInPopup opens the question popup from its row and taps the fourth question, whose
		// text is copied into tvQuestion.
		TestSupport.tapInPopup(register, R.id.pRlQuestion, R.id.tvQuestion04);
		assertEquals("您的出生地是？", ((TextView) register.findViewById(R.id.tvQuestion)).getText().toString());
		type(register, R.id.etAnswer, "北京");
		assertEquals("注册成功", toastAfter(register, R.id.btnAchieve));
		assertTrue(register.isFinishing());

		TestSupport.login("13900000002", "abcdef");
		assertTrue(PreferenceUtils.getBoolean(app, "loginState"));
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		TextView sex = (TextView) info.findViewById(R.id.tvSex);
		// The personal info screen fills its fields asynchronously, so the test waits for a
		// non-empty sex text before comparing.
		idleUntil(() -> sex.getText().length() > 0);
		assertEquals("女", sex.getText().toString());
	}

	@Test
	public void registrationChecksEachFieldAndRefusesATakenPhone() throws Exception {
		TestSupport.register("13800000001", "小红", "secret1");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits, one short of a mobile number, fail the phone check first.
		type(register, R.id.etPhone, "1380000000");
		assertEquals("手机号填写错误", toastAfter(register, R.id.btnAchieve));
		type(register, R.id.etPhone, "13800000001");
		// The phone is now valid, so the next failing check is the empty nickname.
		assertEquals("昵称不能为空", toastAfter(register, R.id.btnAchieve));
		type(register, R.id.etUserName, "小刚");
		type(register, R.id.etPassword, "12345");
		// Five characters fall one short of the six-character minimum.
		assertEquals("密码数小于6位，请重新填写", toastAfter(register, R.id.btnAchieve));
		type(register, R.id.etPassword, "123456");
		type(register, R.id.etPasswordAgign, "123457");
		assertEquals("两次输入密码不相等，请重新填写", toastAfter(register, R.id.btnAchieve));
		type(register, R.id.etPasswordAgign, "123456");
		// No security question has been picked yet.
		assertEquals("请选择问题", toastAfter(register, R.id.btnAchieve));
		TestSupport.tapInPopup(register, R.id.pRlQuestion, R.id.tvQuestion01);
		assertEquals("请填写答案", toastAfter(register, R.id.btnAchieve));
		type(register, R.id.etAnswer, "李四");
		// Every field now passes locally; the refusal comes from the server because 13800000001
		// was registered above.
		assertEquals("该手机号已注册", toastAfter(register, R.id.btnAchieve));
		assertFalse(register.isFinishing());
	}

	@Test
	public void questionPopupClosedByAnOutsideTapOrBackTakesItsShadeAlong() throws Exception {
		// Both screens use the same question popup and its shade view myView.
		for (Activity screen : new Activity[] { Robolectric.buildActivity(RegisterActivity.class).setup().get(),
				Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get() }) {
			// Pass 0 closes the popup with an outside touch, pass 1 with a Back key down and up;
			// each pass opens it again first.
			for (int i = 0; i < 2; i++) {
				screen.findViewById(R.id.pRlQuestion).performClick();
				// Idling the main looper lets the popup and shade show before they are checked.
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(View.VISIBLE, screen.findViewById(R.id.myView).getVisibility());
				PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				// Events go to the root of the popup's content, which is where the window's
				// outside-touch and Back handling sit.
				View window = pop.getContentView().getRootView();
				if (i == 0) {
					window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
				} else {
					window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
				assertFalse(pop.isShowing());
				// The shade has to be hidden whichever way the popup was dismissed.
				assertEquals(View.GONE, screen.findViewById(R.id.myView).getVisibility());
			}
		}
	}

	@Test
	public void forgottenPasswordIsResetWithTheSecurityAnswer() throws Exception {
		TestSupport.register("13800000001", "小红", "secret1");
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.etPhone, "13800000001");
		TestSupport.tapInPopup(forget, R.id.pRlQuestion, R.id.tvQuestion01);
		// This answer must match the one TestSupport.register stored for question 1 for the reset
		// to succeed; the next test types 王五 to get a refusal.
		type(forget, R.id.etAnswer, "张三");
		type(forget, R.id.etPassword, "newpass");
		type(forget, R.id.etPasswordAgign, "newpass");
		assertEquals("重置密码成功", toastAfter(forget, R.id.btnSure));
		assertTrue(forget.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUserId, "13800000001");
		type(login, R.id.etPassword, "secret1");
		// After the reset the old password is refused and the new one logs in.
		assertEquals("用户名或密码错误", toastAfter(login, R.id.tvLogin));
		TestSupport.login("13800000001", "newpass");
	}

	@Test
	public void forgottenPasswordChecksEachFieldAndRefusesAWrongAnswer() throws Exception {
		TestSupport.register("13800000001", "小红", "secret1");
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// Three digits fail the phone check before anything else is looked at.
		type(forget, R.id.etPhone, "138");
		assertEquals("手机号填写错误", toastAfter(forget, R.id.btnSure));
		type(forget, R.id.etPhone, "13800000001");
		assertEquals("请选择问题", toastAfter(forget, R.id.btnSure));
		TestSupport.tapInPopup(forget, R.id.pRlQuestion, R.id.tvQuestion01);
		assertEquals("请填写答案", toastAfter(forget, R.id.btnSure));
		type(forget, R.id.etAnswer, "王五");
		// Three characters are under the six-character minimum.
		type(forget, R.id.etPassword, "new");
		assertEquals("密码数小于6位，请重新填写", toastAfter(forget, R.id.btnSure));
		type(forget, R.id.etPassword, "newpass");
		// The repeat field is still empty here, so the two passwords differ.
		assertEquals("两次输入密码不相等，请重新填写", toastAfter(forget, R.id.btnSure));
		type(forget, R.id.etPasswordAgign, "newpass");
		// Every field passes locally; the server refuses because 王五 is not the stored answer.
		assertEquals("手机号、密保问题或答案不正确", toastAfter(forget, R.id.btnSure));
		assertFalse(forget.isFinishing());
		// The refusal leaves the original password working.
		TestSupport.login("13800000001", "secret1");
	}

	@Test
	public void passwordChangeLogsOutAndLoginDoesNotLoopBackToPersonalInfo() throws Exception {
		TestSupport.register("13800000001", "小红", "secret1");
		TestSupport.login("13800000001", "secret1");
		// The controller is kept so the same instance can be brought back after the change; pause
		// and stop stand for it being covered by the next screen.
		ActivityController<PersonalInfoActivity> infoController = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		PersonalInfoActivity info = infoController.get();
		assertEquals(ReseatPasswordActivity.class.getName(), startedBy(info, R.id.pRlReseatPassword));
		infoController.pause().stop();

		ReseatPasswordActivity reseat = Robolectric.buildActivity(ReseatPasswordActivity.class).setup().get();
		type(reseat, R.id.etLastPassword, "secret1");
		type(reseat, R.id.etNewPassword, "secret2");
		type(reseat, R.id.etRepeatPassword, "secret2");
		assertEquals("修改密码成功，请重新登录", toastAfter(reseat, R.id.pRlCorrect));
		assertTrue(reseat.isFinishing());
		// A successful change clears loginState, forcing a fresh login.
		assertFalse(PreferenceUtils.getBoolean(app, "loginState"));

		// Back on personal info, logged out: it sends the user to login and leaves the stack.
		infoController.restart().resume();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
		// Only the new password logs in afterwards.
		TestSupport.login("13800000001", "secret2");
	}

	@Test
	public void passwordChangeChecksEachFieldAndRefusesAWrongOldPassword() throws Exception {
		TestSupport.register("13800000001", "小红", "secret1");
		TestSupport.login("13800000001", "secret1");
		ReseatPasswordActivity reseat = Robolectric.buildActivity(ReseatPasswordActivity.class).setup().get();
		type(reseat, R.id.etNewPassword, "secret2");
		// The old password field is empty, so the empty check fires first.
		assertEquals("原始密码/新密码不能为空", toastAfter(reseat, R.id.pRlCorrect));
		type(reseat, R.id.etLastPassword, "secret9");
		type(reseat, R.id.etRepeatPassword, "secret3");
		// New and repeat passwords differ, so the mismatch is reported before the old password is
		// checked.
		assertEquals("两次输入密码不一致，请重新输入", toastAfter(reseat, R.id.pRlCorrect));
		// The mismatch clears the repeat field, which is why it is typed again below.
		assertEquals("", ((TextView) reseat.findViewById(R.id.etRepeatPassword)).getText().toString());
		type(reseat, R.id.etNewPassword, "sec");
		type(reseat, R.id.etRepeatPassword, "sec");
		// Three characters are under the six-character minimum.
		assertEquals("密码数小于6位，请重新填写", toastAfter(reseat, R.id.pRlCorrect));
		type(reseat, R.id.etNewPassword, "secret2");
		type(reseat, R.id.etRepeatPassword, "secret2");
		// Everything passes locally; secret9 is not the stored password, so the server refuses.
		assertEquals("原密码错误", toastAfter(reseat, R.id.pRlCorrect));
		assertFalse(reseat.isFinishing());
		// A refused change leaves the user logged in.
		assertTrue(PreferenceUtils.getBoolean(app, "loginState"));
	}
}
