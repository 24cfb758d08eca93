/*
 * Compound view whose three constructors all run init. init inflates R.layout.textbox into this
 * LinearLayout and attaches it as its contents.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerix.hms.housekeeping.R;

public class textbox extends LinearLayout {
	public textbox(Context arg0) {
		super(arg0);
		init();
	}

	public textbox(Context arg0, AttributeSet attrs) {
		super(arg0, attrs);
		init();
	}

	public textbox(Context arg0, AttributeSet attrs, int defStyle) {
		super(arg0, attrs, defStyle);
		init();

	}

	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.textbox, this, // we are the parent
				true);
	}
}
