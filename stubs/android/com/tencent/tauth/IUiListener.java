/*
 * Stand-in for the QQ SDK (Tencent Open API), which is not served: a plain stand-in;
 * the QQ sign-in and sharing services are not rebuilt.
 */
package com.tencent.tauth;

/**
 * Answer of a QQ sign-in, user-info or share call.
 */
public interface IUiListener {

	/** The call succeeded; the answer is a JSONObject. */
	void onComplete(Object response);

	/** The call failed. */
	void onError(UiError e);

	/** The user cancelled. */
	void onCancel();
}
