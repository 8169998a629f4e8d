package net.tsz.afinal.http;

/**
 * Stand-in for the afinal library's HttpHandler: the handle of a running FinalHttp download. After
 * stop(), the download stops at its next read and ends with onFailure(..., "user stop download
 * thread") instead of its result.
 */
public class HttpHandler {
	private volatile boolean stopped;

	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}
