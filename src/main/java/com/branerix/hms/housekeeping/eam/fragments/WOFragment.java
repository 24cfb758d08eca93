/*
 * Drives the work-order form: it inflates the layout, wires the save, new, delete and reset
 * buttons and the map, and hands loading and saving to a WODataController chosen by Flags.WR. The
 * controller is given this fragment as its observer, and the public methods taking an
 * EAMNotificationData react to results carried in its userInfo map by refreshing the header,
 * buttons, custom fields and map. The global Flags.WO_EDIT decides whether loads and saves treat
 * the record as an edit or a new one. The session's isRecordChanged flag puts navigation behind a
 * confirmation dialog. The host is told apart by its class name: WODialogActivity, or
 * WOMainActivity, whose list and menu also get refreshed.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.Controller.ReportController;
import com.branerix.hms.housekeeping.eam.Controller.WODataController;
import com.branerix.hms.housekeeping.eam.UIcls.UserDefinedFields;
import com.branerix.hms.housekeeping.eam.activity.EAMBaseActivity;
import com.branerix.hms.housekeeping.eam.activity.WODialogActivity;
import com.branerix.hms.housekeeping.eam.activity.WOMainActivity;
import com.branerix.hms.housekeeping.eam.config.EAMConstants;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.model.EAMSessionData;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  The WO fragment shows Work Order details
 */
public class WOFragment extends EAMBaseFragment implements ESignatureDialogFragment.OkPressedHandler {

	/**
	 * Update-location button, looked up in setControlEvents, which runs from onCreateView before
	 * onViewCreated reads it. It is hidden there unless Maps is installed and work-order locations
	 * are supported.
	 */
	private Button mBtnUpdateLocation = null;
	/**
	 * Pin currently drawn for the work order. Placing a new pin or clearing the location removes
	 * the old one first, so this fragment keeps at most one pin on the map.
	 */
	protected Marker mWOMarker;
	private Location mNewLocation;
	/**
	 * True while a signature dialog is pending for the current save, which stops that pass of
	 * saveButtonPressed from writing the record.
	 */
	protected Boolean mIsESignature = false;
	/**
	 * Set by eSigOkPressed when the signature fields are filled, so the next save skips the
	 * signature check. AddWorkOrder, SyncWorkOrder and Failure clear it, so the following status
	 * change asks for a signature again.
	 */
	protected Boolean mIsESignatureDone = false;
	/**
	 * Marks that the close button opened the record-changed prompt. onDialogYESClick then finishes
	 * the activity, and onDialogNOClick clears the flag.
	 */
	protected Boolean mIsCloseButtonPressed = false;
	/**
	 * Raised by the delete handler and lowered in DeleteWorkOrder once the deletion has been
	 * reported.
	 */
	public Boolean mIsDeleteButtonPressed = false;
	/**
	 * Assigned only in the getMapAsync callback, so it is null until the map is ready.
	 */
	protected GoogleMap mMap;
	/**
	 * Position of the current pin, set in AddMarker. Saves of records whose EVT_RSTATUS is C are
	 * checked against it, and it stays null until a pin has been placed.
	 */
	protected Location mWorkOrderLocation;
	/**
	 * Host activity, assigned in onViewCreated. Listeners created earlier in setControlEvents only
	 * read it later, when they are clicked.
	 */
	private EAMBaseActivity mAct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.wo, container, false);

		// Controls are wired on the freshly inflated view because getView() still returns null
		// until this method returns.
		setControlEvents(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.mAct = (EAMBaseActivity) this.getActivity();
		// When Flags.WR is set, the controller is built for the work-request code; otherwise the
		// default controller is used.
		if (!Flags.WR) {
			mDataController = new WODataController();
		} else {
			mDataController = new WODataController(
					EAMConstants.CFS_CODE_WORKREQUEST, true);
		}

		// Registering as observer lets the controller call back into this fragment with its
		// results.
		mDataController.observer = this;
		getFragmentManagerForMaps();

		// mMap is touched only when Play Services is available. Otherwise the map view and the
		// update-location button are hidden.
		if (EAMUtility.googlePlayServiceAvailable(getActivity())) {
			// The update-location button is enabled only while the controller allows updates.
			mBtnUpdateLocation
					.setEnabled(((WODataController) mDataController)
							.canUpdate(null));
		} else {
			final Fragment fragment = getChildFragmentManager()
					.findFragmentById(R.id.map);
			if (fragment != null && fragment.getView() != null) {
				fragment.getView().setVisibility(View.GONE);
			}

			mBtnUpdateLocation = (Button) view
					.findViewById(R.id.btnUpdateLocation);
			mBtnUpdateLocation.setVisibility(View.GONE);
		}

		// Loads the work-order screen configuration and renders it into llWORecordView. Any
		// exception is only logged, and loading the record continues.
		try {
			mDataController
					.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeWorkOrder);
			renderRecordView(mDataController.getScreenConfig(),
					R.id.llWORecordView);
		} catch (Exception localException) {
			Logger.printStackTrace(localException);
		}
		// In the main host, WO_EDIT chooses between reloading the selected order and loading
		// defaults for a new one. The dialog host always starts from defaults: opening it while
		// WO_EDIT is true still calls getWorkOrderDef, which sets WO_EDIT to false.
		if (!(mAct.getClass().toString()
				.contains("WODialogActivity"))) {

			if (!Flags.WO_EDIT) {
				getWorkOrderDef();
			} else if (Flags.WO_EDIT) {
				getWorkOrder();
			}
		} else if ((mAct.getClass().toString()
				.contains("WODialogActivity"))) {
			getWorkOrderDef();
		}
		setWorkReqHeader();
		// The cast to WOMainActivity is reached only when the host's class name lacks
		// WODialogActivity.
		if (!(mAct.getClass().toString()
				.contains("WODialogActivity"))) {
			((WOMainActivity) mAct).invalidateOptionsMenu();
		}
	}

	/**
	 * Returns the activity's fragment manager, not the child manager that holds R.id.map.
	 */
	private FragmentManager getFragmentManagerForMaps() {
		return getActivity().getFragmentManager();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.branerix.hms.housekeeping.eam.fragments.EAMBaseFragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// The nested MapFragment is looked up and removed only when Play Services is available,
		// matching the branch in onViewCreated. commit() schedules the removal rather than running
		// it at once.
		if (EAMUtility.googlePlayServiceAvailable(getActivity())) {
			MapFragment f = (MapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map);
			if (f != null) {
				getChildFragmentManager().beginTransaction().remove(f).commit();
			}
		}
	}

	/**
	 * Sets the header values.
	 */

	public void setHeader() {

		// Fills the header from the session's R5EVENTS record, then picks one location display by
		// priority. The order is: the record's own latitude and longitude, the controller's static
		// X and Y coordinates, a usable address, and finally the empty cases that drop the pin.
		LinearLayout llHeader = (LinearLayout) (this.getView())
				.findViewById(R.id.llHeader);
		llHeader.setVisibility(View.VISIBLE);
		R5EVENTS r5Event = EAMUtility.getEamSession().getR5Events();
		TextView woNum = ((TextView) llHeader.findViewById(R.id.tvWONum));
		woNum.setText(r5Event.EVT_CODE);

		TextView tvWODesc = ((TextView) llHeader.findViewById(R.id.tvWODesc));
		tvWODesc.setText(r5Event.EVT_DESC);

		TextView addrDesc = (TextView) llHeader.findViewById(R.id.tvAddrDesc);
		// The address text is shown only when it is non-blank and has no null substring; otherwise
		// the field is cleared.
		if (!EAMGenericUtility.isStringBlank(r5Event.EVT_ADDRESS)
				&& !r5Event.EVT_ADDRESS.contains("null")) {
			addrDesc.setText(r5Event.EVT_ADDRESS);
		} else {
			addrDesc.setText("");
		}

		WODataController controller = ((WODataController) mDataController);
		// ielatlon needs both coordinates present and non-zero, while ielatnon needs one of them
		// missing or both zero. Example: latitude 12.5 with longitude 0 sets neither flag, so the
		// later branches decide.
		Boolean ielatlon = false;
		Boolean ielatnon = false;
		if (r5Event.EVT_LONGITUDE != null && r5Event.EVT_LATITUDE != null
				&& r5Event.EVT_LONGITUDE.doubleValue() != 0 && r5Event.EVT_LATITUDE.doubleValue() != 0) {
			ielatlon = true;
		}
		if ((r5Event.EVT_LONGITUDE == null || r5Event.EVT_LATITUDE == null)
				|| (r5Event.EVT_LONGITUDE.doubleValue() == 0 && r5Event.EVT_LATITUDE.doubleValue() == 0)) {
			ielatnon = true;
		}

		if (ielatlon) {
			TextView addr = (TextView) llHeader.findViewById(R.id.tvAddr);
			if (addr != null) {
				addr.setVisibility(View.VISIBLE);
			}

			// The coordinates are packed into an Address because AddMarker reads the pin position
			// from one.
			Address woLatLon = new Address(EAMGenericUtility.getDefaultLocale());
			double lat = r5Event.EVT_LATITUDE.doubleValue();
			double lon = r5Event.EVT_LONGITUDE.doubleValue();
			woLatLon.setLatitude(lat);
			woLatLon.setLongitude(lon);

			TextView latitude = (TextView) llHeader
					.findViewById(R.id.tvLatitude);
			latitude.setVisibility(View.VISIBLE);
			latitude.setText(EAMGenericUtility.getString("Latitude")
					+ " : " + lat);

			TextView longitude = (TextView) llHeader
					.findViewById(R.id.tvLongitude);
			longitude.setVisibility(View.VISIBLE);
			longitude.setText(EAMGenericUtility.getString("Longitude")
					+ " : " + lon);

			// AddMarker reads only the WOLatLon entry; WOAddr travels along in the same map.
			HashMap<String, Object> HashMap = new HashMap<String, Object>();
			HashMap.put("WOLatLon", woLatLon);
			HashMap.put("WOAddr", r5Event.EVT_ADDRESS);

			EAMNotificationData localNotiData = new EAMNotificationData();
			localNotiData.userInfo = HashMap;
			AddMarker(localNotiData);
		} else if ((WODataController.mEvt_XCoordinate != null && WODataController.mEvt_YCoordinate != null)
				&& (WODataController.mEvt_XCoordinate != 0 && WODataController.mEvt_YCoordinate != 0)) {
			// Falls back to the controller's static X and Y coordinates, with X shown and placed
			// as latitude and Y as longitude.
			TextView addr = (TextView) llHeader.findViewById(R.id.tvAddr);
			if (addr != null) {
				addr.setVisibility(View.VISIBLE);
			}

			Address woXYLatLon = new Address(EAMGenericUtility.getDefaultLocale());
			double xLatt = WODataController.mEvt_XCoordinate;
			double yLong = WODataController.mEvt_YCoordinate;
			woXYLatLon.setLatitude(xLatt);
			woXYLatLon.setLongitude(yLong);

			TextView latitude = (TextView) llHeader
					.findViewById(R.id.tvLatitude);
			latitude.setVisibility(View.VISIBLE);
			latitude.setText(EAMGenericUtility.getString("Latitude")
					+ " : " + xLatt);

			TextView longitude = (TextView) llHeader
					.findViewById(R.id.tvLongitude);
			longitude.setVisibility(View.VISIBLE);
			longitude.setText(EAMGenericUtility.getString("Longitude")
					+ " : " + yLong);

			HashMap<String, Object> XYHashMap = new HashMap<String, Object>();
			XYHashMap.put("WOLatLon", woXYLatLon);
			XYHashMap.put("WOAddr", r5Event.EVT_ADDRESS);

			EAMNotificationData XYlocalNotiData = new EAMNotificationData();
			XYlocalNotiData.userInfo = XYHashMap;
			AddMarker(XYlocalNotiData);
		} else if (!(EAMGenericUtility.isStringBlank(r5Event.EVT_ADDRESS))
				&& !(r5Event.EVT_ADDRESS.contains("anyType{}"))) {
			// With no usable coordinates but an address free of anyType{}, the coordinate fields
			// are hidden and the controller places the pin from the address text.
			TextView addr = (TextView) llHeader.findViewById(R.id.tvAddr);
			addr.setText("Address");
			if (addr != null) {
				addr.setVisibility(View.VISIBLE);
			}

			TextView latitude = (TextView) llHeader
					.findViewById(R.id.tvLatitude);
			if (latitude != null) {
				latitude.setVisibility(View.GONE);
			}

			TextView longitude = (TextView) llHeader
					.findViewById(R.id.tvLongitude);
			if (longitude != null) {
				longitude.setVisibility(View.GONE);
			}
			controller.setWOMarker(r5Event.EVT_ADDRESS);
		} else if (ielatnon) {
			// With no coordinates, the coordinate fields are hidden. If a pin exists, it is
			// removed and the camera animates to zoom level 10 over 2000 ms.
			TextView addr = (TextView) llHeader.findViewById(R.id.tvAddr);
			addr.setText("Address");
			if (addr != null) {
				addr.setVisibility(View.GONE);
			}

			TextView latitude = (TextView) llHeader
					.findViewById(R.id.tvLatitude);
			if (latitude != null) {
				latitude.setVisibility(View.GONE);
			}

			TextView longitude = (TextView) llHeader
					.findViewById(R.id.tvLongitude);
			if (longitude != null) {
				longitude.setVisibility(View.GONE);
			}
			// googleMap

			if (this.mWOMarker != null) {
				this.mWOMarker.remove();
				if (EAMUtility.googlePlayServiceAvailable(getActivity())) {
					mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000,
							null);
				}
			}
		} else if ((WODataController.mEvt_XCoordinate == null || WODataController.mEvt_YCoordinate == null)
				|| (WODataController.mEvt_XCoordinate == 0 && WODataController.mEvt_YCoordinate == 0)) {
			// Reached when ielatnon is false, for example one record coordinate zero and the other
			// not, and the controller's X or Y is missing or both are zero. The pin is cleared the
			// same way.
			TextView addr = (TextView) llHeader.findViewById(R.id.tvAddr);
			addr.setText("Address");
			if (addr != null) {
				addr.setVisibility(View.GONE);
			}

			TextView latitude = (TextView) llHeader
					.findViewById(R.id.tvLatitude);
			if (latitude != null) {
				latitude.setVisibility(View.GONE);
			}

			TextView longitude = (TextView) llHeader
					.findViewById(R.id.tvLongitude);
			if (longitude != null) {
				longitude.setVisibility(View.GONE);
			}

			if (this.mWOMarker != null) {
				this.mWOMarker.remove();
				if (EAMUtility.googlePlayServiceAvailable(getActivity())) {
					mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
				}
			}
		} else if ((EAMGenericUtility.isStringBlank(r5Event.EVT_ADDRESS))
				|| (r5Event.EVT_ADDRESS.contains("anyType{}"))) {
			// Last fallback, for a blank address or one containing anyType{}. Example: latitude
			// 12.5, longitude 0, X 5, Y 0 and a blank address end here.
			TextView addr = (TextView) llHeader.findViewById(R.id.tvAddr);
			addr.setText("Address");
			if (addr != null) {
				addr.setVisibility(View.GONE);
			}

			TextView latitude = (TextView) llHeader
					.findViewById(R.id.tvLatitude);
			if (latitude != null) {
				latitude.setVisibility(View.GONE);
			}

			TextView longitude = (TextView) llHeader
					.findViewById(R.id.tvLongitude);
			if (longitude != null) {
				longitude.setVisibility(View.GONE);
			}

			if (this.mWOMarker != null) {
				this.mWOMarker.remove();
				if (EAMUtility.googlePlayServiceAvailable(getActivity())) {
					mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
				}
			}
		}
	}

	/**
	 * The close button appears only in WODialogActivity. A click finishes the activity at once, or
	 * asks for confirmation first when the record has unsaved changes.
	 */
	public void setWorkReqHeader() {
		ImageButton pIbClose = (ImageButton) this.getView().findViewById(
				R.id.ibClose);
		if (mAct.getClass().toString()
				.contains("WODialogActivity")) {
			pIbClose.setVisibility(View.VISIBLE);
			pIbClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set before the check so that onDialogYESClick knows the prompt came from
					// close.
					mIsCloseButtonPressed = true;

					if (EAMUtility.getEamSession().isRecordChanged) {
						showRecordChangeAlertDialog();
					} else {
						getActivity().finish();
					}

				}
			});

		} else {
			pIbClose.setVisibility(View.GONE);
		}

		TextView header = (TextView) this.getView()
				.findViewById(R.id.tvPageTitle);
		header.setText(EAMGenericUtility.getString("Work Order"));

		// Work requests shown in the dialog host have no page title.
		if (Flags.WR && mAct.getClass().toString().contains("WODialogActivity")) {
			header.setVisibility(View.GONE);
		} else {
			header.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the control events.
	 * 
	 * @param view
	 *            the view holding the controls
	 */

	protected void setControlEvents(View view) {

		// Each new view starts with no signature pending.
		mIsESignature = false;

		ImageButton saveBtn = (ImageButton) view.findViewById(R.id.ibSave);
		ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.ibDelete);

		// Delete is allowed only in disconnected mode, though the button is disabled again below
		// before its listener is set. GetWorkOrder decides its state once a record is loaded.
		if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
			deleteBtn.setEnabled(true);
		} else {
			deleteBtn.setEnabled(false);
		}

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				saveButtonPressed();
			}
		});

		ImageButton newBtn = (ImageButton) view.findViewById(R.id.ibNew);
		newBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((WODataController) (mDataController)).displayMsg = true;
				// Save and reset follow the insert rights for a new record.
				Boolean res = ((WODataController) (mDataController))
						.canInsert(null);
				((ImageButton) WOFragment.this.getView().findViewById(
						R.id.ibSave)).setEnabled(res);
				((ImageButton) WOFragment.this.getView().findViewById(
						R.id.ibReset)).setEnabled(res);

				if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {

					((ImageButton) WOFragment.this.getView().findViewById(
							R.id.ibDelete)).setEnabled(false);

				}
				// New leaves edit mode through the global flags. With unsaved changes the
				// confirmation decides what happens next; otherwise getWorkOrder loads defaults,
				// because WO_EDIT is now false.
				Flags.WO_EDIT = false;
				Flags.WO_ENAB_MENU = false;
				if (EAMUtility.getEamSession().isRecordChanged) {
					showRecordChangeAlertDialog();
				} else {

					if (!(mAct.getClass().toString()
							.contains("WODialogActivity"))) {
						((WOMainActivity) getActivity()).refreshWOlist(null);
					}
					getWorkOrder();
					if (!(mAct.getClass().toString()
							.contains("WODialogActivity"))) {
						((WOMainActivity) mAct).invalidateOptionsMenu();
					}
				}
			}
		});

		deleteBtn.setEnabled(false);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Deleting discards pending edits, so the dirty flag is cleared first.
				EAMUtility.getEamSession().setisRecordChanged(false);

				mIsDeleteButtonPressed = true;

				// In the main host the list fragment is put into delete mode, which refreshWOList
				// clears again after an add, sync or delete.
				if (!(EAMUtility.currentActivity.getClass().toString()
						.contains("WODialogActivity"))) {
					((WOListFragment) EAMUtility.currentActivity
							.getFragmentManager().findFragmentById(
									R.id.wolistFragment)).isDeleteMode = true;
				}
				// Without delete authority, only a permission alert is shown.
				if (((WODataController) (mDataController)).mbJTAuthIsDelete) {
					((WODataController) (mDataController)).deleteWorkOrder();
				} else {
					EAMUtility.currentActivity
							.showAlertBox(EAMGenericUtility
									.getString("You don't have permission to perform this function"));
				}
			}
		});

		// The saveBtn variable is reused to hold the reset button.
		saveBtn = (ImageButton) view.findViewById(R.id.ibReset);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reset drops pending edits and reloads either the record or the defaults, as
				// WO_EDIT decides.
				EAMUtility.getEamSession().setisRecordChanged(false);
				getWorkOrder();
			}
		});

		// The map fragment is cast without a null check, so the layout must contain R.id.map
		// whenever Play Services is available.
		if (EAMUtility.googlePlayServiceAvailable(getActivity())) {
			((MapFragment) getChildFragmentManager().findFragmentById(R.id.map))
					.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					// Map taps, like marker taps, ask for confirmation when the record is dirty
					// and otherwise call getDirection_SelWO_woLatLon on the controller.
					mMap.getUiSettings().setZoomControlsEnabled(false);
					mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

						@Override
						public void onMapClick(LatLng latLng) {

							if (EAMUtility.getEamSession().isRecordChanged) {
								showRecordChangeAlertDialog();
							} else {

								((WODataController) (mDataController))
										.getDirection_SelWO_woLatLon();
							}
						}
					});
					mMap.setOnMarkerClickListener(new WOMarkerClickListener(WOFragment.this));
				}
			});
		}

		mBtnUpdateLocation = (Button) view
				.findViewById(R.id.btnUpdateLocation);
		// The button is shown only when Google Maps is installed and work-order locations are
		// supported.
		mBtnUpdateLocation
				.setVisibility(EAMUtility.isGoogleMapsInstalled()
						&& EAMGenericUtility.isWOLocationSupported() ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * Save button pressed.
	 */

	protected void saveButtonPressed() {

		((WODataController) (mDataController)).displayMsg = true;
		// An add needs insert rights, an edit update rights; without them save does nothing here.
		if (Flags.WO_EDIT ? !((WODataController) (mDataController)).canUpdate(null)
				: !((WODataController) (mDataController)).canInsert(null)) {
			return;
		}

		// Validation runs before any signature check or write; a false result ends the save.
		if (mDataController.validateFields()) {

			((WODataController) (mDataController)).mRecordValue.isCloseWorkOrder = false;
			// In add mode the previous status is the placeholder -, so any status differs and the
			// signature check runs. Example: a new order with status R compares R with - and asks
			// the controller. An edit from R to R skips the check.
			String PrevStatusCode = "-";
			if (Flags.WO_EDIT) {

				PrevStatusCode = ((WODataController) (mDataController)).prevStatusCode;
			}
			
			String StatusCode = ((WODataController) (mDataController)).mRecordValue.EVT_STATUS;
			String ObjectCode = ((WODataController) (mDataController)).mRecordValue.EVT_OBJECT;
			// A completed signature skips the check, which is how the repeat call from
			// eSigOkPressed gets through.
			if (!StatusCode.equals(PrevStatusCode) && !mIsESignatureDone) {
				if (((WODataController) (mDataController))
						.checkESignatureRequired("EVNT", PrevStatusCode,
								StatusCode, ObjectCode)) {
					// The dialog answers through eSigOkPressed, which calls this method again.
					// Setting mIsESignature keeps the current pass from saving.
					mIsESignature = true;
					String FAAMODInstValue = ((WODataController) (mDataController))
							.getFAAMODInstallValue();
					FragmentManager frgmentManager = getFragmentManager();
					ESignatureDialogFragment dialogFrmnt = new ESignatureDialogFragment(
							this);
					dialogFrmnt.show(frgmentManager, "");
					// Certificate fields are enabled only when getFAAMODInstallValue returns ON.
					if (FAAMODInstValue.equals("ON")) {
						dialogFrmnt.isEnableCert = true;
					} else {
						dialogFrmnt.isEnableCert = false;
					}
				} else {
					mIsESignature = false;
				}
			} else {
				mIsESignature = false;
			}

			// Both branches below write the same way; the work-request branch runs validateFields
			// a second time.
			if (!mIsESignature) {
				if (!Flags.WR) {
					if (Flags.WO_EDIT) {
						Boolean isValid = true;

						// A record whose EVT_RSTATUS is C must pass validateWorkOrderLocation
						// against the pinned location before updateWorkOrder runs; other statuses
						// update directly.
						if (((WODataController) (mDataController)).mRecordValue.EVT_RSTATUS
								.equals("C")) {
							isValid = ((WODataController) (mDataController))
									.validateWorkOrderLocation(
											mWorkOrderLocation, getActivity());
						}

						if (isValid) {
							((WODataController) (mDataController))
									.updateWorkOrder();
						}
					} else if (!Flags.WO_EDIT) {

						((WODataController) (mDataController)).addWorkOrder();
					}

				} else if (Flags.WR && mDataController.validateFields()) {
					if (Flags.WO_EDIT) {
						Boolean isValid = true;

						if (((WODataController) (mDataController)).mRecordValue.EVT_RSTATUS
								.equals("C")) {
							isValid = ((WODataController) (mDataController))
									.validateWorkOrderLocation(
											mWorkOrderLocation, getActivity());
						}

						if (isValid) {
							((WODataController) (mDataController))
									.updateWorkOrder();
						}
					} else if (!Flags.WO_EDIT) {
						((WODataController) (mDataController)).addWorkOrder();
					}
				}
			}
		}

	}

	protected void showWOReport() {
		String url = ReportController.getReportURL();
		// A null or empty report URL gives an alert; otherwise a report dialog opens for the
		// session's work-order code.
		if ((url == null) || (url.equals(""))) {

			EAMUtility.currentActivity
					.showAlertBox(
							EAMGenericUtility
									.getString("Report Server Install Parameter (IORURL) is invalid. Please provide a valid URL"));
		} else {

			R5EVENTS wo_data = mAct.getApp().getEamSession().getR5Events();
			String woNum = wo_data.EVT_CODE;
			FragmentManager frgmentManager = getFragmentManager();
			ReportDialogFragment dialogFrmnt = new ReportDialogFragment();
			dialogFrmnt.setOpenWOReport(woNum, url);
			dialogFrmnt.show(frgmentManager, "");
		}
	}

	/**
	 * Reloads the record or the defaults when the record view sends data back; the arguments are
	 * not read.
	 */
	@Override
	public void sendDataRVFrgmnt(String[] args) {

		getWorkOrder();
	}

	/**
	 * Gets the work order by its number.
	 * 
	 * @param p_wONum
	 *            the p_wO num
	 */

	public void getWorkOrderwWONum(String p_wONum) {

		((WODataController) (mDataController)).getWorkOrder(p_wONum);
	}

	/**
	 * Changes the title name according flag is true or false.
	 * 
	 * @param diff
	 *            the diff
	 */
	private void changeTitleName(Boolean diff) {
		// Passing true shows the New Work Order title, and false the plain Work Order title.
		TextView title = (TextView) getView().findViewById(R.id.tvPageTitle);

		if (diff) {
			title.setText(EAMGenericUtility
					.getString("New Work Order"));
		} else {
			title.setText(EAMGenericUtility.getString("Work Order"));
		}

	}

	/**
	 * Gets the work order definition.
	 */

	public void getWorkOrderDef() {

		// Switches to add mode: the title, the global flag and the hidden header all change before
		// defaults are requested, so callbacks that follow see WO_EDIT as false.
		changeTitleName(true);
		Flags.WO_EDIT = false;
		LinearLayout llHeader = (LinearLayout) (getView())
				.findViewById(R.id.llHeader);
		llHeader.setVisibility(View.GONE);

		((WODataController) (mDataController)).getWorkOrderDefault();
	}

	/**
	 * Gets the work order.
	 */

	public void getWorkOrder() {

		// Edit mode reloads by the session's EVT_CODE. Add mode calls getWorkOrderDef, which sets
		// the same title again.
		if (Flags.WO_EDIT) {

			changeTitleName(false);
			EAMSessionData Obj = mAct.getApp().getEamSession();
			R5EVENTS Wondum = Obj.getR5Events();
			String p_wONum = Wondum.EVT_CODE;
			getWorkOrderwWONum(p_wONum);
		} else {
			changeTitleName(true);
			getWorkOrderDef();
		}
		// The soft keyboard is kept hidden after either kind of load.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Adds the work order.
	 * 
	 * @param p_localNotiData
	 *            the p_local noti data
	 */
	public void AddWorkOrder(EAMNotificationData p_localNotiData) {

		// After a successful add, signature and dirty state are reset. mIsSaved is set so that
		// GetWorkOrder shows the saved message exactly once.
		mIsESignatureDone = false;
		EAMUtility.getEamSession().setisRecordChanged(false);
		HashMap<String, Object> HashMap = p_localNotiData.userInfo;
		// The new order's number comes from the JOBNUM entry of userInfo.
		String p_wONum = (String) HashMap.get("JOBNUM");

		((WODataController) (mDataController)).mIsSaved = true;
		// The record now counts as an edit. REC_POS_WO_EQUIP goes up by one here and down by one
		// in DeleteWorkOrder.
		Flags.WO_EDIT = true;
		Flags.WO_ENAB_MENU = true;
		Variables.REC_POS_WO_EQUIP = Variables.REC_POS_WO_EQUIP + 1;
		// Only work orders, not work requests, change the title and touch the list; both reload by
		// the new number.
		if (!Flags.WR) {

			changeTitleName(false);
			if (!(mAct.getClass().toString()
					.contains("WODialogActivity"))) {
				refreshWOList();
			}

		}
		getWorkOrderwWONum(p_wONum);
	}

	/**
	 * Only clears isDeleteMode on the list fragment, and expects the current activity's manager to
	 * hold R.id.wolistFragment.
	 */
	protected void refreshWOList() {
		((WOListFragment) EAMUtility.currentActivity.getFragmentManager()
				.findFragmentById(R.id.wolistFragment)).isDeleteMode = false;
	}

	/**
	 * Deletes the work order.
	 * 
	 * @param p_localNotiData
	 *            the p_local noti data
	 */
	public void DeleteWorkOrder(EAMNotificationData p_localNotiData) {

		// Reports a completed delete: the list leaves delete mode in the main host, progress is
		// hidden, edit mode ends and the counter drops by one.
		if (!(EAMUtility.currentActivity.getClass().toString()
				.contains("WODialogActivity"))) {
			refreshWOList();
		}
		EAMUtility.currentActivity.showHideProgress(false);
		Flags.WO_EDIT = false;
		Variables.REC_POS_WO_EQUIP = Variables.REC_POS_WO_EQUIP - 1;
		showNotification(EAMGenericUtility.getString("Record was successfully deleted."));

		((ImageButton) getView().findViewById(R.id.ibDelete)).setEnabled(false);
		// Clicking New from code runs its handler at once. It leaves edit mode and loads defaults,
		// or asks first if the record became dirty after the delete handler cleared it.
		mIsDeleteButtonPressed = false;
		((ImageButton) getView().findViewById(R.id.ibNew)).performClick();

	}

	/**
	 * Syncs the work order.
	 * 
	 * @param p_localNotiData
	 *            the p_local noti data
	 */
	public void SyncWorkOrder(EAMNotificationData p_localNotiData) {

		// After a sync, an open record is reloaded by its code in either mode. A record whose
		// EVT_RSTATUS is C is dropped, and the form returns to defaults outside edit mode.
		mIsESignatureDone = false;
		EAMUtility.getEamSession().setisRecordChanged(false);
		((WODataController) (mDataController)).mIsSaved = true;
		if (!Flags.WR
				&& !((R5EVENTS) mDataController.getRecordData()).EVT_RSTATUS
						.equals("C")) {

			if (!(mAct.getClass().toString()
					.contains("WODialogActivity"))) {
				refreshWOList();
			}

			R5EVENTS re = (R5EVENTS) mDataController.getRecordData();
			String wonum = re.EVT_CODE;
			getWorkOrderwWONum(wonum);

		} else if (Flags.WR
				&& !((R5EVENTS) mDataController.getRecordData()).EVT_RSTATUS
						.equals("C")) {

			if (!(mAct.getClass().toString()
					.contains("WODialogActivity"))) {
				refreshWOList();
			}
			R5EVENTS re = (R5EVENTS) mDataController.getRecordData();
			String wonum = re.EVT_CODE;
			getWorkOrderwWONum(wonum);

		} else if (((R5EVENTS) mDataController.getRecordData()).EVT_RSTATUS
				.equals("C")) {

			// A closed record is not reloaded: mIsSaved is cleared so no saved message follows,
			// and both global flags drop before the menu is rebuilt.
			R5EVENTS re = (R5EVENTS) mDataController.getRecordData();
			String wonum = re.EVT_CODE;
			deleteWOList(wonum);
			((WODataController) (mDataController)).mIsSaved = false;
			getWorkOrderDef();
			Flags.WO_EDIT = false;
			Flags.WO_ENAB_MENU = false;
			getActivity().invalidateOptionsMenu();
		} else {
			((WODataController) (mDataController)).mIsSaved = false;
		}
	}

	/**
	 * Delete wo list.
	 * 
	 * @param wo
	 *            the wo
	 */

	protected void deleteWOList(String wo) {
		WOListFragment wolistFrmnt = (WOListFragment) EAMUtility.currentActivity
				.getFragmentManager().findFragmentById(R.id.wolistFragment);
	}

	/**
	 * Gets the default work order.
	 * 
	 * @param p_localNotiData
	 *            the p_local noti data
	 */
	public void GetDefWorkOrder(EAMNotificationData p_localNotiData) {

		// Handles the default record for a new order: the keyboard is hidden in the main host and
		// the buttons follow insert rights.
		if (!(mAct.getClass().toString()
				.contains("WODialogActivity"))) {
			((WOMainActivity) getActivity()).hideKeyboard();
		}
		enforceSecurityInAddMode();
		try {
			// Custom fields are rendered from the default record and locked when inserts are not
			// allowed. Any exception is logged and the rest of the refresh is skipped.
			mRecordView
					.renderCustomFields(((R5EVENTS) mDataController
							.getRecordData()).EVT_CUSTOMFIELDS);
			mDataController.enableDisableCustomFields(!mDataController
					.canInsert(null));
			refreshRecordView(p_localNotiData);

		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}

	}

	/**
	 * Enforce security in add mode.
	 */
	public void enforceSecurityInAddMode() {

		// Save and reset are enabled exactly when the controller allows inserts.
		Boolean res = ((WODataController) (mDataController)).canInsert(null);
		((ImageButton) getView().findViewById(R.id.ibSave)).setEnabled(res);

		((ImageButton) getView().findViewById(R.id.ibReset)).setEnabled(res);

	}

	/**
	 * Shows the warranty warning.
	 * 
	 * @param p_localNotiData
	 *            the p_local noti data
	 */

	public void GetWarranty(EAMNotificationData p_localNotiData) {
		// Shows the string under the Warning entry as an alert.
		HashMap<String, Object> HashMap = p_localNotiData.userInfo;
		String warning = (String) HashMap
				.get("Warning");
		EAMUtility.showAlertBox(warning);
	}

	/**
	 * Gets the work order.
	 * 
	 * @param p_localNotiData
	 *            the p_local noti data
	 */
	public void GetWorkOrder(EAMNotificationData p_localNotiData) {

		// Handles a loaded record: the dirty flag is cleared because the form now matches what was
		// read.
		EAMSessionData EAMSessionObj = EAMUtility.getEamSession();
		EAMSessionObj.setisRecordChanged(false);
		String woNum = ((R5EVENTS) mDataController.getRecordData()).EVT_CODE;
		// fieldNameParams pairs the Work Order label with the record's code for the two
		// placeholders in the message.
		String[] fieldNameParams = { EAMGenericUtility.getString("Work Order"), woNum };
		String strMsg = EAMGenericUtility.getString(":PARAM1 :PARAM2 was saved successfully.");
		String notification = EAMGenericUtility.parseMessage(strMsg,
				fieldNameParams);
		// Work orders show a notification, and in the main host also the header. Work requests
		// show the picture-upload alert instead. Either way mIsSaved is consumed, so a later
		// reload stays quiet.
		if (!Flags.WR) {
			if (!(mAct.getClass().toString()
					.contains("WODialogActivity"))) {

				setHeader();
				((WOMainActivity) getActivity()).hideKeyboard();

			}
			if (((WODataController) (mDataController)).mIsSaved) {
				((WODataController) (mDataController)).mIsSaved = false;

				showNotification(notification);

			}

		} else {
			if (((WODataController) (mDataController)).mIsSaved) {
				((WODataController) (mDataController)).mIsSaved = false;
				ShowCustomAlert(
						((WODataController) (mDataController)).mRecordValue.EVT_CODE,
						false);
			}

		}

		ImageButton saveBtn = ((ImageButton) getView().findViewById(
				R.id.ibSave));
		ImageButton resetBtn = ((ImageButton) getView().findViewById(
				R.id.ibReset));
		ImageButton deleteBtn = ((ImageButton) getView().findViewById(
				R.id.ibDelete));

		// Save and reset follow update rights. Delete is enabled only for an edited record in
		// disconnected mode.
		if (!((WODataController) (mDataController)).canUpdate(null)) {

			saveBtn.setEnabled(false);
			resetBtn.setEnabled(false);
		} else {
			saveBtn.setEnabled(true);
			resetBtn.setEnabled(true);

		}
		if (Flags.WO_EDIT) {
			if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
				deleteBtn.setEnabled(true);
			} else {
				deleteBtn.setEnabled(false);
			}
		} else {
			deleteBtn.setEnabled(false);
		}
		if (!(mAct.getClass().toString()
				.contains("WODialogActivity"))) {

			((WOMainActivity) mAct).invalidateOptionsMenu();
			((WOMainActivity) getActivity()).hideKeyboard();
		}
		R5EVENTS events = (R5EVENTS) mDataController.getRecordData();

		try {
			// Custom fields lock when updates are not allowed, and any exception is only logged.
			mRecordView.renderCustomFields(events.EVT_CUSTOMFIELDS);
			mDataController.enableDisableCustomFields(!mDataController
					.canUpdate(null));
			refreshRecordView(p_localNotiData);

		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}

		// googleMap
		Fragment fragment = getChildFragmentManager()
				.findFragmentById(R.id.map);
		// The map is visible only with Google Maps installed, Play Services available and
		// isShowMap true; otherwise it is hidden.
		if (EAMUtility.isGoogleMapsInstalled()
				&& EAMUtility.googlePlayServiceAvailable(getActivity())
				&& isShowMap(events)) {
			if (fragment != null && fragment.getView() != null) {
				fragment.getView().setVisibility(View.VISIBLE);
			}
		} else {
			if (fragment != null && fragment.getView() != null) {
				fragment.getView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks if map should display or not
	 * 
	 * @return true or false
	 */
	private Boolean isShowMap(R5EVENTS events) {
		// Consent must be agreed first. After that, any one source is enough: both latitude and
		// longitude non-zero, else both X and Y non-zero, else a non-blank address that is not
		// anyType{}. Example: latitude 0, longitude 0, X 5 and Y 7 returns true.
		if (!Flags.IS_CONSENT_AGREED) {
			return false;
		}

		Boolean isLatLngAvailable = (events.EVT_LATITUDE != null
				&& events.EVT_LONGITUDE != null
				&& events.EVT_LATITUDE.doubleValue() != 0 && events.EVT_LONGITUDE.doubleValue() != 0);

		if (!isLatLngAvailable) {
			isLatLngAvailable = (events.EVT_XCOORDINATE != null
					&& events.EVT_YCOORDINATE != null
					&& events.EVT_XCOORDINATE.doubleValue() != 0 && events.EVT_YCOORDINATE.doubleValue() != 0);
		}

		if (!isLatLngAvailable) {
			String strAddress = events.EVT_ADDRESS;
			// Unlike setHeader, which rejects any address containing anyType{}, this test rejects
			// only an exact match.
			isLatLngAvailable = (!EAMGenericUtility.isStringBlank(strAddress)
					&& !EAMGenericUtility.isStringEqual("anyType{}", strAddress));
		}
		return isLatLngAvailable;
	}

	/** AddMarker method **/
	public void AddMarker(EAMNotificationData p_localNotiData) {
		// Places the single work-order pin from the Address under WOLatLon. A missing entry leaves
		// the map untouched, and the old pin is removed before a new one is placed.
		HashMap<String, Object> HashMap = p_localNotiData.userInfo;
		Address woLatLon = (Address) HashMap.get("WOLatLon");
		if (woLatLon != null) {
			if (this.mWOMarker != null) {
				this.mWOMarker.remove();
			}

			// googleMap
			if (EAMUtility.googlePlayServiceAvailable(getActivity())) {
				LatLng latLng = new LatLng(woLatLon.getLatitude(),
						woLatLon.getLongitude());

				// Stored even when the map is not ready, so a save of a closed record can still
				// validate against it.
				mWorkOrderLocation = new Location("WorkOrder");
				mWorkOrderLocation.setLatitude(woLatLon.getLatitude());
				mWorkOrderLocation.setLongitude(woLatLon.getLongitude());

				BitmapDescriptor icon = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_address_pin);
				// mMap stays null until the map is ready, and the subclasses never set it.
				if (mMap != null) {
					mWOMarker = mMap.addMarker(new MarkerOptions().position(latLng)
							.icon(icon));
					// The camera jumps to zoom level 15 on the pin, then animates out to level 10
					// over 2000 ms.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
					mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
				}
			}
		}
	}

	@Override
	public void ShowMsg(EAMNotificationData p_localNotiData) {
		// Shows the string under the MSG entry in an alert on the current activity.
		HashMap<String, Object> HashMap = p_localNotiData.userInfo;
		String msg = (String) HashMap.get("MSG");
		EAMUtility.currentActivity.showAlertBox(msg);
	}

	/**
	 * Adds the comment.
	 * 
	 * @param p_localNotiData
	 *            the p_local noti data
	 */

	public void AddComment(EAMNotificationData p_localNotiData) {
		EAMSessionData eamSession = EAMSessionData.getInstance();
		R5EVENTS wO = eamSession.getR5Events();
		String p_wONum = wO.EVT_CODE;

		// Stays in edit mode. Passing true makes the No choice in ShowCustomAlert reload the order
		// by its session code before the activity finishes.
		Flags.WO_EDIT = true;
		Flags.WO_ENAB_MENU = true;
		ShowCustomAlert(p_wONum, true);
	}

	/**
	 * Shows the fragment in the form's place: as the dialog host shows it, and in any other host
	 * as a step that Back undoes.
	 */
	protected void showInFormsPlace(Fragment fragment) {
		if (getActivity() instanceof WODialogActivity) {
			((WODialogActivity) getActivity()).showFragment(fragment);
		} else {
			// The replace targets the container with this fragment's own id, and addToBackStack
			// lets Back restore the form.
			getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
		}
	}

	/**
	 * Shows the custom alert.
	 * 
	 * @param p_wONum
	 *            the p_wo num
	 * @param p_addComment
	 *            the p_add comment
	 */

	public void ShowCustomAlert(String p_wONum, final Boolean p_addComment) {
		// The notification uses the record's code, while the dialog text uses p_wONum.
		String woNUm = ((R5EVENTS) mDataController.getRecordData()).EVT_CODE;
		String[] fieldNameParams = { EAMGenericUtility.getString("Work Order"), woNUm };
		String strMsg = EAMGenericUtility.getString(":PARAM1 :PARAM2 was saved successfully.");
		String notification = EAMGenericUtility.parseMessage(strMsg,
				fieldNameParams);
		showNotification(notification);

		// Asks whether to upload a picture. Yes opens documents and leaves the activity running;
		// No finishes the activity, after a reload when p_addComment is true.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setMessage(EAMGenericUtility.getString("Work Request")
				+ " "
				+ p_wONum
				+ " "
				+ EAMGenericUtility
						.getString("Would you like to upload the picture?"));
		dialog.setTitle("EAM Mobile");
		dialog.setIcon(android.R.drawable.ic_dialog_alert);

		dialog.setButton(AlertDialog.BUTTON_POSITIVE,
				EAMGenericUtility.getString("Yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						DocumentsFragment documentsFragment = new DocumentsFragment();
						// Yes opens documents in the form's place, only when the record has a code.
						if ((R5EVENTS) mDataController.getRecordData() != null && !EAMGenericUtility.isStringBlank(((R5EVENTS) mDataController.getRecordData()).EVT_CODE)) {
							String WOCode = ((R5EVENTS) mDataController
									.getRecordData()).EVT_CODE;
							documentsFragment.mWONum = WOCode;
							showInFormsPlace(documentsFragment);
						}

					}
				});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				EAMGenericUtility.getString("No"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (p_addComment) {
							EAMSessionData sessiondata1 = mAct.getApp()
									.getEamSession();
							R5EVENTS wondum1 = sessiondata1.getR5Events();
							String p_wONum = wondum1.EVT_CODE;
							getWorkOrderwWONum(p_wONum);
						}
						
						getActivity().finish();
					}
				});
		dialog.show();
	}

	/**
	 * Failure.
	 * 
	 * @param p_localNotiData
	 *            the p_local noti data
	 */
	public void Failure(EAMNotificationData p_localNotiData) {
		// Clearing mIsESignatureDone makes the next save with a status change ask for a signature
		// again. The fault text from userInfo is then shown.
		mIsESignatureDone = false;
		EAMUtility.currentActivity.showHideProgress(false);

		HashMap<String, Object> HashMap = p_localNotiData.userInfo;
		String faultstring = (String) HashMap
				.get("fault");
		EAMUtility.currentActivity.showAlertBox(faultstring);
	}

	/**
	 * Show confirmation msg.
	 * 
	 * @param p_localNotiData
	 *            the p_local noti data
	 */
	public void showConfirmationMSG(EAMNotificationData p_localNotiData) {
		// The dialog cannot be cancelled. Yes and No both set mbSkpeqpMEC and store
		// EVT_REPLACE_MEC as the string true or false before updating; only Cancel skips the
		// update.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EAMUtility.currentActivity);
		builder.setTitle(EAMGenericUtility.getString("EAM Mobile"));
		builder.setMessage(EAMGenericUtility
				.getString("The previous Equipment exists on the Equipment page for the selected work order. Do you want to replace the Equipment on this page as well?"));
		builder.setCancelable(false);
		builder.setPositiveButton(
				EAMGenericUtility.getString("Yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						((WODataController) (mDataController)).mbSkpeqpMEC = true;
						((R5EVENTS) ((WODataController) (mDataController))
								.getRecordData()).EVT_REPLACE_MEC = String
								.valueOf(true);
						((WODataController) (mDataController))
								.updateWorkOrder();
					}
				});

		builder.setNegativeButton(
				EAMGenericUtility.getString("No"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						((WODataController) (mDataController)).mbSkpeqpMEC = true;

						((R5EVENTS) ((WODataController) (mDataController))
								.getRecordData()).EVT_REPLACE_MEC = String
								.valueOf(false);
						((WODataController) (mDataController))
								.updateWorkOrder();

					}
				});

		builder.setNeutralButton(
				EAMGenericUtility.getString("Cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Show custom field config msg.
	 * 
	 * @param pData
	 *            the p data
	 */
	public void showCustomFieldConfirmationMessage(final EAMNotificationData pData) {
		// Confirms a class change that would drop class-specific custom fields. The dialog cannot
		// be cancelled, so one of the two answers must be chosen.
		AlertDialog.Builder builder = new AlertDialog.Builder(EAMUtility.currentActivity);
		builder.setTitle(EAMGenericUtility.getString("EAM Mobile"));
		builder.setMessage(EAMGenericUtility.getString("Modifying or clearing the class will delete class specific custom fields. Continue?"));
		builder.setCancelable(false);
		builder.setPositiveButton(EAMGenericUtility.getString("Yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((R5EVENTS) ((WODataController) (mDataController)).getRecordData()).EVT_CUSTOMFIELDS = (ArrayList) pData.userInfo
						.get("NEW_CUSTOMFIELDS");
				// Re-renders through GetDefWorkOrder, which also sets save and reset from insert
				// rights.
				GetDefWorkOrder(pData);

			}
		});

		builder.setNegativeButton(EAMGenericUtility.getString("No"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				R5EVENTS wo = (R5EVENTS) ((WODataController) (mDataController)).getRecordData();
				// No restores the class saved under OLDCLASS in additionalFields.
				wo.EVT_CLASS = (String) wo.additionalFields.get("OLDCLASS");
				dialog.dismiss();
				refreshRecordView(pData);
				// The key is removed only after the view has been refreshed with the restored
				// class.
				wo.additionalFields.remove("OLDCLASS");
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows the fault text from userInfo as a yes-or-no question.
	 */
	public void CheckConfirm(EAMNotificationData p_localNotiData) {
		HashMap<String, Object> HashMap = p_localNotiData.userInfo;

		String faultstring = (String) HashMap
				.get("fault");

		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setTitle(EAMGenericUtility.getString("EAM Mobile"));
		builder.setMessage(faultstring);
		builder.setCancelable(false);

		builder.setPositiveButton(
				EAMGenericUtility.getString("Yes"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((R5EVENTS) mDataController.getRecordData()).EVT_CONFIRMCHECKLIST = "confirmed";
						dialog.dismiss();
						// Marks the checklist as confirmed on the record, then runs the whole save
						// again.
						saveButtonPressed();
					}
				});

		builder.setNegativeButton(
				EAMGenericUtility.getString("No"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Esign ok pressed
	 * 
	 * @param signInfo
	 *            the sign info
	 */

	@Override
	public void eSigOkPressed(HashMap<String, Object> signInfo) {

		// Copies the signer's user, password and signature type into the record, plus the current
		// organization date. The keys etUser, etPassword, etSigType and isEnableCert are read with
		// toString, so they must be present.
		String esUser = signInfo.get("etUser").toString();
		((WODataController) (mDataController)).mRecordValue.EVT_ESUSER = esUser;
		String esPasswd = signInfo.get("etPassword").toString();
		((WODataController) (mDataController)).mRecordValue.EVT_ESPASSWORD = esPasswd;
		String esTye = signInfo.get("etSigType").toString();
		((WODataController) (mDataController)).mRecordValue.EVT_ESTYPE = esTye;
		((WODataController) (mDataController)).mRecordValue.EVT_EXTERNALDATE = EAMGenericUtility
				.currentOrgDate();
		String isEnableCert = signInfo.get("isEnableCert").toString();
		// isEnableCert is compared through its string form. With certificates, completion needs
		// certificate number, certificate type and signature type. Without them it needs user,
		// password and signature type, and the certificate fields are nulled.
		if (isEnableCert.equals("true")) {
			String esCertNum = signInfo.get("etCerNum").toString();
			((WODataController) (mDataController)).mRecordValue.EVT_ESCERTNUM = esCertNum;
			String esCertTye = signInfo.get("etCertType").toString();
			((WODataController) (mDataController)).mRecordValue.EVT_ESCERTTYPE = esCertTye;

			if (!EAMGenericUtility
					.isStringBlank(((WODataController) (mDataController)).mRecordValue.EVT_ESCERTNUM)
					&& !EAMGenericUtility
							.isStringBlank(((WODataController) (mDataController)).mRecordValue.EVT_ESCERTTYPE)
					&& !EAMGenericUtility
							.isStringBlank(((WODataController) (mDataController)).mRecordValue.EVT_ESTYPE)) {
				mIsESignatureDone = true;
			} else {
				mIsESignatureDone = false;
			}
		} else {
			((WODataController) (mDataController)).mRecordValue.EVT_ESCERTNUM = null;
			((WODataController) (mDataController)).mRecordValue.EVT_ESCERTTYPE = null;

			if (!EAMGenericUtility
					.isStringBlank(((WODataController) (mDataController)).mRecordValue.EVT_ESUSER)
					&& !EAMGenericUtility
							.isStringBlank(((WODataController) (mDataController)).mRecordValue.EVT_ESPASSWORD)
					&& !EAMGenericUtility
							.isStringBlank(((WODataController) (mDataController)).mRecordValue.EVT_ESTYPE)) {
				mIsESignatureDone = true;
			} else {
				mIsESignatureDone = false;
			}
		}
		// Re-running the save with mIsESignatureDone true skips the signature check. If it is
		// false, the check runs again and reopens the dialog.
		saveButtonPressed();
	}

	@Override
	public void onDialogNOClick() {
		// Declining the prompt keeps the form, so a later confirm must not finish the activity.
		mIsCloseButtonPressed = false;
	}

	@Override
	public void onDialogYESClick() {

		// Confirming discards edits. In edit mode the record is reloaded, and in the main host the
		// list is refreshed as well.
		EAMUtility.getEamSession().setisRecordChanged(false);
		if (Flags.WO_EDIT) {
			if (!(mAct.getClass().toString()
					.contains("WODialogActivity"))) {
				((WOMainActivity) getActivity()).refreshWOlist(null);
			}

			getWorkOrder();
		} else {
			if (!(mAct.getClass().toString()
					.contains("WODialogActivity"))) {

				EAMSessionData sessiondata = mAct.getApp().getEamSession();
				R5EVENTS wondum = sessiondata.getR5Events();
				String wonum = wondum.EVT_CODE;

				// In add mode the list is refreshed only when the session holds a non-empty code.
				if (!wonum.isEmpty()) {
					((WOMainActivity) getActivity()).refreshWOlist(null);
				}
				getWorkOrder();
			}
		}
		// For work requests, or any order in the dialog host, a confirm started by close finishes
		// the activity. Otherwise, in add mode, the defaults are loaded again.
		if ((Flags.WR)) {
			if (mIsCloseButtonPressed) {
				mIsCloseButtonPressed = false;
				getActivity().finish();
			} else {
				if (!Flags.WO_EDIT) {
					getWorkOrder();
				}
			}
		} else {
			if ((mAct.getClass().toString()
					.contains("WODialogActivity"))) {
				if (mIsCloseButtonPressed) {
					mIsCloseButtonPressed = false;
					getActivity().finish();
				} else {
					if (!Flags.WO_EDIT) {
						getWorkOrder();
					}
				}

			}
		}

	}

	public void updateWorkOrderLocation(Location newLoc) {
		// A null location is ignored. Otherwise the fields must validate before the new latitude
		// and longitude are written to the record and an update is sent.
		if (newLoc != null) {
			if (mDataController.validateFields()) {
				mNewLocation = newLoc;
				((R5EVENTS) ((WODataController) (mDataController)).getRecordData()).EVT_LATITUDE = mNewLocation
						.getLatitude();
				((R5EVENTS) ((WODataController) (mDataController)).getRecordData()).EVT_LONGITUDE = mNewLocation
						.getLongitude();
				((WODataController) (mDataController)).updateWorkOrder();
			}
		}
	}
}
