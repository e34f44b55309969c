/*
 * Holds an integer error code and two URL strings, url and yu_url; none of them are interpreted or
 * validated here.
 */
package com.privavex.response;

public class AvatarResponse {

	private int error;
	private String yu_url;
	private String url;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getYu_url() {
		return yu_url;
	}

	public void setYu_url(String yu_url) {
		this.yu_url = yu_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
