/*
 * Robolectric tests of the account screens, run against the stub backend that Backend starts
 * before each test and stops after it, so every test gets a fresh server instance. The tests drive
 * real activities by clicking views, follow started intents with Backend.next and wait for
 * background requests with Backend.idleUntil. Results are checked in toasts, visible views and the
 * "user" shared preferences the app writes. Registration, login and logout, the personal centre
 * and password change are covered, including rejected input and an unreachable backend.
 */
package com.ralridor.tax_services;

import static com.ralridor.tax_services.Backend.next;
import static com.ralridor.tax_services.Backend.text;
import static com.ralridor.tax_services.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 注册、登录与注销、个人中心、修改密码 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * Same preferences file the app writes the logged-in profile into, read through the test
	 * application.
	 */
	private SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * Reaches the register screen the way a user does: the main screen's login button, then the
	 * register button on the login screen.
	 */
	private RegeditActivity openRegedit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_button_login).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		login.findViewById(R.id.login_button_regedit).performClick();
		return next(login, RegeditActivity.class);
	}

	/** 点击提交，返回两处提示中显示的文字 */
	private String commit(RegeditActivity reg) {
		reg.findViewById(R.id.regedit_button_commit).performClick();
		// Joins both tip views, so each assertion holds whichever of the two views shows the
		// message.
		return text(reg, R.id.regedit_textview_pswdtip) + text(reg, R.id.regedit_textview_telphonetip);
	}

	@Test
	public void registerChecksEachFieldThenStoresTheProfile() throws Exception {
		RegeditActivity reg = openRegedit();
		// Each commit stops at the first failing field, so the fields are filled one at a time and
		// the next message is expected each time.
		assertEquals("用户名不能为空!", commit(reg));
		type(reg, R.id.regedit_edittext_username, "abc");
		assertEquals("用户名至少由6位数字或字母组成!", commit(reg));
		type(reg, R.id.regedit_edittext_username, "taxuser01");
		type(reg, R.id.regedit_edittext_pswd, "123");
		assertEquals("密码至少由6位数字或字母组成!", commit(reg));
		type(reg, R.id.regedit_edittext_pswd, "secret1");
		type(reg, R.id.regedit_edittext_pswd1, "secret2");
		assertEquals("两次密码输入不一致!", commit(reg));
		type(reg, R.id.regedit_edittext_pswd1, "secret1");
		assertEquals("请选择主管税务机关", commit(reg));

		// 从下拉列表选择海拉尔区国家税务局
		reg.findViewById(R.id.regedit_textview_chooseregion).performClick();
		// The region chooser opens a SpinnerPopWindow, and its ListView is the latest popup's
		// content view. The list offers 13 offices. The row at index 6 is clicked, and its name
		// must then appear in the chooser.
		ListView offices = (ListView) Backend.popup();
		assertEquals(13, offices.getAdapter().getCount());
		shadowOf(offices).performItemClick(6);
		assertEquals("海拉尔区国家税务局", text(reg, R.id.regedit_textview_chooseregion));

		assertEquals("纳税人识别号不能为空", commit(reg));
		type(reg, R.id.regedit_edittext_enterprisenumber, "12345");
		assertEquals("请填写正确的纳税人识别号", commit(reg));
		type(reg, R.id.regedit_edittext_enterprisenumber, "150702000000001");
		assertEquals("企业名称不能为空", commit(reg));
		type(reg, R.id.regedit_edittext_enterprisename, "呼伦贝尔示例商贸有限公司");
		assertEquals("联系电话不能为空", commit(reg));
		type(reg, R.id.regedit_edittext_telphonenum, "13800");
		assertEquals("请填写正确的联系方式", commit(reg));
		type(reg, R.id.regedit_edittext_telphonenum, "13800000001");
		commit(reg);
		// reg is reassigned below, so the lambda captures this effectively final copy.
		RegeditActivity done = reg;
		// Valid input sends the registration request in the background, so the test waits for the
		// screen to finish instead of asserting at once.
		Backend.idleUntil(() -> done.isFinishing());
		assertEquals("注册成功,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals("taxuser01", user().getString("用户名", ""));
		// The region code is stored as an int and the office phone as a string. Neither was typed,
		// so both follow from the office picked above.
		assertEquals(1150702, user().getInt("地区代码", 0));
		assertEquals("04707302001", user().getString("主管税务机关联系方式", ""));

		// 再次注册同名用户：离开用户名输入框即提示；强行提交则注册失败
		reg = openRegedit();
		type(reg, R.id.regedit_edittext_username, "taxuser01");
		// Giving focus to the username field and then to the password field makes the username
		// field lose focus. That triggers the duplicate-name check, whose answer arrives
		// asynchronously, hence the wait.
		reg.findViewById(R.id.regedit_edittext_username).requestFocus();
		reg.findViewById(R.id.regedit_edittext_pswd).requestFocus();
		RegeditActivity again = reg;
		Backend.idleUntil(() -> text(again, R.id.regedit_textview_pswdtip).equals("已存在相同用户名，请重新输入！"));
	}

	@Test
	public void registeringATakenNameFailsWithAToast() throws Exception {
		// The name is taken directly at the backend. Focus is never moved here, so only the
		// backend's refusal at commit can reject it.
		Backend.register("taxuser02", "secret1");
		RegeditActivity reg = openRegedit();
		type(reg, R.id.regedit_edittext_username, "taxuser02");
		type(reg, R.id.regedit_edittext_pswd, "secret1");
		type(reg, R.id.regedit_edittext_pswd1, "secret1");
		reg.findViewById(R.id.regedit_textview_chooseregion).performClick();
		shadowOf((ListView) Backend.popup()).performItemClick(0);
		type(reg, R.id.regedit_edittext_enterprisenumber, "150721000000000001");
		type(reg, R.id.regedit_edittext_enterprisename, "阿荣旗示例公司");
		// Every field passes the local checks, including a 7-digit phone and an 18-digit
		// enterprise number, so only the backend refusal stops the commit.
		type(reg, R.id.regedit_edittext_telphonenum, "4701234");
		commit(reg);
		Backend.idleUntil(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertTrue(reg.findViewById(R.id.regedit_button_commit).isClickable()); // 可以改正后再次提交
	}

	@Test
	public void logInWrongPasswordAndLogOut() throws Exception {
		Backend.register("taxuser03", "secret3");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_button_login).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_edittext_username, "taxuser03");
		type(login, R.id.login_edittext_psd, "wrong");
		login.findViewById(R.id.login_button_login).performClick();
		assertEquals("登录失败1.用户名或密码错误2.手机未开启网络", text(login, R.id.login_textview_textview));
		assertFalse(login.isFinishing());
		assertFalse(user().getBoolean("登录状态", false));

		// Backend.logIn builds a new MainActivity and hands it the login result. The profile
		// values checked next come from Backend.register's fixed data.
		main = Backend.logIn("taxuser03", "secret3");
		assertTrue(user().getBoolean("登录状态", false));
		assertEquals("呼伦贝尔示例商贸有限公司", user().getString("企业名称", ""));
		assertEquals("04707302001", user().getString("主管税务机关联系方式", ""));
		// Once logged in, the main screen hides the office chooser and shows the personal tax
		// area. Logging out reverses this.
		assertEquals(View.GONE, main.findViewById(R.id.main_button_chooseorganization).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_textview_mytax_background).getVisibility());
		main.findViewById(R.id.main_button_me).performClick();
		next(main, PersonalActivity.class);

		// 注销
		main.findViewById(R.id.main_button_login).performClick();
		// When logged in, the login button starts the login screen for a result, and that screen
		// opens on its logout page.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.logout_linearlayout_logoutpage).getVisibility());
		assertEquals("taxuser03", text(login, R.id.logout_textview_username));
		login.findViewById(R.id.logout_button_logout).performClick();
		// The activities are built separately, so the logout screen's result code is handed back
		// to main by hand.
		shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), null);
		assertFalse(user().getBoolean("登录状态", false));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_button_chooseorganization).getVisibility());
		main.findViewById(R.id.main_button_complain).performClick();
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());

		// 密码中含有 + 与 & 时照样登录
		Backend.register("taxuser06", "tax+2014&ok");
		// A plus or an ampersand would corrupt an unencoded form body. This checks that both the
		// direct registration and the app's login send them intact.
		Backend.logIn("taxuser06", "tax+2014&ok");
		assertTrue(user().getBoolean("登录状态", false));
	}

	@Test
	public void personalCentreShowsProfileQuestionsAndComplaints() throws Exception {
		Backend.register("taxuser04", "secret4");
		MainActivity main = Backend.logIn("taxuser04", "secret4");
		// 经后台自己的 Action 提一个问题、投诉一次
		Backend.post("AskQuestionAction", "category", "办税流程", "questionContent", "发票丢失怎么办？",
				"questioner", "taxuser04", "questionState", "0", "questionRegion", "1150702");
		Backend.post("ComplainAction", "username", "taxuser04", "organization", "海拉尔区国家税务局",
				"office", "办税服务厅", "person", "", "reason", "排队时间过长", "complainant", "张三",
				"tel", "13800000000", "CorS", "0", "State", "0", "Region", "1150702");
		main.findViewById(R.id.main_button_me).performClick();
		PersonalActivity me = next(main, PersonalActivity.class);
		assertEquals("taxuser04", text(me, R.id.me_textview_username));
		assertEquals("呼伦贝尔示例商贸有限公司", text(me, R.id.me_textview_enterprisename));
		assertEquals("海拉尔区国家税务局", text(me, R.id.me_textview_organization));
		assertEquals("150702000000001", text(me, R.id.me_textview_identifynumber));

		me.findViewById(R.id.me_button_mytax).performClick();
		assertEquals(View.GONE, me.findViewById(R.id.me_scrollview_myinfo).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.me_linearlayout_mytax).getVisibility());
		ListView questions = (ListView) me.findViewById(R.id.me_mytax_listview_question);
		me.findViewById(R.id.me_mytax_button_question).performClick();
		// The question list loads only when its button is clicked, and it loads in the background,
		// so the test waits for the single row.
		Backend.idleUntil(() -> questions.getAdapter().getCount() == 1);
		assertEquals("办税流程", ((java.util.Map<?, ?>) questions.getAdapter().getItem(0)).get("question_item_layout_category"));
		assertEquals("我的问题", text(me, R.id.me_mytax_button_question));
		// A second click collapses the list and also empties its adapter, so no stale rows remain.
		me.findViewById(R.id.me_mytax_button_question).performClick();
		assertEquals(View.GONE, questions.getVisibility());
		assertEquals(0, questions.getAdapter().getCount());

		ListView complaints = (ListView) me.findViewById(R.id.me_mytax_listview_complain);
		me.findViewById(R.id.me_mytax_button_complain).performClick();
		Backend.idleUntil(() -> complaints.getAdapter().getCount() == 1);
		assertEquals("投诉内容：排队时间过长",
				((java.util.Map<?, ?>) complaints.getAdapter().getItem(0)).get("complain_item_layout_complaincontent"));
		me.findViewById(R.id.me_mytax_button_complain).performClick();
		assertEquals(View.GONE, complaints.getVisibility());

		// 后台不可达时提示加载失败
		Backend.stop();
		me.findViewById(R.id.me_mytax_button_question).performClick();
		// With no server, the load reports failure and leaves the adapter empty instead of keeping
		// earlier rows.
		Backend.idleUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, questions.getAdapter().getCount());
	}

	@Test
	public void changePasswordChecksThenLogsInWithTheNewOne() throws Exception {
		Backend.register("taxuser05", "secret5");
		MainActivity main = Backend.logIn("taxuser05", "secret5");
		main.findViewById(R.id.main_button_me).performClick();
		PersonalActivity me = next(main, PersonalActivity.class);
		me.findViewById(R.id.me_button_editpassword).performClick();
		EditPasswordActivity edit = next(me, EditPasswordActivity.class);

		// 不离开原密码输入框就提交，原密码同样要核对
		type(edit, R.id.editpassword_button_password, "nope");
		type(edit, R.id.editpassword_button_password1, "newpass5");
		type(edit, R.id.editpassword_button_password2, "newpass5");
		edit.findViewById(R.id.editpassword_button_commit).performClick();
		assertEquals("您输入的原密码有误", text(edit, R.id.editpassword_textview_tip));
		assertFalse(edit.isFinishing());

		type(edit, R.id.editpassword_button_password, "nope");
		// Moving focus from the old-password field to the next one runs the old-password check. A
		// wrong entry keeps the tip, and a correct one clears it.
		edit.findViewById(R.id.editpassword_button_password).requestFocus();
		edit.findViewById(R.id.editpassword_button_password1).requestFocus();
		assertEquals("您输入的原密码有误", text(edit, R.id.editpassword_textview_tip));
		type(edit, R.id.editpassword_button_password, "secret5");
		edit.findViewById(R.id.editpassword_button_password).requestFocus();
		edit.findViewById(R.id.editpassword_button_password1).requestFocus();
		assertEquals("", text(edit, R.id.editpassword_textview_tip));

		type(edit, R.id.editpassword_button_password1, "newpass5");
		type(edit, R.id.editpassword_button_password2, "newpass6");
		// The old password is already verified at this point, so the tip now reports only the
		// mismatch.
		edit.findViewById(R.id.editpassword_button_commit).performClick();
		assertEquals("两次输入的密码不一致", text(edit, R.id.editpassword_textview_tip));
		type(edit, R.id.editpassword_button_password2, "newpass5");
		edit.findViewById(R.id.editpassword_button_commit).performClick();
		Backend.idleUntil(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass5", user().getString("密码", ""));

		// Clearing the preferences drops the local copy of the password. The next login can then
		// succeed only if the backend accepted the change.
		user().edit().clear().commit();
		Backend.logIn("taxuser05", "newpass5");
		assertTrue(user().getBoolean("登录状态", false));
	}
}
