/*
 * Fills the day, title and text views of an itinerary layout from a TourItinery. setItinery looks
 * up the children by id, so the view must already hold the R.layout.itinery children. The day
 * number is passed as the argument of the w_itinery_day format string.
 */
package com.privavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavex.app.R;
import com.privavex.bean.TourItinery;

/**
 * One day of a tour's itinerary (the root of R.layout.itinery): the day, its title and its text.
 */
public class ItineryView extends LinearLayout {

	public ItineryView(Context context) {
		super(context);
	}

	public ItineryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItinery(TourItinery itinery) {
		((TextView) findViewById(R.id.daysTv)).setText(getResources().getString(R.string.w_itinery_day,
				itinery.getDay()));
		((TextView) findViewById(R.id.nameTv)).setText(itinery.getTitle());
		((TextView) findViewById(R.id.descTv)).setText(itinery.getContent());
	}
}
