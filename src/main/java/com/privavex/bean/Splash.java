/*
 * Plain bean for the server's splash answer. It holds an id that tells whether there is a picture,
 * the picture's URL, and a flag saying whether to keep the cached picture.
 */
package com.privavex.bean;

/**
 * The splash picture the server offers.
 */
public class Splash {

	/**
	 * Greater than 0 when there is a picture.
	 */
	private int rec_id;
	private String start_img_url;
	/**
	 * 0 = remove the cached picture.
	 */
	private int is_show;

	public int getRec_id() {
		return rec_id;
	}

	public void setRec_id(int rec_id) {
		this.rec_id = rec_id;
	}

	public String getStart_img_url() {
		return start_img_url;
	}

	public void setStart_img_url(String start_img_url) {
		this.start_img_url = start_img_url;
	}

	public int getIs_show() {
		return is_show;
	}

	public void setIs_show(int is_show) {
		this.is_show = is_show;
	}
}
