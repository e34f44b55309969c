/*
 * Plain bean for the fields of the user detail answer. Its fields match User's without the user_
 * prefix. It carries no id, account type or first-sign-in flag, so a User built from it must take
 * those from elsewhere.
 */
package com.privavex.bean;

/**
 * The user's details as the user detail request answers them; MeActivity copies them into a User.
 */
public class UserDetail {

	private String username;
	private String mobile;
	private String avatar;
	/**
	 * 0 = male, 1 = female.
	 */
	private int gender;
	/**
	 * Birthday as text, in the same form as User's user_brithday.
	 */
	private String brithday;
	private String email;
	/**
	 * The same kind of code as User's api_id.
	 */
	private int api_id;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBrithday() {
		return brithday;
	}

	public void setBrithday(String brithday) {
		this.brithday = brithday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getApi_id() {
		return api_id;
	}

	public void setApi_id(int api_id) {
		this.api_id = api_id;
	}
}
