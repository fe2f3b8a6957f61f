package com.elvitor.MazdaClubForSale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitor.MazdaClubForSale.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of launching the app. It starts the server stand-in on a loopback
 * port, points the setting app.server at it, launches the LAUNCHER activity as Android would,
 * follows the activities it starts, then prints the visible text of the resulting screen and
 * writes its picture to target/screen.png. Run: mvn -q test -Dtest=AppStart [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		int port = StubServer.start(0);
		System.setProperty("app.server", "http://127.0.0.1:" + port);
		screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		settle();
		// What a user does next, as view ids to tap or id=text to type, e.g. -Dsteps="start;et_username=adv1"
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isEmpty()) {
				continue;
			}
			String[] typed = step.split("=", 2);
			View view = screen.findViewById(screen.getResources().getIdentifier(typed[0], "id", screen.getPackageName()));
			if (typed.length == 2) {
				((TextView) view).setText(typed[1]);
			} else {
				view.performClick();
			}
			settle();
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName());
		printText(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		StubServer.stop();
	}

	private Activity screen;

	/** Lets time pass on the main looper, and starts each activity that the app starts. */
	private void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Intent next = shadowOf(screen.getApplication()).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
		}
	}

	private static void printText(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
