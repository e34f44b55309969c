/*
 * Stand-in for the QQ SDK (Tencent Open API), which is not served: a plain stand-in;
 * the QQ sign-in and sharing services are not rebuilt.
 */
package com.tencent.connect.auth;

import org.json.JSONObject;

/**
 * The QQ session handed from Tencent to UserInfo: the sign-in answer a test set
 * (see Tencent.setNextLoginAnswer), or null when not signed in.
 */
public class QQToken {

	private final JSONObject answer;

	public QQToken(JSONObject answer) {
		this.answer = answer;
	}

	/** The sign-in answer of this session, or null. */
	public JSONObject getAnswer() {
		return answer;
	}
}
