package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerix.hms.housekeeping.R;

/**
 * Inflates R.layout.picker into itself. RecordView finds its kind by the class name, which must
 * contain "Picker", and reads the value text view tvPicker.
 */
public class Picker extends LinearLayout {
	public Picker(Context arg0) {
		super(arg0);
		init();
	}

	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.picker, this, // we are the parent
				true);
	}
}
