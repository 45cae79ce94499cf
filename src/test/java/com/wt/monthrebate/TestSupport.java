package com.wt.monthrebate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.wt.stubserver.ShopServer;
import com.wt.untils.NetUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stub server for a test and drives the screens a user goes through first. */
final class TestSupport {

	static void startServer() throws Exception {
		int port = ShopServer.start(0);
		NetUtils.URLPIC = "http://localhost:" + port + "/";
		NetUtils.URL = NetUtils.URLPIC + "api.aspx";
	}

	/** Runs the main looper (server replies, Picasso) until done or 10 s. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Drags a pager one full page to the left, as a finger would. */
	static void swipeLeft(View pager) {
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 310 - i * 45, 200, 0));
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Registers through RegisterActivity with the first security question, answer "张三". */
	static void register(String phone, String name, String password) throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.etPhone, phone);
		type(register, R.id.etUserName, name);
		type(register, R.id.etPassword, password);
		type(register, R.id.etPasswordAgign, password);
		register.findViewById(R.id.pRlQuestion).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tvQuestion01).performClick();
		type(register, R.id.etAnswer, "张三");
		register.findViewById(R.id.btnAchieve).performClick();
		idleUntil(register::isFinishing);
	}

	static void login(String phone, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUserId, phone);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.tvLogin).performClick();
		idleUntil(login::isFinishing);
	}

	/** Clicks the view and runs the looper until a new toast shows; returns its text. */
	static String toastAfter(Activity activity, int id) throws Exception {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view; returns the class name of the activity it started. */
	static String startedBy(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
