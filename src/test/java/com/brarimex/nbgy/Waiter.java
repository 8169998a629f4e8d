package com.brarimex.nbgy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarimex.nbgy.utils.MyParam;

import org.robolectric.RuntimeEnvironment;

import stubs.server.TicketServer;

/**
 * Test support: the stand-in server, the settings as StartActivity leaves them, and a bounded wait
 * that idles the main looper while the loaders work on their own threads.
 */
public abstract class Waiter {
	public static final String ROOT = "http://127.0.0.1:8088";

	public interface Condition {
		boolean met();
	}

	public static TicketServer server() {
		return TicketServer.start(8088);
	}

	/**
	 * Starts the server and initialises the settings and API addresses from the API root.
	 */
	public static NBPingYiApplication initApp() {
		server();
		NBPingYiApplication app = (NBPingYiApplication) RuntimeEnvironment.getApplication();
		MyParam.Init(app);
		NBPingYiApplication.ROOT_URL = ROOT + "/api/";
		MyParam.initApi(app);
		return app;
	}

	/**
	 * Idles the main looper until the condition holds, at most about 20 seconds.
	 */
	public static boolean waitFor(Condition condition) {
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return true;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
