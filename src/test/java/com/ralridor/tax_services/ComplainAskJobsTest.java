/*
 * Robolectric tests of complaints, suggestions, and online and phone questions. setUp starts the
 * stub backend, registers a fixed user through it and logs in, so every test begins on a logged-in
 * MainActivity whose stored profile names that user's office. Screens are driven by clicks, and
 * drop-downs are reached as the latest popup. Background submissions are awaited with
 * Backend.idleUntil before toasts or backend data are checked.
 */
package com.ralridor.tax_services;

import static android.os.Looper.getMainLooper;
import static com.ralridor.tax_services.Backend.next;
import static com.ralridor.tax_services.Backend.text;
import static com.ralridor.tax_services.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralridor.tax_services.service.MyHttp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 投诉与建议、网上咨询与电话咨询 */
@RunWith(RobolectricTestRunner.class)
public class ComplainAskJobsTest {
	/**
	 * Logged-in main screen used by all of a test's steps. It is replaced in each setUp.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.register("taxuser07", "secret7");
		main = Backend.logIn("taxuser07", "secret7");
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	private ListView popupList() {
		return (ListView) Backend.popup();
	}

	@Test
	public void complaintChecksEachFieldThenReachesTheBackEnd() throws Exception {
		main.findViewById(R.id.main_button_complain).performClick();
		ComplainActivity c = next(main, ComplainActivity.class);
		// The screen opens on the suggestion page, so the complaint page must be selected first,
		// and that hides the suggestion page.
		c.findViewById(R.id.complain_button_complain).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.complain_scrollview_complainpage).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.suggest_scrollview_suggestpage).getVisibility());

		// With no office chosen, the commit stops at the organisation check and writes its message
		// into the phone tip view.
		c.findViewById(R.id.complain_button_commitcomplain).performClick();
		assertEquals("请在顶部选择要投诉的税务机关", text(c, R.id.complain_textview_teltip));
		shadowOf(getMainLooper()).idle();
		c.findViewById(R.id.complain_textview_chooseorganization).performClick();
		assertEquals(13, popupList().getAdapter().getCount());
		// 下拉列表挂在投诉页的机构选择框下，而不是隐藏的建议页
		PopupWindow dropDown = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertSame(c.findViewById(R.id.complain_textview_chooseorganization),
				((WeakReference<?>) ReflectionHelpers.getField(dropDown, "mAnchor")).get());
		shadowOf(popupList()).performItemClick(6);
		assertEquals("海拉尔区国家税务局", text(c, R.id.complain_textview_chooseorganization));

		c.findViewById(R.id.complain_button_commitcomplain).performClick();
		// A missing reason is flagged by turning its label red. A missing name or phone is flagged
		// through that field's hint instead.
		assertEquals(Color.RED, ((TextView) c.findViewById(R.id.complain_textview_inputreason)).getCurrentTextColor());
		type(c, R.id.complain_edittext_reason, "办税大厅排队时间过长");
		c.findViewById(R.id.complain_button_commitcomplain).performClick();
		assertEquals("请输入您姓名 *", ((EditText) c.findViewById(R.id.complain_edittext_complainant)).getHint().toString());
		type(c, R.id.complain_edittext_complainant, "张三");
		c.findViewById(R.id.complain_button_commitcomplain).performClick();
		assertEquals("请输入您的联系电话 *", ((EditText) c.findViewById(R.id.complain_edittext_tel)).getHint().toString());
		type(c, R.id.complain_edittext_tel, "12345");
		c.findViewById(R.id.complain_button_commitcomplain).performClick();
		assertEquals("你输入的联系方式不正确*", text(c, R.id.complain_textview_teltip));
		type(c, R.id.complain_edittext_tel, "4701234");
		c.findViewById(R.id.complain_button_commitcomplain).performClick();
		Backend.idleUntil(() -> c.isFinishing());
		assertEquals("投诉提交成功", ShadowToast.getTextOfLatestToast());

		// Queries the backend directly to confirm the complaint was stored with the chosen office
		// and the typed reason.
		String held = new MyHttp().httpGet("http://203.0.113.10/TaxService/QueryPersonalComplainAction?username=taxuser07");
		assertTrue(held.contains("办税大厅排队时间过长") && held.contains("海拉尔区国家税务局"));
	}

	@Test
	public void suggestionChecksThenSubmits() throws Exception {
		main.findViewById(R.id.main_button_complain).performClick();
		ComplainActivity c = next(main, ComplainActivity.class);
		assertEquals(View.VISIBLE, c.findViewById(R.id.suggest_scrollview_suggestpage).getVisibility());
		c.findViewById(R.id.suggest_button_commitsuggestion).performClick();
		// On the suggestion page, a missing office is flagged by turning the chooser red rather
		// than by a message.
		assertEquals(Color.RED, ((TextView) c.findViewById(R.id.suggest_textview_chooseorganization)).getCurrentTextColor());
		c.findViewById(R.id.suggest_textview_chooseorganization).performClick();
		shadowOf(popupList()).performItemClick(0);
		assertEquals("阿荣旗国家税务局", text(c, R.id.suggest_textview_chooseorganization));
		c.findViewById(R.id.suggest_button_commitsuggestion).performClick();
		assertEquals("您还没有填写意见或建议", text(c, R.id.suggest_textview_suggesttip));
		type(c, R.id.suggest_edittext_suggestion, "希望延长周末办税时间");
		c.findViewById(R.id.suggest_button_commitsuggestion).performClick();
		Backend.idleUntil(() -> c.isFinishing());
		assertEquals("建议提交成功", ShadowToast.getTextOfLatestToast());

		// 后台不可达时提示失败并留在页面
		main.findViewById(R.id.main_button_complain).performClick();
		ComplainActivity again = next(main, ComplainActivity.class);
		again.findViewById(R.id.suggest_textview_chooseorganization).performClick();
		shadowOf(popupList()).performItemClick(0);
		type(again, R.id.suggest_edittext_suggestion, "希望延长周末办税时间");
		// The server is stopped only after the form is filled, so the failure can come only from
		// the submit request.
		Backend.stop();
		again.findViewById(R.id.suggest_button_commitsuggestion).performClick();
		Backend.idleUntil(() -> "建议提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void askOnlineThenSeeItInThePersonalCentre() throws Exception {
		main.findViewById(R.id.main_button_tel).performClick();
		// The phone-consult button opens a popup with online and phone options, and the online
		// option starts AskActivity.
		Backend.popup().findViewById(R.id.pop_window_ask_net).performClick();
		AskActivity ask = next(main, AskActivity.class);
		ask.findViewById(R.id.ask_net_button_commit).performClick();
		assertEquals("请选择问题类别", text(ask, R.id.ask_net_textview_tip));
		ask.findViewById(R.id.ask_net_textview_choosecatrgory).performClick();
		// The question-category drop-down has four rows, and index 2 is chosen.
		assertEquals(4, popupList().getAdapter().getCount());
		shadowOf(popupList()).performItemClick(2);
		assertEquals("发票管理", text(ask, R.id.ask_net_textview_choosecatrgory));
		ask.findViewById(R.id.ask_net_button_commit).performClick();
		assertEquals("请填写问题内容", text(ask, R.id.ask_net_textview_tip));
		type(ask, R.id.ask_net_edittext_questioncontent, "增值税发票丢失怎么办？");
		// 后台拒绝（提问人不存在）时提示失败并留在页面
		SharedPreferences user = main.getSharedPreferences("user", 0);
		// Storing an unregistered name forces the backend's rejection. The real name is restored
		// before the retry.
		user.edit().putString("用户名", "nobody").commit();
		ask.findViewById(R.id.ask_net_button_commit).performClick();
		Backend.idleUntil(() -> "问题提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ask.isFinishing());
		user.edit().putString("用户名", "taxuser07").commit();
		ask.findViewById(R.id.ask_net_button_commit).performClick();
		Backend.idleUntil(() -> ask.isFinishing());
		assertEquals("问题提交成功", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.main_button_me).performClick();
		PersonalActivity me = next(main, PersonalActivity.class);
		me.findViewById(R.id.me_button_mytax).performClick();
		me.findViewById(R.id.me_mytax_button_question).performClick();
		ListView questions = (ListView) me.findViewById(R.id.me_mytax_listview_question);
		Backend.idleUntil(() -> questions.getAdapter().getCount() == 1);
		assertEquals("        问：增值税发票丢失怎么办？",
				((java.util.Map<?, ?>) questions.getAdapter().getItem(0)).get("question_item_layout_question"));

		// 收起再展开：加载任务尚未运行时列表照常布局
		List<Runnable> load = new ArrayList<Runnable>();
		// Captures AsyncTask work instead of running it. The load started by expanding therefore
		// stays pending while the list is collapsed, expanded again and laid out. measure(0, 0)
		// passes UNSPECIFIED specs. The captured tasks are then run, and the single row must still
		// arrive.
		ShadowPausedAsyncTask.overrideExecutor(load::add);
		questions.measure(0, 0);
		me.findViewById(R.id.me_mytax_button_question).performClick();
		me.findViewById(R.id.me_mytax_button_question).performClick();
		questions.layout(0, 0, 320, 480);
		load.forEach(Runnable::run);
		Backend.idleUntil(() -> questions.getAdapter().getCount() == 1);
	}

	@Test
	public void askByPhoneCallsTheStoredOffice() {
		main.findViewById(R.id.main_button_tel).performClick();
		// Choosing the phone option shows a confirmation dialog instead of dialling at once.
		Backend.popup().findViewById(R.id.pop_window_ask_tel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both the prompt text and the number come from the office stored at registration.
		assertEquals("是否拨打海拉尔区国家税务局办税服务咨询电话:04707302001",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the click run before the started intent is read.
		shadowOf(getMainLooper()).idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// ACTION_CALL dials directly, using a tel: URI built from the stored number.
		assertEquals("tel:04707302001", call.getDataString());
	}
}
