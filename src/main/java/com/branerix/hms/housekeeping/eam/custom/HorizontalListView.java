package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

/**
 * Shows the adapter's rows side by side and scrolls them sideways. A tap selects and clicks a row;
 * a vertical fling is passed to observer as screenSwipeUp or screenSwipeDown. Every row is made at
 * once, so it suits short lists.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public enum HorizontalListViewNotificationType {
		screenSwipeDown, screenSwipeUp
	}

	/**
	 * Receives the swipe notifications through EAMUtility.notify.
	 */
	public Object observer;
	private ListAdapter mAdapter;
	private int mSelectedPosition = INVALID_POSITION;
	/**
	 * How far the rows are scrolled to the left, in pixels.
	 */
	private int mOffset = 0;
	private boolean mDataChanged = false;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollTo(mOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityY) > Math.abs(velocityX))
					EAMUtility.notify(observer, null, velocityY < 0 ? HorizontalListViewNotificationType.screenSwipeUp
							: HorizontalListViewNotificationType.screenSwipeDown);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						long id = mAdapter.getItemId(i);
						mSelectedPosition = i;
						if (getOnItemSelectedListener() != null)
							getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, i, id);
						performItemClick(child, i, id);
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		mOffset = 0;
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mSelectedPosition);
	}

	/**
	 * Marks the row and scrolls it into view; the listeners are not called. -1 clears the mark.
	 */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		View child = getChildAt(position);
		if (child != null) {
			if (child.getLeft() < 0)
				scrollTo(mOffset + child.getLeft());
			else if (child.getRight() > getWidth())
				scrollTo(mOffset + child.getRight() - getWidth());
		}
	}

	/**
	 * Scrolls so that x pixels of the rows lie left of the view, kept within the rows.
	 */
	public void scrollTo(int x) {
		int width = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + mOffset;
		mOffset = Math.max(0, Math.min(x, width - getWidth()));
		positionChildren();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
			return;
		if (mDataChanged || changed) {
			mDataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null)
					params = generateDefaultLayoutParams();
				addViewInLayout(child, -1, params, true);
				// A row is at most as wide as this view and fills its height if it asks to.
				child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width),
						getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
			}
		}
		positionChildren();
		setSelection(mSelectedPosition);
	}

	private void positionChildren() {
		int left = -mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		invalidate();
	}
}
