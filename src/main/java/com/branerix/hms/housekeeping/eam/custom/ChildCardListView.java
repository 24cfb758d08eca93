/*
 * Shows string-array rows in a horizontal list rendered by ChildListAdapter, or a no-records panel
 * when there are none. Callers fill it with setListItems and then call showList or refreshList so
 * the adapter redraws. A header-only mode, stored locally and mirrored into the adapter, is
 * toggled by touching the resize handle or by the swipe callbacks.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.adapter.ChildListAdapter;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

import java.util.ArrayList;
import java.util.List;

public class ChildCardListView extends LinearLayout

{
	protected ChildListAdapter mAdapter;
	/**
	 * The same instance is handed to the adapter's constructor; setListItems clears and refills it
	 * instead of replacing it.
	 */
	private List<String[]> mListItem = null;
	private String[] mFieldLabels = null;
	private HorizontalListView mListView = null;
	private View mNoRecordsView = null;
	private View mResizeView = null;

	private Boolean mShowHeaderOnly = false;
	private Boolean mSelectable = true;

	public ChildCardListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	private void initView()
	{
		// Inflating with a null parent means the root layout_ attributes of activity_item_list are
		// not applied; addView then gives it default layout params.
		addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_item_list,
				null));

		mListView = (HorizontalListView) findViewById(R.id.lvActivityList);
		mListView.observer = this;
		// Hidden until setListItems receives at least one row.
		mListView.setVisibility(View.GONE);
		mNoRecordsView = findViewById(R.id.rlNoRecords);
		mResizeView = findViewById(R.id.rlResize);
		mListItem = new ArrayList<String[]>();
		mAdapter = new ChildListAdapter(EAMUtility.currentActivity, mListItem);
		mListView.setAdapter(mAdapter);
		((TextView) findViewById(R.id.tvNoRecords)).setText(EAMGenericUtility.getString("No Records"));
		addEvent();

	}

	private void addEvent()
	{
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				setSelection(-1);

			}
		});

		// Touching the resize handle toggles between header-only and full view
		mResizeView.setOnTouchListener(new View.OnTouchListener()
		{

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Runs on every touch event delivered to the handle, not just taps; returning
				// false leaves the event unconsumed.
				setShowHeaderOnly(!mShowHeaderOnly);

				return false;
			}
		});
	}

	public void screenSwipeDown(EAMNotificationData cd)
	{
		if (mShowHeaderOnly)
			setShowHeaderOnly(false);
	}

	public void screenSwipeUp(EAMNotificationData cd)
	{
		if (!mShowHeaderOnly)
			setShowHeaderOnly(true);
	}

	public void setFieldLabels(String[] fields, int mVisibleFieldCount)
	{
		setFieldLabels(fields);
		mAdapter.setVisibleFieldCount(mVisibleFieldCount);
	}

	public void setFieldLabels(String[] fields)
	{
		mFieldLabels = fields;
		mAdapter.setFieldLabels(mFieldLabels);
	}

	public void setListItems(List<String[]> listItems)
	{
		// Null and empty lists both show the no-records panel, and the resize handle is hidden in
		// either case.
		if (listItems != null && listItems.size() > 0)
		{
			mListView.setVisibility(View.VISIBLE);
			mResizeView.setVisibility(View.GONE);
			mNoRecordsView.setVisibility(View.GONE);
		}
		else
		{
			mListView.setVisibility(View.GONE);
			mResizeView.setVisibility(View.GONE);
			mNoRecordsView.setVisibility(View.VISIBLE);
		}
		mListItem.clear();
		if (listItems != null)
			mListItem.addAll(listItems);
	}

	public void setTitle(String title)
	{
		mAdapter.setTitle(title);
	}

	public void showList()
	{
		// Resets to no selection, scrolls back to the start and expands to the full view before
		// notifying the adapter.
		setSelection(-1);
		mListView.scrollTo(0);
		setShowHeaderOnly(false);
		mAdapter.notifyDataSetChanged();
	}

	public void refreshList()
	{
		mAdapter.notifyDataSetChanged();
	}

	public void setSelection(Integer position)
	{
		// When not selectable, the adapter's selected index is left as is while the list view
		// still moves its own selection.
		if (mSelectable)
			mAdapter.setList_sel_indx(position);
		mListView.setSelection(position);
	}

	public void setShowHeaderOnly(Boolean showHeaderOnly)
	{
		// The swipe and touch handlers read this local flag to decide the next state, so it must
		// stay in step with the adapter.
		mShowHeaderOnly = showHeaderOnly;
		mAdapter.setShowHeaderOnly(showHeaderOnly);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		mListView.setOnItemClickListener(listener);
	}

	public String[] getFieldLabels()
	{
		return mFieldLabels;
	}

	public void setSelectable(Boolean mSelectable)
	{
		this.mSelectable = mSelectable;
	}
}
