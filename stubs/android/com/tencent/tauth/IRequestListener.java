/*
 * Stand-in for the QQ SDK (Tencent Open API), which is not served: a plain stand-in;
 * the QQ sign-in and sharing services are not rebuilt.
 */
package com.tencent.tauth;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.open.utils.HttpUtils;

/**
 * Answer of a QQ open API request: the result or the kind of failure.
 * Nothing in the stand-in makes such requests.
 */
public interface IRequestListener {

	void onComplete(JSONObject response);

	void onConnectTimeoutException(ConnectTimeoutException e);

	void onHttpStatusException(HttpUtils.HttpStatusException e);

	void onIOException(IOException e);

	void onJSONException(JSONException e);

	void onMalformedURLException(MalformedURLException e);

	void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e);

	void onSocketTimeoutException(SocketTimeoutException e);

	void onUnknowException(Exception e);
}
