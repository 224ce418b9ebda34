/*
 * Robolectric tests of SettingActivity and the update check, run as a registered, logged-in user.
 * setUp starts Backend, registers and logs in, and opens settings from MainActivity. It keeps the
 * starting intent so a test can hand the settings result back to main. Switch and tag changes are
 * checked in the app's "user" preferences and in the "jpush" preferences the JPushInterface stub
 * writes. The update tests follow the dialogs through ShadowAlertDialog and end at the installer
 * intent or a toast.
 */
package com.ralridor.tax_services;

import static android.os.Looper.getMainLooper;
import static com.ralridor.tax_services.Backend.next;
import static com.ralridor.tax_services.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** 设置、软件更新 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences user = app.getSharedPreferences("user", 0);
	MainActivity main;
	/**
	 * Kept so the settings result can be delivered back to main under the same intent.
	 */
	Intent settingIntent;
	SettingActivity setting;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.register("taxuser11", "secret11");
		// logIn returns the MainActivity the rest of the setup works from.
		main = Backend.logIn("taxuser11", "secret11");
		main.findViewById(R.id.main_button_setting).performClick();
		settingIntent = shadowOf(main).getNextStartedActivity();
		setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
		// Runs whatever SettingActivity posted during setup before any test clicks.
		shadowOf(getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	private int thumb(int id) {
		// Gives the resource ID the button's drawable came from, which tells the on thumb from the
		// off thumb.
		return shadowOf(((ImageButton) setting.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchesTagsHelpAboutAndResult() {
		// The toggle and the image button change the same auto-login setting: the toggle turns it
		// on, the image button turns it back off, and the thumb follows each time.
		setting.findViewById(R.id.setting_togglebutton_autologin).performClick();
		assertTrue(user.getBoolean("自动登录", false));
		assertEquals(R.drawable.progress_thumb_selector, thumb(R.id.setting_imagebutton_autologin));
		setting.findViewById(R.id.setting_imagebutton_autologin).performClick();
		assertEquals(false, user.getBoolean("自动登录", true));
		assertEquals(R.drawable.progress_thumb_off_selector, thumb(R.id.setting_imagebutton_autologin));
		// Tapping the whole push row switches push on.
		setting.findViewById(R.id.setting_linearlayout_pushmessage).performClick();
		assertTrue(user.getBoolean("推送服务", false));

		// 订制服务：显示四种纳税人类型，勾选结果成为带地区代码的推送标签
		assertEquals(View.GONE, setting.findViewById(R.id.setting_linearlayout_checkbox).getVisibility());
		setting.findViewById(R.id.setting_togglebutton_customize).performClick();
		assertTrue(user.getBoolean("订制服务", false));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_linearlayout_checkbox).getVisibility());
		// After this click 个体工商户 is "0" while 其他企业 is "1". The tags are region code 1150702
		// followed by each selected type, three of them here.
		setting.findViewById(R.id.setting_checkbox_getigongshanghu).performClick();
		// Idles the main looper before reading, so any work the click posted has run.
		shadowOf(getMainLooper()).idle();
		assertEquals("0", user.getString("个体工商户", ""));
		assertEquals("1", user.getString("其他企业", ""));
		Set<String> tags = app.getSharedPreferences("jpush", 0).getStringSet("tags", null);
		assertEquals(Set.of("1150702一般纳税人", "1150702小规模纳税人", "1150702其他企业"), tags);

		setting.findViewById(R.id.setting_relativelayout_help).performClick();
		// Each click on the third help heading shows or hides its content.
		HelpActivity help = next(setting, HelpActivity.class);
		help.findViewById(R.id.help_third).performClick();
		assertEquals(View.VISIBLE, help.findViewById(R.id.help_third_one).getVisibility());
		help.findViewById(R.id.help_third).performClick();
		assertEquals(View.GONE, help.findViewById(R.id.help_third_one).getVisibility());

		setting.findViewById(R.id.setting_relativelayout_about).performClick();
		assertTrue(text(next(setting, AboutActivity.class), R.id.about).contains("税务小助手1.0"));
		setting.findViewById(R.id.setting_relativelayout_softwareproblem).performClick();
		assertEquals("即将开放", ShadowToast.getTextOfLatestToast());

		// Finishing settings yields result code 3, and passing it to main keeps the about-me area
		// shown.
		setting.finish();
		assertEquals(3, shadowOf(setting).getResultCode());
		shadowOf(main).receiveResult(settingIntent, 3, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_linearlayout_aboutme).getVisibility());
	}

	@Test
	public void updateDownloadsTheNewerPackageForTheInstaller() throws Exception {
		// The flow is a notice dialog, then a progress dialog while the package downloads, then an
		// installer intent.
		setting.findViewById(R.id.setting_button_update).performClick();
		Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，立即更新吗？", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the progress dialog, which replaces the notice as the latest dialog.
		Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != notice);
		ProgressBar progress = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_progress);

		Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the intent points at must hold the whole download, 334 bytes, with progress at
		// 100.
		assertEquals(334, new File(install.getData().getPath()).length());
		assertEquals(100, progress.getProgress());
	}

	@Test
	public void backKeyCancelsTheDownload() throws Exception {
		setting.findViewById(R.id.setting_button_update).performClick();
		Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// 下载任务先排队，等返回键之后才运行
		List<Runnable> download = new ArrayList<Runnable>();
		// The version check already finished above, so only tasks started after this call, the
		// download, are held.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// Back on the progress dialog dismisses it and must cancel the download.
		progress.onBackPressed();
		shadowOf(getMainLooper()).idle();
		assertFalse(progress.isShowing());
		// Running the held task after cancellation must neither start the installer nor show a
		// toast, so the latest toast is still the one from logging in.
		download.forEach(Runnable::run);
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast()); // 没有"下载失败"提示
	}

	@Test
	public void updateSaysWhenNewestOrUnreachable() throws Exception {
		// With the installed versionCode raised to 2, the backend's version is not newer, so the
		// check reports newest.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		setting.findViewById(R.id.setting_button_update).performClick();
		Backend.idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// With the backend stopped, the check cannot connect and reports failure.
		Backend.stop();
		setting.findViewById(R.id.setting_button_update).performClick();
		Backend.idleUntil(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
