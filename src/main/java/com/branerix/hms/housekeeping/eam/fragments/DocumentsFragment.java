/*
 * Shows, adds and previews document attachments for either a work order or an equipment record,
 * driving a DocumentsDataController that onViewCreated sets up and sendDataRVFrgmnt reconfigures.
 * A new document comes from the camera or an image picker. onActivityResult copies the chosen
 * image into the app cache, stores its path and file name on the controller's mRecordValue, and
 * previews it in a WebView whose tag holds the address the full-screen button opens. Save hands
 * the record to the controller, which reports back through the public callbacks
 * (AddDocumentAssociation, GetDocuments, GetFileDocument, Failure and the message methods); these
 * update the progress indicator, the horizontal document list and the form. Tapping a list item
 * copies that record into mRecordValue and either downloads its file or loads its URL, asking
 * first when the session's record-changed flag shows unsaved edits.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.DocumentsDataController;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.adapter.DocumentListAdapter;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.custom.HorizontalListView;
import com.branerix.hms.housekeeping.eam.model.R5DOCUMENTS;
import com.branerix.hms.housekeeping.eam.utils.DialogUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMPhoneUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class DocumentsFragment extends EAMBaseFragment {

    /**
     * A non-null mWONum selects the work-order branch (entity "EVNT") in onViewCreated,
     * sendDataRVFrgmnt and DeleteDocumentSuccessful; otherwise a non-null mEquipNum selects the
     * equipment branch (entity "OBJ"). onViewCreated reads them, so they must be set before the
     * view is created for the controller to get an entity.
     */
    public String mWONum, mEquipNum, mEquipOrg, mEquipDepartment;
    private EditText mEtDocumentDesc;
    private Button mCameraBtn, mPickBtn;
    private ImageButton mIbSave, mIbCancel, mIbFullScreen, ibNew;
    private HorizontalListView mLvDocList;
    /**
     * Record behind the full-screen viewer: rebuilt by Save, copied from the list by
     * initItemClicked, and created on demand by the full-screen button. loadFile reads its
     * description when it opens the report dialog.
     */
    private R5DOCUMENTS mR5Docs;
    /**
     * Intrinsic width of the newdoc drawable; when it is wider than the WebView, the WebView is
     * scaled down by the ratio of the two widths.
     */
    private int mNewDocImageWidth;
    /**
     * Scale computed once in onViewCreated; addDocument reuses it to restore the placeholder's
     * zoom after a preview changed it.
     */
    double mWebViewScale;
    public Boolean mIsCreateWorkRequest = false;
    /**
     * Set when Save is pressed inside WODialogActivity. GetDocuments then finishes that activity
     * once the reloaded list arrives, and showDocumentsList skips its saved notification.
     */
    private Boolean mIsCloseDocufrgmnt = false;
    private ArrayList<Object> mDocData;
    /**
     * True while the form holds a new, unsaved document; GetFileDocument clears it after a
     * download. onDialogNOClick only resets the list selection while it is true.
     */
    private Boolean mIsAddMode = true;
    private String mImagepath = null;
    private Uri mUriImagePath = null;
    private Boolean mIsDownloadedFile = false;
    /**
     * Set by AddDocumentAssociation so the next showDocumentsList selects the new entry and shows
     * the saved message; showDocumentsList clears it at its end.
     */
    private Boolean mIsDocumentAdded = false;
    /**
     * Absolute path of the file the camera app is asked to write. It stays null when that file
     * could not be prepared, and onActivityResult then falls back to the picker.
     */
    private String mCameraImagePath = null;
    /**
     * List position last tapped; -1 means none, and onDialogYESClick then taps the New button
     * instead of opening an item.
     */
    private Integer mSelectedIndex = -1;

    /**
     * Request codes that onActivityResult uses to tell a picker result from a camera result; each
     * pair of startActivityForResult and its case must use the same value.
     */
    private static final int mREQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY = 22;
    private static final int mREQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA = 23;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.documents, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A fresh controller is made on every view creation. Setting the observer routes the
        // controller's notifications to this fragment's callback methods.
        mDataController = new DocumentsDataController();
        mDataController.observer = this;
        // The work order takes precedence; when neither number is set, the controller gets no
        // entity here.
        if (mWONum != null) {
            ((DocumentsDataController) mDataController).mWONum = mWONum;
            ((DocumentsDataController) mDataController).mCodeNumber = mWONum;
            ((DocumentsDataController) mDataController).mEntity = "EVNT";
        } else if (mEquipNum != null) {
            ((DocumentsDataController) mDataController).mEquipNum = mEquipNum;
            ((DocumentsDataController) mDataController).mEquipOrg = mEquipOrg;
            ((DocumentsDataController) mDataController).mEquipDepart = mEquipDepartment;
            ((DocumentsDataController) mDataController).mEntity = "OBJ";
        }
        // These views are looked up in the activity, not in this fragment's view, so they must
        // exist in the hosting activity's layout.
        mEtDocumentDesc = getActivity().findViewById(R.id.etDocumentDesc);
        mEtDocumentDesc.setError(null);
        mCameraBtn = getActivity().findViewById(R.id.buttonLoadCamera);
        mPickBtn = getActivity().findViewById(R.id.buttonLoadPicture);
        mIbFullScreen = v.findViewById(R.id.ibFullScreen);
        mIbFullScreen.setEnabled(false);
        ibNew = v.findViewById(R.id.ibNew);
        mIbSave = v.findViewById(R.id.ibSave);
        mIbCancel = v.findViewById(R.id.ibReset);
        mIbSave.setEnabled(true);
        mIbCancel.setEnabled(true);
        TextView tvNotSupported = getActivity().findViewById(R.id.tvFielNotSupported);
        tvNotSupported.setVisibility(View.GONE);
        // setupControls attaches listeners to the description field and the buttons, so it must
        // run after all of them are looked up above.
        setupControls(v);

        // The display metrics are filled but not read afterwards; only the drawable's width and
        // the WebView's width feed the scale.
        WebView mWebView = getActivity().findViewById(R.id.webView1);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) v.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        Drawable d = getResources().getDrawable(R.drawable.newdoc);
        mNewDocImageWidth = d.getIntrinsicWidth() ;
        int webviewWidth = mWebView.getWidth();
        // Example: a 400 px drawable in a 300 px WebView gives 300 / 400 = 0.75, so the initial
        // scale is 75; when the drawable fits, the scale stays 1 (100).
        double webview_scale = 1;
        if (mNewDocImageWidth > webviewWidth)
            webview_scale = (double) webviewWidth / (double) mNewDocImageWidth;
        mWebViewScale = webview_scale;
        mWebView.setInitialScale((int) (100 * webview_scale));
        // Shows the placeholder image from the app's drawable resources, wrapped in HTML so it
        // fills the height and 95% of the width.
        mWebView.loadDataWithBaseURL("file:///android_res/drawable/", "<img src='file_img.png' height='100%' width='95%' align='center'/>", "text/html", "utf-8", null);
    }

    /**
     * Called when a different parent record is chosen. In work-order mode recValues[0] is the
     * number; in equipment mode indices 2, 10 and 0 give number, organization and department. It
     * then reloads that record's documents and resets the form.
     */
    @Override
    public void sendDataRVFrgmnt(String[] recValues) {
        TextView tvNotSupported = getActivity().findViewById(R.id.tvFielNotSupported);
        tvNotSupported.setVisibility(View.GONE);
        // The progress indicator shown here is hidden by the GetDocuments or Failure callback.
        EAMPhoneUtility.getCurrentActivity().showHideProgress(true);
        mEtDocumentDesc.setError(null);
        WebView webView = getActivity().findViewById(R.id.webView1);
        // Clearing the tag makes the full-screen button ignore the previous record's preview.
        webView.setTag(null);
        mIbSave.setEnabled(true);
        mIbCancel.setEnabled(true);
        if (mWONum != null) {
            mWONum = recValues[0];
            ((DocumentsDataController) mDataController).mWONum = mWONum;
            ((DocumentsDataController) mDataController).mCodeNumber = mWONum;
            ((DocumentsDataController) mDataController).mEntity = "EVNT";
            ((DocumentsDataController) mDataController).getDocuments();
        } else if (mEquipNum != null) {
            mEquipNum = recValues[2];
            mEquipOrg = recValues[10];
            mEquipDepartment = recValues[0];
            ((DocumentsDataController) mDataController).mEntity = "OBJ";
            ((DocumentsDataController) mDataController).mCodeNumber = mEquipNum;
            ((DocumentsDataController) mDataController).mEquipOrg = mEquipOrg;
            ((DocumentsDataController) mDataController).mEquipDepart = mEquipDepartment;
            ((DocumentsDataController) mDataController).getEquipmentDocument();
        }
        // Resets the form to an empty new document, replacing the controller's mRecordValue.
        addDocument();
    }


    private void setupControls(View view) {
        EAMGenericUtility.setLableText(view, R.id.tvdocuments, EAMGenericUtility.getApplicationContext().getResources().getString(R.string.str_document));
        mCameraBtn.setText(EAMGenericUtility.getString(R.string.str_camera));
        mPickBtn.setText(EAMGenericUtility.getString(R.string.str_picture_library));

        EditText mTvDocCode = getActivity().findViewById(R.id.tvdoccode);
        mTvDocCode.setVisibility(View.GONE);
        mCameraBtn.setVisibility(View.VISIBLE);
        mPickBtn.setVisibility(View.VISIBLE);

        String strDescription = EAMGenericUtility.getString(R.string.str_description);
        mEtDocumentDesc.setHint(strDescription);
        // Marks the record changed. If the field shows the localized "Description" placeholder, or
        // is blank and its hint equals that placeholder, the text becomes a single space so typing
        // does not append to the placeholder.
        mEtDocumentDesc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EAMPhoneUtility.getEamSession().setisRecordChanged(true);
                mEtDocumentDesc.setError(null);
                String desc = EAMPhoneUtility.getString(R.string.str_description);
                String str = mEtDocumentDesc.getText().toString().trim();
                if (str != null)
                    str = EAMGenericUtility.isStringBlank(str) ? mEtDocumentDesc.getHint().toString().trim() : str;
                if (desc.equals(str)) {
                    mEtDocumentDesc.setText(" ");
                }
            }
        });


        // Clears any validation error and shows the cursor. Returning false lets the EditText
        // still handle the touch itself.
        mEtDocumentDesc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;
                editText.setError(null);
                editText.requestFocus();
                editText.setCursorVisible(true);
                return false;
            }
        });

        // The camera opens only when EAMUtility.hasCameraPermission returns true. After a
        // permission grant, onRequestPermissionsResult opens it instead.
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EAMPhoneUtility.getEamSession().setisRecordChanged(true);
                if (EAMUtility.hasCameraPermission(DocumentsFragment.this)) {
                    getFileFromCamera();
                }
            }
        });

        mPickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFile();
            }
        });

        // Save treats the placeholder text as no description (null). It stores the description on
        // the controller's mRecordValue, which already holds the file path and name from
        // onActivityResult, and keeps a separate mR5Docs for the viewer.
        mIbSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsAddMode = true;

                String desc = EAMPhoneUtility.getString(R.string.str_description);
                String str = mEtDocumentDesc.getText().toString().trim();

                if (str.equals(desc)) {
                    mEtDocumentDesc.setText("");
                    str = null;
                }
                ((DocumentsDataController) mDataController).mRecordValue.DOC_DESC = str;
                mR5Docs = new R5DOCUMENTS();
                mR5Docs.DOC_DESC = str;
                mR5Docs.DOC_TYPE = "U";

                // The controller checks mRecordValue; if the check fails nothing is sent and no
                // progress is shown.
                if (((DocumentsDataController) mDataController).validateFields()) {

                    if (mIsAddMode)
                        EAMPhoneUtility.getCurrentActivity().showHideProgress(true);

                    ((DocumentsDataController) mDataController).addDocument();
                }
                // Checked whether or not validation passed, so the dialog activity closes on the
                // next GetDocuments after a save attempt there.
                if (EAMPhoneUtility.getCurrentActivity().getClass().toString().contains("WODialogActivity")) {
                    mIsCloseDocufrgmnt = true;
                }
            }
        });
        // Discards unsaved edits by clearing the changed flag and rebuilding an empty new
        // document.
        mIbCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EAMPhoneUtility.getEamSession().setisRecordChanged(false);
                addDocument();
            }
        });

        // Acts only when the WebView tag holds a previewed file or URL. A DOC_TYPE of "U" is
        // opened as a file, any other type as a URL, titled with the field's text unless that is
        // still the placeholder.
        mIbFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView webView = getActivity().findViewById(R.id.webView1);
                FragmentManager fm = getFragmentManager();
                ReportDialogFragment mReportDialogFragment = new ReportDialogFragment();

                if (webView.getTag() != null) {
                    if (mR5Docs == null) {
                        mR5Docs = new R5DOCUMENTS();
                        mR5Docs.DOC_TYPE = "U";
                    }
                    if (mR5Docs != null) {
                        String desc = EAMPhoneUtility.getString(R.string.str_description);
                        String str = mEtDocumentDesc.getText().toString().trim();
                        if (!str.equals(desc))
                            mR5Docs.DOC_DESC = str;
                    }
                    if (mR5Docs != null) {
                        if (EAMGenericUtility.isStringEqual(mR5Docs.DOC_TYPE, "U")) {
                            mReportDialogFragment.setOpenFile(webView.getTag().toString(), mR5Docs.DOC_DESC);
                        } else {
                            mReportDialogFragment.setOpenUrl(webView.getTag().toString(), mR5Docs.DOC_DESC);
                        }
                        mReportDialogFragment.show(fm, "");
                    }
                }
            }
        });
    }

    /**
     * Only the first grant result is checked. An empty or denied result shows an alert instead of
     * opening the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            getFileFromCamera();
        else
            EAMUtility.showAlertBox(EAMGenericUtility.getString("Please approve camera permissions to open camera."));
    }

    /**
     * When the device reports no camera, an alert is shown instead.
     */
    private void getFileFromCamera() {
        if (Camera.getNumberOfCameras() > 0) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            mCameraImagePath = null;
            File file = createCameraImageFile();
            if(file!=null) {
                // The FileProvider authority depends on the connection mode and must match a
                // provider declared for the app, or getUriForFile fails.
                String authority = Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode ? "com.branerix.hms.housekeeping.eam.connected.fileprovider" : "com.branerix.hms.housekeeping.eam.disconnected.fileprovider";
                Uri contentUri = FileProvider.getUriForFile(EAMGenericUtility.getApplicationContext(), authority, file);
                // The camera app receives a content URI rather than a file path so it can write
                // into the app-owned file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                mCameraImagePath = file.getAbsolutePath();
            }
            // The intent is sent even when no output file could be prepared; in that case
            // mCameraImagePath stays null.
            startActivityForResult(intent, mREQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA);
        }else{
            DialogUtility.showAlertDialog(EAMPhoneUtility.getCurrentActivity(),getString(R.string.str_please_select_picture), getString(R.string.str_ok), getString(R.string.str_eam_mobile));
        }
    }

    /**
     * Returns a File in a public Pictures/EAMImages folder, named by a unique number plus ".png",
     * or null when that folder is missing and cannot be created. The image file itself is written
     * later by the camera app.
     */
    private File createCameraImageFile(){
        File eamImageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EAMImages");
        if (!eamImageDir.exists() && !eamImageDir.mkdirs()){
            return null;
        }
        File imageFile = new File(eamImageDir.getPath() + File.separator + EAMGenericUtility.genarateUniqueNumber() + ".png");
        imageFile.setReadable(true,false);
        return imageFile;
    }
    /**
     * Opens a content chooser for any image type; onActivityResult reads the chosen item from the
     * result's data URI. The output, format and return-data extras go along with the request.
     */
    private void getFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        mImagepath = Environment.getExternalStorageDirectory() + "/sharedresources/*.png";
        mUriImagePath = Uri.fromFile(new File(mImagepath));
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriImagePath);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        intent.putExtra("return-data", true);
        startActivityForResult(intent, mREQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY);
    }

    /**
     * Every result marks the record changed, and the picker or cancel paths clear that flag again.
     * Zoom and wide viewport are turned on for the preview at 40% scale; addDocument turns them
     * off again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        EAMPhoneUtility.getEamSession().setisRecordChanged(true);
        WebView webView = getActivity().findViewById(R.id.webView1);
        webView.setInitialScale(40);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        ImageButton ibFullScreen = getActivity().findViewById(R.id.ibFullScreen);

        switch (requestCode) {
            case mREQUEST_CODE_CHOOSE_PICTURE_FROM_CAMERA:
                if (resultCode != Activity.RESULT_CANCELED) {
                    // A null path means the camera was started without an output file, so the
                    // picker is offered instead.
                    if(mCameraImagePath == null){
                        getFile();
                        return;
                    }
                    // The camera image is copied into the app cache, and that copy becomes
                    // DOCFILEPATH, while the preview loads the original file.
                    String strImagePath = getRealPathFromString(mCameraImagePath);
                    if (strImagePath == null)
                        return;
                    ((DocumentsDataController) mDataController).mRecordValue.DOCFILEPATH = strImagePath;
                    // Takes the text after the last '/', e.g. ".../cache/1234.png" gives
                    // "1234.png".
                    String strImageName = strImagePath.substring(strImagePath.lastIndexOf("/") + 1);
                    ((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = strImageName;
                    webView.setTag("file://" + mCameraImagePath);
                    webView.loadUrl("file://" + mCameraImagePath);
                    ibFullScreen.setEnabled(true);
                }else if(resultCode == Activity.RESULT_CANCELED){
                    mCameraImagePath = null;
                    ((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = null;
                    EAMPhoneUtility.getEamSession().setisRecordChanged(false);
                    return;
                }
                break;
            case mREQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY:
                // A null result means the picker was dismissed, so no file is recorded.
                if (data == null) {
                    ((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = null;
                    EAMPhoneUtility.getEamSession().setisRecordChanged(false);
                    return;
                }
                // The picked content is copied into the cache under a ".jpg" name, whatever the
                // source type; a null return means the copy failed and nothing is recorded.
                String strImagePath = getRealPathFromURI(Uri.parse(data.getData().toString()));
                if (strImagePath == null)
                    return;
                ((DocumentsDataController) mDataController).mRecordValue.DOCFILEPATH = strImagePath;
                String strImageName = strImagePath.substring(strImagePath.lastIndexOf("/") + 1);
                ((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = strImageName;
                webView.setTag("file://" + strImagePath);
                webView.loadUrl("file://" + strImagePath);
                ibFullScreen.setEnabled(true);
                break;

        }

    }

    /**
     * Copies the file at imgPath into the app cache under a unique ".png" name in 8 KB chunks,
     * makes it readable by all, and returns its absolute path. On an I/O error it shows the
     * message in an alert and returns null; the finally block closes both streams in either case.
     */
    private String getRealPathFromString(String imgPath) {
        File file = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File inputFile = new File(imgPath);
            fis = new FileInputStream(inputFile);
            String suffix;
            suffix = ".png";
            String prefix = EAMGenericUtility.genarateUniqueNumber();
            file = new File(EAMPhoneUtility.getCurrentActivity().getApplicationContext().getCacheDir(), prefix + suffix);
            fos = new FileOutputStream(file,false);
            byte[] buf = new byte[8192];
                int len;
                while ((len = fis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            fos.close();
            fis.close();
            file.setReadable(true,false);
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            DialogUtility.showAlertDialog(EAMPhoneUtility.getCurrentActivity(), e.getMessage(), getString(R.string.str_ok), getString(R.string.str_eam_mobile));
        } catch (IOException e) {
            DialogUtility.showAlertDialog(EAMPhoneUtility.getCurrentActivity(), e.getMessage(), getString(R.string.str_ok), getString(R.string.str_eam_mobile));
        } finally {
            GenericUtility.closeQuietly(fis);
            GenericUtility.closeQuietly(fos);
        }
        return null;
    }

    /**
     * Same copy as getRealPathFromString, but it reads through the ContentResolver and names the
     * copy ".jpg". If openInputStream yields null it returns null without an alert.
     */
    private String getRealPathFromURI(Uri contentUri) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            inputStream = EAMPhoneUtility.getCurrentActivity().getContentResolver().openInputStream(contentUri);
            if (null != inputStream) {
                String prefix = EAMGenericUtility.genarateUniqueNumber();
                String suffix = "." + "jpg";
                file = new File(EAMPhoneUtility.getCurrentActivity().getApplicationContext().getCacheDir(), prefix + suffix);
                fos = new FileOutputStream(file,false);
                byte[] buf = new byte[8192];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.close();
                inputStream.close();
                file.setReadable(true,false);
                return file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            DialogUtility.showAlertDialog(EAMPhoneUtility.getCurrentActivity(), e.getMessage(), getString(R.string.str_ok), getString(R.string.str_eam_mobile));
        } catch (IOException e) {
            DialogUtility.showAlertDialog(EAMPhoneUtility.getCurrentActivity(), e.getMessage(), getString(R.string.str_ok), getString(R.string.str_eam_mobile));
        } finally {
            GenericUtility.closeQuietly(inputStream);
            GenericUtility.closeQuietly(fos);
        }
        return null;
    }

    /**
     * Controller callback after a document is stored. In disconnected mode it goes straight on to
     * AddDocumentAssociation with null, which that method does not read.
     */
    protected void AddDocument(EAMNotificationData notificationData) {

        EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
        EAMPhoneUtility.getEamSession().setisRecordChanged(false);
        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
            AddDocumentAssociation(null);
    }

    /**
     * After a delete, reloads the current entity's list, resets the form, re-enables New, Save and
     * Reset, and disables Delete until another item is chosen.
     */
    public void DeleteDocumentSuccessful(EAMNotificationData notificationData) {
        if (mWONum != null)
            ((DocumentsDataController) mDataController).getDocuments();
        else
            ((DocumentsDataController) mDataController).getEquipmentDocument();
        addDocument();
        String strMsg = EAMPhoneUtility.getString(R.string.str_document_deleted_successfully);
        ((ImageButton) getView().findViewById(R.id.ibNew)).setEnabled(true);
        ((ImageButton) getView().findViewById(R.id.ibSave)).setEnabled(true);
        ((ImageButton) getView().findViewById(R.id.ibReset)).setEnabled(true);
        ((ImageButton) getView().findViewById(R.id.ibDelete)).setEnabled(false);
        EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
        showNotification(strMsg);
    }

    /**
     * Controller callback when a delete is refused; the message given is that a document already
     * synced cannot be deleted.
     */
    public void DeleteDocumentFailed(EAMNotificationData notificationData) {
        EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
        String strMsg = EAMPhoneUtility.getString(R.string.str_can_not_delete_already_synced_document);
        ((ImageButton) getView().findViewById(R.id.ibDelete)).setEnabled(false);
        showNotification(strMsg);
    }

    //Error Callback Methods

    public void Failure(EAMNotificationData notificationData) {
        // The "fault" text from the notification's userInfo is shown in an alert.
        EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
        String msg = (String) notificationData.userInfo.get("fault");
        EAMPhoneUtility.getCurrentActivity().showAlertBox(msg);

    }

    /**
     * Final step of a successful add. The mIsCreateWorkRequest branches show the same text;
     * disconnected mode uses a notification, connected mode an alert box. The form then switches
     * to read-only view mode, showing the new document's code and description.
     */
    public void AddDocumentAssociation(EAMNotificationData notificationData) {
        EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
        EAMPhoneUtility.getEamSession().setisRecordChanged(false);

        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            if (mIsCreateWorkRequest) {
                showNotification(EAMPhoneUtility.getString(R.string.str_the_file_is_saved_successfully));
            } else {
                showNotification(EAMPhoneUtility.getString(R.string.str_the_file_is_saved_successfully));
            }
        } else {
            if (mIsCreateWorkRequest) {
                String strAlertMsg = EAMPhoneUtility.getString(R.string.str_the_file_has_been_uploaded_successfully);
                EAMPhoneUtility.getCurrentActivity().showAlertBox(strAlertMsg, Boolean.TRUE);
            } else {
                String strAlertMsg = EAMPhoneUtility.getString(R.string.str_the_file_has_been_uploaded_successfully);
                EAMPhoneUtility.getCurrentActivity().showAlertBox(strAlertMsg, Boolean.TRUE);
            }

        }
        // Tells the next showDocumentsList to select the new entry and announce it.
        mIsDocumentAdded = true;
        EditText etDocCode = getActivity().findViewById(R.id.tvdoccode);
        etDocCode.setVisibility(View.VISIBLE);
        mCameraBtn.setVisibility(View.GONE);
        mPickBtn.setVisibility(View.GONE);
        etDocCode.setEnabled(false);
        mIbFullScreen.setEnabled(true);
        String strDocCode = ((DocumentsDataController) mDataController).mRecordValue.DOC_CODE;
        String strDocDesc = ((DocumentsDataController) mDataController).mRecordValue.DOC_DESC;
        etDocCode.setText(strDocCode);
        mEtDocumentDesc.setText(strDocDesc);
        mEtDocumentDesc.setCursorVisible(false);
        mEtDocumentDesc.setEnabled(false);
        mIbSave.setEnabled(false);
        mIbCancel.setEnabled(false);
        if (mLvDocList != null) {
            // A copy is stored because addDocument later replaces mRecordValue, and the list entry
            // must keep the saved values.
            mDocData.add(getR5Document(((DocumentsDataController) mDataController).mRecordValue));
            ((DocumentListAdapter) mLvDocList.getAdapter()).notifyDataSetChanged();
            // Phones get no reload, so the list is rebuilt from mDocData here.
            if (Flags.ISPHONEAPP)
                showDocumentsList();
        }
        // On tablets the list is fetched again, and GetDocuments hides the progress and rebuilds
        // the list with mIsDocumentAdded still true.
        if (!Flags.ISPHONEAPP) {
            EAMPhoneUtility.getCurrentActivity().showHideProgress(true);
            if (mWONum != null)
                ((DocumentsDataController) mDataController).getDocuments();
            else if (mEquipNum != null)
                ((DocumentsDataController) mDataController).getEquipmentDocument();
        }
    }

    /**
     * Builds a new R5DOCUMENTS with these fourteen fields copied one by one. The values themselves
     * are shared, so the copy only separates the two records' fields.
     */
    private R5DOCUMENTS getR5Document(R5DOCUMENTS R5Docs) {
        R5DOCUMENTS clone = new R5DOCUMENTS();
        clone.DOC_CODE = R5Docs.DOC_CODE;
        clone.DOC_DESC = R5Docs.DOC_DESC;
        clone.DOC_ENTITYCODE = R5Docs.DOC_ENTITYCODE;
        clone.DOC_FILENAME = R5Docs.DOC_FILENAME;
        clone.DOC_FILESIZE = R5Docs.DOC_FILESIZE;
        clone.DOC_FILETYPE = R5Docs.DOC_FILETYPE;
        clone.DOC_FILEUPDATED = R5Docs.DOC_FILEUPDATED;
        clone.DOC_OBJECT = R5Docs.DOC_OBJECT;
        clone.DOC_OBJECT_ORG = R5Docs.DOC_OBJECT_ORG;
        clone.DOC_RENTITY = R5Docs.DOC_RENTITY;
        clone.DOC_TYPE = R5Docs.DOC_TYPE;
        clone.DOC_USERTAG = R5Docs.DOC_USERTAG;
        clone.DOCFILEPATH = R5Docs.DOCFILEPATH;
        clone.DOCREPORT = R5Docs.DOCREPORT;
        return clone;
    }

    /**
     * Controller callback with the loaded list. It puts the placeholder back in the description,
     * replaces mDocData with the "data" entry, shows the list when that is non-null, and applies
     * the insert permission.
     */
    public void GetDocuments(EAMNotificationData notificationData) {
        EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
        String strDescription = EAMPhoneUtility.getString(R.string.str_description);
        mEtDocumentDesc.setText(strDescription);
        mEtDocumentDesc.setError(null);

        // Unchecked cast; showDocumentsList and initItemClicked cast each entry to R5DOCUMENTS.
        mDocData = (ArrayList<Object>) notificationData.userInfo.get("data");

        if (mDocData != null) {
            showDocumentsList();
        }
        EnforceSecurityInAddMode();
        // Closes the dialog activity once the list reload after a save there has arrived.
        if (mIsCloseDocufrgmnt != null) {
            if (mIsCloseDocufrgmnt && getActivity().getClass().toString().contains("WODialogActivity")) {
                getActivity().finish();
            }
        }
    }

    /**
     * Controller callback for a document download. "data" holds the local path of the fetched
     * file, "error" a message when no path came back. Setting mIsDownloadedFile makes loadFile
     * treat the path as a local file.
     */
    public void GetFileDocument(EAMNotificationData notificationData) {
        EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
        mIsAddMode = false;
        mIsDownloadedFile = true;
        String filePath = (String) notificationData.userInfo.get("data");
        String error = (String) notificationData.userInfo.get("error");
        WebView webView = getActivity().findViewById(R.id.webView1);
        if (filePath != null) {

            loadFile(filePath, webView, filePath.substring(filePath.lastIndexOf("/") + 1));

        } else if (filePath == null && error != null) {
            EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
            // On a download error the placeholder image is put back before the alert.
            webView.loadDataWithBaseURL("file:///android_res/drawable/", "<img src='file_img.png' height='100%' width='95%' align='center'/>", "text/html", "utf-8", null);
            EAMPhoneUtility.getCurrentActivity().showAlertBox(error);
        }

    }

    @Override
    public void ShowMsg(EAMNotificationData notificationData) {
        // Shows the controller's "MSG" text and hides the progress indicator.
        String _errMsg = (String) notificationData.userInfo.get("MSG");
        EAMPhoneUtility.getCurrentActivity().showHideProgress(false);
        EAMPhoneUtility.getCurrentActivity().showAlertBox(_errMsg);
    }

    /**
     * Clears the field first so the validation error shows on an empty description.
     */
    public void ShowDescFieldError(EAMNotificationData notificationData) {
        String _errMsg = (String) notificationData.userInfo.get("ValidationError");
        mEtDocumentDesc.setText("");
        mEtDocumentDesc.setError(_errMsg);
    }

    public void ShowWebViewError(EAMNotificationData notificationData) {
        String _errMsg = (String) notificationData.userInfo.get("ValidationError");
        EAMPhoneUtility.getCurrentActivity().showAlertBox(_errMsg);
    }

    /**
     * Shown when a file cannot be previewed: same fit-to-width scale as onViewCreated, a "preview
     * not available" label lined up with the WebView's left edge, the placeholder image, then the
     * "MSG" text in an alert.
     */
    public void ShowInstallParam(EAMNotificationData notificationData) {

        String errMsg = (String) notificationData.userInfo.get("MSG");
        WebView webView = getActivity().findViewById(R.id.webView1);
        Drawable d = getResources().getDrawable(R.drawable.newdoc);
        mNewDocImageWidth = d.getIntrinsicWidth() ;
        TextView tvNotSupported = getActivity().findViewById(R.id.tvFielNotSupported);
        int webviewWidth = webView.getWidth();
        double webview_scale = 1;
        if (mNewDocImageWidth > webviewWidth)
            webview_scale = (double) webviewWidth / (double) mNewDocImageWidth;
        webView.setInitialScale((int) (100 * webview_scale));
        tvNotSupported.setVisibility(View.VISIBLE);
        tvNotSupported.setText(EAMPhoneUtility.getString(R.string.str_preview_no_available));
        tvNotSupported.setX(webView.getX());
        webView.loadDataWithBaseURL("file:///android_res/drawable/", "<img src='file_img.png' height='100%' width='95%' align='center'/>", "text/html", "utf-8", null);
        EAMPhoneUtility.getCurrentActivity().showAlertBox(errMsg);
    }

    /**
     * Rebuilds the horizontal list from mDocData as parallel lists of descriptions, codes and file
     * extensions for DocumentListAdapter. It also finds the entry matching the controller's
     * mNewDocCode and mNewDocDesc so a just-added document can be highlighted.
     */
    private void showDocumentsList() {

        ArrayList<String> maindata = new ArrayList<>();
        ArrayList<String> nameddata = new ArrayList<>();
        ArrayList<String> fileTypedata = new ArrayList<>();
        String strFileType;
        int index = 0;
        String strNewDocCode = "";
        String strDocDesc = "";
        String strNewDocDesc = "";
        // After the loop strNewDocCode holds the last entry's code, and index holds the last entry
        // matching the new code and description, or 0 when none matches.
        for (int counter = 0; counter < mDocData.size(); counter++) {
            R5DOCUMENTS R5duplicate = (R5DOCUMENTS) mDocData.get(counter);
            nameddata.add(R5duplicate.DOC_DESC);
            maindata.add(R5duplicate.DOC_CODE);
            String fileName = R5duplicate.DOC_FILENAME;
            strNewDocCode = R5duplicate.DOC_CODE;
            strDocDesc = R5duplicate.DOC_DESC;
            // Extensions are added only for entries with a file name, so fileTypedata can be
            // shorter than the other two lists.
            if (fileName != null) {
                // Takes the text after the last '.', e.g. "photo.jpg" gives "jpg".
                strFileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                fileTypedata.add(strFileType);
            }

            if (strNewDocCode.equals(((DocumentsDataController) mDataController).mNewDocCode) &&
                    strDocDesc.equals(((DocumentsDataController) mDataController).mNewDocDesc)) {
                index = counter;
                strNewDocDesc = strDocDesc;
            }

        }
        HorizontalListView ListView = (HorizontalListView) getView().findViewById(R.id.lvActivityList);
        DocumentListAdapter DocuAdapter = new DocumentListAdapter(EAMPhoneUtility.getCurrentActivity(), nameddata, maindata, fileTypedata, ListView);
        ListView.setAdapter(DocuAdapter);
        // Kept so AddDocumentAssociation and onDialogNOClick can reach the adapter later.
        mLvDocList = ListView;
        // A tap opens the document; with unsaved changes the user confirms first, and
        // onDialogYESClick opens it.
        ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedIndex = position;
                if (EAMPhoneUtility.getEamSession().isRecordChanged)
                    showRecordChangeAlertDialog();
                else
                    initItemClicked(position);
            }
        });
        // With no entries the "no records" panel replaces the list.
        RelativeLayout rlNoRecords = getView().findViewById(R.id.rlNoRecords);
        if (mDocData.size() != 0) {
            rlNoRecords.setVisibility(View.GONE);
            ListView.setVisibility(View.VISIBLE);
        } else {
            rlNoRecords.setVisibility(View.VISIBLE);
            ListView.setVisibility(View.GONE);
        }
        // Right after an add, the new code appears in the saved message, its description goes back
        // into the field, and its row is selected. Example: three entries with the new one at
        // position 2 highlight row 2.
        if (mIsDocumentAdded) {
            String _strRedirectDataMsg = EAMGenericUtility.parseMessage(EAMGenericUtility.getString(R.string.str_param1_param2_was_saved_successfully), new String[]{EAMGenericUtility.getString(R.string.str_document), strNewDocCode});
            mEtDocumentDesc.setText(strNewDocDesc);
            if (!mIsCloseDocufrgmnt) {
                showNotification(_strRedirectDataMsg);
            }
            DocuAdapter.setList_sel_indx(index);
            ListView.setSelection(index);
            enableDisableDelete(true);
        } else {
            enableDisableDelete(false);

        }
        // Cleared so later reloads neither reselect nor announce again.
        mIsDocumentAdded = false;
    }

    /**
     * Shows a file or URL in the WebView at 65% of the fit-to-width scale when the WebView can
     * display that type; e.g. a fit scale of 0.75 gives 48. Other types get the placeholder and
     * "not available" label and open straight in ReportDialogFragment, which reads
     * mR5Docs.DOC_DESC, so mR5Docs must be set before that branch runs.
     */
    private void loadFile(String strFilePath, WebView webView, String StrFileName) {
        TextView tvNotSupported = getActivity().findViewById(R.id.tvFielNotSupported);
        tvNotSupported.setVisibility(View.GONE);
        int webviewWidth = webView.getWidth();
        double webview_scale = 1;
        if (mNewDocImageWidth > webviewWidth)
            webview_scale = (double) webviewWidth / (double) mNewDocImageWidth;

        if (EAMGenericUtility.isFileSupportedInWebView(strFilePath)) {
            webView.setInitialScale((int) (65 * webview_scale));

            try {
                if (mIsDownloadedFile) {
                    webView.setTag("file://" + strFilePath);
                    webView.loadUrl(Uri.fromFile(new File(strFilePath)).toString());
                } else {
                    webView.setTag(strFilePath);
                    URL url = new URL(strFilePath);
                    webView.requestFocus(View.FOCUS_DOWN);
                    webView.loadUrl(url.toString());
                }
            } catch (Exception e) {
                webView.setTag(null);
                EAMPhoneUtility.getCurrentActivity().showAlertBox(e.getMessage());
            }
        } else {
            webView.setInitialScale((int) (100 * webview_scale));
            tvNotSupported.setVisibility(View.VISIBLE);
            tvNotSupported.setText(EAMPhoneUtility.getString(R.string.str_preview_no_available));
            tvNotSupported.setX(webView.getX());
            webView.loadDataWithBaseURL("file:///android_res/drawable/", "<img src='file_img.png' height='100%' width='95%' align='center'/>", "text/html", "utf-8", null);
            FragmentManager fm = getFragmentManager();
            ReportDialogFragment mReportDialogFragment = new ReportDialogFragment();
            // The tag is set so the full-screen button can reopen the same file later.
            webView.setTag(strFilePath);
            if (mIsDownloadedFile) {
                mReportDialogFragment.setOpenFile(webView.getTag().toString(), mR5Docs.DOC_DESC);
            } else {
                mReportDialogFragment.setOpenUrl(webView.getTag().toString(), mR5Docs.DOC_DESC);
            }

            mReportDialogFragment.show(fm, "");
        }
    }


    /**
     * Opens list entry position in read-only view mode. The entry is copied into mR5Docs and field
     * by field into the controller's mRecordValue, then its content is loaded. DOC_FILENAME must
     * be non-null, because its last path segment is taken below.
     */
    private void initItemClicked(int position) {
        EditText etDocCode = getActivity().findViewById(R.id.tvdoccode);
        mEtDocumentDesc.setError(null);
        etDocCode.setVisibility(View.VISIBLE);
        mCameraBtn.setVisibility(View.GONE);
        mPickBtn.setVisibility(View.GONE);
        mEtDocumentDesc.setEnabled(false);
        etDocCode.setEnabled(false);
        mIbFullScreen.setEnabled(true);
        mIbSave.setEnabled(false);
        mIbCancel.setEnabled(false);

        String mDocCode;

        R5DOCUMENTS R5Duplicate = (R5DOCUMENTS) mDocData.get(position);
        mDocCode = R5Duplicate.DOC_CODE;
        String mDocDesc = R5Duplicate.DOC_DESC;
        String fileName = R5Duplicate.DOC_FILENAME;
        String mDocType = R5Duplicate.DOC_TYPE;
        String mDocFileType = R5Duplicate.DOC_FILETYPE;

        mR5Docs = getR5Document(R5Duplicate);

        ((DocumentsDataController) mDataController).mRecordValue.DOC_CODE = mR5Docs.DOC_CODE;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_DESC = mR5Docs.DOC_DESC;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_ENTITYCODE = mR5Docs.DOC_ENTITYCODE;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = mR5Docs.DOC_FILENAME;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_FILESIZE = mR5Docs.DOC_FILESIZE;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_FILETYPE = mR5Docs.DOC_FILETYPE;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_FILEUPDATED = mR5Docs.DOC_FILEUPDATED;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_OBJECT = mR5Docs.DOC_OBJECT;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_OBJECT_ORG = mR5Docs.DOC_OBJECT_ORG;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_RENTITY = mR5Docs.DOC_RENTITY;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_TYPE = mR5Docs.DOC_TYPE;
        ((DocumentsDataController) mDataController).mRecordValue.DOC_USERTAG = mR5Docs.DOC_USERTAG;
        ((DocumentsDataController) mDataController).mRecordValue.DOCFILEPATH = mR5Docs.DOCFILEPATH;
        ((DocumentsDataController) mDataController).mRecordValue.DOCREPORT = mR5Docs.DOCREPORT;

        mEtDocumentDesc.setText(mDocDesc);
        etDocCode.setText(mDocCode);
        ((DocumentsDataController) mDataController).mRecordValue.DOC_FILENAME = fileName;
        String strFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        TextView tvNotSupported = getActivity().findViewById(R.id.tvFielNotSupported);
        tvNotSupported.setVisibility(View.GONE);

        // A DOC_TYPE of "U" means an uploaded file: the controller downloads it by name and code
        // and replies through GetFileDocument. Other types are treated as URLs.
        if (EAMGenericUtility.isStringEqual(mDocType, "U")) {
            EAMPhoneUtility.getCurrentActivity().showHideProgress(true);
            ((DocumentsDataController) mDataController).getFileDocument(strFileName, mDocCode);
        } else {
            // With a file type set, the controller derives the address from the name and type; a
            // blank result loads nothing.
            if (!EAMGenericUtility.isStringBlank(mDocFileType)) {
                fileName = ((DocumentsDataController) mDataController).getFileNameFromURLType(fileName, mDocFileType);
                if (!EAMGenericUtility.isStringBlank(fileName)) {
                    WebView webView = getActivity().findViewById(R.id.webView1);
                    webView.setTag(fileName);
                    mIsDownloadedFile = false;
                    loadFile(fileName, webView, null);
                }
            } else {
                WebView webView = getActivity().findViewById(R.id.webView1);
                mIsDownloadedFile = false;
                loadFile(fileName, webView, strFileName);
            }
        }
        // Delete is enabled only in disconnected mode; see enableDisableDelete.
        enableDisableDelete(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The single space leaves the field non-empty when the view goes away.
        mEtDocumentDesc.setText(" ");
    }

    /**
     * Puts the form into new-document mode. A fresh record with DOC_TYPE "U" becomes the
     * controller's mRecordValue, the placeholder text returns, and the capture buttons show again.
     * The WebView zoom set by onActivityResult is undone and the placeholder is scaled with
     * mWebViewScale.
     */
    private void addDocument() {
        mIsAddMode = true;
        R5DOCUMENTS recordValue = new R5DOCUMENTS();
        recordValue.DOC_TYPE = "U";
        ((DocumentsDataController) mDataController).mRecordValue = recordValue;
        String strDescription = EAMPhoneUtility.getString(R.string.str_description);
        mEtDocumentDesc.setText(strDescription.trim());
        mEtDocumentDesc.setCursorVisible(false);
        mEtDocumentDesc.setError(null);
        mEtDocumentDesc.setEnabled(true);
        mPickBtn.setEnabled(true);
        mCameraBtn.setEnabled(true);
        EditText tvDocCode = getActivity().findViewById(R.id.tvdoccode);
        tvDocCode.setVisibility(View.GONE);
        mCameraBtn.setVisibility(View.VISIBLE);
        mPickBtn.setVisibility(View.VISIBLE);
        mIbFullScreen.setEnabled(false);

        TextView tvNotSupported = getActivity().findViewById(R.id.tvFielNotSupported);
        tvNotSupported.setText("");
        WebView webView = getActivity().findViewById(R.id.webView1);
        webView.setScaleX(1);
        webView.setScaleY(1);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);


        webView.setInitialScale((int) (100 * mWebViewScale));
        webView.loadDataWithBaseURL("file:///android_res/drawable/", "<img src='file_img.png' height='100%' width='95%' align='center'/>", "text/html", "utf-8", null);


    }

    /**
     * Applies the controller's canInsert(null) result to the description, capture and full-screen
     * controls. Save and Reset are only switched off here, never back on.
     */
    private void EnforceSecurityInAddMode() {

        boolean canAdd = ((DocumentsDataController) mDataController).canInsert(null);
        mEtDocumentDesc.setEnabled(canAdd);
        mCameraBtn.setEnabled(canAdd);
        mPickBtn.setEnabled(canAdd);
        mIbFullScreen.setEnabled(canAdd);

        if (!canAdd) {
            mIbSave.setEnabled(canAdd);
            mIbCancel.setEnabled(canAdd);
        }
    }

    /**
     * In disconnected mode Delete follows flag; in connected mode it is always disabled; in any
     * other mode it is left as it is.
     */
    private void enableDisableDelete(Boolean flag) {

        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            ((ImageButton) getView().findViewById(R.id.ibDelete)).setEnabled(flag);
        } else if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
            ((ImageButton) getView().findViewById(R.id.ibDelete)).setEnabled(false);
        }
    }

    /**
     * The user chose to discard unsaved edits. A pending tap opens that item; with no tapped item,
     * the New button is clicked on the user's behalf.
     */
    @Override
    public void onDialogYESClick() {
        EAMPhoneUtility.getEamSession().setisRecordChanged(false);
        if (mSelectedIndex >= 0) {
            // Clears the field before initItemClicked fills it with the chosen entry.
            mEtDocumentDesc.setText(null);
            initItemClicked(mSelectedIndex);
        } else {
            ibNew.performClick();
        }
    }

    /**
     * When the user keeps editing a new document, the pending selection and the adapter's
     * highlight are reset to -1 so no row looks selected. mLvDocList must already be set by
     * showDocumentsList.
     */
    @Override
    public void onDialogNOClick() {
        if (mIsAddMode) {
            mSelectedIndex = -1;
            ((DocumentListAdapter) mLvDocList.getAdapter()).setList_sel_indx(mSelectedIndex);
        }
    }


}
