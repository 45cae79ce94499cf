/*
 * Robolectric tests of the main screen's tab bar and Back key, run against the ShopServer that
 * WithServer provides. One test checks that the cart tab sends a logged-out user to LoginActivity
 * and that the chosen tab survives recreate(). Another checks that a stored password the server no
 * longer accepts leads to LoginActivity, a toast and a cleared loginState. Another holds the
 * ShopServer.class lock across a whole activity lifecycle so that replies arrive only after
 * destroy. The last catches the System.exit(0) of a second Back through a temporary
 * SecurityManager.
 */
package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.wt.stubserver.ShopServer;
import com.wt.untils.PreferenceUtils;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends WithServer {

	/**
	 * Reads the TextView's current text color; the tests use it to tell the selected tab
	 * (colorPink) from an unselected one (textClolrWhite).
	 */
	private static int color(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * getCreatedFromResId gives the resource id the ImageView's drawable was loaded from, so it
	 * can be compared directly with R.drawable ids such as personal1.
	 */
	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsSwitchAndTheCartTabNeedsALogin() throws Exception {
		// The controller is kept, not just the activity, because recreate() is called on it at the
		// end of the test.
		ActivityController<RebateMainActivity> controller = Robolectric.buildActivity(RebateMainActivity.class).setup();
		RebateMainActivity main = controller.get();
		int pink = main.getResources().getColor(R.color.colorPink);
		int white = main.getResources().getColor(R.color.textClolrWhite);
		assertEquals(pink, color(main, R.id.tvHomepage));
		assertTrue(main.findViewById(R.id.pRlTopClassify).isShown());

		// With no login the cart tab starts LoginActivity instead of switching, so the homepage
		// tab must still be pink afterwards.
		main.findViewById(R.id.pRLShooppingcart).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(pink, color(main, R.id.tvHomepage));

		main.findViewById(R.id.pRLPersonal).performClick();
		// The personal tab's content appears asynchronously, so the colors are checked only once
		// tvName exists and is shown.
		idleUntil(() -> main.findViewById(R.id.tvName) != null && main.findViewById(R.id.tvName).isShown());
		assertEquals(pink, color(main, R.id.tvPersonal));
		assertEquals(white, color(main, R.id.tvHomepage));
		assertEquals(R.drawable.personal1, icon(main, R.id.ivPersonal));
		assertTrue(!main.findViewById(R.id.pRlTopClassify).isShown());

		// the picked tab is kept when the screen is made again
		controller.recreate();
		// recreate() builds a new activity instance, so controller.get() must be read again; main
		// now refers to the destroyed instance.
		RebateMainActivity again = controller.get();
		idleUntil(() -> again.findViewById(R.id.tvName) != null && again.findViewById(R.id.tvName).isShown());
		assertEquals(pink, color(again, R.id.tvPersonal));
		assertEquals(white, color(again, R.id.tvHomepage));
	}

	@Test
	public void aLoggedInUserIsLoggedInAgainOnEachTabAndSentToLoginOnceThePasswordChanged() throws Exception {
		TestSupport.register("13800000002", "小明", "secret2");
		TestSupport.login("13800000002", "secret2");
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		int pink = main.getResources().getColor(R.color.colorPink);
		main.findViewById(R.id.pRLShooppingcart).performClick();
		// When logged in, the cart tab is only highlighted after an asynchronous re-login, hence
		// the wait for pink instead of an immediate check.
		idleUntil(() -> color(main, R.id.tvShooppingcart) == pink);
		assertEquals(R.drawable.shooppingcart1, icon(main, R.id.ivShooppingcart));
		// A null here shows that no LoginActivity was started for a logged-in user.
		assertNull(shadowOf(main).getNextStartedActivity());

		// the server no longer takes the stored password (it was changed on another phone)
		PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "password", "secret2-old");
		// The homepage tab triggers a re-login with the overwritten password, which the server
		// refuses.
		main.findViewById(R.id.pRlHomepage).performClick();
		// peekNextStartedActivity does not consume the intent, so getNextStartedActivity on the
		// next line still returns it.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("密码被修改，请修改密码后重新登录!", ShadowToast.getTextOfLatestToast());
		assertTrue(!PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "loginState"));
		// The failed re-login leaves the cart tab selected: the switch to the homepage never
		// happened.
		assertEquals(pink, color(main, R.id.tvShooppingcart));
	}

	@Test
	public void aMainScreenLeftBeforeItsRepliesComeShowsNothingAndKeepsRunning() throws Exception {
		// the server answers only once the screen is gone
		synchronized (ShopServer.class) {
			// create, pause, stop and destroy all run while the lock is held, so nothing can reach
			// the activity before it is destroyed.
			Robolectric.buildActivity(RebateMainActivity.class).setup().pause().stop().destroy();
		}
		// The 1500 ms idle gives the delayed replies time to be delivered; a dialog would mean a
		// reply still acted on the dead screen.
		TestSupport.idleFor(1500);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backOnceWarnsAndTwiceWithinTwoSecondsCloses() {
		RebateMainActivity main = Robolectric.buildActivity(RebateMainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// The toast uses a custom view, so its text is read from tvTextToast rather than through
		// getTextOfLatestToast.
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast);
		assertEquals("再按一次返回", text.getText().toString());
		assertTrue(!main.isFinishing());

		// the second Back calls System.exit(0), which must not end the test JVM
		SecurityManager before = System.getSecurityManager();
		// The empty checkPermission allows every other permission, including the reset in the
		// finally block, so only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status is put into the message so the catch block can check that exit was
				// called with 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
			fail("System.exit was not called");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restored in finally so that later tests, and the JVM's own exit, run under the
			// previous manager.
			System.setSecurityManager(before);
		}
		// The exception from exit ended dispatchKeyEvent, so finish() must have been called before
		// System.exit for this to hold.
		assertTrue(main.isFinishing());
	}
}
