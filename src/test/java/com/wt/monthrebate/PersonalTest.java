/*
 * Robolectric tests of the personal tab, personal info, head portrait upload and about us, run
 * against ShopServer. One test checks the tab when logged out and another when logged in as the
 * user that logIn registers. Others check that late failures after leaving show no toast, that
 * nickname and gender edits persist, and that a wrong keyvalue preference is refused. The head
 * tests feed JPEG bytes built by jpeg() through a gallery pick and a crop, or through a camera
 * capture that outlives a recreate(). shownWidth reads the width of the displayed bitmap, so a
 * known width identifies which image is shown. MediaScanner answers the media store call that the
 * camera path needs.
 */
package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static com.wt.monthrebate.TestSupport.startedBy;
import static com.wt.monthrebate.TestSupport.text;
import static com.wt.monthrebate.TestSupport.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.wt.stubserver.ShopServer;
import com.wt.untils.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal tab, personal info, the head portrait and about us. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends WithServer {
	/**
	 * Application context used to read and overwrite the preferences the app keeps.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Every logged-in test uses this one user, 小红, whose name the tab and the info screen are
	 * expected to show.
	 */
	private static void logIn() throws Exception {
		TestSupport.register("13800000001", "小红", "secret1");
		TestSupport.login("13800000001", "secret1");
	}

	/** Width of the bitmap an ImageView shows, or -1. */
	static int shownWidth(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// A null drawable also fails instanceof, so a view with no image gives -1. Widths seen
		// here are 64 when logged out, 16 when logged in and 200 after a crop.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank ARGB_8888 bitmap compressed at quality 90 gives real JPEG bytes of the requested
		// size for the decoders under test.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Opens the personal tab of a new main screen and waits for its name line. */
	static ActivityController<RebateMainActivity> personalTab(String name) throws Exception {
		ActivityController<RebateMainActivity> controller = Robolectric.buildActivity(RebateMainActivity.class).setup();
		RebateMainActivity main = controller.get();
		main.findViewById(R.id.pRLPersonal).performClick();
		// Returns only once tvName shows the expected text, e.g. 未登录 when nobody is logged in.
		idleUntil(() -> main.findViewById(R.id.tvName) != null && text(main, R.id.tvName).equals(name));
		return controller;
	}

	@Test
	public void personalTabLoggedOutSendsProtectedRowsToLoginAndOpensAboutUs() throws Exception {
		RebateMainActivity main = personalTab("未登录").get();
		// The amount shows 00.00 when logged out and 1000.00 for the user from logIn.
		assertEquals("00.00", text(main, R.id.tvAmount));
		idleUntil(() -> shownWidth(main.findViewById(R.id.ivHead)) == 64);
		// Each row that needs a user starts LoginActivity while logged out; the version row and
		// about us open their own screens either way.
		for (int row : new int[] { R.id.pRlBg, R.id.pRlPersonalOrders, R.id.pRlPersonalInfo, R.id.pRlPersonalAddress,
				R.id.pRlAmount, R.id.pRlIncreaseAmount }) {
			assertEquals(LoginActivity.class.getName(), startedBy(main, row));
		}
		assertEquals(UpdateActivity.class.getName(), startedBy(main, R.id.pRlPersonalVersionCode));
		assertEquals(AboutUsActivity.class.getName(), startedBy(main, R.id.pRlAboutus));

		// AboutUsActivity is built directly, since the intent only proves it was started; its back
		// button must finish it.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.pRlBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void personalTabLoggedInShowsTheUserAndOpensEachScreen() throws Exception {
		logIn();
		RebateMainActivity main = personalTab("小红").get();
		assertEquals("1000.00", text(main, R.id.tvAmount));
		idleUntil(() -> shownWidth(main.findViewById(R.id.ivHead)) == 16);
		assertEquals(MyOrderActivity.class.getName(), startedBy(main, R.id.pRlPersonalOrders));
		assertEquals(PersonalInfoActivity.class.getName(), startedBy(main, R.id.pRlPersonalInfo));
		assertEquals(PersonalAddressActivity.class.getName(), startedBy(main, R.id.pRlPersonalAddress));
		assertEquals(AmountHistoryActivity.class.getName(), startedBy(main, R.id.pRlAmount));
		assertEquals(IncreaseAmountActivity.class.getName(), startedBy(main, R.id.pRlIncreaseAmount));
		assertEquals(AboutUsActivity.class.getName(), startedBy(main, R.id.pRlAboutus));
	}

	@Test
	public void personalTabLeftBeforeItsRequestsFailShowsNothingAndKeepsRunning() throws Exception {
		logIn();
		ActivityController<RebateMainActivity> controller = personalTab("小红");
		// With the server stopped, every later request fails, and toasts are cleared so any
		// failure toast would show up below.
		ShopServer.stop();
		ShadowToast.reset();
		// The resume can start new requests that fail after the server stopped; destroy follows,
		// and no toast may appear afterwards.
		controller.pause().resume().pause().stop().destroy();
		TestSupport.idleFor(1000);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void personalInfoChangesNicknameAndGenderAndQuits() throws Exception {
		logIn();
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		idleUntil(() -> text(info, R.id.tvUserName).equals("小红") && shownWidth(info.findViewById(R.id.ivHead)) == 16);
		assertEquals("小红", text(info, R.id.tvUserNameTop));
		assertEquals("男", text(info, R.id.tvSex));
		assertEquals("YQ0001", text(info, R.id.tvInvitationCode));

		info.findViewById(R.id.pRlUserName).performClick();
		// The name dialog is prefilled with the current name before it is edited.
		Dialog name = ShadowDialog.getLatestDialog();
		EditText field = (EditText) name.findViewById(R.id.etDialogName);
		assertEquals("小红", field.getText().toString());
		field.setText("小绿");
		name.findViewById(R.id.btnDailogSave).performClick();
		// Saving closes the dialog at once, while the new name appears only after the server
		// reply.
		assertFalse(name.isShowing());
		idleUntil(() -> text(info, R.id.tvUserName).equals("小绿"));
		assertEquals("小绿", text(info, R.id.tvUserNameTop));

		info.findViewById(R.id.pRlSex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pRlSexGirl).performClick();
		idleUntil(() -> text(info, R.id.tvSex).equals("女"));

		// A fresh info screen reads the values back from the server, which proves that both
		// changes were stored.
		PersonalInfoActivity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		idleUntil(() -> text(again, R.id.tvUserName).equals("小绿"));
		assertEquals("女", text(again, R.id.tvSex));
		assertEquals(ReseatHeadportraitActivity.class.getName(), startedBy(again, R.id.pRlReseatHead));
		again.findViewById(R.id.btnQuit).performClick();
		// btnQuit clears loginState and finishes the screen.
		assertFalse(PreferenceUtils.getBoolean(app, "loginState"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void aWrongSecretPairIsRefusedWithTheServersMessage() throws Exception {
		logIn();
		// Overwriting the keyvalue preference makes the server refuse the request; its message is
		// toasted and the name stays empty.
		PreferenceUtils.putString(app, "keyvalue", "not the key");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(info, R.id.tvUserName));
	}

	@Test
	public void headFromTheGalleryIsCroppedUploadedAndShownOnThePersonalTab() throws Exception {
		logIn();
		ReseatHeadportraitActivity head = Robolectric.buildActivity(ReseatHeadportraitActivity.class).setup().get();
		ImageView shown = (ImageView) head.findViewById(R.id.ivHead);
		idleUntil(() -> shown.getVisibility() == View.VISIBLE);
		// Submitting before any picture is chosen only shows the prompt toast.
		assertEquals("请选择需要上传的头像", toastAfter(head, R.id.tvHandIn));

		head.findViewById(R.id.pRlAdd).performClick();
		// pRlAdd shows the myView overlay and a popup window whose tvGallery starts the picker.
		assertEquals(View.VISIBLE, head.findViewById(R.id.myView).getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tvGallery).performClick();
		IntentForResult gallery = shadowOf(head).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content resolver will return a 400×600 JPEG for this uri, as a gallery would.
		shadowOf(head.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg(400, 600)));
		// Delivering the gallery result makes the screen start CropPicActivity for a result.
		shadowOf(head).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));

		IntentForResult toCrop = shadowOf(head).getNextStartedActivityForResult();
		assertEquals(CropPicActivity.class.getName(), toCrop.intent.getComponent().getClassName());
		CropPicActivity crop = Robolectric.buildActivity(CropPicActivity.class, toCrop.intent).setup().get();
		crop.findViewById(R.id.button1).performClick();
		assertTrue(crop.isFinishing());
		// Robolectric does not pass results between activities, so the crop's result code and
		// intent are handed back to the head screen by hand; the shown image is then 200 wide.
		shadowOf(head).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertEquals(200, shownWidth(shown));

		assertEquals("头像上传成功", toastAfter(head, R.id.tvHandIn));
		RebateMainActivity main = personalTab("小红").get();
		// A new main screen shows the uploaded 200-wide head, so the upload reached the server.
		idleUntil(() -> shownWidth(main.findViewById(R.id.ivHead)) == 200);
	}

	/** The system's media scanner, which the platform asks for a camera intent's file:// output. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cameraPhotoIsHalvedOnlyWhileLargerThan540x960AndSurvivesARecreatedScreen() throws Exception {
		logIn();
		// The provider must be registered under MediaStore.AUTHORITY before the screen asks for a
		// camera output.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActivityController<ReseatHeadportraitActivity> controller = Robolectric.buildActivity(ReseatHeadportraitActivity.class).setup();
		ReseatHeadportraitActivity head = controller.get();
		TestSupport.tapInPopup(head, R.id.pRlAdd, R.id.tvCamera);
		IntentForResult camera = shadowOf(head).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			// Writes a 1080×1920 JPEG where the camera would have saved its photo.
			out.write(jpeg(1080, 1920));
		}
		// The camera app took the memory: the screen is recreated before the photo comes back.
		ReseatHeadportraitActivity again = controller.recreate().get();
		// The result goes to the new instance, which must still know the output path chosen by the
		// old one; data is null, as when a camera writes to EXTRA_OUTPUT.
		shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);

		byte[] sent = shadowOf(again).getNextStartedActivityForResult().intent.getByteArrayExtra("bitmap");
		Bitmap photo = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		// 1080×1920 is halved once to 540×960, which is not larger than 540×960, so no second
		// halving happens.
		assertEquals(540, photo.getWidth());
		assertEquals(960, photo.getHeight());
	}
}
