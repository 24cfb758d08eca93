/*
 * Compound view whose three constructors all run init. init inflates R.layout.lov into this
 * LinearLayout and attaches it as its contents.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerix.hms.housekeeping.R;

public class lov extends LinearLayout {
	public lov(Context arg0) {
		super(arg0);
		init();
	}

	public lov(Context arg0, AttributeSet attrs) {
		super(arg0, attrs);
		init();
	}

	public lov(Context arg0, AttributeSet attrs, int defStyle) {
		super(arg0, attrs, defStyle);
		init();

	}

	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.lov, this, // we are the parent
				true);
	}
}
