/*
 * Keeps one shared location listener that tracks the device's latest fix and turns it into
 * R5LBSDATA records handed to a disconnected-mode EAMQuery. startCollectingLocations reads the
 * interval and on/off install parameters and registers for GPS updates, falling back to network
 * updates. Each new fix restarts a repeating timer that records the current position once per
 * interval. Event and object records are added on demand from the same stored fix. When an
 * R5LBSDATA add succeeds and the EAM server is reachable, QueryOnComplete asks
 * LBSDataUploadService to start uploading.
 */
package com.branerix.hms.housekeeping.eam.custom;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.branerix.hms.housekeeping.eam.Controller.LBSDataUploadService;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.model.R5LBSDATA;
import com.branerix.hms.housekeeping.eam.model.R5OBJECTS;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.services.ReachabilityTest;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.util.Date;

public class EAMLocationServices  implements LocationListener,EAMQueryEventHandler 
{
	private static Context mContext;
	private static EAMLocationServices mSharedInstance;
	private Location mCurrentLocation;
	private boolean mLocationSuccess;
	private boolean mUploadLocationEnabled;
	private CountDownTimer mLocationUpdateTimer;
	/**
	 * The context is stored only on the first call and later arguments are ignored;
	 * startCollectingLocations casts it to Activity, so the first caller must pass one.
	 */
	public static EAMLocationServices sharedInstance(Context context)
	{
		if (mSharedInstance == null)
		{
			mSharedInstance = new EAMLocationServices();
			mContext = context;
		}
		return mSharedInstance;
	}
	protected LocationManager mlocationManager;
	public boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;
	/**
	 * Held in seconds and multiplied by 1000 wherever milliseconds are needed, so the default of
	 * 600 gives 600000 ms, ten minutes.
	 */
	private long MIN_TIME_BW_UPDATES = 600; // in seconds 
	public void startCollectingLocations()
	{
		// in case listening has already started, stop it first
		stopCollectingLocations();
		
		// Updates were already removed above, so when this feature check fails, collection stays
		// off.
		if (!EAMGenericUtility.enableFeatureForVersion("11.0"))
		{
			return;
		}
		
		if (!EAMUtility.googlePlayServiceAvailable((Activity)mContext))
		{
			return;
		}
		
		mlocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		isGPSEnabled = mlocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = mlocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		String timeInterval = EAMGenericUtility.getInstallParameterValue("GPSLSINT");
		// GPSLSINT is in minutes: "5" gives 5 * 60 = 300 seconds, or 300000 ms per request. An
		// empty or non-positive value leaves the current interval in place.
		if (!timeInterval.equals("") && Integer.parseInt(timeInterval) > 0)
		{
			MIN_TIME_BW_UPDATES = (long)(Integer.parseInt(timeInterval) * 60.0F);
		}
		
		String uploadLocation = EAMGenericUtility.getInstallParameterValue("GPSLSRCD");
		// Only the exact string "ON" turns recording on; any other value, including "on", turns it
		// off.
		if (uploadLocation.equals("ON"))
		{
			mUploadLocationEnabled = true;
		}
		else
		{
			mUploadLocationEnabled = false;
		}
		// if gps or network enabled
		if (isGPSEnabled || isNetworkEnabled)
		{
			this.canGetLocation = true;
			// if gps enabled collect location from gps
			if (isGPSEnabled)
			{
				// Updates arrive no more often than the interval and only after a move of at least
				// 100 metres.
				mlocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES * 1000,
						(float) 100, this);
				if (mlocationManager != null)
				{
					mCurrentLocation = mlocationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (mCurrentLocation != null)
					{
						// The periodic timer starts here only when GPS already has a last-known
						// fix. Otherwise it waits for the first onLocationChanged.
						updateLocationByTimeInterval();
					}
				}
			}
			// try to get location with network if location not available by gps
			if (isNetworkEnabled && mCurrentLocation == null)
			{
				mCurrentLocation = null;
				// The network provider is registered only when GPS is off or had no last-known
				// fix, so at most one stored fix seeds the listener.
				mlocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES * 1000,
						(float) 100, this);
				if (mlocationManager != null)
				{

					mCurrentLocation = mlocationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
		}
	}
	/**
	 * Also called at the start of startCollectingLocations, so restarting never leaves a second
	 * registration or a second timer running.
	 */
	public void stopCollectingLocations()
	{
		if (mlocationManager != null)
		{
			mlocationManager.removeUpdates(this);
		}
		if (mLocationUpdateTimer != null)
		{
			mLocationUpdateTimer.cancel();
			mLocationUpdateTimer = null;
		}
	}

	/**
	 * Returns false until startCollectingLocations has obtained the manager, and refreshes the
	 * provider flags as a side effect.
	 */
	public boolean locationServicesEnabled()
	{
		boolean locationServicesEnabled = false;
		if (mlocationManager != null)
		{
			isGPSEnabled = mlocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = mlocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isGPSEnabled || isNetworkEnabled)
			{
				locationServicesEnabled = true;
			}
		}
		return locationServicesEnabled;
	}
	
	/**
	 * Does nothing without a fix or with recording off. The record carries the event code, start
	 * and completion, and the login organisation.
	 */
	public void addLocationRecordForEvent(R5EVENTS eventmodel)
	{
		if (mCurrentLocation == null || !mUploadLocationEnabled)
		{
			return;
		}
		R5LBSDATA model = new R5LBSDATA();
		model.LBS_USER = EAMGenericUtility.getSessionUser().getId();
		model.LBS_DATE = new Date();
		model.LBS_DEVICEID = Variables.DEVICE_ID;
		model.LBS_LATITUDE = mCurrentLocation.getLatitude();
		model.LBS_LONGITUDE = mCurrentLocation.getLongitude();
		model.LBS_EVENT = eventmodel.EVT_CODE;
		model.LBS_EVENT_ORG = EAMGenericUtility.getSessionUser().getLoginOrg();
		model.LBS_EVENT_START = eventmodel.EVT_START;
		model.LBS_EVENT_STOP = eventmodel.EVT_COMPLETED;
		uploadUserLocation(model);
	}
	
	/**
	 * Same as the event variant, but the record is tagged with the object code and its
	 * organisation.
	 */
	public void addLocationRecordForObject(R5OBJECTS objectModel)
	{
		if (mCurrentLocation == null || !mUploadLocationEnabled)
		{
			return;
		}
		R5LBSDATA model = new R5LBSDATA();
		model.LBS_USER = EAMGenericUtility.getSessionUser().getId();
		model.LBS_DATE = new Date();
		model.LBS_DEVICEID = Variables.DEVICE_ID;
		model.LBS_LATITUDE = mCurrentLocation.getLatitude();
		model.LBS_LONGITUDE = mCurrentLocation.getLongitude();
		model.LBS_OBJECT = objectModel.OBJ_CODE;
		model.LBS_OBJECT_ORG = EAMGenericUtility.getSessionUser().getLoginOrg();
		uploadUserLocation(model);
	}
	
	/**
	 * Runs from the timer tick. The timer is started only after mCurrentLocation is set, so the
	 * fix is present here. Both organisation fields get the login organisation and no event or
	 * object is attached.
	 */
	private void uploadUserCurrentLocation()
	{
		R5LBSDATA model = new R5LBSDATA();
		model.LBS_USER = EAMGenericUtility.getSessionUser().getId();
		model.LBS_DATE = new Date();
		model.LBS_DEVICEID = Variables.DEVICE_ID;
		model.LBS_LATITUDE = mCurrentLocation.getLatitude();
		model.LBS_LONGITUDE = mCurrentLocation.getLongitude();
		model.LBS_EVENT_ORG = EAMGenericUtility.getSessionUser().getLoginOrg();
		model.LBS_OBJECT_ORG = EAMGenericUtility.getSessionUser().getLoginOrg();
		uploadUserLocation(model);
	}
	
	private void uploadUserLocation(R5LBSDATA model)
	{
		EAMQuery query = new EAMQuery();
		query.delegate = this;
		query.connectionMode = ConnectionMode.DisconnectedMode;
		
		// A model is added only when a provider is on, recording is on and both coordinates are
		// non-zero. A fix lying exactly on the equator or the prime meridian is therefore dropped.
		if (locationServicesEnabled() && mUploadLocationEnabled && model.LBS_LATITUDE != 0 && model.LBS_LONGITUDE !=0)
		{
			query.addModel(model);
		}
	}
	
	private void updateLocationByTimeInterval ()
	{
		if (isUploadLocationEnabled())
		{
			if (mLocationUpdateTimer != null)
			{
				mLocationUpdateTimer.cancel();
				mLocationUpdateTimer = null;
			}
			// Long.MAX_VALUE as the total makes the timer tick for as long as the app runs.
			// Cancelling first keeps a single timer, and each new fix restarts it.
			mLocationUpdateTimer = new CountDownTimer(Long.MAX_VALUE, 
					MIN_TIME_BW_UPDATES * 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// store the current location at each interval
					uploadUserCurrentLocation();
				}

				@Override
				public void onFinish() {
					
				}
			}.start();
		}
		else
		{
			// With recording off, a location change removes the listener entirely rather than just
			// skipping uploads.
			stopCollectingLocations();
		}
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		// The existing object is updated in place, so any reference already returned by
		// getCurrentLocation sees the new coordinates.
		if (mCurrentLocation != null)
		{
			mCurrentLocation.set(location);
		}
		else
		{
			mCurrentLocation = new Location(location);
		}
		mLocationSuccess = true;
		updateLocationByTimeInterval();
	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		
	}

	@Override
	public void QueryOnComplete(EAMQueryResponse response)
	{
		// Only a successful add of the R5LBSDATA entity, with the EAM server reachable, starts the
		// upload service. Other entities, failures and offline adds are ignored.
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess && response.requestType == QueryRequestType.QueryRequestTypeAdd)
		{
			if (response.entityName.equals("R5LBSDATA") && ReachabilityTest.isEAMServerAvailable())
			{
				LBSDataUploadService.sharedInstance().startLBSDataUploadProcess();
			}
		}
	}

	/**
	 * Returns null until a first fix arrives from a provider's last-known location or from
	 * onLocationChanged.
	 */
	public Location getCurrentLocation()
	{
		return mCurrentLocation;
	}

	public boolean isUploadLocationEnabled()
	{
		return mUploadLocationEnabled;
	}
}
