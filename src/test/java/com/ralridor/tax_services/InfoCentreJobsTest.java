/*
 * Robolectric tests for the signed-in information centre, the double back-press exit and opening a
 * pushed notification, each run against Backend, which setUp starts and tearDown stops. Tests set
 * up state by writing the app's "user" SharedPreferences before building MainActivity. They then
 * read that file, and the "jpush" file the push stub writes, to check what the app saved.
 * Variable.COUNT is a static page size the app reads: tests shrink it to force paging, and
 * tearDown puts it back. Background loads are awaited through Backend.idleUntil with a condition
 * on the visible list or text.
 */
package com.ralridor.tax_services;

import static android.os.Looper.getMainLooper;
import static com.ralridor.tax_services.Backend.next;
import static com.ralridor.tax_services.Backend.newsIDs;
import static com.ralridor.tax_services.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.ralridor.tax_services.utils.Variable;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** 我的信息中心、退出、推送的新闻 */
@RunWith(RobolectricTestRunner.class)
public class InfoCentreJobsTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the file the app itself uses, so values committed here before an activity is built
	 * are what that activity starts from.
	 */
	SharedPreferences user = app.getSharedPreferences("user", 0);

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		// COUNT is static, so a lowered page size would otherwise carry into later tests in the
		// same JVM.
		Variable.COUNT = 10;
		Backend.stop();
	}

	/** 从信息中心的按钮打开列表，等首页加载完，再加载一页 */
	private Activity openAndLoadMore(MainActivity main, int button, Class<? extends Activity> type, int list,
			List<Integer> first, List<Integer> more) throws Exception {
		main.findViewById(button).performClick();
		Activity activity = next(main, type);
		ListView listView = (ListView) activity.findViewById(list);
		// Waits for exactly the first page, so the click below is known to request the second.
		Backend.idleUntil(() -> newsIDs(listView).equals(first));
		activity.findViewById(R.id.loadmore_textview_load).performClick();
		assertEquals("加载中...", text(activity, R.id.loadmore_textview_load)); // 在后台加载下一页
		// The rows stay unchanged until the loaded page reaches the UI thread.
		assertEquals(first, newsIDs(listView));
		// more may equal first when the second page brings nothing, as for announcements, where
		// [105] stays [105].
		Backend.idleUntil(() -> newsIDs(listView).equals(more));
		return activity;
	}

	@Test
	public void infoCentreListsTheUsersTypesAndOpensARow() throws Exception {
		Backend.register("taxuser13", "secret13");
		Backend.logIn("taxuser13", "secret13");
		// Customization is on with only one of the four taxpayer types set to "1", and the three
		// lists below are checked under that setting.
		user.edit().putBoolean("订制服务", true).putString("一般纳税人", "1").putString("个体工商户", "0")
				.putString("小规模纳税人", "0").putString("其他企业", "0").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_linearlayout_aboutme).getVisibility());
		// One row per page, so tips load [102] first and load-more appends 101 to give [102, 101].
		Variable.COUNT = 1;

		Activity tips = openAndLoadMore(main, R.id.main_button_mytip, MyTipActivity.class, R.id.mytip_listview_tip,
				List.of(102), List.of(102, 101));
		openAndLoadMore(main, R.id.main_button_myannouncement, MyAnnouncementActivity.class,
				R.id.myannouncement_listview_announcement, List.of(105), List.of(105));
		openAndLoadMore(main, R.id.main_button_mywork, MyWorkActivity.class, R.id.mywork_listview_work,
				List.of(108), List.of(108, 107));

		// Tapping row 0 (news 102) opens its details; the title is there at once, while the body
		// is awaited.
		shadowOf((ListView) tips.findViewById(R.id.mytip_listview_tip)).performItemClick(0);
		NewsDetailsActivity details = next(tips, NewsDetailsActivity.class);
		assertEquals("关于增值税一般纳税人资格认定有关事项的公告", text(details, R.id.news_body_title));
		Backend.idleUntil(() -> text(details, R.id.news_body_details).contains("应当在申报期结束后40日内"));
	}

	/**
	 * Each call builds a new MainActivity, so the presses counted in one call start from a fresh
	 * activity, and two presses in one call make the double press.
	 */
	private MainActivity pressBack(int times) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < times; i++) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		return main;
	}

	@Test
	public void backTwiceExitsKeepingOrClearingTheLogin() {
		SharedPreferences jpush = app.getSharedPreferences("jpush", 0);
		user.edit().putBoolean("登录状态", true).putBoolean("自动登录", true).putBoolean("推送服务", true)
				.putInt("浏览地区代码", 1150702).commit();
		// A single press only shows the toast and keeps the activity running.
		MainActivity main = pressBack(1);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// With auto-login on, exiting keeps the login flag and leaves push running, but the
		// browsing region code is reset to 0.
		main = pressBack(2);
		assertTrue(main.isFinishing());
		assertTrue(user.getBoolean("登录状态", false));
		assertFalse(jpush.getBoolean("stopped", false));
		assertEquals(0, user.getInt("浏览地区代码", -1));

		// With auto-login and push both off, exiting clears the login flag and stops push, which
		// the JPushInterface stub records as "stopped".
		user.edit().putBoolean("自动登录", false).putBoolean("推送服务", false).commit();
		assertTrue(pressBack(2).isFinishing());
		assertFalse(user.getBoolean("登录状态", true));
		assertTrue(jpush.getBoolean("stopped", false));
	}

	/** 广播"通知已打开"，打开 PushReceiver 启动的界面；新闻的获取任务先排队 */
	private Activity openNotification(String extra, List<Runnable> download) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Runs the broadcast receiver on the main looper, so the activity it starts can be read
		// back.
		shadowOf(getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationNewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Installed before the activity is built, so the fetch started during setup waits in the
		// list and the test can see the screen before the news arrives.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		return Robolectric.buildActivity(NotificationNewsDetailActivity.class, intent).setup().get();
	}

	@Test
	public void openedNotificationShowsThePushedNews() throws Exception {
		List<Runnable> download = new ArrayList<Runnable>();
		// The notification extra is JSON whose nid names the news to show, here 205.
		Activity news = openNotification("{\"nid\":\"205\"}", download);
		assertEquals("", text(news, R.id.news_body_title)); // 新闻在后台获取，界面先显示出来
		download.forEach(Runnable::run);
		Backend.idleUntil(() -> text(news, R.id.news_body_title).equals("发票领购办理流程"));
		String source = text(news, R.id.news_body_source);
		assertTrue(source.startsWith("阿荣旗国家税务局") && source.endsWith("2014-03-10 13:30"));
		assertTrue(text(news, R.id.news_body_details).contains("到办税服务厅发票窗口领购发票"));

		// 推送内容没有nid：显示获取失败的提示
		download.clear();
		// The list was cleared first so the first notification's tasks are not run again; an empty
		// extra carries no nid.
		Activity broken = openNotification("{}", download);
		download.forEach(Runnable::run);
		Backend.idleUntil(() -> text(broken, R.id.news_body_title).equals("获取新闻标题失败"));
		assertEquals("获取新闻失败", text(broken, R.id.news_body_details));
	}
}
