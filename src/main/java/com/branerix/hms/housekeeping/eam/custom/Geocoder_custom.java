package com.branerix.hms.housekeeping.eam.custom;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Place-name lookup through the platform geocoder.
 */
public class Geocoder_custom {

	/**
	 * For a geocoding quota being used up. The platform geocoder reports no quota, so this wrapper
	 * never throws it; it is declared because callers catch it.
	 */
	public static class LimitExceededException extends Exception {
	}

	private final Geocoder mGeocoder;

	public Geocoder_custom(Context context) {
		mGeocoder = new Geocoder(context);
	}

	public List<Address> getFromLocationName(String locationName, int maxResults)
			throws IOException, LimitExceededException {
		return mGeocoder.getFromLocationName(locationName, maxResults);
	}
}
