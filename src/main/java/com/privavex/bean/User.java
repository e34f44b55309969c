/*
 * Plain bean for the signed-in user. It holds the id, name, mobile, avatar, gender, birthday and
 * email, plus three integer codes: the account type, api_id and a first-sign-in flag. Because
 * user_id is the key column, the server's id, not a local counter, identifies the stored row. The
 * birthday is kept as text, so any date arithmetic must parse it first.
 */
package com.privavex.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * The signed-in user as the server sends it on sign-in and sign-up. Stored as the only row of its
 * table (FinalDb), keyed by user_id.
 */
public class User {

	/**
	 * The server's user id, also the key of the local table.
	 */
	@Id(column = "user_id") private int user_id;
	private String user_name;
	private String user_mobile;
	/**
	 * Address of the avatar image.
	 */
	private String user_avatar;
	/**
	 * 0 = male, 1 = female.
	 */
	private int user_gender;
	/**
	 * Birthday as text, e.g. 1980-1-1 (see Utils.DATA_FORMAT).
	 */
	private String user_brithday;
	private String user_email;
	/**
	 * Greater than 0 for a QQ or Weibo account (kept as the other_account preference).
	 */
	private int user_type;
	/**
	 * 5 for an account that has no password of its own.
	 */
	private int api_id;
	/**
	 * 1 on the first sign-in of this account.
	 */
	private int is_first_login;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public int getUser_gender() {
		return user_gender;
	}

	public void setUser_gender(int user_gender) {
		this.user_gender = user_gender;
	}

	public String getUser_brithday() {
		return user_brithday;
	}

	public void setUser_brithday(String user_brithday) {
		this.user_brithday = user_brithday;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public int getApi_id() {
		return api_id;
	}

	public void setApi_id(int api_id) {
		this.api_id = api_id;
	}

	public int getIs_first_login() {
		return is_first_login;
	}

	public void setIs_first_login(int is_first_login) {
		this.is_first_login = is_first_login;
	}
}
