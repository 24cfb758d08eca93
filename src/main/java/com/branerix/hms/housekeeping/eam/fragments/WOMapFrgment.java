/*
 * Shows work orders as markers on a map, and can show users near a chosen work order. onCreateView
 * creates a WOMapController and a LocationServicesDataController with this fragment as their
 * observer, then asks for the map. Once the map is ready, setMapEvents wires the shared info
 * window and the users panel, and the host list's grid data goes to the controller. Results come
 * back as EAMNotificationData to AddMarkers, refreshMap and GetUsersNearALocation. The marker
 * title string "address;number;description;lat,lon" is the shared format that every info-window
 * handler splits by position.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.Controller.LocationServicesDataController;
import com.branerix.hms.housekeeping.eam.Controller.WOMapController;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.activity.WOMainActivity;
import com.branerix.hms.housekeeping.eam.adapter.BreadcrumbsSubListAdapter;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.custom.MapWrapperLayout;
import com.branerix.hms.housekeeping.eam.custom.OnInfoWindowElemTouchListener;
import com.branerix.hms.housekeeping.eam.custom.PullToRefreshListView;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.model.R5LBSDATA;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WOMapFrgment extends EAMBaseFragment
{
	/**
	 * Holds markers only for work orders whose address is non-null, in list order. refreshMap
	 * picks one by the WOIndex it receives.
	 */
	private List<Marker> mWOMarkers;
	
	private Button mIbMap,mIbWODetails,mIbWONearByUsers; 
	private OnInfoWindowElemTouchListener mInfoMapListener,mInfoWODetailsListener,mInfoWONearByUsersListener;
	private TextView mInfoWONum,mInfoWODesc;
	private ViewGroup mInfoWindow;
	private LocationServicesDataController mLocationServicesDataController;
	
	/**
	 * Set to true in onViewCreated and cleared by the first AddMarkers, so the session event is
	 * looked up once per view.
	 */
	private Boolean mScrnLoaded;//to decide whether zoom-in is required or not

	/**
	 * Stays null until onMapReady runs. It is package-visible so that UserListItemClickListener
	 * can move the camera.
	 */
	GoogleMap mMap;
	
	/**
	 * Stores the marker last opened by refreshMap, so that a later lookup with no address can
	 * close its window.
	 */
	private Marker mWOMarker;

	private ListView mSubListView ;
	
	/**
	 * The same list that was handed to the sub-list adapter, so a tapped row's position indexes it
	 * directly.
	 */
	ArrayList<R5LBSDATA> mUserLogData;
	LinearLayout mllSubListBackView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v;
        v = inflater.inflate(R.layout.wo_map, container, false);
        
        // mDataController is inherited from the base fragment. Setting the observer lets the
        // controller report back to this fragment.
        mDataController = new WOMapController();
        mDataController.observer = this;
        
        //Location Services Data Controller
        mLocationServicesDataController = new LocationServicesDataController();
        mLocationServicesDataController.observer = this;
        
        // The map arrives asynchronously. By the time the callback runs, onCreateView has
        // returned, so getView() in onMapReady gives this inflated view.
        setMap();
        setupTexts(v);
        
        return v;
    }	
	
	@Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated( v, savedInstanceState);
		
		mScrnLoaded = true;//for the very first time when screen loads
	}


	/**
	 * The only response is to rebuild the host activity's options menu.
	 */
	@Override
	public void sendDataRVFrgmnt(String[] output) 
	{
		((WOMainActivity)getActivity()).invalidateOptionsMenu();
	}
	
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Removes the nested map fragment when the view is torn down, but only when Play services
        // are available.
        if(EAMUtility.googlePlayServiceAvailable(getActivity()))
        {//Manually removing map fragment from UI
	        MapFragment f = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_wo_map);
	        if (f != null)
	            getChildFragmentManager().beginTransaction().remove(f).commit();
        }
    }
	
	
	private FragmentManager getFragmentManagerForMaps() {
        return getActivity().getFragmentManager();
    }
	
	private void setupTexts(View v)
	{
		EAMGenericUtility.setLableText(v, R.id.tvSubViewTitle, "Nearby Users");//to print the title
	}
	
	public void setMapEvents(View v)
	{
		final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) v.findViewById(R.id.map_relative_layout);
		// The offset is 44 dp converted to pixels. At density 2.0 this is 44*2+0.5 = 88.5, which
		// truncates to 88.
		mapWrapperLayout.init(mMap, getPixelsFromDp(getActivity(), 39 + 5));

		// We want to reuse the info window for all the markers,
		// so let's create only one class member instance

		mInfoWindow = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.info_window_layout, null);
		mInfoWONum = (TextView)mInfoWindow.findViewById(R.id.tvWONum_infoWindow);
		mInfoWODesc = (TextView)mInfoWindow.findViewById(R.id.tvWODesc_infoWindow);
		mIbMap = (Button)mInfoWindow.findViewById(R.id.btnDir_infoWindow);
		mIbMap.setText(EAMGenericUtility.getString("Map and Directions"));
		mIbWODetails = (Button)mInfoWindow.findViewById(R.id.btnWODetail_infoWindow);
		mIbWODetails.setText(EAMGenericUtility.getString("Work Order Details"));
		mIbWONearByUsers = (Button)mInfoWindow.findViewById(R.id.btnWONearByUsers_infoWindow);
		mIbWONearByUsers.setText(EAMGenericUtility.getString("Nearby Users"));

		mllSubListBackView = ((LinearLayout) v.findViewById(R.id.llSubListBackView));
		// The nearby-users panel: its list moves the map to the tapped user, its button shows
		// and hides it.
		mSubListView = (ListView) v.findViewById(R.id.lvSubList);
		mSubListView.setOnItemClickListener(new UserListItemClickListener(this));
		ImageButton ibShowHide = (ImageButton) v.findViewById(R.id.ibShowHide);
		ibShowHide.setOnClickListener(new ShowHideClickListener(this, ibShowHide));
		
		RelativeLayout rlNearByUsersBackView = (RelativeLayout) v.findViewById(R.id.rlNearByUsersBackView);

		// The Nearby Users button and its panel are shown or hidden together, depending on the
		// feature check for "11.0".
		if(EAMGenericUtility.enableFeatureForVersion("11.0"))
		{
			mIbWONearByUsers.setVisibility(View.VISIBLE);
			rlNearByUsersBackView.setVisibility(View.VISIBLE);
			
		}else{
			mIbWONearByUsers.setVisibility(View.GONE);
			rlNearByUsersBackView.setVisibility(View.GONE);
		}

		
		//Handles a click on the directions button of the info window.
		mInfoMapListener = new OnInfoWindowElemTouchListener(mIbMap)
		{
			@Override
			protected void onClickConfirmed(View v, Marker marker)
			{
				// While a record has unsaved changes, a dialog is shown instead of the action.
				// onDialogYESClick clears the flag.
				if(EAMUtility.getEamSession().isRecordChanged)
				{
					 showRecordChangeAlertDialog();
				}
				else
				{
					// Field 3 of the title is "lat,lon". It is split into two strings and passed
					// to the controller unparsed.
					String[] WOTitle = marker.getTitle().split(";");
					String[] latlon = WOTitle[3].split(",") ;

					((WOMapController) mDataController ).getDirection_SelWO_wLatLon(latlon[0],latlon[1]);
				}
			}
		};

		mIbMap.setOnTouchListener(mInfoMapListener);

		
		mInfoWODetailsListener = new OnInfoWindowElemTouchListener(mIbWODetails)
		{
			@Override
			protected void onClickConfirmed(View v, Marker marker)
			{
				// Field 1 of the title is the work order number and field 0 is the address.
				// setModel receives them in that order, and the host list is refreshed to that
				// number.
				String[] WOTitle = marker.getTitle().split(";");
				((WOMapController) mDataController ).setModel(new String[] { WOTitle[1], WOTitle[0] });
				Flags.WO_EDIT = true;
				((WOMainActivity)getActivity()).refreshWOlist(WOTitle[1]);
				((WOMainActivity)getActivity()).invalidateOptionsMenu();
			}
		};

		mIbWODetails.setOnTouchListener(mInfoWODetailsListener);


		mInfoWONearByUsersListener = new OnInfoWindowElemTouchListener(mIbWONearByUsers)
		{
			@Override
			protected void onClickConfirmed(View v, Marker marker)
			{
				if(EAMUtility.getEamSession().isRecordChanged)
				{
					 showRecordChangeAlertDialog();
				}
				else
				{
					String[] WOTitle = marker.getTitle().split(";");
					String[] latlon = WOTitle[3].split(",") ;
					// The coordinates are parsed back from the title text. A field that is not
					// numeric would throw NumberFormatException here.
					LatLng previousPoint = new LatLng(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]));
					mLocationServicesDataController.getUsersAndLocationsNearALocation(previousPoint);
				}
			}
		};

		mIbWONearByUsers.setOnTouchListener(mInfoWONearByUsersListener);
		
		

		// Returning null from getInfoWindow keeps the map's default frame, and getInfoContents
		// supplies what goes inside it.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
		{
			@Override
			public View getInfoWindow(Marker marker) 
			{
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) 
			{
				// Setting up the infoWindow with current's marker info

				String[] markerTitle = marker.getTitle().split(";");
				// A nearby user's point has an empty title and no work order to show, so it keeps
				// the map's default window.
				if (markerTitle.length < 3)
				{
					return null;
				}
				mInfoWONum.setText(markerTitle[1]);
				mInfoWODesc.setText(markerTitle[2]);
				// All three button listeners are pointed at the marker whose window is opening, so
				// their clicks act on that work order.
				mInfoMapListener.setMarker(marker);
				
				mInfoWODetailsListener.setMarker(marker);

				mInfoWONearByUsersListener.setMarker(marker);


				// We must call this to set the current marker and infoWindow references
				// to the MapWrapperLayout
				mapWrapperLayout.setMarkerWithInfoWindow(marker, mInfoWindow);
				return mInfoWindow;
			}
		});
	}
	
	/**
	 * Clears the progress indicator, then reads the user list under "DATA". If the list is
	 * non-empty it plots the users and fills the panel; if empty it shows an alert.
	 */
	public void GetUsersNearALocation(EAMNotificationData eamNotificationData)
	{		
		
		EAMUtility.currentActivity.showHideProgress(false);
		ArrayList<R5LBSDATA> nearByUsers = (ArrayList<R5LBSDATA>) eamNotificationData.userInfo.get("DATA");
		if(nearByUsers.size() > 0)
		{
			plotLocationsNearAPoint(nearByUsers,null);
			
			setSubListViewAdapter(nearByUsers,BreadcrumbsSubListAdapter.ListType.ListTypeUsersNearUser);
		}else{
			String msg = EAMGenericUtility.getString("No Users found nearby.");
			EAMUtility.showAlertBox(msg);
		}
	}
	
	
	
	/**
	 * points must be non-empty, because LatLngBounds.Builder.build throws IllegalStateException
	 * when nothing has been included. Each marker gets an empty title: "".split(";") yields one
	 * element, so the info window adapter falls back to the default window.
	 */
	private void plotLocationsNearAPoint(ArrayList<R5LBSDATA> points,R5LBSDATA previousPoint)
	{	
		Marker pntMarker;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    BitmapDescriptor pointMarker = BitmapDescriptorFactory.fromResource(R.drawable.icn_location_point_user);//Location Point User
		
		for(int i = 0;i< points.size() ; i++)
		{
			R5LBSDATA nextPoint = points.get(i);
			pntMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(nextPoint.LBS_LATITUDE, nextPoint.LBS_LONGITUDE)).title("").icon(pointMarker));
			builder.include(pntMarker.getPosition());
		}
		// With zero padding, the outermost markers sit on the map edges once the camera fits the
		// bounds.
		int padding = 0; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        mMap.moveCamera(cu);
        mMap.animateCamera(cu);
        
		
	}
	
	
	/**
	 * The map comes from the map fragment when it is ready; its events are set up then, and it
	 * shows the work orders of the host's list.
	 */
	public void setMap()
	{
		MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_wo_map);
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mMap = googleMap;
				setMapEvents(getView());
				// Reads the grid data from the host activity's lvWOList, so the activity must
				// contain that list.
				setWOMarkers(((PullToRefreshListView) getActivity().findViewById(R.id.lvWOList)).getRefreshableView().gridData);
			}
		});
	}

	
	/**
	 * Shows the panel and saves the list, so row clicks can find each user's coordinates.
	 */
	private void setSubListViewAdapter(ArrayList<R5LBSDATA> nearByUsers,BreadcrumbsSubListAdapter.ListType listTypeUsersNearUser) 
	{
		BreadcrumbsSubListAdapter adapter = new BreadcrumbsSubListAdapter((EAMBaseActivity) getActivity(), nearByUsers,listTypeUsersNearUser);
        mSubListView.setAdapter(adapter);
        mllSubListBackView.setVisibility(View.VISIBLE);

        mUserLogData = nearByUsers;
	}
	
	public void setWOMarkers(EAMGridData data)
	{
		((WOMapController) mDataController ).setWOMarkers(data);
	}


	
	//convert dp to pixels
	public static int getPixelsFromDp(Context context, float dps)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// The added 0.5 rounds rather than truncates. For example, 44 dp at density 2.625 gives
		// 115.5+0.5 = 116.
		int pixels = (int) (dps * scale + 0.5f);
		return pixels;
	}

	/**
	 * Reads four lists that are indexed in parallel by work order. Only the address list's size is
	 * checked, so the other three must be at least as long.
	 */
	public void AddMarkers(EAMNotificationData eamNotificationData)
	{
		int count = 0;

		mWOMarkers = new ArrayList<>();
		

		List<Address> correctAddressList = (List<Address>) eamNotificationData.userInfo.get("WOLatLons");
		List<String> wOAddresses= (List<String>) eamNotificationData.userInfo.get("WOAddrs");
		List<String> wONums= (List<String>) eamNotificationData.userInfo.get("WONums");
		List<String> wODescs= (List<String>) eamNotificationData.userInfo.get("WODescs");

		Marker pntMarker;

		Integer itemIndex = 0;


		for(int i = 0 ; i < correctAddressList.size() ; i++)//for every WO
		{
			Address loc = correctAddressList.get(i);
			
			// A null address gets no marker and is not counted, so marker positions differ from
			// list positions after any gap.
			if (loc == null)
			{
				continue;
			}

			String wOAddress =wOAddresses.get(i);
			String wONum = wONums.get(i);
			String wODesc = wODescs.get(i);

			LatLng issuePoint = new LatLng(loc.getLatitude(), loc.getLongitude());
            BitmapDescriptor ticketMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_address_pin);

            // Each marker title packs the address, work order number, description and "lat,lon",
            // joined by ';'. The click handlers and the info window split on ';' by position, so
            // any ';' in the address or description is replaced by ','.
            String WODetails = String.valueOf(wOAddress).replace(";", ",") + ";" +  wONum + ";" + String.valueOf(wODesc).replace(";", ",") + ";" +loc.getLatitude()+","+loc.getLongitude();
            
            pntMarker = mMap.addMarker(new MarkerOptions().position(issuePoint).title(WODetails).icon(ticketMarker));
            mWOMarkers.add(pntMarker);
            
			

			count++;

		}

		// A second pass collects the same non-null coordinates into arrays sized by count. After
		// sorting, the first and last entries are the minimum and maximum.
		if(count > 0)
		{

			Double lats[] = new Double[count];
			Double lons[] = new Double[count];

			for(int i = 0 ; i < correctAddressList.size() ; i++)
			{
				Address loc = correctAddressList.get(i);
				if (loc == null)
				{
					continue;
					
				}
				
				lats[itemIndex] = loc.getLatitude();
				lons[itemIndex] = loc.getLongitude();

				itemIndex++;
			}

			Arrays.sort(lats);
			Arrays.sort(lons);

			// The center is the midpoint of the bounding box, not the mean. For latitudes 10, 11
			// and 15 the center is (10+15)/2 = 12.5, whereas the mean would be 12.
			Double avgLat = (lats[0] + lats[lats.length-1])/2;
			Double avgLng = (lons[0] + lons[lons.length-1])/2;

			LatLng issuePoint = new LatLng(avgLat,avgLng);

			// The camera jumps to zoom 15 at that center, then animates out to zoom 8 over 2000
			// ms.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(issuePoint, 15));

			mMap.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);
			
		}

		// On the first marker load only, if the session holds an event with a non-blank EVT_CODE,
		// the controller is asked to focus the map on it.
		if(mScrnLoaded)
		{
			mScrnLoaded = false;
			R5EVENTS eventDetails = EAMUtility.getEamSession().getR5Events();
			if(eventDetails != null && !EAMGenericUtility.isStringBlank(eventDetails.EVT_CODE))
			{
				((WOMapController) mDataController).refreshMap(eventDetails.EVT_CODE);
			}
					
		}

	}


	/**
	 * A WOIndex of -1 means no address was found. Any other index selects a marker from
	 * mWOMarkers, centers the map on the address at zoom 10, and opens that marker's window.
	 */
	public void refreshMap(EAMNotificationData eamNotificationData)
	{
		Address wOAddr = (Address) eamNotificationData.userInfo.get("WOAddr");
		Integer index = (Integer) eamNotificationData.userInfo.get("WOIndex");

		if(index != -1)
		{
			LatLng issuePoint = new LatLng(wOAddr.getLatitude(), wOAddr.getLongitude());

			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(issuePoint, 10));

			mWOMarkers.get(index).showInfoWindow();

			mWOMarker = mWOMarkers.get(index);

		}else{
			
			if(mWOMarker != null && mWOMarker.isInfoWindowShown())
			{
				mWOMarker.hideInfoWindow();
			}
			
			final Toast toast = Toast.makeText(EAMUtility.currentActivity, EAMGenericUtility.getString("No address available"), Toast.LENGTH_SHORT);

			toast.show();



		}
	}
	
	@Override
	public void onDialogYESClick() 
	{
		EAMUtility.getEamSession().setisRecordChanged(false);
		// Calling notify requires holding the listener's monitor, hence the synchronized block.
		// The call wakes one thread waiting on mInfoMapListener, if any.
		synchronized (mInfoMapListener)
		{
			mInfoMapListener.notify();
		}
	}

	/**
	 * Does nothing, so the record-changed flag stays set and the info window actions remain
	 * blocked.
	 */
	@Override
	public void onDialogNOClick() {
		
	}

}
