/*
 * Moves one tourist between the booking form and a Staff. getStaff reads each field trimmed, and
 * setStaff writes the fields back. The identity type is shown as a name but kept as a number,
 * converted both ways by Utils.getIdentityType. An unknown name or number therefore becomes type 1
 * on the way through.
 */
package com.privavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.privavex.app.R;
import com.privavex.bean.Staff;
import com.privavex.util.Utils;

/**
 * The form of one tourist in a booking (the root of R.layout.tourist_view): name, mobile,
 * identity type and identity number.
 */
public class TouristView extends LinearLayout {

	public TouristView(Context context) {
		super(context);
	}

	public TouristView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private EditText field(int id) {
		return (EditText) findViewById(id);
	}

	/** Gives a Staff holding what the form shows. */
	public Staff getStaff() {
		Staff staff = new Staff();
		staff.setName(field(R.id.usernameEt).getText().toString().trim());
		staff.setContactnumber(field(R.id.phoneEt).getText().toString().trim());
		// A name that is not one of the identity names becomes 1, so the form never yields an
		// out-of-range type.
		staff.setIdentitytype(Utils.getIdentityType(field(R.id.identityTypeTv).getText().toString().trim()));
		staff.setIdentityid(field(R.id.identityEt).getText().toString().trim());
		return staff;
	}

	/** Fills the form from a contact. */
	public void setStaff(Staff staff) {
		field(R.id.usernameEt).setText(staff.getName());
		field(R.id.phoneEt).setText(staff.getContactnumber());
		field(R.id.identityTypeTv).setText(Utils.getIdentityType(staff.getIdentitytype()));
		field(R.id.identityEt).setText(staff.getIdentityid());
	}
}
