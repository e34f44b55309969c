/*
 * Plain bean for a city in a picker: its code, display name and region name, plus a finalId key
 * column for FinalDb. Only the code, name and region have accessors.
 */
package com.privavex.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A city of a picker list. Start cities are stored in the local database (FinalDb).
 */
public class City {

	/**
	 * Key column of the local table, assigned by the database.
	 */
	@Id(column = "finalId") private int finalId;
	private String code;
	private String name;
	/**
	 * Name of the region (index group) the city was listed under; set by the app.
	 */
	private String indexName;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
}
