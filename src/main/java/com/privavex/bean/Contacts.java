/*
 * Plain bean with a telephone number and a QQ number, both kept as strings.
 */
package com.privavex.bean;

/**
 * Contact details of an agency or a guide.
 */
public class Contacts {

	private String tel;
	private String qq;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}
}
