package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map and passes touches on to the buttons of the open info window. The map draws an
 * info window as a picture, so its views get no touches of their own.
 */
public class MapWrapperLayout extends RelativeLayout {

	private GoogleMap mMap;
	/**
	 * Pixels from the marker's anchor point up to the bottom of its info window.
	 */
	private int mBottomOffsetPixels;
	private Marker mMarker;
	private View mInfoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		mMap = map;
		mBottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		mMarker = marker;
		mInfoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Without a map no info window can be open.
		if (mMap != null && mMarker != null && mMarker.isInfoWindowShown() && mInfoWindow != null) {
			// The window sits centred above the marker, its bottom mBottomOffsetPixels above it.
			Point point = mMap.getProjection().toScreenLocation(mMarker.getPosition());
			MotionEvent copyEv = MotionEvent.obtain(ev);
			copyEv.offsetLocation(-point.x + (mInfoWindow.getWidth() / 2),
					-point.y + mInfoWindow.getHeight() + mBottomOffsetPixels);
			handled = mInfoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		return handled || super.dispatchTouchEvent(ev);
	}
}
