package com.ralridor.tax_services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import taxservice.TaxServiceServer;

/**
 * 测试用：启动 stubs/ 中的 TaxService 替身，并让代码中的固定地址经本机代理到达它；
 * 等待 AsyncTask 的结果回到主线程。
 */
final class Backend {
	static TaxServiceServer server;

	static void start() throws Exception {
		server = TaxServiceServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		System.setProperty("http.proxyPort", "9");
	}

	/** 让主线程处理消息，直到条件成立（最多约 5 秒） */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("条件未在规定时间内成立");
	}
}
