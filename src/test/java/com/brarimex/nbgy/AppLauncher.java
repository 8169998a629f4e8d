/*
 * Runs the app's start path under Robolectric. It starts the local TicketServer, builds the
 * splash, and advances the main looper one second so the splash starts the home screen. It then
 * builds that screen from the captured intent and waits until either the news image setting
 * arrives or a dialog shows. It prints what it found rather than asserting.
 */
package com.brarimex.nbgy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): the stand-in server, the splash, then what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		Waiter.server();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idleFor moves the paused looper's clock forward, so work posted with delays of up to one
		// second runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		final StartActivity home = Robolectric.buildActivity(StartActivity.class, next).setup().get();
		final TextView welcome = (TextView) home.findViewById(R.id.welcomeId);
		Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				return !"".equals(home.app.newsHome) || shownDialog() != null;
			}
		});
		System.out.println("首页欢迎语: " + welcome.getText());
		System.out.println("首页图片: " + home.app.newsHome);
		if (shownDialog() != null) {
			System.out.println("对话框: " + shadowOf(shownDialog()).getMessage());
		}
	}

	static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the loading spinner is excluded here. Only a
		// showing, non-progress dialog counts, and null means none.
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}
}
