/*
 * Drives the splash and home screens against the local TicketServer and checks the home content,
 * the image link, the no-server dialog and both upgrade prompts. Each upgrade test sets server
 * versions and resets them to 3.0 / 3.12 in finally, so later tests see the default prompt-free
 * state. dialog() polls through Waiter until a non-progress dialog shows. The last test calls the
 * version comparison directly, without any screen.
 */
package com.brarimex.nbgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Jobs 1 (start) and 2 (upgrade): the splash, the home screen's welcome text and image, its link,
 * the no-server dialog, the optional and the forced upgrade, and the version rule behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static StartActivity home() {
		// setup() runs create, start and resume, so the screen's loaders start before the caller
		// waits on them.
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** Waits for a shown dialog that is not the loading one and returns it. */
	static AlertDialog dialog() {
		Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				return AppLauncher.shownDialog() != null;
			}
		});
		AlertDialog d = AppLauncher.shownDialog();
		assertNotNull("no dialog shown", d);
		return d;
	}

	@Test
	public void splashGivesWayToHomeWithWelcomeImageAndLink() {
		Waiter.server();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advancing the clock one second lets the splash's posted work run, and that work starts
		// the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The splash must both start StartActivity and finish itself.
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		final StartActivity home = Robolectric.buildActivity(StartActivity.class, next).setup().get();
		final ImageView image = (ImageView) home.findViewById(R.id.bigImage);
		assertTrue("home image not loaded", Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				// home.png is 320 x 160; the placeholder night.png is 320 x 180
				return image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 160;
			}
		}));
		// newsHome holds |-separated fields. The first field, with its showUrl= prefix removed,
		// must be the image address on the local server.
		assertEquals(Waiter.ROOT + "/images/home.png", home.app.newsHome.split("\\|")[0].replace("showUrl=", ""));
		assertTrue(((TextView) home.findViewById(R.id.welcomeId)).getText().toString().startsWith("欢迎使用宁波汽车票"));

		// A click on the big image must open the news page through ACTION_VIEW.
		image.performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Waiter.ROOT + "/news/home.html", link.getDataString());
	}

	@Test
	public void withoutServerTheHomeScreenSaysSo() {
		// Stopping the running server makes every request from the home screen fail. finally
		// starts it again for later tests.
		Waiter.server().stop();
		try {
			home();
			assertEquals("无法连接到服务器，请检查网络", shadowOf(dialog()).getMessage().toString());
		} finally {
			Waiter.server();
		}
	}

	@Test
	public void newerVersionOffersDownloadWhichTheSignatureCheckRefuses() {
		// Only the second version rises above 3.12, so the prompt is the optional offer rather
		// than the forced one.
		Waiter.server().setVersions("3.0", "3.13");
		try {
			// no SD card: the installer could not read the download, so none starts
			home();
			// NEGATIVE is the 下载 button, as the asserts below show. With no mounted storage it
			// leads to the 请插入sd卡 dialog.
			dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AlertDialog noCard = dialog();
			assertEquals("请插入sd卡后再升级", shadowOf(noCard).getMessage().toString());
			noCard.dismiss();
			// Once external storage reads as mounted, a second home screen can reach the real
			// download offer.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			home();
			AlertDialog offer = dialog();
			assertEquals("发现新版本，是否需要下载升级", shadowOf(offer).getMessage().toString());
			// The button roles are swapped: POSITIVE reads 取消 and NEGATIVE reads 下载.
			assertEquals("取消", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			assertEquals("下载", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// The download ends in the checksum-failure dialog rather than an install.
			assertEquals("安装包校验失败，请重新下载", shadowOf(dialog()).getMessage().toString());
		} finally {
			Waiter.server().setVersions("3.0", "3.12");
		}
	}

	@Test
	public void minimumAboveTheAppForcesUpgradeAndCancelEndsTheApp() {
		// With both versions at 3.13 the minimum is above the app's own version, so the prompt is
		// forced.
		Waiter.server().setVersions("3.13", "3.13");
		try {
			StartActivity home = home();
			AlertDialog forced = dialog();
			assertEquals("当前软件版本无法使用，必须下载升级", shadowOf(forced).getMessage().toString());
			// A forced prompt cannot be dismissed with back or by tapping outside it.
			assertFalse(shadowOf(forced).isCancelable());
			forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// idle() runs whatever the click posted before isFinishing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(home.isFinishing());
		} finally {
			Waiter.server().setVersions("3.0", "3.12");
		}
	}

	@Test
	public void versionComparisonUsesMajorThenMinorAsNumbers() {
		// A plain BaseActivity built with new is enough, because the comparison uses no Android
		// state.
		BaseActivity home = new BaseActivity();
		assertTrue(home.isFirstVersionLessThanSecondVersion("2.20", "3.0"));
		assertFalse(home.isFirstVersionLessThanSecondVersion("4.0", "3.12"));
		assertTrue(home.isFirstVersionLessThanSecondVersion("3.11", "3.12"));
		// Major and minor parts compare as numbers, so 3.9 < 3.12 even though the text "3.9" sorts
		// after "3.12"; equal versions are not less.
		assertTrue(home.isFirstVersionLessThanSecondVersion("3.9", "3.12"));
		assertFalse(home.isFirstVersionLessThanSecondVersion("3.12", "3.9"));
		assertFalse(home.isFirstVersionLessThanSecondVersion("3.12", "3.12"));
	}
}
