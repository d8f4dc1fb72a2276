/*
 * Starts the Harness servers, launches WelcomeActivity under Robolectric, follows it to
 * LoginActivity within 5 seconds and waits up to 15 seconds for any update dialog to go away. It
 * prints the visible texts of both screens and renders them to target/splash.png and
 * target/screen.png. The servers are stopped in the finally block even when a step fails.
 */
package com.ralroto;

import static com.ralroto.Harness.follow;
import static com.ralroto.Harness.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the stand-in servers, then the app from its launcher under Robolectric.
 * Prints what the screen shows and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Harness.startServers();
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			show(welcome, "target/splash.png");
			Activity login = follow(welcome, LoginActivity.class, 5000).get();
			// Passes when no dialog was ever shown or when the latest one is no longer showing.
			waitFor("the update check", () -> ShadowDialog.getLatestDialog() == null
					|| !ShadowDialog.getLatestDialog().isShowing(), 15000);
			show(login, "target/screen.png");
		} finally {
			Harness.stopServers();
		}
	}

	/** Prints the texts an activity shows and saves its screen as a PNG. */
	static void show(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(root);
		// Measures and lays out at exactly 1280x720 so the view tree matches the bitmap it is
		// drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 720);
		Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is closed by try-with-resources, and the target directory must already exist.
		try (FileOutputStream out = new FileOutputStream(new File(png))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png);
	}

	private static void print(View view) {
		// Skips a hidden view together with all its children, and prints any TextView subclass,
		// such as a button, that has text.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
