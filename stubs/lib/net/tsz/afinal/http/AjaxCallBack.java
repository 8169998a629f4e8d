package net.tsz.afinal.http;

/**
 * Stand-in for the afinal library's AjaxCallBack: the result callbacks of FinalHttp, all called on
 * the main thread. onStart comes before the work starts; onLoading only when isProgress() is true.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status of a failed reply, or 0 when there was none.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	public boolean isProgress() {
		return true;
	}
}
