/*
 * Builds a focusable, wrap-content popup from a layout resource, which closes on outside touches.
 * Show(View) places it at the display's right edge, level with the parent view's top offset. That
 * offset is found by summing view tops up the hierarchy.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

public class EAMBasePopup extends PopupWindow {

	protected Context mContext;
	protected View mContainerView = null;

	public EAMBasePopup(Context context, int resource) {
		super(context);
		mContext = context;

		setContentView(LayoutInflater.from(mContext).inflate(resource, null));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		// PopupWindow needs a non-null background to handle outside touches that dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		// Returning false lets every touch pass on to the popup's normal handling.
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}

	public void Show(View parent, int x, int y) {

		showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
	}
	
	public void Show(View parent) {

		mContainerView = parent;
		// EAMUtility.currentActivity must be set before this call; the display width gives the
		// right-edge x.
		Display display = EAMUtility.currentActivity.getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		
		int start = getRelativeTop(parent);
		showAtLocation(parent, Gravity.NO_GRAVITY, outSize.x - this.getWidth(), start);
	}
	
	/**
	 * Recursively adds getTop() of the view and each ancestor until the parent is the root, e.g.
	 * tops 10, 40, 100 give 150; every ancestor must be a View.
	 */
	protected int getRelativeTop(View myView) {
		if(myView.getParent() == myView.getRootView()) {
	        return myView.getTop();
		} else {
			return myView.getTop() + getRelativeTop((View) myView.getParent());
		}
	}

	/**
	 * Same recursion as getRelativeTop, summing getLeft() values for the horizontal offset.
	 */
	protected int getRelativeLeft(View myView) {
		if(myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
		    return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}
}
