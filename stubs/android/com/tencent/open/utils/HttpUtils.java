/*
 * Stand-in for the QQ SDK (Tencent Open API), which is not served: a plain stand-in;
 * the QQ sign-in and sharing services are not rebuilt.
 */
package com.tencent.open.utils;

/**
 * Holds the failures a QQ open API request can report (see IRequestListener).
 */
public class HttpUtils {

	private HttpUtils() {
	}

	/** The server answered with an HTTP error status. */
	public static class HttpStatusException extends Exception {
		private static final long serialVersionUID = 1L;

		public HttpStatusException(String message) {
			super(message);
		}
	}

	/** No network to send the request over. */
	public static class NetworkUnavailableException extends Exception {
		private static final long serialVersionUID = 1L;

		public NetworkUnavailableException(String message) {
			super(message);
		}
	}
}
