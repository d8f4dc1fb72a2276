package com.ralroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.GameServer;
import stub.WebPortal;

/** Test helpers: the stand-in servers, waiting on the main looper, following started activities. */
public final class Harness {
	public static WebPortal portal;
	public static GameServer server;
	private static final List<ActivityController<PhoneMajiongActivity>> halls = new ArrayList<>();

	private Harness() {
	}

	public static void startServers() throws Exception {
		if (portal == null)
			portal = new WebPortal().start(80, 81);
		if (server == null) {
			server = new GameServer(9899);
			server.start();
		}
	}

	/** Starts the stand-in servers before each test and stops them after it. */
	public static class Servers extends ExternalResource {
		@Override
		protected void before() throws Exception {
			startServers();
		}

		@Override
		protected void after() {
			stopServers();
		}
	}

	/** Stops the servers and closes the halls a test left open, whose threads would reconnect. */
	public static void stopServers() {
		for (ActivityController<PhoneMajiongActivity> hall : halls)
			if (!hall.get().isFinishing() && !hall.get().isDestroyed())
				hall.pause().stop().destroy();
		halls.clear();
		if (portal != null)
			portal.stop();
		portal = null;
		if (server != null)
			server.stop();
		server = null;
	}

	/** Runs the main looper in step with real time until the condition holds, or fails. */
	public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitForToast(String text, long timeoutMs) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), timeoutMs);
	}

	/** Waits until the latest dialog is a showing AlertDialog with this message, and returns it. */
	public static AlertDialog waitForDialog(String message, long timeoutMs) {
		waitFor("dialog " + message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())),
				timeoutMs);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Runs an action that ends the program and returns the status it gave System.exit, which is
	 * intercepted. The process would be gone then: its halls are marked finished, not destroyed.
	 */
	public static int exitStatusOf(Runnable action, long timeoutMs) {
		int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			action.run();
			waitFor("the program exit", () -> status[0] != -1, timeoutMs);
		} finally {
			System.setSecurityManager(before);
		}
		for (ActivityController<PhoneMajiongActivity> hall : halls)
			hall.get().finish();
		return status[0];
	}

	/** Opens the login screen and waits for its update check to end. */
	public static LoginActivity openLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor("the update check", () -> ShadowDialog.getLatestDialog() == null
				|| !ShadowDialog.getLatestDialog().isShowing(), 15000);
		return login;
	}

	/** Logs in from the login screen; returns the hall activity once it shows the hall. */
	public static PhoneMajiongActivity enterHall(String name, String password) {
		return hallShown(logIn(openLogin(), name, password, false));
	}

	/** Logs in from this login screen (ticking remember-password if asked); the hall activity, on its wait screen. */
	public static PhoneMajiongActivity logIn(LoginActivity login, String name, String password, boolean remember) {
		login.findViewById(R.id.login_imgButton_login1).performClick();
		if (remember)
			login.findViewById(R.id.login_savepwd).performClick();
		((EditText) login.findViewById(R.id.login_userName)).setText(name);
		((EditText) login.findViewById(R.id.login_passWord)).setText(password);
		login.findViewById(R.id.login_imgButton_login1).performClick();
		return follow(login, PhoneMajiongActivity.class, 2000).get();
	}

	/** Waits until the hall shows and closes the sign-in dialog over it. */
	public static PhoneMajiongActivity hallShown(PhoneMajiongActivity hall) {
		waitFor("the hall", () -> hall.findViewById(R.id.imgRoom) != null, 20000);
		// the daily sign-in dialog pops up over a newly shown hall: close it
		signInDialog().dismiss();
		return hall;
	}

	/** Waits for the daily sign-in dialog over the hall and returns it. */
	public static Dialog signInDialog() {
		waitFor("the sign-in dialog", () -> ShadowDialog.getLatestDialog() instanceof PhoneMajiongActivity.FuDaiDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 20000);
		return ShadowDialog.getLatestDialog();
	}

	/** The first view of a type in a view tree, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits until {@code from} starts an activity of {@code type} and brings that activity up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type, long timeoutMs) {
		Intent[] started = new Intent[1];
		waitFor("start of " + type.getSimpleName(), () -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null && type.getName().equals(next.getComponent().getClassName()))
				started[0] = next;
			return started[0] != null;
		}, timeoutMs);
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		if (controller.get() instanceof PhoneMajiongActivity)
			halls.add((ActivityController<PhoneMajiongActivity>) controller);
		return controller;
	}
}
