/*
 * Drives help from the home screen through the real activities and checks what each screen shows.
 * Startup must finish first, because the help screen prints ClientVersion and that value is only
 * checked once newsHome is filled. Each screen is rebuilt from the intent its parent started. The
 * server's latest version is raised to 3.13 to reach the download branch and is put back in a
 * finally block. versionText waits for a version screen to replace its placeholder before anyone
 * reads the verdict.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.StartActivity;
import com.brarimex.nbgy.Waiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 3: help reached from the home screen; the topic list, a topic's asset page, and 版本更新
 * saying whether a newer version exists and then offering the download.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void topicsOpenTheirPagesAndVersionUpdateOffersNewerVersion() throws Exception {
		Waiter.server();
		// Emptied first, so the "3.12" assertion after the wait can only pass on a value set
		// during this startup.
		NBPingYiApplication.ClientVersion = "";
		final StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
		// newsHome leaving the empty string is the signal that startup loading is done;
		// ClientVersion is read only after that.
		Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				return !"".equals(((NBPingYiApplication) home.getApplication()).newsHome);
			}
		});
		assertEquals("3.12", NBPingYiApplication.ClientVersion);
		home.findViewById(R.id.relativeout_help).performClick();
		// Robolectric records the intent but does not launch the activity, so the recorded intent
		// is replayed into a new HelpActivity.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

		LinearLayout list = (LinearLayout) help.findViewById(R.id.helpLayout);
		// One row per entry in helps; the loop below checks that the titles match in the same
		// order.
		assertEquals(NBPingYiApplication.helps.size(), list.getChildCount());
		assertEquals("当前客户端版本：3.12", ((TextView) help.findViewById(R.id.helpVersion)).getText().toString());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(NBPingYiApplication.helps.get(i).title, ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}

		// a topic: its page comes from the assets
		list.getChildAt(0).findViewById(R.id.helpRowLayout).performClick();
		// getNextStartedActivity consumes the recorded intent, so the later click's intent is the
		// next one returned.
		Intent topic = shadowOf(help).getNextStartedActivity();
		assertEquals(HelpDetailActivity.class.getName(), topic.getComponent().getClassName());
		HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, topic).setup().get();
		String page = NBPingYiApplication.helps.get(0).html;
		assertEquals("file:///android_asset/" + page, shadowOf((WebView) detail.findViewById(R.id.helpDetailWeb)).getLastLoadedUrl());
		// read() gives -1 on an empty stream, so a missing or empty page fails here.
		assertTrue(detail.getAssets().open(page).read() > 0);

		// 版本更新, the last topic
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.helpRowLayout).performClick();
		Intent update = shadowOf(help).getNextStartedActivity();
		assertEquals(HelpVersionUpdateActivity.class.getName(), update.getComponent().getClassName());
		final HelpVersionUpdateActivity latest = Robolectric.buildActivity(HelpVersionUpdateActivity.class, update).setup().get();
		assertEquals("已经是最新版本，不需要更新。", versionText(latest));
		assertEquals(View.GONE, latest.findViewById(R.id.apkDownloadId).getVisibility());

		// The second value shows up as the latest version in the expected message. The same update
		// intent is reused so a new screen queries again.
		Waiter.server().setVersions("3.0", "3.13");
		try {
			HelpVersionUpdateActivity newer = Robolectric.buildActivity(HelpVersionUpdateActivity.class, update).setup().get();
			assertEquals("您当前版本是3.12, 最新版本是3.13, 请手工下载升级", versionText(newer));
			assertEquals(View.VISIBLE, newer.findViewById(R.id.apkDownloadId).getVisibility());
			// The download click expects the "安装包校验失败，请重新下载" dialog, polled for below and then
			// checked again on the same instance.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			newer.findViewById(R.id.apkDownloadId).performClick();
			Waiter.waitFor(new Waiter.Condition() {
				public boolean met() {
					AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
					return d != null && "安装包校验失败，请重新下载".equals(String.valueOf(shadowOf(d).getMessage()));
				}
			});
			AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(refused);
			assertEquals("安装包校验失败，请重新下载", String.valueOf(shadowOf(refused).getMessage()));
		} finally {
			// Runs even when an assertion fails, so later tests still see 3.12 as the latest
			// version.
			Waiter.server().setVersions("3.0", "3.12");
		}
	}

	/**
	 * Polls until the text differs from "正在检查版本……", then returns whatever replaced it, so callers
	 * compare only the final verdict.
	 */
	static String versionText(final HelpVersionUpdateActivity screen) {
		final TextView text = (TextView) screen.findViewById(R.id.helpVersionContent);
		Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				return !"正在检查版本……".equals(text.getText().toString());
			}
		});
		return text.getText().toString();
	}
}
