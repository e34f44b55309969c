/*
 * Names a region and keeps its list of City objects in SS, which getSS returns by reference.
 */
package com.privavex.bean;

import java.util.ArrayList;

public class Region {
	private ArrayList<City> SS;

	public ArrayList<City> getSS() {
		return SS;
	}

	public void setSS(ArrayList<City> sS) {
		SS = sS;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String name;
}
