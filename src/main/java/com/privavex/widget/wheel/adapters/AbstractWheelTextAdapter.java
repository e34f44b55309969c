/*
 * Supplies WheelView's row views; subclasses provide only the item count and the text for each
 * index. getItem makes a plain TextView or inflates itemResourceId. It then sets the text either
 * on that view itself or on its child itemTextResourceId.
 */
package com.privavex.widget.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the item views of a WheelView: each is inflated from an item layout (or is a plain
 * TextView) and shows the text of {@link #getItemText(int)}.
 */
public abstract class AbstractWheelTextAdapter {

	/** Means "no layout" for the item, or "the item itself" for its text view. */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Sets the id of the TextView, inside the item layout, that shows the item text. */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Gives the view of the item at index (reusing cachedView when given), or null out of range.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			// Passing the parent gives the inflated row its layout params, while attach false
			// leaves adding the row to the caller.
			view = itemResourceId == NO_RESOURCE ? new TextView(context)
					: inflater.inflate(itemResourceId, parent, false);
		}
		// When a layout is used with NO_RESOURCE as the text id, the layout's root must itself be
		// a TextView or this cast fails.
		TextView textView = itemTextResourceId == NO_RESOURCE ? (TextView) view
				: (TextView) view.findViewById(itemTextResourceId);
		textView.setText(getItemText(index));
		return view;
	}
}
