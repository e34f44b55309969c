/*
 * Holds an Agency record together with the isalreadyuserfavorite flag, an int whose values are not
 * interpreted here; corp stays null until set.
 */
package com.privavex.response;

import com.privavex.bean.Agency;

public class AgencyResponse {

	private Agency corp;
	private int isalreadyuserfavorite;

	public int getIsalreadyuserfavorite() {
		return isalreadyuserfavorite;
	}

	public void setIsalreadyuserfavorite(int isalreadyuserfavorite) {
		this.isalreadyuserfavorite = isalreadyuserfavorite;
	}

	public Agency getCorp() {
		return corp;
	}

	public void setCorp(Agency corp) {
		this.corp = corp;
	}
}
