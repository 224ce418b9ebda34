/*
 * Runs as a test, but only to launch the app: it starts Backend, opens MainActivity in Robolectric
 * with native graphics, and saves the first screen as a PNG under target.
 */
package com.ralridor.tax_services;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动应用（README 中的启动命令）：先启动 stubs/ 中的 TaxService 替身并让代理指向它，
 * 再在 Robolectric 中启动 MainActivity，并把首屏画到 target/main-screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets posted layout work finish so the decor view has its size before drawing.
		shadowOf(getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Needs an existing target directory, and the file is overwritten on each run.
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("首屏已保存到 target/main-screen.png");
		Backend.stop();
	}
}
