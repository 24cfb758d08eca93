/*
 * Shows one document attachment, or lets the user attach a new one with a description. onCreate
 * reads the document extras; a blank document id switches to add mode, which changes the title,
 * the description field and the menu. showFile either asks the DocumentsController for the file,
 * whose answer arrives in GetFileDocument, or loads the path directly. loadFile then shows it in
 * the WebView or hands it to an outside viewer app. In add mode, save sends the file and
 * description through uploadDocument, and UploadSuccessful returns RESULT_OK to the caller.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.controller.DocumentsController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.utils.DialogUtility;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.io.File;
import java.net.URL;

public class DocumentsViewerActivity extends HMSBaseActivity {
	/**
	 * Blank or null here means add mode; set once in onCreate and read by setUpControls and
	 * onCreateOptionsMenu.
	 */
	private String docId;
	private String docDesc;
	private String docFileName;
	private String docType;
	/**
	 * Compared against "LostFound" in validateAndSave to choose the upload tag.
	 */
	private String docShouldUploadOn;
	private Boolean isAddMode = false;
	/**
	 * Chooses how loadFile opens a path: true wraps a local file in a FileProvider content URI,
	 * false treats the path as a URL. It must be set before loadFile runs.
	 */
	private Boolean isDownloadedFile = false;
	private WebView webViewDoc;
	/**
	 * Request code for the outside viewer; onActivityResult closes this screen when a result with
	 * this code comes back.
	 */
	private int EXTERNAL_DOCVIEWER_REQUESTCODE=9999;
	private String keyCode;
	private int newDocImageWidth;
	double webViewScale;
	public static final int DOCVIEWER_UPDATED_CODE = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documents_viewer);
		//Show back arrow on ActionBar
		GenericUtility.setActionBarProp(this,true);
		
		// The controller keeps this activity as its observer, which is how GetFileDocument and
		// UploadSuccessful receive their results.
		mDataController = new DocumentsController();
		mDataController.observer = this;
		
		webViewDoc = (WebView) findViewById(R.id.webView1);
		webViewDoc.getSettings().setBuiltInZoomControls(true);
		webViewDoc.getSettings().setDisplayZoomControls(false);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			docId = bundle.getString("PARAM_DOC_SELECTED");
			keyCode = bundle.getString("PARAM_DOC_KEYCODE");
			docDesc = bundle.getString("PARAM_DOC_DESC");
			docFileName = bundle.getString("PARAM_DOC_FILENAME");
			docType = bundle.getString("PARAM_DOC_TYPE");
			docShouldUploadOn = bundle.getString("PARAM_DOC_UPLOADED_TO");
			
			// Add mode is fixed here, before setUpControls and the options menu read it.
			if(GenericUtility.isStringBlank(docId)){ isAddMode =true;}
			showFile(docFileName,docType);
		}
		setUpControls();
	}
	

	void loadDefaultImageInWebView() {
		webViewDoc.setInitialScale(100);
		// Fills the view with a generic file icon from the app's drawables, used when the document
		// can't be drawn in the WebView.
		webViewDoc.loadDataWithBaseURL("file:///android_res/drawable/",
				"<img src='ic_file.png' height='100%' width='100%' align='center'/>",
				"text/html", "utf-8", null);
		
	}
	
	void setUpControls(){
		
		EditText etDocDesc = (EditText)findViewById(R.id.etDocDesc);
		if(!isAddMode){
			etDocDesc.setVisibility(View.GONE);
			getActionBar().setTitle(docDesc);
		}
		else{
			etDocDesc.setVisibility(View.VISIBLE);
			getActionBar().setTitle(R.string.str_add_document);
		}
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int itemId = item.getItemId();
		if (itemId == R.id.menu_print_documents) {
			createWebPrintJob(webViewDoc);
			return true;
		} else if(itemId == R.id.menu_save_documents){
			// Only the save menu, which is inflated in add mode, carries this item.
			validateAndSave();
			return true;
		}
		else if (itemId == android.R.id.home) {
			finish();
			return true;
		} 
		else
			return false;
	}
	
	private void validateAndSave(){
		EditText etDocDesc = (EditText)findViewById(R.id.etDocDesc);
		// Builds the absolute path from the file name passed in the extras; this path is what gets
		// uploaded.
		String filePath = GenericUtility.getFileAbsolutePath(docFileName);
		// A blank description stops the save with an alert, and nothing is uploaded.
		if(GenericUtility.isStringBlank(etDocDesc.getText())){
			DialogUtility.showAlertDialog(this,
					getResources().getString(R.string.str_docdesc_blank_error),
					getResources().getString(R.string.str_ok),
					"HMS Housekeeper");
			
		}else{
			// The progress dialog stays up until UploadSuccessful or another observer callback
			// hides it.
			showHideProgress(true);
			// Only the exact value "LostFound" sends the "LTFD" tag; any other value, null
			// included, sends "JOBS".
			if("LostFound".equals(docShouldUploadOn)){
				((DocumentsController)mDataController).uploadDocument(filePath,docFileName, keyCode, String.valueOf(etDocDesc.getText()),"LTFD");
			}else{
				((DocumentsController)mDataController).uploadDocument(filePath,docFileName, keyCode, String.valueOf(etDocDesc.getText()),"JOBS");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// In view mode the menu offers print; in add mode it offers save.
		if(!isAddMode)
			menuInflater.inflate(R.menu.menu_printdocuments, menu);
		else menuInflater.inflate(R.menu.menu_savedocuments, menu);
		return true;
	}
	

	public void GetFileDocument(NotificationData data)
	{
		showHideProgress(false);
		// Set before loadFile, so the returned path is opened through the FileProvider branch.
		isDownloadedFile = true;
		String data1 = (String) data.userInfo.get("data");
		String error= (String) data.userInfo.get("error");
		
		if (data1 != null) 
		{		
			// The file name is the text after the last slash, or the whole string if it has no
			// slash.
			String filename = data1.substring(data1.lastIndexOf("/") + 1);
	
			loadFile(data1,webViewDoc,filename);
		}
		else if(error!=null){
			showHideProgress(false);
			loadDefaultImageInWebView();
			showAlertBox(error);
		}
	}
	
	public void UploadSuccessful(NotificationData data) {
		showHideProgress(false);
		Intent returnIntent = new Intent();
		// Tells the caller that an upload happened, so it can refresh its document list.
		returnIntent.putExtra("DOC_OPERATION", "PARAM_DOC_UPLOADED");
        setResult(Activity.RESULT_OK,returnIntent);
		finish();
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Any result from the outside viewer, whatever its result code, closes this screen and
        // returns to the caller.
        if (requestCode == EXTERNAL_DOCVIEWER_REQUESTCODE) 
        {
        	finish();
        }
    }
    
	private void showFile(String fileName,String type) {
		// Type "U" means the file has to be fetched through the controller first, and the result
		// arrives in GetFileDocument. A null type makes this equals call throw.
		if (type.equals("U")) {
			showHideProgress(true);
			((DocumentsController) mDataController).getFileDocument(fileName);
		} else if (!GenericUtility.isStringBlank(type)) {
			if (!GenericUtility.isStringBlank("")) {
				loadFile("", webViewDoc, null);
			}
		} else {
			// With a blank type, the file name is taken as a URL or path that loadFile opens
			// directly.
			isDownloadedFile = false;
			loadFile(fileName,webViewDoc,fileName);
		}
	}


	private void loadFile(String filePath,WebView webView ,String docFileName) {
		// When the WebView can draw this kind of file, it is loaded inline; otherwise the file
		// goes to an outside app.
		if (GenericUtility.isFileSupportedInWebView(filePath)) 
		{
			try
			{
				if (isDownloadedFile)
				{
					// The tag records the URI being shown.
					webView.setTag("content://" + filePath);
					// An initial scale of 1 together with overview mode and a wide viewport zooms
					// the page out so the whole document fits the screen width.
					webView.setInitialScale(1);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					 
					File newFile = new File(filePath);
					// The content URI comes from the file provider registered under this
					// authority; it fails if the file lies outside the paths that provider shares.
					Uri filecontentUri = FileProvider.getUriForFile(GenericUtility.getApplicationContext(), "com.branerix.hms.housekeeping.fileprovider", newFile);
					webView.loadUrl(filecontentUri.toString());
				}
				else
				{
					webView.setTag(filePath);
					// Building a URL first makes a malformed path throw, and the catch below
					// reports it with a toast.
					URL nativepdf = new URL(filePath);
					webView.requestFocus(View.FOCUS_DOWN);
					webView.loadUrl(nativepdf.toString());
				}
			}
			catch(Exception e)
			{
				Toast.makeText(this,getResources().getString(R.string.str_doc_view_error),
						Toast.LENGTH_LONG).show();
			}
		} 
		else 
		{		
			// The placeholder stays behind the outside viewer, and it is what remains if launching
			// that viewer fails.
			loadDefaultImageInWebView(); 
			try
			{
				File newFile = new File(filePath);
				Uri filecontentUri = FileProvider.getUriForFile(GenericUtility.getApplicationContext(), "com.branerix.hms.housekeeping.fileprovider", newFile);
				try
				{
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(filecontentUri,GenericUtility.getMimeType(filePath));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Grants the receiving app read access to the content URI; without this grant
					// it could not open the file.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// Started for a result, so onActivityResult can close this screen when the
					// viewer returns.
					startActivityForResult(intent, EXTERNAL_DOCVIEWER_REQUESTCODE);					
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(this,getResources().getString(R.string.str_doc_view_error),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(this,getResources().getString(R.string.str_doc_view_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Prints whatever the WebView shows at that moment; the job is named after the app followed by
	 * the document label.
	 */
	private void createWebPrintJob(WebView webView) {

		// Get a PrintManager instance
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

		String jobName = getString(R.string.app_name) +" "+ getResources().getString(R.string.str_document);

		// Get a print adapter instance
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		// Create a print job with name and adapter instance
		printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

	}
	
	/**
	 * Decodes an image file scaled down to fit an ImageView, so the full bitmap is never kept in
	 * memory.
	 */
	private void setPic(ImageView mImageView, String mCurrentPhotoPath) {
		// Get the dimensions of the View
		int targetW = mImageView.getWidth();
		int targetH = mImageView.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		mImageView.setImageBitmap(bitmap);
	}	
}
