package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.adapter.LOVListAdapter;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

/**
 * List of values to pick a field value from, with search and paging. The rows come from
 * LovGridWebService; the chosen row goes back through handler.notifyValueChange under the LOV
 * name.
 */
public class LovPopup extends EAMBasePopup {

	private RecordViewInputHandler mHandler;
	private String mLovName;
	private LovGridWebService mLovService;
	private listview_custom mListView;
	private String mSearchText = "";

	/**
	 * context may be a base context, so the screen size and the list adapter come from
	 * EAMUtility.currentActivity.
	 */
	public LovPopup(Context context, RecordViewInputHandler handler, String lovName, EAMLOVData lov) {
		super(context, R.layout.lov_popup);
		mHandler = handler;
		mLovName = lovName;

		Point size = new Point();
		EAMUtility.currentActivity.getWindowManager().getDefaultDisplay().getSize(size);
		setWidth(size.x * 3 / 4);
		setHeight(size.y / 2);

		mListView = (listview_custom) getContentView().findViewById(R.id.lvLovPopupList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mHandler.notifyValueChange(mLovName, (String[]) parent.getItemAtPosition(position));
				dismiss();
			}
		});
		// Fetches the next page for the current search text.
		mListView.getBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLovService.getLOVGridData(mSearchText);
			}
		});

		final SearchView svSearch = (SearchView) getContentView().findViewById(R.id.svSearch);
		svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				search(query);
				svSearch.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// An emptied box lists all values again.
				if (newText.length() == 0 && mSearchText.length() > 0)
					search("");
				return false;
			}
		});

		mLovService = new LovGridWebService(this, lov);
		mLovService.getLOVGridData(mSearchText);
	}

	/**
	 * Starts the list again from the first record for the given search text.
	 */
	private void search(String searchText) {
		mSearchText = searchText;
		Variables.REC_POS_LOV = 1;
		if (mListView.getList() != null)
			mListView.getList().clear();
		mListView.refreshList();
		mLovService.getLOVGridData(mSearchText);
	}

	public ProgressBar getProgressBar() {
		return (ProgressBar) getContentView().findViewById(R.id.pbLOV);
	}

	public void SetLOVTitle(String title) {
		((TextView) getContentView().findViewById(R.id.tvLOVTitle)).setText(title);
	}

	/**
	 * Appends the rows to the list, so a further page follows the ones shown.
	 */
	public void ShowLOVList(EAMGridData gridData) {
		mListView.setGridData(gridData);
		// The adapter is made once over the list's own rows; later pages only refresh it.
		if (mListView.getAdapter() == null)
			mListView.setAdapter(new LOVListAdapter(EAMUtility.currentActivity, mListView.getList()));
		else
			mListView.refreshList();
		mListView.setBtnVisibility(gridData.moreData);
	}
}
