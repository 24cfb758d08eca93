package com.branerix.hms.housekeeping.eam.custom;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a map info window; MapWrapperLayout passes it the touches. A
 * touch released over the view counts as a click on it for the marker showing the window.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

	private final View mView;
	private Marker mMarker;

	public OnInfoWindowElemTouchListener(View view) {
		mView = view;
	}

	public void setMarker(Marker marker) {
		mMarker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= v.getWidth()
				&& event.getY() >= 0 && event.getY() <= v.getHeight()) {
			onClickConfirmed(mView, mMarker);
		}
		// The view itself still handles the touch, e.g. its pressed state.
		return false;
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
