/*
 * Builds a bottom sheet dialog whose rows are the R.array.w_share_targets strings plus a closing
 * row, and reports the tapped target's index to the caller. showAlert inflates the rows and wires
 * each one to dismiss the dialog. It then pins the window to the bottom at full width, shows it,
 * and returns the dialog so the caller can also dismiss it.
 */
package com.privavex.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavex.app.R;

/**
 * A sheet at the bottom of the screen listing the share targets.
 */
public final class MMAlert {

	/** Told the index, in R.array.w_share_targets, of the row tapped. */
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	private MMAlert() {
	}

	/**
	 * Shows the share targets under the title, and a last row with the exit text (the "cancel"
	 * string when null) that closes the sheet.
	 */
	public static Dialog showAlert(Context context, String title, String exit, final OnAlertSelectId alertDo) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.w_mmalert_sheet, null);
		TextView titleTv = (TextView) layout.findViewById(R.id.w_mmalert_title);
		if (TextUtils.isEmpty(title)) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}
		LinearLayout list = (LinearLayout) layout.findViewById(R.id.w_mmalert_list);
		final String[] items = context.getResources().getStringArray(R.array.w_share_targets);
		// The loop runs one step past the array. Indexes 0 to length-1 are targets and index
		// length is the exit row, so with 3 targets rows 0-2 share and row 3 exits.
		for (int i = 0; i <= items.length; i++) {
			TextView item = (TextView) inflater.inflate(R.layout.w_mmalert_item, list, false);
			final int which = i;
			if (i < items.length) {
				item.setText(items[i]);
			} else {
				item.setText(exit != null ? exit : context.getString(R.string.cancel));
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					// The exit row only dismisses, so the callback never receives its index.
					if (which < items.length && alertDo != null) {
						alertDo.onClick(which);
					}
				}
			});
			list.addView(item);
		}
		layout.setMinimumWidth(10000);
		// Tapping outside the sheet also dismisses it without calling alertDo.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		dlg.show();
		return dlg;
	}
}
