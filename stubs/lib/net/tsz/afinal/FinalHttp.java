package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * Stand-in for the afinal library's FinalHttp: HTTP GET of a text and file downloads through
 * java.net.HttpURLConnection (so the JVM's proxy settings apply), each on its own thread, with
 * every callback on the main thread.
 */
public class FinalHttp {

	/**
	 * The reply body, read as UTF-8, goes to onSuccess as a String.
	 */
	public void get(final String url, final AjaxCallBack<? extends Object> callBack) {
		final HttpHandler h = new HttpHandler();
		start(callBack, new Runnable() {
			public void run() {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(h, url, null, false, out, null);
					finish(h, callBack, new String(out.toByteArray(), "UTF-8"), null);
				} catch (Exception e) {
					finish(h, callBack, null, e);
				}
			}
		});
	}

	/**
	 * Writes url's body to target and gives onSuccess the File. isResume continues an existing file
	 * when the server answers the range.
	 */
	@SuppressWarnings("rawtypes")
	public HttpHandler download(final String url, final String target, final boolean isResume,
			final AjaxCallBack callBack) {
		final HttpHandler h = new HttpHandler();
		start(callBack, new Runnable() {
			public void run() {
				try {
					File file = new File(target);
					copy(h, url, file, isResume, null, callBack);
					finish(h, callBack, file, null);
				} catch (Exception e) {
					finish(h, callBack, null, e);
				}
			}
		});
		return h;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void start(final AjaxCallBack<?> callBack, final Runnable work) {
		Runnable begin = new Runnable() {
			public void run() {
				callBack.onStart();
				new Thread(work, "FinalHttp").start();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) begin.run();
		else post(begin);
	}

	/** Copies the reply into mem, or into file when mem is null. */
	@SuppressWarnings("rawtypes")
	private static void copy(HttpHandler h, String url, File file, boolean resume, OutputStream mem,
			final AjaxCallBack callBack) throws IOException {
		long have = resume && file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		OutputStream out = mem;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (code >= 300) throw new HttpError(code, conn.getResponseMessage());
			if (code != 206) have = 0;
			if (out == null) out = new FileOutputStream(file, have > 0);
			int length = conn.getContentLength();
			final long count = length < 0 ? -1 : have + length;
			long current = have, last = 0;
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while (!h.isStop() && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (callBack != null && callBack.isProgress() && count > 0
						&& (now - last >= 200 || current == count)) {
					last = now;
					final long done = current;
					post(new Runnable() {
						public void run() {
							if (!h.isStop()) callBack.onLoading(count, done);
						}
					});
				}
			}
			in.close();
		} finally {
			if (out != null && out != mem) out.close();
			conn.disconnect();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void finish(final HttpHandler h, final AjaxCallBack callBack, final Object result,
			final Exception e) {
		post(new Runnable() {
			public void run() {
				if (h.isStop()) {
					callBack.onFailure(e, 0, "user stop download thread");
				} else if (e == null) {
					callBack.onSuccess(result);
				} else {
					String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					callBack.onFailure(e, e instanceof HttpError ? ((HttpError) e).code : 0, msg);
				}
			}
		});
	}

	@SuppressWarnings("serial")
	private static class HttpError extends IOException {
		final int code;

		HttpError(int code, String message) {
			super(message != null ? code + " " + message : String.valueOf(code));
			this.code = code;
		}
	}
}
