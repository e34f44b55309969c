/*
 * A vertical picker that rebuilds its children from an AbstractWheelTextAdapter whenever the
 * current item changes. showItems removes all rows and adds visibleItems fresh ones centered on
 * currentItem, dimming every row but the current one. A vertical drag moves the current item one
 * step per row height dragged, and tapping a row sets it directly. Both go through setCurrentItem,
 * which clamps the index and redraws.
 */
package com.privavex.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.privavex.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * A vertical picker: shows a few items with the current one in the middle. Dragging moves the
 * current item by one for each row height dragged; tapping an item makes it current.
 */
public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private final int touchSlop;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets how many items show at once (an odd number keeps the current one in the middle). */
	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamping to 0..count-1 makes drags past either end stop at the first or last item, so
		// with 10 items an index of 12 becomes 9.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		if (index != currentItem) {
			currentItem = index;
			showItems();
		}
	}

	/** Lays out the rows around the current item; rows outside the items stay blank. */
	private void showItems() {
		removeAllViews();
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int half = visibleItems / 2;
		// With 5 visible rows and current item 1, i runs from -1 to 3. Row -1 borrows item 0's
		// view but stays invisible, which keeps the current item in the middle.
		for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
			boolean inRange = i >= 0 && i < adapter.getItemsCount();
			View row = adapter.getItem(inRange ? i : 0, null, this);
			if (!inRange) {
				row.setVisibility(View.INVISIBLE);
			} else {
				row.setAlpha(i == currentItem ? 1f : 0.4f);
				final int index = i;
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentItem(index);
					}
				});
			}
			addView(row);
		}
	}

	private int getRowHeight() {
		// Before layout the height is 0, which makes the row height 0, so drags do nothing.
		return visibleItems > 0 ? getHeight() / visibleItems : 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Takes the gesture from the rows only after the finger passes the touch slop, so a
			// short tap still reaches a row's click listener.
			return Math.abs(ev.getY() - lastY) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int rowHeight = getRowHeight();
			float dy = ev.getY() - lastY;
			if (rowHeight > 0 && Math.abs(dy) >= rowHeight) {
				// Truncation keeps the leftover distance: lastY moves only by whole rows. A 130 px
				// drag with 50 px rows steps 2 and carries 30 px forward.
				int steps = (int) (dy / rowHeight);
				lastY += steps * rowHeight;
				// dragging down brings the earlier items into the middle
				setCurrentItem(currentItem - steps);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
