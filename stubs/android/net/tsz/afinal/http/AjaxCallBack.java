/*
 * Stand-in for the afinal library (net.tsz.afinal), which is not served anywhere: written from
 * the app's calls. FinalHttp calls these hooks on the main thread; each does nothing by default.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Before the request is sent. */
	public void onStart() {
	}

	/** Bytes read so far (current) of count. */
	public void onLoading(long count, long current) {
	}

	/** The response body. */
	public void onSuccess(T t) {
	}

	/**
	 * The request failed: errorNo is the HTTP status code, or 0 when no answer came; strMsg is the
	 * answer's body or the error's message.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
