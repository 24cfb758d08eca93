package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh around an eam listview_custom. The loading header is the list's one header row,
 * so list positions are one past the data rows.
 */
public class PullToRefreshListView extends PullToRefreshBase<listview_custom> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected listview_custom createRefreshableView(Context context, View header) {
		listview_custom listView = new listview_custom(context);
		listView.addHeaderView(header, null, false);
		listView.setHeaderDividersEnabled(false);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		listview_custom listView = getRefreshableView();
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
	}
}
