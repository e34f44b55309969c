/*
 * Plain bean for one day of an itinerary: its number, a title and the day's text.
 */
package com.privavex.bean;

/**
 * One day of a tour's itinerary.
 */
public class TourItinery {

	/**
	 * Day number, from 1.
	 */
	private int day;
	private String title;
	private String content;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
