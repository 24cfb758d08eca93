package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

/**
 * Holds a scrolling view. Pulling it down while it shows its start reveals a loading header; let
 * go far enough and the refresh listener runs until onRefreshComplete. The subclass makes the view
 * and places the header in it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Header with the state text and the last-updated label. A negative top padding hides it; the
	 * pulled distance shows it bit by bit.
	 */
	public static class LoadingLayout extends LinearLayout {
		private final TextView mStateText;
		private final TextView mLastUpdatedText;
		private int mContentHeight = 0;

		public LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			mStateText = new TextView(context);
			mLastUpdatedText = new TextView(context);
			mLastUpdatedText.setVisibility(GONE);
			addView(mStateText);
			addView(mLastUpdatedText);
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			mStateText.setPadding(0, padding, 0, padding);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedText.setText(label);
			mLastUpdatedText.setVisibility(VISIBLE);
			mContentHeight = 0;
		}

		/**
		 * Shows distance pixels of the header, e.g. 0 hides it.
		 */
		void setPulled(int distance) {
			if (mContentHeight == 0) {
				setPadding(0, 0, 0, 0);
				measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mContentHeight = getMeasuredHeight();
			}
			mStateText.setText(EAMGenericUtility.getString(isReleaseToRefresh(distance) ? R.string.str_release_to_refresh : R.string.str_pull_to_refresh));
			setPadding(0, Math.min(distance, 2 * mContentHeight) - mContentHeight, 0, 0);
		}

		boolean isReleaseToRefresh(int distance) {
			return distance >= mContentHeight;
		}

		void setRefreshing() {
			mStateText.setText(EAMGenericUtility.getString(R.string.str_please_wait));
			setPadding(0, 0, 0, 0);
		}
	}

	private T mRefreshableView;
	private LoadingLayout mHeader;
	private OnRefreshListener<T> mOnRefreshListener;
	private float mStartY;
	private boolean mRefreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, mHeader);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mHeader.setPulled(0);
	}

	/**
	 * Makes the view that scrolls, with the header placed at its start.
	 */
	protected abstract T createRefreshableView(Context context, View header);

	/**
	 * True when the view shows its very start, so a pull down reveals the header.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setPulled(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mStartY = ev.getY();
		// Takes over the touch once it moves down past the slop over the view's start.
		return !mRefreshing && ev.getAction() == MotionEvent.ACTION_MOVE
				&& ev.getY() - mStartY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && isReadyForPull();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header moves half as far as the finger.
		int distance = (int) (ev.getY() - mStartY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setPulled(Math.max(distance, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHeader.isReleaseToRefresh(distance) && mOnRefreshListener != null) {
				mRefreshing = true;
				mHeader.setRefreshing();
				mOnRefreshListener.onRefresh(this);
			} else {
				mHeader.setPulled(0);
			}
			break;
		}
		return true;
	}
}
