/*
 * Lists the documents attached to a work order and lets the user open one, or add a new image from
 * the gallery or camera. onCreate reads the work order code and either opens the add chooser or
 * asks DocumentsController to fetch the list. The controller's list object is shared with this
 * screen, and refreshList, whose NotificationData signature fits the reflective lookup in
 * Utility.notify, re-reads it and redraws. Picked images are copied into the cache and handed to
 * DocumentsViewerActivity under request code 12; when that screen reports an upload, the list is
 * fetched again. The camera file path is kept in saved state, so it survives recreation while the
 * camera app is in front.
 */
package com.branerix.hms.housekeeping.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.adapter.DocumentsPanelAdapter;
import com.branerix.hms.housekeeping.controller.DocumentsController;
import com.branerix.hms.housekeeping.controller.NotificationData;
import com.branerix.hms.housekeeping.model.Document;
import com.branerix.hms.housekeeping.utils.DialogUtility;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DocumentsPanelActivity extends HMSBaseActivity {

    public static int DOCUMENTS_PANEL_CODE =  11;
    private DocumentsPanelAdapter mDocumentsListAdapter;
    /**
     * When the controller already has a list, this is the same object, so clearing it in
     * downloadDocumentList also clears the controller's list.
     */
    private ArrayList<Document>  documents;

    private String woCode;

    /**
     * Id of the last tapped document; it is set to null when the add flow starts or when the
     * tapped position is negative.
     */
    public String mDocumentSelected = null;

    /**
     * Absolute path of the file the camera app is asked to write. It is set before the camera
     * launches, read in onActivityResult and saved across recreation.
     */
    private String mCameraImagePath = null;

    // request codes for the image chooser intents.
    private static final int REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY = 22;
    private  static final int REQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path, because the activity can be destroyed while the camera app is
        // open and the result would otherwise have no file to read.
        if (savedInstanceState != null)
            mCameraImagePath = savedInstanceState.getString("CAMERA_IMAGE_PATH");
        setContentView(R.layout.documents_panel);

        // The controller must exist before setUpControls, because getDocumentList reads its list.
        mDataController = new DocumentsController();
        mDataController.observer = this;

        setUpControls();

        GenericUtility.setActionBarProp(this,true);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            woCode = extras.getString("PARAM_WO_SELECTED");

            String operation = extras.getString("DOC_OPERATION");

            // A DOC_OPERATION of PARAM_DOC_SHOW_ADD opens the image chooser without loading the
            // list; any other value, or none, downloads the list. With no extras at all, nothing
            // loads and woCode stays null.
            if(operation != null && operation.equals("PARAM_DOC_SHOW_ADD"))
                addDocumentClicked();
            else
                downloadDocumentList(woCode);
        }
    }

    void setUpControls()
    {
        documents = getDocumentList();
        mDocumentsListAdapter = new DocumentsPanelAdapter(this, documents);

        ListView deliveryItems = (ListView)findViewById(R.id.lvDocumentsList);
        deliveryItems.setAdapter(mDocumentsListAdapter);
        deliveryItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A valid tap opens the viewer for that document and passes its id, description,
                // file name and type.
                if(position >= 0) {
                    String docId = documents.get(position).getDocID();
                    mDocumentSelected = docId;
                    Document selDoc = documents.get(position);
                    Intent i = new Intent(DocumentsPanelActivity.this, DocumentsViewerActivity.class);
                    i.putExtra("PARAM_DOC_SELECTED", docId);
                    // The key code joins the work order code and the login property with '#', for
                    // example WO1 and P1 give "WO1#P1".
                    i.putExtra("PARAM_DOC_KEYCODE", woCode + "#" + Utility.getSession().getLoginDetails().getProperty());
                    i.putExtra("PARAM_DOC_DESC", selDoc.getDocDesc());
                    i.putExtra("PARAM_DOC_FILENAME", selDoc.getFilename());
                    i.putExtra("PARAM_DOC_TYPE", selDoc.getDocType());

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 12 is handled in onActivityResult, which reloads the list when
                    // the viewer reports an upload.
                    startActivityForResult(i, 12);
                }
                else
                    mDocumentSelected = null;

                mDocumentsListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void downloadDocumentList(String woCode)
    {
        showHideProgress(true);

        // The list is emptied before the fetch so stale rows are not shown; the progress indicator
        // stays up until refreshList hides it.
        documents.clear();
        mDocumentsListAdapter.clear();
        mDocumentsListAdapter.notifyDataSetChanged();
        ((DocumentsController)mDataController).getDocumentAssociation(woCode);


    }
    /**
     * Returns the controller's own list, not a copy, or a new empty list when there is no
     * controller or list yet.
     */
    private ArrayList<Document> getDocumentList()
    {
        if(mDataController != null && ((DocumentsController)mDataController).mDocumentsList != null)
        {
            return ((DocumentsController)mDataController).mDocumentsList;
        }
        else {
            return new ArrayList<Document>();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_add_documents:
                addDocumentClicked();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                // Returning false leaves unknown menu items to other handlers.
                return  false;

        }

        return true;
    }
    private void addDocumentClicked()
    {
        // The gallery option is matched by its label text in processSelectionFromDialog, so the
        // labels here and there must stay the same.
        showChoiceInDialog(new String[]{getString(R.string.str_choose_gallery),getString(R.string.str_take_picture)},  getString(R.string.str_choose_action));
    }
    private  void showChoiceInDialog(final String[] items, String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                processSelectionFromDialog(items[index]);

            }
        });

        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it by
        // default.
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }
    void processSelectionFromDialog(String selection)
    {
        if(selection != null)
        {
            // Any selection other than the gallery label, which here means take picture, goes to
            // the camera.
            if(selection.equals(getString(R.string.str_choose_gallery)))
                getFile();
            else
                getFileFromCamera();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_documents, menu);
        return true;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CAMERA_IMAGE_PATH", mCameraImagePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        String path = "";
        Uri imageUri = null;
        switch (requestCode) {
            // Reloads only when the viewer returns DOC_OPERATION equal to PARAM_DOC_UPLOADED,
            // ignoring case; any other result leaves the list as it is.
            case 12: {
                if (intent != null) {
                    String opCode = intent.getStringExtra("DOC_OPERATION");
                    if (opCode != null)
                        if (opCode.equalsIgnoreCase("PARAM_DOC_UPLOADED")) {
                            downloadDocumentList(woCode);
                        }
                }

            }
            break;
            case REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY:
                if(intent != null) {

                    // The returned content Uri is copied into the cache, and that copy's path, not
                    // the Uri, is what the viewer receives.
                    imageUri = Uri.parse(intent.getData().toString());
                    path = getRealPathFromURI(imageUri);
                    // Null means the stream could not be opened or the copy failed, so the viewer
                    // is not started.
                    if (path == null)
                        break;

                    // An empty document id and type "U" describe a new document. The file name is
                    // the last path part, for example /cache/abc.jpg gives abc.jpg.
                    String docId = "";
                    mDocumentSelected = null;
                    Intent i = new Intent(DocumentsPanelActivity.this, DocumentsViewerActivity.class);
                    i.putExtra("PARAM_DOC_SELECTED", docId);
                    i.putExtra("PARAM_DOC_KEYCODE", woCode + "#" + Utility.getSession().getLoginDetails().getProperty());
                    i.putExtra("PARAM_DOC_DESC", "");
                    i.putExtra("PARAM_DOC_FILENAME", path.substring(path.lastIndexOf("/") + 1));
                    i.putExtra("PARAM_DOC_TYPE", "U");

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, 12);
                }
                break;
            case REQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA:
                // Any result other than cancelled is treated as a captured photo.
                if (resultCode != RESULT_CANCELED) {
                    if(mCameraImagePath != null) {
                        // Copies the camera file into the cache as a .png, and the viewer gets
                        // that copy's name.
                        String originalImage = getRealPathFromString(mCameraImagePath);
                        if (originalImage == null)
                            break;
                        String docName = originalImage.substring(originalImage.lastIndexOf("/") + 1);

                        String docId = "";
                        mDocumentSelected = null;
                        Intent i = new Intent(DocumentsPanelActivity.this, DocumentsViewerActivity.class);
                        i.putExtra("PARAM_DOC_SELECTED", docId);
                        i.putExtra("PARAM_DOC_KEYCODE", woCode + "#" + Utility.getSession().getLoginDetails().getProperty());
                        i.putExtra("PARAM_DOC_DESC", "");
                        i.putExtra("PARAM_DOC_FILENAME", docName);
                        i.putExtra("PARAM_DOC_TYPE", "U");

                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(i, 12);

                    }
                    else
                    {

                        // A null path means no output file could be prepared, so the gallery
                        // picker opens instead.
                        getFile();
                    }
                } else {

                    // Clearing the path on cancel keeps a stale file from being used next time.
                    mCameraImagePath = null;
                }
                break;
            default:
                break;
        }
    }


    public void refreshList(NotificationData notificationData)
    {
        // Hides the progress indicator shown by downloadDocumentList.
        showHideProgress(false);

        // Re-points documents at the controller's current list, so later taps index into the fresh
        // data.
        documents = getDocumentList();
        mDocumentsListAdapter.notifyDataSetChanged();
    }

    private void getFileFromCamera()
    {
        // Without any camera, an alert is shown instead of starting capture.
        if(Camera.getNumberOfCameras()>0)
        {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Reset first so that, if the file cannot be created, the path stays null and
            // onActivityResult falls back to the gallery.
            mCameraImagePath = null;

            File imageFile = createCameraImageFile();
            if (imageFile != null) {
                // The authority must match a FileProvider declared by the app, or getUriForFile
                // throws; granting the camera app a content Uri lets it write into the app's
                // private folder.
                Uri imageUri = FileProvider.getUriForFile(GenericUtility.getApplicationContext(), "com.branerix.hms.housekeeping.fileprovider", imageFile);
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageUri);
                mCameraImagePath = imageFile.getAbsolutePath();
            }
            startActivityForResult(takePicture, REQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA);
        }
        else
        {
            DialogUtility.showAlertDialog( this, getString(R.string.str_select_picture),getResources().getString(R.string.str_ok), "HMS Housekeeper");
        }
    }
    private  File createCameraImageFile() {

        // Uses an HMSImages subfolder of the app-specific external files directory and returns
        // null if the folder cannot be created.
        File dir = new File(GenericUtility.getApplicationContext().getExternalFilesDir(null), "HMSImages");

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        // Only the name is built here, from genarateUniqueNumber plus .png; the camera app writes
        // the contents.
        File imageFile = new File(dir.getPath() + File.separator + GenericUtility.genarateUniqueNumber() + ".png");

        imageFile.setReadable(true, false);

        return imageFile;
    }

    private void getFile() {

        Intent setIntent = new Intent(Intent.ACTION_GET_CONTENT);

        String fullFileName = android.os.Environment.getExternalStorageDirectory() + "/sharedresources/*.png";
        Uri inputImageUri = FileProvider.getUriForFile(GenericUtility.getApplicationContext(),  "com.branerix.hms.housekeeping.fileprovider", new File(fullFileName));
        setIntent.setType("image/*");
        setIntent.putExtra(MediaStore.EXTRA_OUTPUT, inputImageUri);
        setIntent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.name());
        setIntent.putExtra("return-data", true);

        startActivityForResult(setIntent, REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY);
    }


    /**
     * Copies the file at path into the cache under a new unique .png name and returns the copy's
     * absolute path. On failure it shows the error in a dialog on Utility.currentActivity and
     * returns null, so currentActivity must be set.
     */
    private  String getRealPathFromString(String path)
    {

        File inputfile = new File(path);
        InputStream in = null;
        OutputStream out = null;
        // The copy moves the data in 8 KB chunks, and each write uses only the count just read.
        byte[] buffer = new byte[8 * 1024];
        String fileNameWithPath = null;
        try {

            in = new FileInputStream(inputfile);
            File outputfile = new File(Utility.currentActivity.getApplicationContext().getCacheDir(), GenericUtility.genarateUniqueNumber() + ".png");

            // Passing false overwrites any existing file with the same name instead of appending.
            out = new FileOutputStream(outputfile, false);

            int count;
            while ((count = in.read(buffer)) != -1) {

                out.write(buffer, 0, count);
            }
            // Closing here flushes the copy before its path is returned, and closeQuietly in
            // finally closes streams left open when an exception leaves the loop.
            out.close();
            in.close();

            outputfile.setReadable(true, false);
            fileNameWithPath = outputfile.getAbsolutePath();

        } catch (FileNotFoundException e) {
            DialogUtility.showAlertDialog( Utility.currentActivity, e.getMessage(),getResources().getString(R.string.str_ok), "HMS Housekeeper");
        } catch (IOException e) {
            DialogUtility.showAlertDialog( Utility.currentActivity, e.getMessage(),getResources().getString(R.string.str_ok), "HMS Housekeeper");
        } finally {
            GenericUtility.closeQuietly(out);
            GenericUtility.closeQuietly(in);
        }

        return fileNameWithPath;

    }

    /**
     * Same copy as getRealPathFromString, but it reads a content Uri through the content resolver
     * and names the copy .jpg. A null stream returns null without any dialog.
     */
    private  String getRealPathFromURI(Uri uri)
    {
        InputStream in = null;
        OutputStream out = null;
        String fileNameWithPath = null;
        byte[] buffer = new byte[8 * 1024];
        try {

            in = getContentResolver().openInputStream(uri);
            if (in != null) {
                // Writes into the app cache directory under a unique name, so earlier copies are
                // never overwritten.
                File outputfile = new File(getApplicationContext().getCacheDir(), GenericUtility.genarateUniqueNumber() + ".jpg");

                out = new FileOutputStream(outputfile, false);

                int count;
                while ((count = in.read(buffer)) != -1) {

                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();

                outputfile.setReadable(true, false);
                fileNameWithPath = outputfile.getAbsolutePath();
            }

        } catch (FileNotFoundException e) {
            DialogUtility.showAlertDialog( this, e.getMessage(),this.getResources().getString(R.string.str_ok), "HMS Housekeeper");
        } catch (IOException e) {
            DialogUtility.showAlertDialog( this, e.getMessage(),this.getResources().getString(R.string.str_ok), "HMS Housekeeper");
        } finally {
            GenericUtility.closeQuietly(out);
            GenericUtility.closeQuietly(in);
        }

        return fileNameWithPath;
    }
}
