/*
 * Shows a document, a URL, a work order report or a proof-of-delivery report inside this dialog's
 * WebView, and hands files the WebView cannot render to an external viewer app. A caller first
 * picks the mode with one of the setOpen methods; onStart then sizes the dialog and dispatches on
 * mFileType. Downloads and reports are started through a ReportController that gets this fragment
 * as its observer, and the public methods that take an EAMNotificationData handle those results by
 * hiding progress and then showing the file or an alert. For proof of delivery, a submit saves the
 * drawn signature, reloads the page and arms mCaptureWebView. The next finished load then captures
 * the page as a PNG and uploads it through a DocumentsDataController.
 */
package com.branerix.hms.housekeeping.eam.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.eam.Controller.DocumentsDataController;
import com.branerix.hms.housekeeping.eam.Controller.EAMNotificationData;
import com.branerix.hms.housekeeping.eam.Controller.FunctionType;
import com.branerix.hms.housekeeping.eam.Controller.ReportController;
import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.custom.SignatureView;
import com.branerix.hms.housekeeping.eam.model.R5DOCUMENTS;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReportDialogFragment extends DialogFragment {
    /**
     * Display mode chosen by the setOpen methods. FileTypeURLDownload is only an intermediate
     * state: onStart starts the download and switches to FileTypeLocalFile, so the path returned
     * later is treated as a local file.
     */
    enum FileType {
        FileTypeURL,
        FileTypeURLDownload,
        FileTypeLocalFile,
        FileTypeWOReport,
        FileTypeProofOfDelivery
    }
    private FileType mFileType;
    private String mUrl;
    private String mTitle;
    private String woNumber;
    /**
     * One-shot flag shared between the submit button and onPageFinished. It is set only after a
     * submit's reload, and it is cleared on the first finished load, so other page loads never
     * trigger a capture or upload.
     */
    protected Boolean mCaptureWebView = false;
    /**
     * Work order record delivered with the proof-of-delivery report. Its additionalFields gate the
     * submit button, and while it is null those permission checks are skipped.
     */
    private R5EVENTS mWOProofOfDelivery;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setStyle(STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reportview, container, false);
        // Labels are set on the freshly inflated view because getDialog cannot be used to find
        // them yet.
        setupTexts(view);
        WebView webView = (WebView)view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url){
                if(mCaptureWebView) {
                    mCaptureWebView = false;
                    // capture the reloaded page after a short delay
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The dialog may have been dismissed during the one-second delay, and
                            // submitProofOfDelivery looks its WebView up through getDialog, so the
                            // capture is skipped in that case.
                            if (getDialog() != null) {
                                submitProofOfDelivery();
                            }
                        }
                    }, 1000);
                }
            };});
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is reported to the app, and returning false leaves the event
                // unconsumed so the WebView still scrolls and clicks normally.
                EAMUtility.currentActivity.getApp().touch();
                return false;
            }
        });
        ImageView closeButton = ((ImageView)view.findViewById(R.id.ibClose));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EAMUtility.currentActivity.getApp().touch();
                return false;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null)
            return;

        Point size = new Point();
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();

        display.getSize(size);
        // The window is made 40 pixels narrower and shorter than the display. For example, a
        // 1080x1920 display gives a 1040x1880 dialog.
        int width = size.x - 40;
        int height = size.y - 40;
        getDialog().getWindow().setLayout(width, height);
        ((TextView)getDialog().findViewById(R.id.tvTitle)).setText(mTitle);
        if(mFileType == FileType.FileTypeLocalFile || mFileType == FileType.FileTypeURL) {
            showFile(mUrl);
        }
        else if(mFileType == FileType.FileTypeProofOfDelivery) {
            mTitle = EAMGenericUtility.getString("Proof of Delivery");
            ((TextView)getDialog().findViewById(R.id.tvTitle)).setText(mTitle);
            showProofOfDelivery();
            this.showSignaturePanel();
        }
        else if(mFileType == FileType.FileTypeURLDownload) {
            // The download is asynchronous; downloadFileFromURLDone later stores the local path in
            // mUrl and shows it under the new mode.
            downloadFileFromURL();
            mFileType = FileType.FileTypeLocalFile;
        }
        else if(mFileType == FileType.FileTypeWOReport) {
            mTitle = EAMGenericUtility.getString("Work Order");
            ((TextView)getDialog().findViewById(R.id.tvTitle)).setText(mTitle);
            downloadWOReport();
        }
    }

    /**
     * Puts localized text on the signature panel's buttons and prompt. The panel itself stays
     * hidden unless proof of delivery is shown.
     */
    private void setupTexts(View view) {
        EAMGenericUtility.setButtonText(view, R.id.signatureClear, "Clear"); //reset button
        EAMGenericUtility.setButtonText(view, R.id.signatureSubmit, "Submit");
        EAMGenericUtility.setLableText(view, R.id.signatureText, "Please sign here.");    //Sign here text view
    }

    /**
     * Reveals the signature panel and wires its buttons. It is called only from onStart after the
     * dialog null check, because every lookup here goes through getDialog.
     */
    private void showSignaturePanel() {
        RelativeLayout signatureLayout = (RelativeLayout)getDialog().findViewById(R.id.signaturelayout);
        signatureLayout.setVisibility(View.VISIBLE);
        // add on click listener to clear button
        Button clearButton = (Button)getDialog().findViewById(R.id.signatureClear);
        clearButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SignatureView signature = (SignatureView)getDialog().findViewById(R.id.signatureview);
                //clear the signature panel
                signature.clearSig();
                // Clearing the strokes also resets the panel's background colour.
                signature.setBackgroundColor(0x55aaaaaa);

                EAMUtility.currentActivity.getApp().touch();
            }
        });
        // add on click listener to submit button
        Button submitButton = (Button)getDialog().findViewById(R.id.signatureSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The three checks below run only once the report callback has supplied the
                // record. Each check reads a string flag and blocks only on an exact "false" or
                // "true", so missing or blank values let the submit through. Each alert returns
                // before progress is shown, so nothing is saved or reloaded.
                if(mWOProofOfDelivery != null) {

                    String strCanUpdate = null;
                    // check to see if user has permission to update workorder
                    if(mWOProofOfDelivery.additionalFields.containsKey("JTAUTH_CAN_UPDATE")){
                        strCanUpdate = (String) mWOProofOfDelivery.additionalFields.get("JTAUTH_CAN_UPDATE");
                    }
                    // check for update permissions
                    if(!EAMGenericUtility.isStringBlank(strCanUpdate) && strCanUpdate.equals("false")) {
                        String alertMsg= EAMGenericUtility.getString("Work Order authorization denied for work order.");
                        EAMUtility.currentActivity.showAlertBox(alertMsg);
                        return;
                    }

                    String strHasDepSnr = null;
                    // check to see if the work order is restricted by department security
                    if(mWOProofOfDelivery.additionalFields.containsKey("HAS_DEPARTMENT_SECURITY")){
                        strHasDepSnr = (String) mWOProofOfDelivery.additionalFields.get("HAS_DEPARTMENT_SECURITY");
                    }
                    // check for update permissions
                    if(!EAMGenericUtility.isStringBlank(strHasDepSnr) && strHasDepSnr.equals("true")) {
                        String alertMsg= EAMGenericUtility.getString("Permission to update this record is denied due to insufficient department security rights.");
                        EAMUtility.currentActivity.showAlertBox(alertMsg);
                        return;
                    }

                    String strIsCompleted = null;

                    // check to see if the work order is already completed
                    if(mWOProofOfDelivery.additionalFields.containsKey("IS_COMPLETED")){
                        strIsCompleted = (String) mWOProofOfDelivery.additionalFields.get("IS_COMPLETED");
                    }
                    // completed work orders cannot be modified
                    if(!EAMGenericUtility.isStringBlank(strIsCompleted) && strIsCompleted.equals("true")) {
                        String alertMsg= EAMGenericUtility.getString("The current status of this work order does not allow additions or modifications to this page.");
                        EAMUtility.currentActivity.showAlertBox(alertMsg);
                        return;
                    }

                }
                // Progress stays visible from here until the upload callbacks or a refused
                // canInsert hide it.
                EAMUtility.currentActivity.showHideProgress(true);
                SignatureView sv = (SignatureView)getDialog().findViewById(R.id.signatureview);
                android.graphics.Bitmap imgs = sv.getImage();
                ByteArrayOutputStream baos = new  java.io.ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 is ignored by Bitmap.compress.
                imgs.compress(android.graphics.Bitmap.CompressFormat.PNG, 0, baos);

                // The fixed name means each submit overwrites the previous signature file in the
                // app cache.
                EAMGenericUtility.saveFileToAppCache("signature.png",baos.toByteArray(), false);
                try {
                    baos.close();
                }catch(Exception ignore){

                }
                WebView webView = (WebView)getDialog().findViewById(R.id.webView);
                Boolean clearCache = true;
                // Clearing the cache and switching to LOAD_NO_CACHE makes the reload fetch the
                // content again rather than reuse the cached copy. File access and JavaScript are
                // enabled before reloading.
                webView.clearCache(clearCache);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                Boolean enable = true;
                webView.getSettings().setAllowFileAccess(enable);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.reload();
                // Page loads finish on a later pass of the main thread, so arming the flag after
                // reload() still takes effect before onPageFinished runs.
                mCaptureWebView = true;

                EAMUtility.currentActivity.getApp().touch();
            }
        });
    }

    /**
     * Renders the WebView's captured picture into a bitmap of the picture's full width and height,
     * not only the visible part. RGB_565 uses 2 bytes per pixel, so a 1000x3000 page needs
     * 6,000,000 bytes before compression.
     */
    @SuppressWarnings("deprecation")
    protected void submitProofOfDelivery() {

        WebView mWebView = (WebView)getDialog().findViewById(R.id.webView);
        android.graphics.Picture p = (android.graphics.Picture)mWebView.capturePicture();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(p.getWidth(), p.getHeight(), android.graphics.Bitmap.Config.RGB_565);
        android.graphics.Canvas c = new android.graphics.Canvas(b);
        p.draw(c);
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 0, baos);
        byte []contents = baos.toByteArray();
        // A generated unique name keeps successive captures from overwriting each other in the
        // cache.
        String fName = EAMGenericUtility.genarateUniqueNumber() + ".png";

        String path = EAMGenericUtility.saveFileToAppCache(fName,contents, false);
        uploadDocument(fName,path);
    }

    public void setOpenFile(String path, String title) {
        mFileType = FileType.FileTypeLocalFile;
        mTitle = title;
        mUrl = path;
    }

    /**
     * Decides up front whether the WebView can render the URL; if it cannot, the file is
     * downloaded first and opened as a local file.
     */
    public void setOpenUrl(String path, String title) {
        if(EAMGenericUtility.isFileSupportedInWebView(path))
        {
            mFileType = FileType.FileTypeURL;

        }
        else {
            mFileType = FileType.FileTypeURLDownload;
        }
        mTitle = title;
        mUrl = path;
    }

    /**
     * mUrl is reused here to carry the report type, which downloadWOReport passes to
     * callWOReportService.
     */
    public void setOpenWOReport(String wONumber, String type) {
        mFileType = FileType.FileTypeWOReport;
        woNumber = wONumber;
        mUrl = type;
    }

    /**
     * No title is taken; onStart sets a localized "Proof of Delivery" title and asks for the
     * report.
     */
    public void setOpenWOProofOfDelivery(String wONumber) {
        mFileType = FileType.FileTypeProofOfDelivery;
        woNumber = wONumber;
    }

    /**
     * WebView-renderable paths load in the dialog. Any other existing file is offered to an
     * external app through a FileProvider content URI, and a missing file leaves the dialog
     * unchanged.
     */
    private void showFile(String path) {
        if(EAMGenericUtility.isFileSupportedInWebView(path)) {
            if(mFileType != FileType.FileTypeURL && !path.startsWith("file:/")) {
                path = "file://" + path;
            }

            WebView webView = (WebView)getDialog().findViewById(R.id.webView);
            Boolean clearCache = true;
            webView.clearCache(clearCache);
            webView.loadUrl(path);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

        } else {
            File file = new File(path);
            if (file.exists()) {
                Uri fileUri;

                // The authority depends on the connection mode and must match a FileProvider
                // declared in the manifest, or getUriForFile throws IllegalArgumentException.
                if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
                    fileUri = FileProvider.getUriForFile(EAMGenericUtility.getApplicationContext(),
                            "com.branerix.hms.housekeeping.eam.connected.fileprovider",
                            file);
                } else {
                    fileUri = FileProvider.getUriForFile(EAMGenericUtility.getApplicationContext(),
                            "com.branerix.hms.housekeeping.eam.disconnected.fileprovider",
                            file);
                }
                Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                fileIntent.setDataAndType(fileUri, EAMGenericUtility.getMimeType(path));
                // The external app needs this grant to read the content URI.
                fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(fileIntent);
                    // The dialog closes only after an external viewer was launched; if none
                    // exists, the message is shown in the WebView instead.
                    dismiss();
                } catch (ActivityNotFoundException e) {
                    showThirdPartyAppMessage(path);
                    Logger.printStackTrace(e);
                }
            }
        }
    }

    private void downloadWOReport() {
        EAMUtility.currentActivity.showHideProgress(true);
        ReportController reportController = new ReportController();
        // The controller reports back to this fragment as its observer, so the result arrives
        // while the dialog is still the observer.
        reportController.observer = this;
        reportController.callWOReportService(woNumber, mUrl);
    }

    private void showProofOfDelivery() {
        EAMUtility.currentActivity.showHideProgress(true);
        ReportController reportController = new ReportController();
        reportController.observer = this;
        reportController.createProofOfDeliveryReport(woNumber);
    }

    /**
     * Shows a localized "preview not available" page in the WebView. The file name after the last
     * slash replaces "%@"; for example, "/docs/plan.dwg" gives "plan.dwg", and a path with no
     * slash is used whole.
     */
    private void showThirdPartyAppMessage(String path) {
        String messageHTML = "<html><head><title>Infor EAM Mobile</title></head><body><br/><br/><h2>##Message##</h2></body></html>";

        String fileName = path.substring(path.lastIndexOf("/")+1);
        String displayMsg = EAMGenericUtility.getString("Preview not available.");
        displayMsg = displayMsg.replace("%@",fileName);
        messageHTML = messageHTML.replace("##Message##",displayMsg);

        WebView webView = (WebView)getDialog().findViewById(R.id.webView);
        // Loads the HTML string directly with an empty base URL.
        webView.loadDataWithBaseURL("", messageHTML, "text/html", "utf-8","");
    }

    private void downloadFileFromURL() {
        ReportController reportController = new ReportController();
        reportController.observer = this;
        reportController.downloadFileFromURL(mUrl);
    }


    public void proofOfDeliveryReportDone(EAMNotificationData result){
        EAMUtility.currentActivity.showHideProgress(false);
        mUrl = null;
        mWOProofOfDelivery = null;
        Set<Map.Entry<String, Object>> set = result.userInfo.entrySet();
        Iterator<Map.Entry<String, Object>> i = set.iterator();
        while(i.hasNext()) {
            Map.Entry<String, Object> me = i.next();
            if (me.getKey().equals("FILENAME")) {
                String message = (String) me.getValue();
                Logger.log("Show File", message);
                mUrl = message;
            }
            else if (me.getKey().equals("R5EVENTS")) {
                mWOProofOfDelivery = (R5EVENTS) me.getValue();
            }
        }
        if(mUrl != null && mWOProofOfDelivery != null) {
            showFile(mUrl);
        }

    }

    /**
     * An ERROR entry wins over FILENAME. The code FILEDOWNLOADERROR is replaced by a localized
     * message, while any other error text is shown as received, and the dialog closes. On success,
     * mFileType is already FileTypeLocalFile, so showFile treats the path as local.
     */
    public void downloadFileFromURLDone(EAMNotificationData result) {
        EAMUtility.currentActivity.showHideProgress(false);
        String message = "";
        String error = "";
        Set<Map.Entry<String, Object>> set = result.userInfo.entrySet();
        Iterator<Map.Entry<String, Object>> i = set.iterator();
        while(i.hasNext()) {
            Map.Entry<String, Object> me = i.next();
            if (me.getKey().equals("FILENAME")) {
                message = (String) me.getValue();
            }else if (me.getKey().equals("ERROR")) {
                error = (String) me.getValue();
            }
        }
        if(!EAMGenericUtility.isStringBlank(error)) {
            Logger.log("Download URL Type File Error", error);

            if(error.equals("FILEDOWNLOADERROR")) {
                error = EAMGenericUtility.getString("Error receiving data from server.");
            }
            EAMUtility.currentActivity.showAlertBox(error);
            dismiss();
        }
        else {
            Logger.log("Show File", message);
            mUrl = message;
            showFile(message);
        }
    }

    /**
     * Attaches the captured image to the work order as an EVNT document, using woNumber as both
     * the code and the work order number. The description is the localized prefix plus the number,
     * for example "Proof of Delivery #1234".
     */
    private void uploadDocument(String fileName, String filePath) {
        DocumentsDataController controller = new DocumentsDataController();
        controller.mFunctionType = FunctionType.WODOCUMENTS;
        controller.observer = this;
        controller.mEntity = "EVNT";
        controller.mCodeNumber = woNumber;
        controller.mWONum = woNumber;
        R5DOCUMENTS document = new R5DOCUMENTS();
        document.DOC_DESC = EAMGenericUtility.getString("Proof of Delivery") + " #" + woNumber;
        document.DOC_RENTITY = "EVNT";
        document.DOC_FILENAME = fileName;
        document.DOCFILEPATH = filePath;
        controller.mRecordValue = document;
        controller.mDisplayMsg = true;
        // If inserting is not allowed, only the progress started by the submit button is hidden,
        // and nothing is uploaded.
        if(controller.canInsert(null))
        {
            controller.addDocument();
        }
        else
        {
            EAMUtility.currentActivity.showHideProgress(false);
        }
    }

    /**
     * Hides progress and shows the text stored under "MSG" in the result.
     */
    public void ShowMsg(EAMNotificationData result) {
        EAMUtility.currentActivity.showHideProgress(false);
        String msg = (String) result.userInfo.get("MSG");
        EAMUtility.currentActivity.showAlertBox(msg);
    }
    /**
     * Hides progress and confirms a successful upload.
     */
    public void AddDocumentAssociation(EAMNotificationData result) {
        EAMUtility.currentActivity.showHideProgress(false);
        EAMUtility.currentActivity.showAlertBox(EAMGenericUtility.getString("The file has been uploaded successfully."));
    }

    public void Failure(EAMNotificationData result) { // Failure notification
        EAMUtility.currentActivity.showHideProgress(false);    //hides the progress
        // The alert text comes from the "fault" entry of the result.
        String msg = (String) result.userInfo.get("fault");
        EAMUtility.currentActivity.showAlertBox(msg);
    }

}
