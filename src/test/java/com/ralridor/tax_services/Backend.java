/*
 * Shared test helper that runs the TaxServiceServer stub. It routes the app's fixed-host HTTP
 * traffic to the stub by setting the JVM-wide HTTP proxy properties, so production code runs
 * unchanged. It also wraps the UI steps the tests repeat: waiting for background results, posting
 * straight to backend actions, registering and logging in, following started activities and
 * reading text views. The server is held in a static field, so start and stop must be paired in
 * each test.
 */
package com.ralridor.tax_services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralridor.tax_services.service.MyHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import taxservice.TaxServiceServer;

/**
 * 测试用：启动 stubs/ 中的 TaxService 替身，并让代码中的固定地址经本机代理到达它；
 * 等待 AsyncTask 的结果回到主线程。
 */
final class Backend {
	static TaxServiceServer server;

	static void start() throws Exception {
		// Port 0 lets the server pick a free port, and the proxy setting then reads that port
		// back.
		server = TaxServiceServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		// The proxy properties stay set but point at another port, so requests made after stop
		// fail instead of reaching the stub.
		System.setProperty("http.proxyPort", "9");
	}

	/** 让主线程处理消息，直到条件成立（最多约 5 秒） */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Background tasks run on real threads, so the loop alternates between draining the main
		// looper, where their results are delivered, and sleeping 10 ms. That is 500 rounds, about
		// 5 seconds.
		for (int i = 0; i < 500; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("条件未在规定时间内成立");
	}

	/** 直接向后台的某个 Action 提交表单（参数依次为名、值） */
	static String post(String action, String... namesAndValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Arguments alternate name and value. An odd count throws on the missing last value.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return new MyHttp().httpPost("http://203.0.113.10/TaxService/" + action, params);
	}

	/** 经后台自己的 RegeditAction 注册一个用户（海拉尔区） */
	static void register(String username, String password) throws Exception {
		post("RegeditAction", "username", username, "userpswd", password,
				"enterprisename", "呼伦贝尔示例商贸有限公司", "telnumber", "13800000000",
				"enterpriseNumber", "150702000000001", "organization", "海拉尔区国家税务局", "region", "1150702");
	}

	/** 启动 MainActivity，用它的登录按钮打开登录界面登录，并把结果交回 MainActivity */
	static MainActivity logIn(String username, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_button_login).performClick();
		// Takes the plain started intent and hands the login screen's result back to main by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_edittext_username)).setText(username);
		((EditText) login.findViewById(R.id.login_edittext_psd)).setText(password);
		login.findViewById(R.id.login_button_login).performClick();
		shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), null);
		return main;
	}

	/** 打开 from 刚启动的界面 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when the last started activity is not of the expected class, before building
		// anything.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 新闻列表中各行的新闻ID（不含"加载更多"） */
	static List<Integer> newsIDs(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		// The last row is the load-more item, so it is skipped. An empty adapter gives a bound of
		// -1 and an empty list.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			ids.add((Integer) ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("newsID"));
		}
		return ids;
	}

	/** 最近弹出的窗口中的视图（下拉列表、咨询弹出窗） */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
