/*
 * Compound view whose constructors all run init. init inflates R.layout.checkbox into this layout
 * and keeps the CheckBox with id CheckList.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.branerix.hms.housekeeping.R;

public class checkBox extends LinearLayout {
	private CheckBox CheckList;

	public checkBox(Context arg0) {
		super(arg0);
		init();
	}

	public checkBox(Context arg0, AttributeSet attrs) {
		super(arg0, attrs);
		init();
	}

	public checkBox(Context arg0, AttributeSet attrs, int defStyle) {
		super(arg0, attrs, defStyle);
		init();

	}

	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.checkbox, this, true);
		CheckList = (CheckBox) view.findViewById(R.id.CheckList);
		// The listener sets the box to the state it just reported. setChecked with an unchanged
		// state does not fire the listener again, so this does not recurse.
		CheckList
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							CheckList.setChecked(true);
						} else {
							CheckList.setChecked(false);
						}

					}

				});

	}

}
