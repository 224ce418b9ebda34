/*
 * Robolectric tests of choosing a tax office, browsing news by category and reading one article,
 * all against Backend started in setUp and stopped in tearDown. Each test starts from a
 * MainActivity built after the backend is up. chooseOrganization drives ChooseOrganizationActivity
 * by hand and hands its result code back to main, after which the news loads. The small helpers
 * read the list's news IDs and the load-more footer text, and waiting for a load means
 * Backend.idleUntil on one of them. Variable.COUNT is a static page size shared with the app, so
 * tearDown restores it.
 */
package com.ralridor.tax_services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralridor.tax_services.utils.Variable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** 选择机构、浏览新闻、阅读新闻 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Variable.COUNT = 10;
		Backend.stop();
	}

	/** 在 ChooseOrganizationActivity 中点击一个机构，并把结果交回 MainActivity */
	private void chooseOrganization(int buttonId) {
		main.findViewById(R.id.main_button_chooseorganization).performClick();
		// Takes the intent MainActivity started for a result, so the chooser is built from it and
		// its answer can be matched back.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ChooseOrganizationActivity choose = Robolectric.buildActivity(ChooseOrganizationActivity.class, intent).setup().get();
		choose.findViewById(buttonId).performClick();
		assertTrue(choose.isFinishing());
		// The data intent is null, so MainActivity must learn the choice from the result code or
		// from shared state, such as region code 1150702 saved for choose_hle.
		shadowOf(main).receiveResult(intent, shadowOf(choose).getResultCode(), null);
	}

	private ListView newsList() {
		return (ListView) main.findViewById(R.id.main_listview_news_list);
	}

	private String footer() {
		return ((TextView) main.findViewById(R.id.loadmore_textview_load)).getText().toString();
	}

	private List<Integer> newsIDs() {
		return Backend.newsIDs(newsList());
	}

	private void waitForFooter(String text) throws InterruptedException {
		Backend.idleUntil(() -> footer().equals(text));
	}

	private void clickCategory(int position) {
		GridView grid = (GridView) ((LinearLayout) main.findViewById(R.id.main_linearlayout_category_layout)).getChildAt(0);
		// Clicks through the grid's own item-click path, passing the position as both position and
		// id.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void choosingAnOfficeListsItsCategoryTwoNews() throws Exception {
		chooseOrganization(R.id.choose_hle);
		assertEquals(1150702, main.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("浏览地区代码", 0));
		// The footer returns to "加载更多" once the first page has been shown.
		waitForFooter("加载更多");
		assertEquals(View.VISIBLE, newsList().getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_button_chooseorganization).getVisibility());
		// Category-two news for this office, highest ID first.
		assertEquals(List.of(104, 103, 102, 101), newsIDs());

		chooseOrganization(R.id.choose_arq);
		// Choosing another office reloads the list with that office's news.
		Backend.idleUntil(() -> newsIDs().equals(List.of(202, 201)));
	}

	@Test
	public void categoriesFooterAndArrow() throws Exception {
		chooseOrganization(R.id.choose_hle);
		waitForFooter("加载更多");
		// Each category index loads its own news: 2 gives [106, 105] and 3 gives [108, 107].
		clickCategory(2);
		Backend.idleUntil(() -> newsIDs().equals(List.of(106, 105)));
		clickCategory(3);
		Backend.idleUntil(() -> newsIDs().equals(List.of(108, 107)));

		// Index 0 is the personal tax page, which hides the list and shows a background text.
		clickCategory(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_textview_mytax_background).getVisibility());
		assertEquals(View.GONE, newsList().getVisibility());

		// Index 4 shows a links text and hides that background.
		clickCategory(4);
		TextView link = (TextView) main.findViewById(R.id.main_textview_link);
		assertEquals(View.VISIBLE, link.getVisibility());
		assertTrue(link.getText().toString().contains("税务系统网站"));
		assertEquals(View.GONE, main.findViewById(R.id.main_textview_mytax_background).getVisibility());

		// 每页两条：加载更多从已加载的行数开始
		Variable.COUNT = 2;
		// Back to index 1 with two rows per page: the first page is [104, 103], and one load-more
		// yields [104, 103, 102, 101].
		clickCategory(1);
		Backend.idleUntil(() -> newsIDs().equals(List.of(104, 103)));
		main.findViewById(R.id.loadmore_textview_load).performClick();
		assertEquals("加载中...", footer()); // 下一页在后台加载，不在界面线程中请求
		// The list keeps its two rows until the next page is delivered.
		assertEquals(List.of(104, 103), newsIDs());
		Backend.idleUntil(() -> newsIDs().equals(List.of(104, 103, 102, 101)));

		HorizontalScrollView bar = (HorizontalScrollView) main.findViewById(R.id.main_horizontalscrollview_category_scrollview);
		main.findViewById(R.id.main_button_category_arrow_right).performClick();
		// Advancing the main looper's clock two seconds lets the scroll started by the arrow run
		// its course.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		bar.computeScroll(); // 没有屏幕绘制，手动推进滚动动画
		assertTrue(bar.getScrollX() > 0);
	}

	@Test
	public void theListChangesOnlyWhenTheResultReachesTheUiThread() throws Exception {
		chooseOrganization(R.id.choose_hle);
		waitForFooter("加载更多");
		// 一次布局之中切换分类：测量之后，后台任务当场结束而结果仍在主线程队列中，再摆放列表
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With the executor set just above, background work runs inside the click and only its
		// posted result stays queued. ListView's layout throws if the adapter's count changed
		// without a notice, so the click between measure and layout must not alter the rows yet.
		newsList().measure(0, 0);
		clickCategory(2);
		newsList().layout(0, 0, 320, 480);
		// After layout the old four rows are still shown; the new category appears once the queued
		// result runs.
		assertEquals(List.of(104, 103, 102, 101), newsIDs());
		Backend.idleUntil(() -> newsIDs().equals(List.of(106, 105)));
	}

	@Test
	public void failedLoadsShowInTheFooter() throws Exception {
		// 登录但没有地区代码：后台答复 ret 1
		main.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("登录状态", true).commit();
		// Rebuilt so the new activity starts from the logged-in flag just committed.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickCategory(1);
		waitForFooter("加载数据失败");

		// 后台无法连接
		Backend.stop();
		// Rebuilt after the backend is stopped, so loads cannot connect, which must also end in
		// the failure footer with no rows.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		chooseOrganization(R.id.choose_gh);
		waitForFooter("加载数据失败");
		assertEquals(0, newsIDs().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // 真实的字形宽度，点击位置才落在链接上
	public void tappingARowOpensTheNews() throws Exception {
		chooseOrganization(R.id.choose_hle);
		waitForFooter("加载更多");
		// Tapping row 0 starts NewsDetailsActivity; its intent is captured to build that activity
		// by hand.
		shadowOf(newsList()).performItemClick(0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		List<Runnable> download = new ArrayList<Runnable>();
		// Set before setup, so the body download started there waits in the list.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
		TextView body = (TextView) details.findViewById(R.id.news_body_details);
		assertEquals("", body.getText().toString()); // 正文在后台下载，界面先显示出来
		download.forEach(Runnable::run);
		Backend.idleUntil(() -> body.getText().toString().contains("请各企业于2014年5月31日前完成2013年度企业所得税汇算清缴申报"));
		assertEquals("关于开展2013年度企业所得税汇算清缴工作的通知",
				((TextView) details.findViewById(R.id.news_body_title)).getText().toString());
		String source = ((TextView) details.findViewById(R.id.news_body_source)).getText().toString();
		assertTrue(source.startsWith("海拉尔区国家税务局") && source.endsWith("2014-03-20 08:30"));
		// 双击放大字体，再次双击恢复
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
		// Text size in pixels is sp times scaledDensity, and each double tap switches the body
		// between 18 sp and 24 sp.
		doubleTap(body);
		assertEquals(24 * density, body.getTextSize(), 0.01);
		doubleTap(body);
		assertEquals(18 * density, body.getTextSize(), 0.01);

		// 点击正文中的链接，打开其网址
		shadowOf(getMainLooper()).idle(); // 按新字号重新排版
		Spanned text = (Spanned) body.getText();
		URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
		// One character into the link, so the tap lands inside its span rather than on an edge.
		int offset = text.getSpanStart(link) + 1;
		Layout layout = body.getLayout();
		int line = layout.getLineForOffset(offset);
		// x is the middle of that character, the average of its left edge and the next one's,
		// shifted by the padding.
		float x = body.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
		// y is the middle of the character's line, also shifted by the padding.
		float y = body.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		// Drops earlier started activities, so the next one read is the link's.
		shadowOf(details).clearNextStartedActivities();
		long t0 = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point count as a tap on the link.
		body.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent view = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.nm-n-tax.gov.cn/nmgsj/", view.getDataString());

		// 向右滑动关闭
		long t = SystemClock.uptimeMillis();
		// A drag from x 10 to 300 at constant y is a rightward swipe, which finishes the activity.
		details.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		details.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
		details.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 200, 0));
		assertTrue(details.isFinishing());
	}

	/**
	 * Two down-up pairs at (5, 5), each up sent at its down's time and nothing idled between them,
	 * so they form a double tap.
	 */
	private void doubleTap(View v) {
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		}
	}
}
