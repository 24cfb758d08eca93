/*
 * Shows and edits sync configuration: which data grids are downloaded and with which filter
 * parameters, either for the logged-in user or, for a mobile admin, for a chosen group. onCreate
 * asks SyncConfigDataController for data and sets this activity as its observer; the outcome
 * handlers GetGroupsSuccessful, GetConfigSuccessful, SaveSyncConfigSuccessful, SaveFailure and
 * ShowMsg act on the results. GetConfigSuccessful rebuilds the form with renderSyncConfigScreen,
 * which tags every checkbox and text box and records it in syncViewSections. Edits flow through
 * notifyCheckBoxValueChange, notifyTextBoxValueChange and notifyValueChange, which decode the tag
 * to find the grid record and write its parameterData back to the controller before Save asks the
 * controller to store it. A non-blank static loginGroup switches the screen into a login-time mode
 * that hides navigation, closes itself after saving and reports the outcome through
 * syncProcessDelegate when destroyed.
 */
package com.branerix.hms.housekeeping.eam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.activity.LoginActivity;
import com.branerix.hms.housekeeping.activity.MainActivity;
import com.branerix.hms.housekeeping.activity.SetupActivity;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.Controller.SyncConfigDataController;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.config.Variables;
import com.branerix.hms.housekeeping.eam.custom.LovPopup;
import com.branerix.hms.housekeeping.eam.custom.RecordViewInputHandler;
import com.branerix.hms.housekeeping.eam.model.SyncConfigData;
import com.branerix.hms.housekeeping.eam.services.DataSync;
import com.branerix.hms.housekeeping.eam.services.EAMLOVData;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SyncConfigActivity extends EAMBaseActivity implements
		RecordViewInputHandler {

	/**
	 * Tracks whether the root-view height gap is above the threshold in setListnerToRootView, so
	 * the scroll runs once per transition and not on every layout pass.
	 */
	private Boolean isOpened = false;
	/**
	 * Static so onDestroy can report it to syncProcessDelegate; reset to false in onCreate and set
	 * to true only by SaveSyncConfigSuccessful.
	 */
	public static Boolean isSaved;
	/**
	 * Receives syncConfigSaved or syncConfigCanceled from onDestroy, but only while loginGroup is
	 * non-blank.
	 */
	public static SyncProcessEventHandler syncProcessDelegate = null;
	/**
	 * Group whose configuration is fetched and saved; when blank, Save, Reset and reload fall back
	 * to the code before the first comma of the controller's groups[0].
	 */
	public String groupCode;
	/**
	 * True while the form shows the user-level configuration rather than a group's; it selects the
	 * save call and turns on parent-set validation in notifyTextBoxValueChange.
	 */
	private Boolean isUserSelected;
	/**
	 * Index of the highlighted row in the groups list; -1 means no selection, and
	 * CustomAdapter.getView paints the matching row highlighted.
	 */
	private int selectedRow;
	/**
	 * Grid record touched by the most recent checkbox, text or LOV change, fetched from the
	 * controller by grid name.
	 */
	private SyncConfigData cellRecord;
	/**
	 * Key into syncViewSections for the view whose left edge the keyboard scroll targets.
	 */
	private String paramTextPosition = null;
	/**
	 * Time in milliseconds between a successful login-time save and the automatic finish.
	 */
	private static final long SYNC_ACTIVITY_DELAY = 5000;
	/**
	 * Set from outside before launch; a non-blank value selects login-time mode, and onDestroy
	 * sets it back to null so the next launch opens in normal mode.
	 */
	public static String loginGroup;

	private static final long SYNC_ACTIVITY_PERIOD = 3000;

	/**
	 * Tag prefixes that the change handlers test with contains() to tell grid checkboxes from
	 * parameter views.
	 */
	private static final String tagGridCell = "GRID_";
	private static final String tagParamCell = "PARAM_";

	private CustomAdapter mAdapter = null;
	/**
	 * Filled in renderSyncConfigScreen, one entry per rendered control, each entry being the
	 * syncViewSections map.
	 */
	private ArrayList<HashMap<String, Object>> syncViewObjects = null;
	/**
	 * Maps each control's tag to its view, for example "PARAM_x_WCJOBS_TXT" to the text box of
	 * parameter x; the change handlers and enableParams find views only through this map.
	 */
	private HashMap<String, Object> syncViewSections = null;

	/**
	 * Callbacks for whoever launched the screen in login-time mode, fired once from onDestroy
	 * depending on isSaved.
	 */
	public interface SyncProcessEventHandler {
		public void syncConfigSaved();

		public void syncConfigCanceled();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A blank loginGroup means normal mode, which uses the dialog theme without animation; it
		// must be set before setContentView to apply.
		if (EAMGenericUtility.isStringBlank(loginGroup)) {
			this.setTheme(R.style.SyncActivityDialogWithoutAnim);
		}
		setContentView(R.layout.sync_configuration);
		TextView pageTitle = (TextView) findViewById(R.id.tvPageTitle);
		pageTitle.setText(EAMGenericUtility
				.getString("Sync Configuration"));
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The window is sized 40 pixels smaller than the display in each direction, for example
		// 1280x800 becomes 1240x760.
		int screenWidth = size.x - 40;
		int screenHeight = size.y - 40;
		this.getWindow().setLayout(screenWidth, screenHeight);
		// Resize mode lets the window shrink when the soft keyboard opens so parameter text boxes
		// stay reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setupControls();
		((EAMBaseActivity) EAMUtility.currentActivity)
				.showHideProgress(true);
		mDataController = new SyncConfigDataController();
		mDataController.observer = this;
		cellRecord = new SyncConfigData();
		isUserSelected = false;
		isSaved = false;
		// Login-time mode loads the user's configuration for loginGroup straight away and never
		// shows the group list.
		if (!EAMGenericUtility.isStringBlank(loginGroup)) {
			String userID = EAMGenericUtility.getSessionData().getLogInUser()
					.getId();
			((SyncConfigDataController) mDataController).getSyncConfigForUser(
					"SYNCON_IPAD", loginGroup, userID);
			isUserSelected = true;
			groupCode = loginGroup;
		}

		else {
			groupCode = EAMGenericUtility.getSessionData().getLogInUser().getGrp();
			// Any non-null admin flag first loads the group list; GetGroupsSuccessful then loads
			// the user configuration. Other users get their own configuration directly.
			if (EAMGenericUtility.getSessionData().getLogInUser().getIsmobAdmin() != null)
				((SyncConfigDataController) mDataController)
						.getSyncConfigGroups();
			else {
				isUserSelected = true;
				String userID = EAMGenericUtility.getSessionData().getLogInUser()
						.getId();
				((SyncConfigDataController) mDataController)
						.getSyncConfigForUser("SYNCON_IPAD", groupCode, userID);
			}
			selectedRow = -1;
		}

	}

	@Override
	protected void onDestroy() {
		if (!EAMGenericUtility.isStringBlank(loginGroup)) {
			loginGroup = null;
			if (isSaved) {
				if (syncProcessDelegate != null) {
					syncProcessDelegate.syncConfigSaved();
				}
			} else {
				if (syncProcessDelegate != null) {
					syncProcessDelegate.syncConfigCanceled();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so onDestroy and its
		// delegate callbacks do not run from the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onUserInteraction() {
		super.onUserInteraction();
		// Reports every user interaction to the application object through touch().
		getApp().touch();
	}

	private void setupControls() {

		final ImageButton ibClose = (ImageButton) findViewById(R.id.ibClose);

		// Login-time mode offers no close button; the screen leaves only through the timed finish
		// after saving.
		if (!EAMGenericUtility.isStringBlank(loginGroup)) {
			ibClose.setVisibility(View.GONE);
		} else {
			ibClose.setVisibility(View.VISIBLE);
		}

		ibClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Zero animations so the dialog closes without a transition.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		ListView groupsListView = (ListView) findViewById(R.id.groupslistview);
		groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows 0 and 2 are the USER and GROUPS header rows built in GetGroupsSuccessful
				// and cannot be selected.
				if (position != 0 && position != 2) {
					view.requestFocus();
					// Highlights the tapped view only when another row was already selected;
					// notifyDataSetChanged then redraws every row from selectedRow.
					if (selectedRow >= 0 && selectedRow != position) {
						view.setBackgroundColor(EAMUtility.getResources().getColor(
								R.color.listViewCellHilited));
					} else {
						view.setBackgroundColor(EAMUtility.getResources().getColor(
								R.color.white));
					}
					mAdapter.notifyDataSetChanged();
					selectedRow = position;
					String userID = EAMGenericUtility.getSessionData().getLogInUser()
							.getId();
					// Rows from 3 onward are groups, so row 3 maps to groups[0]; the group code is
					// the text before the first comma of that entry.
					if (position > 1 && position != 2) {
						((EAMBaseActivity) EAMUtility.currentActivity)
								.showHideProgress(true);
						isUserSelected = false;
						((SyncConfigDataController) mDataController).isUserSelected = false;
						String groupData[] = ((SyncConfigDataController) mDataController).groups[position - 3]
								.split(",");
						groupCode = groupData[0];
						((SyncConfigDataController) mDataController)
								.getSyncConfig("SYNCON_IPAD", groupData[0]);
					} else if (position == 1) {
						((EAMBaseActivity) EAMUtility.currentActivity)
								.showHideProgress(true);
						isUserSelected = true;
						((SyncConfigDataController) mDataController).isUserSelected = true;
						((SyncConfigDataController) mDataController).isParentSyncConfigCalled = false;
						groupCode = EAMGenericUtility.getSessionData().getLogInUser().getGrp();
						((SyncConfigDataController) mDataController)
								.getSyncConfigForUser("SYNCON_IPAD", groupCode,
										userID);
					}
				}

			}

		});

		final ImageButton ibSave = (ImageButton) findViewById(R.id.ibSave);
		ibSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isUserSelected) {
					String userID = EAMGenericUtility.getSessionData().getLogInUser()
							.getId();
					((EAMBaseActivity) EAMUtility.currentActivity)
							.showHideProgress(true);
					// A false return means no request was sent, so the progress indicator is
					// hidden here because no result handler will hide it.
					if (!((SyncConfigDataController) mDataController)
							.saveSyncConfigForUser(userID, groupCode)) {
						((EAMBaseActivity) EAMUtility.currentActivity)
								.showHideProgress(false);
					}
				} else {
					// With no group chosen yet, the save falls back to the first group in the
					// controller's list.
					if (EAMGenericUtility
							.isStringBlank(groupCode)) {
						String groupData[] = ((SyncConfigDataController) mDataController).groups[0]
								.split(",");
						groupCode = groupData[0];
					}
					((EAMBaseActivity) EAMUtility.currentActivity)
							.showHideProgress(true);
					if (!((SyncConfigDataController) mDataController)
							.saveSyncConfigForGroup(groupCode)) {
						((EAMBaseActivity) EAMUtility.currentActivity)
								.showHideProgress(false);
					}
				}
			}
		});

		final ImageButton ibReset = (ImageButton) findViewById(R.id.ibReset);
		ibReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((EAMBaseActivity) EAMUtility.currentActivity)
						.showHideProgress(true);
				// Dropping the view maps makes the next render start from empty maps instead of
				// keeping tags from the discarded form.
				syncViewSections = null;
				syncViewObjects = null;
				((SyncConfigDataController) mDataController).isParentSyncConfigCalled = false;
				if (isUserSelected) {
					String userID = EAMGenericUtility.getSessionData().getLogInUser()
							.getId();
					((SyncConfigDataController) mDataController)
							.getSyncConfigForUser("SYNCON_IPAD", groupCode,
									userID);
				} else {
					if (EAMGenericUtility.isStringBlank(groupCode)) {
						String groupData[] = ((SyncConfigDataController) mDataController).groups[0]
								.split(",");
						groupCode = groupData[0];
					}
					((SyncConfigDataController) mDataController).getSyncConfig(
							"SYNCON_IPAD", groupCode);
				}
			}
		});

		final ImageButton ibNew = (ImageButton) findViewById(R.id.ibNew);
		final ImageButton ibDelete = (ImageButton) findViewById(R.id.ibDelete);
		ibNew.setVisibility(View.GONE);
		ibDelete.setVisibility(View.GONE);

		LinearLayout llgroupslist = (LinearLayout) findViewById(R.id.llgroupslist);
		// Login-time mode hides the group list and close button; normal mode shows both.
		if (!EAMGenericUtility.isStringBlank(loginGroup)) {
			llgroupslist.setVisibility(View.GONE);
			ibClose.setVisibility(View.GONE);
		} else {
			llgroupslist.setVisibility(View.VISIBLE);
			ibClose.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Linear search of the controller's values for the record whose gridName matches exactly;
	 * returns null when none does.
	 */
	private SyncConfigData mapGridToSection(String gridName) {
		for (int i = 0; i < ((SyncConfigDataController) mDataController).values
				.size(); i++) {
			SyncConfigData data = (SyncConfigData) ((SyncConfigDataController) mDataController).values
					.get(i);
			if (data.gridName.compareTo(gridName) == 0)
				return data;
		}
		return null;
	}

	/**
	 * Disconnected mode shows one section per visible grid; any other mode shows only the first
	 * visible grid.
	 */
	private int numberOfSectionsInRecordView() {
		if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
			return ((SyncConfigDataController) mDataController).visibleGrids
					.size();
		else
			return 1;
	}

	/**
	 * Builds the form row by row into rowLayout: for each section a grid checkbox with its
	 * description, then one row per rendered parameter with an enable checkbox, label and text
	 * box. Every control is tagged and stored in syncViewSections so later change handlers can
	 * find it by tag. GetConfigSuccessful clears the layout and both maps before calling this, so
	 * tags never collide with an earlier form.
	 */
	private void renderSyncConfigScreen(ArrayList<Object> records) {
		final SyncConfigDataController vSyncConfigDataController = (SyncConfigDataController) mDataController;
		LinearLayout rowLayout = (LinearLayout) findViewById(R.id.rowLayout);
		int numberOfSections = numberOfSectionsInRecordView();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				getResources().getDisplayMetrics());
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
				getResources().getDisplayMetrics());
		Boolean isDisconnectedMode = (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode);
		// Asked once per render, so the WCJOBS filtering below uses the same answer for every
		// parameter.
		Boolean isPrepareMobileDownloadingWSExists = (new DataSync()
				.isPrepareMobileDownloadingWSExists());
		if (syncViewObjects == null) {
			syncViewObjects = new ArrayList<HashMap<String, Object>>();
		}
		if (syncViewSections == null)
			syncViewSections = new HashMap<String, Object>();

		for (int j = 0; j < numberOfSections; j++) {
			/* GRID DATA */
			LinearLayout dataLayout = new LinearLayout(this);
			dataLayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			dataLayout.setOrientation(LinearLayout.HORIZONTAL);

			// Reads visibleGrids.get(j), so numberOfSections must not exceed visibleGrids.size();
			// a grid with no matching record in values leaves gridRecord null.
			SyncConfigData gridRecord = mapGridToSection((((SyncConfigDataController) mDataController).visibleGrids.get(j)));
			final CheckBox chkbox = new CheckBox(this);
			LinearLayout.LayoutParams idLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			LinearLayout.LayoutParams chkParam = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					(float) 0.01);
			chkParam.setMargins(0, 10, 5, 0);
			idLayoutParams.setMargins(0, 4, 15, 0);
			idLayoutParams.gravity = Gravity.CENTER_VERTICAL;

			// Tag format is "GRID_" plus the grid name, for example "GRID_WCJOBS".
			String gridKey = tagGridCell + gridRecord.gridName;
			chkbox.setTag(gridKey);
			chkbox.setLayoutParams(chkParam);
			chkbox.setBackgroundColor(Color.TRANSPARENT);
			// The checked state is set before the listener is attached, so loading the record does
			// not fire notifyCheckBoxValueChange.
			if (gridRecord.download.compareTo("Y") == 0) {
				chkbox.setChecked(true);
			}
			chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Prefixing "CHK_" gives for example "CHK_GRID_WCJOBS", so split("_") puts the
					// grid name at index 2 in notifyCheckBoxValueChange; this holds only for grid
					// names without an underscore.
					String gridKey = "CHK_" + (String) chkbox.getTag();
					notifyCheckBoxValueChange(gridKey,
							(new String[] { Boolean.toString(isChecked) }));
				}
			});

			String gridName = ((SyncConfigDataController) mDataController).visibleGrids
					.get(j);
			Boolean isWCJobs = "WCJOBS".equalsIgnoreCase(gridName);
			String gridDesc = ((SyncConfigDataController) mDataController).gridNameDescriptionMapping
					.get(gridName);
			TextView tvSectionTitle = new TextView(this);
			tvSectionTitle.setText(gridDesc);
			tvSectionTitle.setTextAppearance(this,
					R.style.RecordViewSectionText);
			tvSectionTitle.setLayoutParams(idLayoutParams);
			tvSectionTitle.setGravity(Gravity.LEFT);
			syncViewSections.put((gridKey), chkbox);
			syncViewObjects.add(syncViewSections);
			dataLayout.addView(chkbox);
			dataLayout.addView(tvSectionTitle);
			rowLayout.addView(dataLayout);
			// A null result means the grid has no parameters and only its header row is added.
			String parameters[] = vSyncConfigDataController
					.parametersForGrid(gridName);
			if (parameters != null) {
				LinearLayout paramsLayout = new LinearLayout(this);
				paramsLayout.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				paramsLayout.setOrientation(LinearLayout.VERTICAL);

				for (int i = 0; i < parameters.length; i++) {
					final String parameterName = (String) parameters[i];

					Boolean isOnlyDataspyParameter = vSyncConfigDataController
							.isWODataspyParameter(parameterName);
					// Grids other than WCJOBS render every parameter; for WCJOBS the branches
					// below choose by mode and by whether the prepare-download service exists.
					Boolean shouldRenderParameter = true;
					if (isWCJobs && isDisconnectedMode) {
						if (isPrepareMobileDownloadingWSExists) {
							// Render WO-only Dataspy params
							shouldRenderParameter = isOnlyDataspyParameter;
						} else {
							// Do NOT render WO-only Dataspy params
							shouldRenderParameter = !isOnlyDataspyParameter;
						}
					} else if (isWCJobs && !isDisconnectedMode) {
						// Render only WO Dataspy params
						shouldRenderParameter = isOnlyDataspyParameter;
					}

					if (shouldRenderParameter == true) {

						String gridParamDesc = (String) ((SyncConfigDataController) mDataController)
								.descriptionForParameter(
										(String) parameters[i], gridName);
						// Parameter tags are "PARAM_" + parameter + "_" + grid with "_TXT" or
						// "_CHK" added, for example "PARAM_x_WCJOBS_TXT"; the handlers split on
						// "_" and read the parameter at index 1 and the grid at index 2, so
						// neither name may contain an underscore.
						String gridParamKey = tagParamCell
								+ parameters[i] + "_" + gridName;
						/* Parameters as rows */
						LinearLayout paramRowLayout = new LinearLayout(this);
						paramRowLayout
								.setLayoutParams(new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT));
						paramRowLayout.setOrientation(LinearLayout.HORIZONTAL);

						LinearLayout.LayoutParams paramLayoutParams = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 0.01f);
						paramLayoutParams.setMargins(25, 10, 5, 0);
						LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 1);
						descParams.setMargins(0, 8, 65, 0);
						LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
								80, LayoutParams.WRAP_CONTENT, 1);
						tvParams.setMargins(0, 8, 105, 0);

						final EditText paramDetails = new EditText(this);
						paramDetails.setTag(gridParamKey + "_TXT");
						paramDetails.setBackgroundDrawable(EAMUtility
								.getResources().getDrawable(
										R.drawable.checklist_txt_background));
						paramDetails.setSingleLine(true);
						paramDetails.setTextAppearance(this,
								R.style.TextFieldMediumText);
						paramDetails
								.setImeOptions(EditorInfo.IME_ACTION_DONE);
						paramDetails.setLayoutParams(tvParams);
						paramDetails.setPadding(10, 0, 0, 0);
						paramDetails.setLeft(100);
						// Set Field data validation rules
						if (((SyncConfigDataController) mDataController)
								.parameterNumericOnly(parameterName)) {
							paramDetails.setInputType(InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_FLAG_SIGNED
									| InputType.TYPE_NUMBER_FLAG_DECIMAL);
							InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(
									6);
							paramDetails
									.setFilters(new InputFilter[] { lengthFilter });
						} else {
							paramDetails.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
									| InputType.TYPE_TEXT_VARIATION_NORMAL
									| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(
									40);
							paramDetails
									.setFilters(new InputFilter[] { lengthFilter });
						}

						// Dataspy parameters are not typed: the box cannot take focus and a tap
						// opens the LOV for that parameter, whose selection is applied in
						// notifyValueChange.
						if (isOnlyDataspyParameter) {
							paramDetails.setFocusable(false);
							paramDetails.setClickable(true);
							paramDetails
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											showLOV(
													vSyncConfigDataController
															.getLOVDataSource(parameterName),
													v);
										}
									});
						} else {
							paramDetails
									.setOnEditorActionListener(new TextView.OnEditorActionListener() {
										// Done or Next drops focus and hides the keyboard;
										// returning false leaves the default action handling in
										// place.
										public boolean onEditorAction(
												TextView v, int actionId,
												KeyEvent event) {
											if (actionId == EditorInfo.IME_ACTION_DONE
													|| actionId == EditorInfo.IME_ACTION_NEXT) {
												EditText editText = (EditText) v;
												editText.clearFocus();
												InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(
														editText.getWindowToken(),
														0);
											}
											return false;
										}
									});
							paramDetails
									.addTextChangedListener(new TextWatcher() {
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {

										}

										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {

										}

										// Every text change is pushed straight into the grid
										// record through notifyTextBoxValueChange, keyed by this
										// box's tag.
										public void afterTextChanged(Editable s) {
											String gridKey = (String) paramDetails
													.getTag();
											String gridValue = paramDetails
													.getText().toString();
											notifyTextBoxValueChange(gridKey,
													gridValue);
										}
									});
						}

						final CheckBox chkParamEnable = new CheckBox(this);
						chkParamEnable.setTag(gridParamKey + "_CHK");
						chkParamEnable.setLayoutParams(paramLayoutParams);
						chkParamEnable.setBackgroundColor(Color.TRANSPARENT);

						// Both views are registered before any setText below, so the
						// afterTextChanged call triggered by loading a value finds the box in
						// syncViewSections.
						syncViewSections.put((String) chkParamEnable.getTag(),
								chkParamEnable);
						syncViewSections.put((String) paramDetails.getTag(),
								paramDetails);
						syncViewObjects.add(syncViewSections);
						// Show parameter values only if param data exists and
						// the grid is enabled
						if (gridRecord.parameterData != null
								&& gridRecord.parameterData
										.get(parameters[i]) != null
								&& (gridRecord.isEnabled)) {
							if (gridRecord.download.compareTo("N") == 0) {
								/* enable edit text only when downloading */
								paramDetails.setEnabled(false);
							} else {
								paramDetails.setEnabled(true);
							}

							// If the parameter is checkbox-driven value, hide
							// the named value display till a change occurs
							if (((SyncConfigDataController) mDataController)
									.parameterCheckboxOnly(parameterName)) {
								paramDetails.setVisibility(View.GONE);
							}

							if (gridRecord.parameterData != null
									&& gridRecord.parameterData.size() > 0) {
								String parameterData = (String) gridRecord.parameterData
										.get(parameterName);
								Boolean isChecked = false;
								if (((SyncConfigDataController) mDataController)
										.parameterCheckboxOnly(parameterName)) {
									// For checkbox-only parameters a missing value counts as "N",
									// and any value other than "N" counts as checked.
									String chkValue = (parameterData == null ? "N"
											: parameterData);
									isChecked = !(chkValue.compareTo("N") == 0);
								} else {
									isChecked = (!EAMGenericUtility
											.isStringBlank(parameterData));
								}
								// The stored value of a dataspy parameter is a code, so the box
								// shows the name the controller returns for it.
								if (isOnlyDataspyParameter) {
									parameterData = vSyncConfigDataController
											.getDataspyName(parameterData);
								}
								paramDetails.setText(parameterData);
								// Set before the listener below is attached, so loading the stored
								// state does not fire notifyCheckBoxValueChange.
								chkParamEnable.setChecked(isChecked);
							}
						} else {
							paramDetails.setVisibility(View.GONE);
						}

						chkParamEnable
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										String key = (String) chkParamEnable
												.getTag();
										// The record is updated first, then the text box is shown
										// only for a checked parameter that takes a typed value.
										notifyCheckBoxValueChange(key,
												(new String[] { Boolean
														.toString(isChecked) }));
										if (isChecked
												&& !((SyncConfigDataController) mDataController)
														.parameterCheckboxOnly(parameterName)) {
											paramDetails
													.setVisibility(View.VISIBLE);
										} else {
											paramDetails
													.setVisibility(View.GONE);
										}
									}
								});

						TextView tvParamName = new TextView(this);
						tvParamName.setText(gridParamDesc);
						tvParamName.setTextAppearance(this,
								R.style.TextFieldMediumBlackText);
						tvParamName.setLayoutParams(descParams);
						tvParamName.setGravity(Gravity.LEFT);
						paramRowLayout.addView(chkParamEnable);
						paramRowLayout.addView(tvParamName);
						paramRowLayout.addView(paramDetails);
						paramsLayout.addView(paramRowLayout);
					}
				}
				rowLayout.addView(paramsLayout);
			}
		}
		rowLayout.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Applies the same state rules as renderSyncConfigScreen to one existing parameter view:
	 * numeric input limits, enabled only when the grid downloads, hidden for checkbox-only
	 * parameters, and text and checkbox filled from the record of gridName.
	 */
	private void setGridParameterDisplay(EditText gridValue, String key,
			String gridName, CheckBox chkValue) {
		SyncConfigData theRecord = ((SyncConfigDataController) mDataController)
				.getConfigForGrid(gridName);
		Boolean isNumeric = ((SyncConfigDataController) mDataController)
				.parameterNumericOnly(key);
		if (isNumeric) {
			/* for numericOnly */
			gridValue.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(
					6);
			gridValue.setFilters(new InputFilter[] { lengthFilter });
		}
		// theRecord comes from getConfigForGrid and is dereferenced directly, so gridName must
		// have a record.
		if (theRecord.download.compareTo("N") == 0) {
			/* enable edit text only when downloading */
			gridValue.setEnabled(false);
		} else {
			gridValue.setEnabled(true);
		}

		// If the parameter is checkbox-driven value, hide the named value
		// display till a change occurs
		if (((SyncConfigDataController) mDataController)
				.parameterCheckboxOnly(key)) {
			gridValue.setVisibility(View.GONE);
		}

		if (theRecord.parameterData != null
				&& theRecord.parameterData.size() > 0) {
			String parameterData = (String) theRecord.parameterData.get(key);
			Boolean isChecked = false;
			if (((SyncConfigDataController) mDataController)
					.parameterCheckboxOnly(key)) {
				// A missing value is read as "N", so a checkbox-only parameter with no data shows
				// unchecked.
				String checkedValue = (parameterData == null ? "N" : parameterData);
				isChecked = !(checkedValue.compareTo("N") == 0);
			} else {
				isChecked = (!EAMGenericUtility.isStringBlank(parameterData));
			}

			gridValue.setText(parameterData);
			chkValue.setChecked(isChecked);
		}
	}

	public void openMainActivity(EAMNotificationData eAMNotificationData) {
		// Assumes the current HMS activity is the login screen; MainActivity is started with
		// CLEAR_TOP and the login activity is then finished.
		LoginActivity loginActivity = (LoginActivity) EAMUtility.currentHMSActivity;
		Intent intent = new Intent(
				EAMUtility.currentActivity,
				MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		EAMUtility.currentActivity.startActivity(intent);
		loginActivity.finish();
	}

	public void ShowMsg(EAMNotificationData eAMNotificationData) {
		((EAMBaseActivity) EAMUtility.currentActivity)
				.showHideProgress(false);
		// The message text is read from the "MSG" entry of the notification's userInfo.
		String errorMessage = (String) eAMNotificationData.userInfo
				.get("MSG");
		((EAMBaseActivity) EAMUtility.currentActivity)
				.showAlertBox(errorMessage);
	}

	public void openSetupActivity(EAMNotificationData eAMNotificationData) {
		// CLEAR_TOP brings an existing SetupActivity to the top and removes activities above it.
		Intent intent = new Intent(SyncConfigActivity.this, SetupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SyncConfigActivity.this.startActivity(intent);
	}

	public void SaveSyncConfigSuccessful(
			EAMNotificationData eAMNotificationData) {
		Timer timer = new Timer();
		SimpleTimerTask tTask = new SimpleTimerTask();
		((EAMBaseActivity) EAMUtility.currentActivity)
				.showHideProgress(false);
		String message = EAMGenericUtility.getString(
				("Record was successfully saved."));
		((EAMBaseActivity) EAMUtility.currentActivity)
				.showNotification(message);
		// Read in onDestroy to choose between syncConfigSaved and syncConfigCanceled.
		isSaved = true;
		// In login-time mode Save is disabled to prevent a second save, and the screen closes
		// itself after SYNC_ACTIVITY_DELAY, 5000 ms.
		if (!EAMGenericUtility.isStringBlank(loginGroup)) {
			ImageButton ibSave = (ImageButton) findViewById(R.id.ibSave);
			ibSave.setEnabled(false);
			timer.schedule(tTask, SYNC_ACTIVITY_DELAY);
		}

		else {
			((EAMBaseActivity) EAMUtility.currentActivity)
					.showHideProgress(true);
			((SyncConfigDataController) mDataController).isParentSyncConfigCalled = false;
			if (isUserSelected) {
				String userID = EAMGenericUtility.getSessionData().getLogInUser()
						.getId();
				((SyncConfigDataController) mDataController)
						.getSyncConfigForUser("SYNCON_IPAD", groupCode, userID);
			} else {
				if (EAMGenericUtility.isStringBlank(groupCode)) {
					String groupData[] = ((SyncConfigDataController) mDataController).groups[0]
							.split(",");
					groupCode = groupData[0];
				}
				((SyncConfigDataController) mDataController).getSyncConfig(
						"SYNCON_IPAD", groupCode);
			}
		}
	}

	/**
	 * Runs on the Timer's thread and only calls finish().
	 */
	class SimpleTimerTask extends TimerTask {
		public void run() {
			finish();
		}
	}

	public void SaveFailure(EAMNotificationData eAMNotificationData) {
		String message = (EAMGenericUtility.getString("Error saving Sync Configuration"));
		((EAMBaseActivity) EAMUtility.currentActivity)
				.showAlertBox(message);
	}

	/**
	 * A user fetch arrives first with isParentSyncConfigCalled false: the flag is set and the
	 * group configuration of the logged-in user is requested. The following reply, or any reply
	 * for a group, clears the form and renders it from the controller's values.
	 */
	public void GetConfigSuccessful(EAMNotificationData eAMNotificationData) {
		((EAMBaseActivity) EAMUtility.currentActivity)
				.showHideProgress(false);
		if (isUserSelected
				&& !((SyncConfigDataController) mDataController).isParentSyncConfigCalled) {
			groupCode = EAMGenericUtility.getSessionData().getLogInUser().getGrp();
			((SyncConfigDataController) mDataController).isParentSyncConfigCalled = true;
			((SyncConfigDataController) mDataController).getSyncConfig(
					"SYNCON_IPAD", groupCode);
		} else {
			LinearLayout rowLayout = (LinearLayout) findViewById(R.id.rowLayout);
			// Removing the old rows and dropping the maps keeps the rebuilt form from mixing tags
			// of the previous grids.
			rowLayout.removeAllViewsInLayout();
			syncViewSections = null;
			syncViewObjects = null;
			renderSyncConfigScreen(((SyncConfigDataController) mDataController).values);
		}
	}

	public void GetGroupsSuccessful(EAMNotificationData eAMNotificationData) {
		((EAMBaseActivity) EAMUtility.currentActivity)
				.showHideProgress(false);
		String tempSessionUserGroups[] = ((SyncConfigDataController) mDataController).groups;
		String SesiidsamUserID = EAMGenericUtility.getSessionData().getLogInUser()
				.getId();
		// List layout is row 0 the USER header, row 1 "id,description" of the user, and for a "+"
		// admin row 2 the GROUPS header followed by the groups; the click handler and
		// CustomAdapter rely on these positions.
		ArrayList<String> rowLabels = new ArrayList<String>();
		rowLabels.add(EAMGenericUtility.getString(
				"User").toUpperCase(Locale.US));
		rowLabels.add(EAMGenericUtility.getSessionData().getLogInUser().getId()
				+ "," + EAMGenericUtility.getSessionData().getLogInUser().getDesc());
		// Only an admin flag equal to "+" adds the group rows; a non-null flag with another value
		// leaves just the user rows.
		if ((EAMGenericUtility.getSessionData().getLogInUser()
				.getIsmobAdmin() != null)
				&& (EAMGenericUtility.getSessionData().getLogInUser()
						.getIsmobAdmin().compareTo("+") == 0)) {
			rowLabels.add(EAMGenericUtility.getString(
					"Groups").toUpperCase(Locale.US));
			for (int i = 0; i < tempSessionUserGroups.length; i++) {
				rowLabels.add(tempSessionUserGroups[i]);
			}
		}
		mAdapter = new CustomAdapter((EAMBaseActivity) this, rowLabels);
		final ListView lv;
		lv = (ListView) findViewById(R.id.groupslistview);
		lv.setAdapter(mAdapter);
		lv.refreshDrawableState();
		mAdapter.setSelectedItem(1);
		// Row 1, the user, starts selected and its configuration is requested next, beginning the
		// two-step fetch.
		this.selectedRow = 1;
		groupCode = EAMGenericUtility.getSessionData().getLogInUser().getGrp();
		((SyncConfigDataController) mDataController).getSyncConfigForUser(
				"SYNCON_IPAD", groupCode, SesiidsamUserID);
		isUserSelected = true;
		((SyncConfigDataController) mDataController).isParentSyncConfigCalled = false;
		((EAMBaseActivity) EAMUtility.currentActivity)
				.showHideProgress(true);
	}

	/**
	 * Inflates a fresh row for every position instead of reusing convertView; header rows show a
	 * centred title, other rows split their label on commas into code and description.
	 */
	class CustomAdapter extends BaseAdapter {
		private int selectedItem = -1;
		ArrayList<String> rowLabels;
		EAMBaseActivity mAct = null;

		public CustomAdapter(EAMBaseActivity act, ArrayList<String> locObjs) {
			rowLabels = locObjs;
			mAct = act;
		}

		public int getCount() {
			return rowLabels.size();
		}

		public Object getItem(int position) {
			return rowLabels.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mAct
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listViewRow = (View) inflater.inflate(
					R.layout.listview_textlayout, null);
			// The row's tag records its list position.
			listViewRow.setTag(position);

			LinearLayout rowLayout = (LinearLayout) listViewRow
					.findViewById(R.id.rlLinearLayout);
			TextView locationCode = (TextView) rowLayout
					.findViewById(R.id.text1);
			TextView locationDesc = (TextView) rowLayout
					.findViewById(R.id.text2);
			// Section header rows
			if ((position == 0) || position == 2) {
				locationCode
						.setTextAppearance(
								EAMUtility.sharedContext,
								R.style.RecordViewSectionText);
				locationCode.setText(rowLabels.get(position));
				locationCode.setPadding(0, 6, 0, 10);
				locationCode.setGravity(Gravity.CENTER_HORIZONTAL);
				locationDesc.setVisibility(View.GONE);
				listViewRow.setClickable(false);
			} else {
				// Needs at least one comma in the label, or codeDesc[1] is out of range; text
				// after a second comma is dropped.
				String codeDesc[] = rowLabels.get(position).split(",");
				String code = codeDesc[0];
				String desc = codeDesc[1];
				locationDesc.setVisibility(View.VISIBLE);
				locationCode.setText(code);
				locationCode.setTextColor(EAMUtility.getResources().getColor(
						R.color.black));
				locationDesc.setText(desc);
				locationDesc.setTextColor(EAMUtility.getResources().getColor(
						R.color.childListViewText));
			}

			// Highlight follows the activity's selectedRow, not this adapter's selectedItem.
			if (SyncConfigActivity.this.selectedRow == position)
				listViewRow.setBackgroundColor(EAMUtility.getResources().getColor(
						R.color.listViewCellHilited));
			else
				listViewRow.setBackgroundColor(EAMUtility.getResources().getColor(
						R.color.white));
			return listViewRow;
		}

		public void setSelectedItem(int selection) {
			selectedItem = selection;
		}
	}

	/**
	 * Handles both checkbox kinds, told apart by tag prefix. A grid checkbox sets download to "Y"
	 * or "N", enables or disables that grid's parameter views, and on uncheck clears all parameter
	 * data. A parameter checkbox changes the record only while the grid is enabled: checkbox-only
	 * parameters store "Y" or "N", and others clear their data on uncheck and then empty the text
	 * box.
	 */
	public void notifyCheckBoxValueChange(String theBinding, String[] values) {

		String theValue = Boolean.toString(false);
		if (theBinding.contains(tagGridCell)) {
			// For "CHK_GRID_WCJOBS" the split gives ["CHK", "GRID", "WCJOBS"], so index 2 is the
			// grid name.
			String splitData[] = theBinding.split("_");
			String gridName = splitData[2];

			cellRecord = ((SyncConfigDataController) mDataController)
					.getConfigForGrid(gridName);
			theValue = values[0];
			/* values[0] equal true or false */
			if (Boolean.parseBoolean(theValue)) {
				/* selected */
				cellRecord.download = "Y";
				enableParams(true, gridName);
			} else {
				cellRecord.download = "N";
				enableParams(false, gridName);
				if (cellRecord.parameterData != null)
					cellRecord.parameterData.clear();
			}
		} else if (theBinding.contains(tagParamCell)) {
			// The generated theBinding key is in the format objectType_paramName_gridName
			String splitData[] = theBinding.split("_");
			String paramName = splitData[1];
			String gridName = splitData[2];
			cellRecord = ((SyncConfigDataController) mDataController)
					.getConfigForGrid(gridName);
			Boolean isWCJobs = (cellRecord.gridName.compareTo("WCJOBS") == 0);
			if (cellRecord.isEnabled) {
				theValue = values[0];
				/* values[0] equal true or false */
				Boolean isChecked = Boolean.parseBoolean(theValue);

				// Store Y/N for checkbox-only parameters
				if (((SyncConfigDataController) mDataController)
						.parameterCheckboxOnly(paramName)) {
					if (cellRecord.parameterData == null)
						cellRecord.parameterData = new HashMap<String, Object>();
					cellRecord.parameterData.put(paramName,
							(isChecked ? "Y" : "N"));
				} else {
					if (!isChecked) {
						// Unticking any typed WCJOBS parameter drops every WCJOBS parameter value;
						// other grids drop only this parameter.
						if (cellRecord.gridName.compareTo("WCJOBS") == 0) {
							// remove all param data for the WCJobs record
							if (cellRecord.parameterData != null)
								cellRecord.parameterData.clear();
						} else {
							if (cellRecord.parameterData != null)
								cellRecord.parameterData
										.remove(paramName);
						}
					} else {
						cellRecord.isEnabled = true;
					}

					if ((isWCJobs)
							&& (((SyncConfigDataController) mDataController)
									.isWODataspyParameter(paramName))) {
						// Clearing the box of a typed parameter fires its afterTextChanged, and
						// notifyTextBoxValueChange then removes the blank value from the record;
						// dataspy boxes have no watcher, so only the text is cleared.
						String theTextBoxBinding = theBinding.replace("_CHK",
								"_TXT");
						EditText txtbox = (EditText) syncViewSections
								.get(theTextBoxBinding);
						txtbox.setText("");
					} else {
						String theTextBoxBinding = theBinding.replace("_CHK",
								"_TXT");
						EditText txtbox = (EditText) syncViewSections
								.get(theTextBoxBinding);
						// For typed parameters focus moves to the box so the user can enter a
						// value.
						txtbox.requestFocus();
						txtbox.setCursorVisible(true);
						txtbox.setText("");
					}
				}
			}
		}
	}

	/**
	 * Walks the grid's comma-separated parameter names and rebuilds each parameter's "_CHK" and
	 * "_TXT" tags to find its views; parameters that were not rendered have no views and are
	 * skipped.
	 */
	private void enableParams(Boolean value, String gridName) {
		String parameterNames = (String) ((SyncConfigDataController) mDataController).gridParametersMapping
				.get(gridName);
		Boolean isWCJobs = "WCJOBS".equalsIgnoreCase(gridName);
		Boolean isDisconnectedMode = Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode;
		if (!EAMGenericUtility.isStringBlank(parameterNames)) {
			String[] paramArray = parameterNames.split(",");
			for (int i = 0; i < paramArray.length; i++) {
				String checkTag = "PARAM_" + paramArray[i] + "_" + gridName
						+ "_CHK";
				String textTag = checkTag.replace("_CHK", "_TXT");

				CheckBox chkBox = (CheckBox) syncViewSections.get(checkTag);
				EditText txtBox = (EditText) syncViewSections.get(textTag);
				if ((chkBox != null) && (txtBox != null)) {
					// For WCJOBS in disconnected mode the views are not enabled or disabled as a
					// whole; only the parameters that do not apply in the current service mode are
					// unticked and their boxes disabled.
					if ((isWCJobs) && (isDisconnectedMode)) {
						Boolean isWODataspyParameter = ((SyncConfigDataController) mDataController)
								.isWODataspyParameter(paramArray[i]);
						if (Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS) {
							// Only WO Dataspy parameters apply
							if (!isWODataspyParameter) {
								// Disable non-Dataspy parameters
								chkBox.setChecked(false);
								txtBox.setEnabled(false);
							}
						} else {
							// Disable WO Dataspy parameters
							if (isWODataspyParameter) {
								chkBox.setChecked(false);
								txtBox.setEnabled(false);
							}
						}

						// Disabling the grid also unticks every parameter and empties its text,
						// which clears the matching record data through the listeners.
						if (!value) {
							chkBox.setChecked(value);
							txtBox.setText("");
						}
					} else {
						// Every other grid enables or disables all its parameter views together
						// with the grid checkbox.
						chkBox.setEnabled(value);
						txtBox.setEnabled(value);
						if (!value) {
							chkBox.setChecked(value);
							txtBox.setText("");
						}
					}
				}
			}
		}
	}

	private void showLOV(EAMLOVData lov, View source) {
		Variables.REC_POS_LOV = 1;
		LovPopup popup = new LovPopup(getBaseContext(),
				this, lov.lovName, lov);
		popup.Show(source);
	}

	/**
	 * Called on each text change. It clears any earlier error, runs format validation on non-blank
	 * input, trims the value, removes trailing commas, then stores or removes it in the grid's
	 * parameterData. A user-level form is also checked against the parent configuration, and for
	 * WCJOBS the "parameter.womrc" flag follows the presence of "parameter.wmrc". The record is
	 * then written back with setConfigForGrid.
	 */
	public void notifyTextBoxValueChange(String theBinding, String theValue) {
		// The generated theBinding key is in the format objectType_paramName_gridCode

		String splitData[] = theBinding.split("_");
		// For "PARAM_x_WCJOBS_TXT" the split gives index 1 "x" and index 2 "WCJOBS".
		String gridCode = splitData[2];
		String paramName = splitData[1];

		cellRecord = ((SyncConfigDataController) mDataController)
				.getConfigForGrid(gridCode);
		// Value validations
		EditText txtBox = (EditText) syncViewSections.get(theBinding);
		// Views not found in syncViewSections are logged and ignored, leaving the record
		// unchanged.
		if (txtBox == null) {
			Logger.log(
					"Sync Config",
					"Field not found on the screen :" + theBinding);
			return;
		}
		txtBox.setError(null);
		// Apply validation to non-blank parameter values
		if (!EAMGenericUtility.isStringBlank(theValue)) {
			// A non-null result is the error text shown on the box; the value is still stored.
			String invalidValuesString = ((SyncConfigDataController)mDataController).validateOneParameterFormat(paramName, theValue);
			if (invalidValuesString != null)
				txtBox.setError(invalidValuesString);
		}

		if (cellRecord.parameterData == null)
			cellRecord.parameterData = new HashMap<String, Object>();

		// Remove trailing commas
		theValue = theValue.trim();
		// For example "A, B,," trims to "A, B,," and loses one comma per pass, giving "A, B," and
		// then "A, B".
		while (theValue.endsWith(","))
			theValue = theValue.substring(0, theValue.length() - 1).trim();

		// A blank value removes the parameter, so an emptied box leaves no entry rather than an
		// empty string.
		if (EAMGenericUtility
				.isStringBlank(theValue)) {
			// Remove the entry from the parameter data
			if (cellRecord.parameterData.get(paramName) != null)
				cellRecord.parameterData.remove(paramName);
		} else {
			cellRecord.parameterData.put(paramName, theValue);
		}
		
		// Verify User constraints if applicable
		if (isUserSelected) {
			// The error shows the box's current text and the value the controller reports as
			// outside the parent set; the value stays stored.
			String invalidValue = ((SyncConfigDataController)mDataController).validateUserParamInputValues(cellRecord);
			if (invalidValue != null) {
				String args[] = { txtBox.getText().toString(), invalidValue};
				
				String errMsg = EAMGenericUtility.parseMessage(EAMGenericUtility
						.getString("Invalid Value. Value entered :PARAM1 is not in Parent Configuration Set: :PARAM2"), args);
				txtBox.setError(errMsg);
			}
		}

		// For WCJOBS, set parameter.womrc to "Y" when parameter.wmrc is present
		if (cellRecord.gridName.compareTo("WCJOBS") == 0) {
			if (cellRecord.parameterData.containsKey("parameter.wmrc"))
				cellRecord.parameterData.put("parameter.womrc", "Y");
			else
				cellRecord.parameterData.remove("parameter.womrc");
		}

		((SyncConfigDataController) mDataController).setConfigForGrid(
				cellRecord.gridName, cellRecord);
	}

	public void closeActivity() {
		// Closing goes through the close button's click handler, so it finishes with no transition
		// animation.
		ImageButton ibClose = (ImageButton) findViewById(R.id.ibClose);
		ibClose.performClick();
	}

	public void setListnerToRootView() {
		final View activityRootView = getWindow().getDecorView();
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {

						// A gap above 100 pixels between the root view height and the decor view
						// height counts as the keyboard being open.
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) {
							if (!isOpened) {
								final ScrollView sView = (ScrollView) findViewById(R.id.scroller);
								if (sView != null) {
									// The target view comes from syncViewSections under
									// paramTextPosition, so that key must be registered before
									// this listener runs.
									final int xPos = ((View) syncViewSections
											.get(paramTextPosition)).getLeft();
									final int yPos = activityRootView
											.getRootView().getHeight() + 100;
									sView.post(new Runnable() {
										public void run() {
											sView.scrollTo(xPos, yPos);
										}
									});

								}
							}
							isOpened = true;
						} else if (isOpened) {

							isOpened = false;
						}
					}
				});
	}

	@Override
	public void notifyValueChange(String theBinding, String[] values) {
		SyncConfigDataController vSyncConfigDataController = (SyncConfigDataController) mDataController;
		if (vSyncConfigDataController.isWODataspyParameter(theBinding)) {
			// For parameter x the box tag is "PARAM_x_WCJOBS_TXT", matching the tag built in
			// renderSyncConfigScreen.
			String theTextBoxBinding = tagParamCell + theBinding + "_WCJOBS_TXT";
			cellRecord = vSyncConfigDataController
					.getConfigForGrid("WCJOBS");
			EditText txtBox = (EditText) syncViewSections.get(theTextBoxBinding);
			if (!EAMGenericUtility.isStringBlank(values[0])) {
				if (cellRecord.parameterData == null)
					cellRecord.parameterData = new HashMap<String, Object>();
				cellRecord.parameterData.put(theBinding, values[0]);
				txtBox.setText(values[1]);
			} else {
				if ((cellRecord != null) && (cellRecord.parameterData != null)
						&& (cellRecord.parameterData.get(theBinding) != null)) {
					cellRecord.parameterData.remove(theBinding);
				}
				txtBox.setText("");
			}

			((SyncConfigDataController) mDataController)
					.setConfigForGrid(cellRecord.gridName, cellRecord);
		}
	}
}
