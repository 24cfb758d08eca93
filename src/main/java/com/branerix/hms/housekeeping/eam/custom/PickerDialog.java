package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.GridData;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of the rows of gridData. The chosen row goes back through
 * handler.notifyValueChange under the field's tag.
 */
public class PickerDialog extends EAMBasePopup {

	public PickerDialog(Context context, final RecordViewInputHandler handler, GridData gridData,
			final String tag, String tagTitle, String[] selectedValue) {
		super(context, R.layout.picker_dialog);

		Point size = new Point();
		EAMUtility.currentActivity.getWindowManager().getDefaultDisplay().getSize(size);
		setWidth(size.x * 3 / 4);
		setHeight(size.y / 2);

		((TextView) getContentView().findViewById(R.id.tvPickerTitle)).setText(tagTitle);

		// A row shows all its columns, e.g. "A - Active".
		final List<String[]> rows = gridData.fieldValues;
		List<String> labels = new ArrayList<String>();
		for (String[] row : rows)
			labels.add(TextUtils.join(" - ", row));

		ListView listView = (ListView) getContentView().findViewById(R.id.lvPicker);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels));
		// The row whose first column equals the field's current value starts checked.
		for (int i = 0; i < rows.size(); i++) {
			if (selectedValue != null && selectedValue.length > 0 && rows.get(i)[0].equals(selectedValue[0]))
				listView.setItemChecked(i, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handler.notifyValueChange(tag, rows.get(position));
				dismiss();
			}
		});
	}
}
