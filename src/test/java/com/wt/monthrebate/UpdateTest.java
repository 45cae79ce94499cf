package com.wt.monthrebate;

import static com.wt.monthrebate.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends WithServer {
	private File apk;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apk = new File(Environment.getExternalStorageDirectory() + "/MonthRebate", "MonthRebate.apk");
	}

	@Test
	public void mainScreenOffersTheNewerVersion() throws Exception {
		Robolectric.buildActivity(RebateMainActivity.class).setup();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("1.1", ((TextView) dialog.findViewById(R.id.tvDVersion)).getText().toString());
		assertEquals("16B", ((TextView) dialog.findViewById(R.id.tvDSize)).getText().toString());
		assertEquals("1. 新增订单物流查询\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.tvIntroduce)).getText().toString());
		dialog.findViewById(R.id.btnDIgnore).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void versionScreenListsTheVersionsAndRefusesTheDownloadedPlaceholder() throws Exception {
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		assertEquals("V  1.0", ((TextView) update.findViewById(R.id.tvVersion)).getText().toString());
		ListView versions = (ListView) update.findViewById(R.id.lvUpdate);
		assertEquals(3, versions.getChildCount());
		assertEquals("1、 根据大小分类快速定位商品", ((TextView) versions.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
		Dialog download = download(update);
		assertEquals(16, apk.length());
		idleUntil(() -> "APK校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apk.exists());
		assertTrue((int) ReflectionHelpers.getField(download.findViewById(R.id.circleProgressbar), "mProgress") > 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aCancelledDownloadIsDeletedAndNotInstalled() throws Exception {
		Dialog download = download(Robolectric.buildActivity(UpdateActivity.class).setup().get());
		download.findViewById(R.id.btnDialogCancle).performClick();
		assertFalse(download.isShowing());
		assertFalse(apk.exists());
		idleUntil(() -> "APK不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noUpdateIsOfferedToTheCurrentVersion() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		update.findViewById(R.id.tvUpdate).performClick();
		idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** 检查更新, then 更新 in the offer; waits for the download thread, the main looper left as it is. */
	private static Dialog download(UpdateActivity update) throws Exception {
		update.findViewById(R.id.tvUpdate).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDUpdate).performClick();
		((Thread) ReflectionHelpers.getField(ReflectionHelpers.getField(update, "mUpdateManager"), "downLoadThread")).join();
		return ShadowDialog.getLatestDialog();
	}
}
