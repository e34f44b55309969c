/*
 * Plain bean for a tour comment: the author's name, the text and the time it was added, all kept
 * as strings.
 */
package com.privavex.bean;

/**
 * A comment on a tour.
 */
public class Comment {

	private String username;
	private String content;
	/**
	 * Seconds since the epoch, as text (see Utils.timeFormat).
	 */
	private String addtime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
