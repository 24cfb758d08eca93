/*
 * Shows one lost-and-found record and its attached documents, and lets the user edit any section
 * or attach a new image. onCreate reads the record id from the launching intent and stacks five
 * section layouts. setUpControls then wires the buttons and asks LostFoundDataController for the
 * record, and getDocumentList asks DocumentsController for its documents; the results are handled
 * in refreshDetail and refreshList. A new image is copied into the cache directory and its file
 * name handed to DocumentsViewerActivity under request code 12. Leaving by back or up reports,
 * through LF_RELOAD_LIST, whether an edit saved changes.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.adapter.DocumentsGridAdapter;
import com.branerix.hms.housekeeping.controller.DocumentsController;
import com.branerix.hms.housekeeping.controller.LostFoundDataController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.model.Document;
import com.branerix.hms.housekeeping.model.LostAndFound;
import com.branerix.hms.housekeeping.utils.DialogUtility;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LostFoundDetailActivity extends HMSBaseActivity {
	// Lost & Found Detail section
	private String itemId;
	/**
	 * Becomes true only when an edit activity returns LF_UPDATE_OPERATION; setReturnValue turns it
	 * into "TRUE" or "FALSE" for the caller.
	 */
	private Boolean reloadList = false;
	private Button btnItemDetailsEdit,btnLostDetailsEdit,btnFoundDetailsEdit,btnReturnDiscardDetailsEdit, btnLostFoundDocumentDetailsAdd;
	public static int LFDETAIL_UPDATED_CODE	= 7;
	// Passed in value key
	public static String LF_RELOAD_LIST		= "LF_RELOAD_LIST";
	// Model data
	private LostAndFound lostAndFoundData;
	// Image pick request codes
	private static final int REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY = 22;
	/**
	 * Both codes are matched in onActivityResult's switch, so they must stay distinct from 12, the
	 * document viewer code handled earlier in that method.
	 */
	private static final int REQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA	=23;

	public static final int PICK_IMAGE 				= 1;
	
	// Lost & Found Documents section
	private Boolean shouldShowDocs = false;	
	/**
	 * Receives one row view per document from setLostFoundDocumentControl; getDocumentList empties
	 * it before a reload so rows are not duplicated.
	 */
	private LinearLayout				documentPanel;
	public DocumentsController documentsController;
	/**
	 * After refreshList this refers to the controller's own mDocumentsList, not a copy, so
	 * documents.clear() in getDocumentList empties that list too.
	 */
	private ArrayList<Document> documents;
	private DocumentsGridAdapter mDocumentsListAdapter;
	private String lostFoundItemId;
    /**
     * Path of the file the camera app is told to write. It is saved in onSaveInstanceState and
     * restored in onCreate, so the path survives the activity being recreated while the camera is
     * open.
     */
    private String mCameraImagePath 		= null;
    /**
     * Set to the record id when an existing document is opened and to null before a camera upload.
     */
    public String mDocumentSelected			= null;
    int size;
    List<String> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restored before anything else so that a camera result delivered after recreation still
		// finds its file path.
		if (savedInstanceState != null) {
			mCameraImagePath = savedInstanceState.getString("STATE_CAMERA_IMAGE_PATH");
		}
		// Without extras itemId stays null and is still passed to both controllers.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			itemId	 = bundle.getString("PARAM_LOSTFOUND_SELECTED");
			shouldShowDocs	 = bundle.getBoolean("PARAM_SHOW_DOCS");
		}
		
		setContentView(R.layout.lostfound_detail);

		// Sections are added in this order (item, lost, found, return, documents), which sets
		// their order on screen.
		LinearLayout llph = (LinearLayout) this.findViewById(R.id.llLFDetailsPlaceholder);
		
	    LayoutInflater inflater = (LayoutInflater) getApplicationContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  View childLayout1 = inflater.inflate(R.layout.lostfound_detail_itemdetails, null);
		  View childLayout2 = inflater.inflate(R.layout.lostfound_detail_lostdetails, null);
		  View childLayout3 = inflater.inflate(R.layout.lostfound_detail_founddetails, null);
		  View childLayout4 = inflater.inflate(R.layout.lostfound_detail_returndetails, null);
		  View childLayout5 = inflater.inflate(R.layout.lostfound_document_details_section, null);
		  llph.addView(childLayout1);
		  llph.addView(childLayout2);
		  llph.addView(childLayout3);
		  llph.addView(childLayout4);
		  llph.addView(childLayout5);

		// Initialize documents section
		documentPanel					= (LinearLayout)	childLayout5.findViewById(R.id.document_panel);
		
		
		GenericUtility.setActionBarProp(this, true);
		// Must run before getDocumentList, because it creates documentsController, which
		// getDocumentList calls.
		setUpControls();
		getDocumentList(itemId);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("STATE_CAMERA_IMAGE_PATH", mCameraImagePath);
	}

	/**
	 * Creates both controllers and registers this activity as their observer before any request
	 * goes out. The four edit buttons open the same edit screen and differ only in the title
	 * string passed. Record details are requested last, after every listener is in place.
	 */
	void setUpControls() {
		mDataController = new LostFoundDataController();
		mDataController.observer = this;
		// Initialize documents controller
		documentsController = new DocumentsController();
		documentsController.observer = this;
		btnItemDetailsEdit = (Button) findViewById(R.id.btnEditItemDetails);
		btnLostDetailsEdit = (Button) findViewById(R.id.btnEditLostDetails);
		btnFoundDetailsEdit = (Button) findViewById(R.id.btnEditFoundDetails);
		btnReturnDiscardDetailsEdit = (Button) findViewById(R.id.btnEditReturnDetails);
		btnLostFoundDocumentDetailsAdd = (Button) findViewById(R.id.btnAddLostFoundDocument);

		btnItemDetailsEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent activityLauncher = new Intent(LostFoundDetailActivity.this,
	                    LostFoundEditDetailActivity.class);
		        // CLEAR_TOP keeps a single edit screen on the stack when one is already running.
		        activityLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // Pass the edit type - Item, Lost, Found or Return
		        activityLauncher.putExtra("PARAM_LOSTFOUND_EDIT_TITLE", getResources().getString(R.string.str_item_details));
		        activityLauncher.putExtra("PARAM_LOSTFOUND_SELECTED", LostFoundDetailActivity.this.itemId);
		        // The edit screen's answer comes back in onActivityResult under this code; only
		        // LF_UPDATE_OPERATION triggers a refetch.
		        startActivityForResult(activityLauncher, LostFoundEditDetailActivity.LFEDITDETAIL_UPDATED_CODE);
			}
		});
		
		btnLostDetailsEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent activityLauncher = new Intent(LostFoundDetailActivity.this,
	                    LostFoundEditDetailActivity.class);
		        activityLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // Pass the edit type - Item, Lost, Found or Return
		        activityLauncher.putExtra("PARAM_LOSTFOUND_EDIT_TITLE", getResources().getString(R.string.str_lost_details));
		        activityLauncher.putExtra("PARAM_LOSTFOUND_SELECTED", LostFoundDetailActivity.this.itemId);
		        startActivityForResult(activityLauncher, LostFoundEditDetailActivity.LFEDITDETAIL_UPDATED_CODE);
			}
		});

		btnFoundDetailsEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent activityLauncher = new Intent(LostFoundDetailActivity.this,
	                    LostFoundEditDetailActivity.class);
		        activityLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // Pass the edit type - Item, Lost, Found or Return
		        activityLauncher.putExtra("PARAM_LOSTFOUND_EDIT_TITLE", getResources().getString(R.string.str_found_details));
		        activityLauncher.putExtra("PARAM_LOSTFOUND_SELECTED", LostFoundDetailActivity.this.itemId);
		        startActivityForResult(activityLauncher, LostFoundEditDetailActivity.LFEDITDETAIL_UPDATED_CODE);
			}
		});

		btnReturnDiscardDetailsEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent activityLauncher = new Intent(LostFoundDetailActivity.this,
	                    LostFoundEditDetailActivity.class);
		        activityLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // Pass the edit type - Item, Lost, Found or Return
		        activityLauncher.putExtra("PARAM_LOSTFOUND_EDIT_TITLE", getResources().getString(R.string.str_returneddiscarded_details));
		        activityLauncher.putExtra("PARAM_LOSTFOUND_SELECTED", LostFoundDetailActivity.this.itemId);
		        startActivityForResult(activityLauncher, LostFoundEditDetailActivity.LFEDITDETAIL_UPDATED_CODE);
			}
		});

		btnLostFoundDocumentDetailsAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addDocumentClicked();
				
			}
		});
		
		getLostFoundDetails();
	}
	/**
	 * Uses the adapter only as a view factory: each row view is built with getView and added
	 * straight to documentPanel instead of being placed in an AdapterView. It does not clear the
	 * panel itself and relies on getDocumentList having done so. documents must be non-null, which
	 * getLostFoundDocumentList ensures.
	 */
	void setLostFoundDocumentControl(){
		// Set up document list
		mDocumentsListAdapter =  new DocumentsGridAdapter(this, documents);
		for (int i = 0; i < this.documents.size(); i++) {
			View childView = mDocumentsListAdapter.getView(i, null, null);
			// A final copy of the loop index lets each click listener remember its own row.
			final int select = i;
			childView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The record id, not a per-document id, is what goes out as
					// PARAM_DOC_SELECTED.
					LostFoundDetailActivity.this.mDocumentSelected = LostFoundDetailActivity.this.itemId;
					Document document = LostFoundDetailActivity.this.documents.get(select);
					
					Intent activityLauncher = new Intent(LostFoundDetailActivity.this, DocumentsViewerActivity.class);
					activityLauncher.putExtra("PARAM_DOC_SELECTED", LostFoundDetailActivity.this.mDocumentSelected);
					// The key is the record id, "#", then the session's property value, e.g.
					// record "42" and property "P1" give "42#P1".
					activityLauncher.putExtra("PARAM_DOC_KEYCODE", LostFoundDetailActivity.this.itemId
							+  "#" + Utility.getSession().getLoginDetails().getProperty());
					activityLauncher.putExtra("PARAM_DOC_DESC", document.getDocDesc());
					activityLauncher.putExtra("PARAM_DOC_FILENAME", document.getFilename());
					activityLauncher.putExtra("PARAM_DOC_TYPE", document.getDocType());
					activityLauncher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 12: documents viewer request code
					startActivityForResult(activityLauncher, 12);
					
				}
			});
			documentPanel.addView(childView);
		}	
	
	}
	
	/**
	 * Get the details of the selected Lost and Found record
	 */
	void getLostFoundDetails() {
		// Progress stays visible until refreshDetail runs, which hides it whether or not details
		// arrived.
		showHideProgress(true);		
		((LostFoundDataController)mDataController).getLostFoundItemDetails(itemId);
	}
	
	/**
	 * The two labels shown here are matched again by their text in processSelectionFromDialog, so
	 * both places must use the same string resources.
	 */
	private void addDocumentClicked() {
		// options to select from gallery or take picture from camera
		showChoiceInDialog(new String[]{getString(R.string.str_choose_gallery), getString(R.string.str_take_picture)}, getString(R.string.str_choose_action));
	}
	
	/**
	 * Show alert dialog
	 */
	private void showChoiceInDialog(final String[] items, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the array shown, so the tapped label itself is passed on.
				LostFoundDetailActivity.this.processSelectionFromDialog(items[which]);
			}
		});
		builder.setNegativeButton(getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// NO OPERATION
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});

		alertDialog.show();
	}

	/**
	 * Any label other than the gallery one, which can only be the camera label, opens the camera.
	 * A null label does nothing.
	 */
	void processSelectionFromDialog(String text) {
		if (text != null) {
			if (text.equals(getString(R.string.str_choose_gallery))) {
				getFile();
			} else {
				getFileFromCamera();
			}
		}
	}
	/**
	 * Call camera activity
	 */
	private void getFileFromCamera() {
		// The camera is only launched when the device reports at least one camera; otherwise an
		// alert is shown instead.
		if (Camera.getNumberOfCameras() > 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Cleared first so that, if no file can be created, a null path reaches
			// onActivityResult, which then falls back to the gallery.
			mCameraImagePath = null;
			File imageToDisplay = createCameraImageFile();
			if (imageToDisplay != null) {
				// A FileProvider content URI lets the camera app write into this app's own storage
				// directory.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider
						.getUriForFile(
								GenericUtility.getApplicationContext(),
								"com.branerix.hms.housekeeping.fileprovider",
								imageToDisplay));
				mCameraImagePath = imageToDisplay.getAbsolutePath();
			}
			// Launched even when no file was created; that case is handled by the null-path branch
			// in onActivityResult.
			startActivityForResult(intent,
					REQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA);
		} else {
			String responseMessage = this
					.getString(R.string.str_select_picture);
			DialogUtility.showAlertDialog(this, responseMessage,
					getResources().getString(R.string.str_ok),
					"HMS Housekeeper");
		}
	}
	/**
	 * Gallery intent
	 */
	private void getFile() {
		// Opens a picker for any image. onActivityResult reads only data.getData() from the result
		// and copies that content itself, so the output extras below do not affect how the result
		// is read.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		
		File storageDir = Environment.getExternalStorageDirectory();
		String path = storageDir + "/sharedresources/*.png";
		Uri uri = FileProvider.getUriForFile(
				GenericUtility.getApplicationContext(),
				"com.branerix.hms.housekeeping.fileprovider", new File(path));
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
		intent.putExtra("return-data", true);

		startActivityForResult(
				intent,
				REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY);
	}

	/**
	 * Get all documents associated with the selected lostfound
	 * 
	 * @param ltId
	 */
	void getDocumentList(String ltId) {
		
		// Both are null on the first load, so clearing happens only on a reload. Clearing
		// documents also clears the controller's list, since both refer to the same object.
		if (documents != null && mDocumentsListAdapter != null) {
			documents.clear();
			mDocumentsListAdapter.notifyDataSetChanged();
			mDocumentsListAdapter.clear();
			this.documentPanel.removeAllViews();
		}
		
		documentsController.getDocumentAssociationLostFound(ltId);
	}
	/**
	 * Returns a path under the app-specific external directory "HMSImages" with a unique .png
	 * name, but does not create the file; the camera writes it. Returns null only when the
	 * directory is missing and cannot be made.
	 */
	private File createCameraImageFile() {
		File imageDir = new File(GenericUtility.getApplicationContext().getExternalFilesDir(null),"HMSImages");
		if (imageDir.exists()	|| imageDir.mkdirs()) {
			File image = new File(imageDir.getPath() + File.separator
					+ GenericUtility.genarateUniqueNumber()
					+ ".png");
			image.setReadable(true, false);
			return image;
		} else
			return null;
	}

	/**
	 * Acts only when the "lfDetail" entry is present. Return-status and item-type codes are turned
	 * into display text through the session's code map, and a code missing from the map gives a
	 * null description. The view is then redrawn from the stored record.
	 */
	public void refreshDetail(NotificationData obj)
	{
		showHideProgress(false);
		if( obj.userInfo.get("lfDetail") !=null)
		{
			
			this.lostAndFoundData = (LostAndFound)obj.userInfo.get("lfDetail");
			
			//Populate description for codes
        	HashMap<String,String> map = Utility.getSession().getCodesVsDescriptionMap();
        	lostAndFoundData.setReturnStatusDesc(map.get(lostAndFoundData.getReturnStatus()));
        	lostAndFoundData.setItemTypeDesc(map.get(lostAndFoundData.getItemType()));
		
			//Re-populate with details
			populateDetailView();		
		}
	}
	/**
	 * Rebuilds the document rows from the controller's current list; the notification's contents
	 * are not read.
	 */
	public void refreshList(NotificationData obj)
	{
		
		// Re-populate document list
		this.documents = getLostFoundDocumentList();
		setLostFoundDocumentControl();
		mDocumentsListAdapter.notifyDataSetChanged();


	}
	/**
	 * Falls back to a new empty list when the controller or its list is null, so callers never
	 * receive null.
	 */
	private ArrayList<Document> getLostFoundDocumentList() {

		ArrayList<Document> documents = new ArrayList<Document>();

		if (this.documentsController != null
				&& this.documentsController.mDocumentsList != null) {
			documents = this.documentsController.mDocumentsList;
		}
		return documents;
	}

	
	/**
	 * Population of details
	 * 
	 */
	void populateDetailView() {
		
		TextView itemVal = (TextView)findViewById(R.id.tvItemVal);
		TextView itemTypeVal = (TextView)findViewById(R.id.tvItemTypeVal);
		TextView confNumberVal = (TextView)findViewById(R.id.tvLFConfirmationVal);
		TextView roomVal = (TextView)findViewById(R.id.tvLFRoomVal);
		TextView contactVal = (TextView)findViewById(R.id.tvLFContactVal);
		TextView phoneNumVal = (TextView)findViewById(R.id.tvLFPhoneNumberVal);
		TextView emailIdVal = (TextView)findViewById(R.id.tvLFEmailAddressVal);
		TextView notesVal = (TextView)findViewById(R.id.tvLFNotesVal);
		TextView dateLostVal = (TextView)findViewById(R.id.tvLFDateLostVal);
		TextView lostByVal = (TextView)findViewById(R.id.tvLFLostByVal);
		TextView locationLostVal = (TextView)findViewById(R.id.tvLocationLostVal);
		TextView reportedByVal = (TextView)findViewById(R.id.tvReportedbyVal);
		TextView dateFoundVal = (TextView)findViewById(R.id.tvLFDateFoundVal);
		TextView foundByVal = (TextView)findViewById(R.id.tvFoundByVal);
		TextView locationFoundVal = (TextView)findViewById(R.id.tvLocationFoundVal);
		TextView storageLocationVal = (TextView)findViewById(R.id.tvLFStorageLocationVal);
		TextView foundByTypeVal = (TextView)findViewById(R.id.tvLFFoundByTypeVal);
		TextView controlNumberVal = (TextView)findViewById(R.id.tvLFControlNumberVal);
		TextView returnStatusVal = (TextView)findViewById(R.id.tvLFReturnStatusVal);
		TextView dateReturnedVal = (TextView)findViewById(R.id.tvLFDateReturnedVal);
		TextView returnInfo = (TextView)findViewById(R.id.tvLFReturnInfoVal);
		TextView contactPersonVal = (TextView)findViewById(R.id.tvReturnContactVal);
		TextView returnAdd = (TextView)findViewById(R.id.tvLFReturnAddressVal);
		
		String itemString 		= GenericUtility.blankIfNull(lostAndFoundData.getItemName()) 
										+ " ( " + GenericUtility.blankIfNull(lostAndFoundData.getItemDesc()) + " )";
		String contactPerson 		= GenericUtility.blankIfNull(lostAndFoundData.getContactFirstName()) 
										+ " " + GenericUtility.blankIfNull(lostAndFoundData.getContactLastName());
		String lostByPerson 		= GenericUtility.blankIfNull(lostAndFoundData.getLostByFirstName()) 
										+ " " + GenericUtility.blankIfNull(lostAndFoundData.getLostByLastName());
		String reportedByPerson 	=GenericUtility.blankIfNull(lostAndFoundData.getRepLostByFirstName())
                + " " + GenericUtility.blankIfNull(lostAndFoundData.getRepLostByLastName());
		String foundByPerson 		= GenericUtility.blankIfNull(lostAndFoundData.getFoundByFirstName()) 
										+ " " + GenericUtility.blankIfNull(lostAndFoundData.getFoundByLastName());
		String returnContactPerson 	= GenericUtility.blankIfNull(lostAndFoundData.getReturnConFirstName()) 
										+ " " + GenericUtility.blankIfNull(lostAndFoundData.getReturnConLastName());
		
		itemVal.setText(itemString);
		contactVal.setText(contactPerson);
		lostByVal.setText(lostByPerson);
		reportedByVal.setText(reportedByPerson);
		foundByVal.setText(foundByPerson);
		contactPersonVal.setText(returnContactPerson);
		
		// Each date is converted in "DATE" mode only when it is non-blank; otherwise its field is
		// cleared.
		if(!GenericUtility.isStringBlank(lostAndFoundData.getDateLost()))
			dateLostVal.setText(GenericUtility.ISODateStringToLocalString
					(lostAndFoundData.getDateLost(),"DATE"));
		else
			dateLostVal.setText("");
		
		if(!GenericUtility.isStringBlank(lostAndFoundData.getDateReturned()))
			dateReturnedVal.setText(GenericUtility.ISODateStringToLocalString
					(lostAndFoundData.getDateReturned(),"DATE"));
		else
			dateReturnedVal.setText("");
		
		if(!GenericUtility.isStringBlank(lostAndFoundData.getDateFound()))
			dateFoundVal.setText(GenericUtility.ISODateStringToLocalString
					(lostAndFoundData.getDateFound(),"DATE"));
		else
			dateFoundVal.setText("");
		
		confNumberVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getPmsConfirmationNumber()));
		itemTypeVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getItemTypeDesc()));
		roomVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getRoom()));
		phoneNumVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getPhoneNumber()));
		emailIdVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getEmailAddress()));
		notesVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getNotes()));
		locationLostVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getLocationLost()));
		locationFoundVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getLocationFound()));
		storageLocationVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getStorageLocation()));
		foundByTypeVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getFoundByType()));
		controlNumberVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getControlNumber()));
		returnStatusVal.setText(GenericUtility.blankIfNull(lostAndFoundData.getReturnStatusDesc()));
		returnInfo.setText(GenericUtility.blankIfNull(lostAndFoundData.getReturnInformation()));
		// The address spans two lines: the street first, then city, state, country and zip
		// separated by spaces.
		returnAdd.setText(GenericUtility.blankIfNull(lostAndFoundData.getReturnAddress()) 
				+ " \n" + GenericUtility.blankIfNull(lostAndFoundData.getCity())
				+ " " + GenericUtility.blankIfNull(lostAndFoundData.getStateProvince())
				+ " " + GenericUtility.blankIfNull(lostAndFoundData.getCountryDesc())
				+ " " + GenericUtility.blankIfNull(lostAndFoundData.getZip()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up button does what back does: it sets the result, then finishes. Other items return
		// false so they are handled elsewhere.
		switch (item.getItemId()) {
		case android.R.id.home:
			// up button pressed
			setReturnValue();
			finish();
			return true;

		default:
			break;
		}

		return false;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		// Three checks run in sequence: the edit result, the document viewer result (code 12),
		// then the image-picker switch. Only a saved edit returns early.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == LostFoundEditDetailActivity.LFEDITDETAIL_UPDATED_CODE) 
		{
			if(data != null)
			{
				String returnValue = data
						.getStringExtra("LF_OPERATION");
				if(returnValue.equals("LF_UPDATE_OPERATION"))
				{
					reloadList = true;
					getLostFoundDetails();
					return;
				}
				
				
			}
		}
		// 12: documents viewer request code
		if (requestCode == 12) {
			if(data != null)
			{
				String returnValue = data
						.getStringExtra("DOC_OPERATION");
				if(returnValue != null)
					{
						if(returnValue.equalsIgnoreCase("PARAM_DOC_UPLOADED"))
						{
							// Reload the document list
							getDocumentList(this.itemId);
						}
					}
			}
		}
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY:
			if (data != null) {
				// The picked content is copied into the cache; a null path means the copy failed
				// and an alert was already shown.
				Uri uri = Uri.parse(data.getData().toString());
				String filePath = getRealPathFromURI(uri);
				if (filePath == null) {
					break;
				}
				// Keeps the text after the last slash, e.g. "/cache/9031.jpg" gives "9031.jpg".
				String filename = filePath.substring(filePath.lastIndexOf("/")+1);
				Intent documentAddIntent = new Intent(LostFoundDetailActivity.this, DocumentsViewerActivity.class);
				documentAddIntent.putExtra("PARAM_DOC_SELECTED", "");
				// Unlike the camera branch, this key uses the id from the loaded record, so
				// details must already have arrived.
				documentAddIntent.putExtra("PARAM_DOC_KEYCODE", lostAndFoundData.getItemId()
							+  "#" + Utility.getSession().getLoginDetails().getProperty());
				documentAddIntent.putExtra("PARAM_DOC_DESC", "");
				documentAddIntent.putExtra("PARAM_DOC_FILENAME", filename);
				// Type "U" and the "LostFound" upload target go to the viewer, whose answer
				// returns under 12 and is handled by the check above.
				documentAddIntent.putExtra("PARAM_DOC_TYPE", "U");
				documentAddIntent.putExtra("PARAM_DOC_UPLOADED_TO", "LostFound");
				
				documentAddIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(documentAddIntent, 12);
			}
			break;
		case REQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA:
			// Any result other than cancel is accepted. Cancel only forgets the pending path.
			if(resultCode!=RESULT_CANCELED)
			{
				// If file path is null retry with gallery 
				if (this.mCameraImagePath == null ) {
					// No output file was set up for the camera, so the gallery is offered instead.
					getFile();
				} else {
					// The captured image is copied to a new unique .png in the cache, and only the
					// copy's file name is sent on.
					String imageFilePath = getRealPathFromString(this.mCameraImagePath);
					if (imageFilePath == null) {
						break;
					}
					
					String filename = imageFilePath.substring(imageFilePath.lastIndexOf("/") + 1);
					
					this.mDocumentSelected = null;
					Intent documentAddIntent = new Intent(LostFoundDetailActivity.this, DocumentsViewerActivity.class);
					documentAddIntent.putExtra("PARAM_DOC_SELECTED", "");
					documentAddIntent.putExtra("PARAM_DOC_KEYCODE",  
						itemId +  "#" + Utility.getSession().getLoginDetails().getProperty());
					documentAddIntent.putExtra("PARAM_DOC_DESC", "");
					documentAddIntent.putExtra("PARAM_DOC_FILENAME", filename);
					documentAddIntent.putExtra("PARAM_DOC_TYPE", "U");
					documentAddIntent.putExtra("PARAM_DOC_UPLOADED_TO", "LostFound");
					documentAddIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(documentAddIntent, 12);
				}
			}
			else
			{
				this.mCameraImagePath = null;
			}
		
		}
	}
	/**
	 * Copies the file at sourceLocation into the cache directory in 8192-byte chunks under a new
	 * unique .png name and returns the copy's absolute path. On an I/O failure it shows an alert
	 * and returns null. Streams are closed directly on success and again quietly in finally, so
	 * failure paths release them too.
	 */
	private String getRealPathFromString(String sourceLocation) {
		File image = new File(sourceLocation);
		
		String realPath = null;
		try {
			FileInputStream fileInput = null;
			
			fileInput = new FileInputStream(image);
			FileOutputStream fileOutputStream = null;
			try {
			File destination = new File (Utility.currentActivity.getApplicationContext().getCacheDir(), GenericUtility.genarateUniqueNumber()  + ".png");
			fileOutputStream = new FileOutputStream(destination, false);

			byte[] data = new byte[8192];
			int count;

			while ((count = fileInput.read(data)) != -1)
			{
				fileOutputStream.write(data, 0, count);
			}

			fileOutputStream.close();
			fileInput.close();

			destination.setReadable(true, false);
			realPath = destination.getAbsolutePath();
			} finally {
				GenericUtility.closeQuietly(fileOutputStream);
				GenericUtility.closeQuietly(fileInput);
			}
		} catch (FileNotFoundException e) {
			DialogUtility.showAlertDialog(Utility.currentActivity, e.getMessage(), getResources().getString(R.string.str_ok), "HMS Housekeeper");
			
		} catch (IOException e) {
			DialogUtility.showAlertDialog(Utility.currentActivity, e.getMessage(), getResources().getString(R.string.str_ok), "HMS Housekeeper");
			
		}
		
		return realPath; 
	}
	/**
	 * Copies the content behind the URI into the cache as a new unique .jpg through the content
	 * resolver and returns the copy's absolute path. It returns null after an alert on an I/O
	 * failure, and also when the resolver returns no stream.
	 */
	private String getRealPathFromURI (Uri contentUri) {
		File image = null;
		String path = null;
		
		 InputStream input = null;
		FileOutputStream fileOutputStream = null;
		try {
		     input = this.getContentResolver().openInputStream(contentUri);
		
		    // A null stream leaves path null, which makes the gallery branch stop.
		    if (input != null) {
		// copy the image from the input stream into the cache directory
		image = new File(this.getApplicationContext().getCacheDir(), GenericUtility.genarateUniqueNumber()
		 + ".jpg");

		fileOutputStream = new FileOutputStream(image, false);
		 
		byte[] buffer = new byte[8192];
		int len = 0;
		 
		while ((len = input.read(buffer)) != -1) {
		fileOutputStream.write(buffer, 0, len);
		}
		 
		fileOutputStream.close();
		input.close();
		 
		image.setReadable(true, false);

		path = image.getAbsolutePath();

		    }
		} catch (FileNotFoundException e) {
		    DialogUtility.showAlertDialog(this, e.getMessage(), getResources().getString(R.string.str_ok), "HMS Housekeeper");
		  return null;
		} catch (IOException e) {
		   DialogUtility.showAlertDialog(this, e.getMessage(), getResources().getString(R.string.str_ok), "HMS Housekeeper");
				return null;
		} finally {
			GenericUtility.closeQuietly(fileOutputStream);
			GenericUtility.closeQuietly(input);
		}
		 
		return path;
	}

	@Override
	public void onBackPressed() 
	{ 
		// The result must be set before super.onBackPressed finishes the activity.
		setReturnValue();
        super.onBackPressed();
	}

	/**
	 * The result is always RESULT_OK; the caller decides from the "TRUE" or "FALSE" string whether
	 * to reload its list.
	 */
	private void setReturnValue()
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra(LF_RELOAD_LIST,(reloadList == true ? "TRUE" : "FALSE"));
        this.setResult(RESULT_OK,returnIntent);
       
	}
}
