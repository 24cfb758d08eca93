/*
 * Uploads an image as a document and links it to a record, lists the documents linked to a job or
 * lost-and-found item, and fetches a document file, reporting each outcome to the observer through
 * notify. An upload runs as a chain of server calls. uploadDocument stores the key code, file
 * name, description and entity code in fields and sends the file bytes. QueryOnComplete answers
 * the upload response by adding a Document model, and answers the add response by posting the
 * association, whose response raises UploadSuccessful. Those fields are read later in the chain,
 * so a second upload started on the same instance before the first finishes replaces them.
 */
package com.branerix.hms.housekeeping.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.branerix.hms.housekeeping.R;
import com.branerix.hms.housekeeping.Utility;
import com.branerix.hms.housekeeping.model.Document;
import com.branerix.hms.housekeeping.services.FileDownloadService;
import com.branerix.hms.housekeeping.services.Query;
import com.branerix.hms.housekeeping.services.QueryEventHandler;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponse;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GenericUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * File : DocumentsController.java
 * 
 * This class is used to upload / download a document
 * 
 * */
public class DocumentsController extends HMSBaseController implements QueryEventHandler, FileDownloadService.FileDownloadEventHandler {

    /**
     * Keys under which addDocumentAssociation sends the document type and the linked entity code.
     */
    private static final String DOC_TYPE      = "DOC_TYPE";
    private static final String DOC_RENTITY    = "DOC_RENTITY";

    /**
     * Refilled on each GetDocumentAssociation response. The same list object goes to observers in
     * the refreshList payload, so a later response changes what they already hold.
     */
    public ArrayList<Document> mDocumentsList = new ArrayList<Document>();


    /**
     * Set by uploadDocument and read by addDocument and addDocumentAssociation as the later server
     * responses arrive.
     */
    private String keyCode;
    private String fileName;
    private String documentDesc;
    private String entityCode;

    public DocumentsController() {
        super();

    }

    /**
     * Kinds of notification sent to the observer: ShowMsg carries "MSG", refreshList and
     * GetFileDocument carry "data", and UploadSuccessful carries no map.
     */
    public enum NotificationType {
        ShowMsg,
        refreshList,
        UploadSuccessful,
        GetFileDocument,
    }

    /**
     * Asks for the documents linked to a job by its code within the logged-in property; the answer
     * comes back to QueryOnComplete as a GetDocumentAssociation response.
     */
    public void getDocumentAssociation( String jobCode) {
        Query myQuery = new Query();
        QueryParameters qParams = new QueryParameters();
        qParams.addField("RENTITY", "JOBS");
        qParams.addField("PREFIX", "WOS");
        qParams.addField("CODEVALUE", jobCode);
        qParams.addField("ColumnName", "CODE");
        qParams.addField("ORGVALUE", Utility.getSession().getLoginDetails().getProperty());

        myQuery.delegate = this;
        myQuery.runRequest("GetDocumentAssociation", qParams);
    }

    // Getting Documents associated with LOst and Found Transaction
    public void getDocumentAssociationLostFound(String itemCode)
    {
        Query myQuery = new Query();
        QueryParameters qParams = new QueryParameters();
        // Same request as for jobs, but keyed on the ITEMID column of the lost-and-found entity,
        // so both kinds of list arrive through the same branch of QueryOnComplete.
        qParams.addField("RENTITY", "LTFD");
        qParams.addField("PREFIX", "LAF");
        qParams.addField("CODEVALUE", itemCode);
        qParams.addField("ColumnName", "ITEMID");
        qParams.addField("ORGVALUE", Utility.getSession().getLoginDetails().getProperty());

        myQuery.delegate = this;
        myQuery.runRequest("GetDocumentAssociation", qParams);
    }



    /**
     * The result is delivered later to fileDownloadOnComplete rather than returned here.
     */
    public void getFileDocument(String docId){
        FileDownloadService.getDocument(docId,this);

    }

    /**
     * Builds a GetFileDocument payload with "data" holding the downloaded path and "error" holding
     * the message, each added only when non-blank; when both are blank the observer gets an empty
     * map.
     */
    @Override
    public void fileDownloadOnComplete(String filepath, String error) {
        HashMap<String, Object> tDict = new HashMap<String, Object>();

        if(!GenericUtility.isStringBlank(filepath)){
            tDict.put("data",filepath);
        }
        if(!GenericUtility.isStringBlank(error)){
            tDict.put("error",error);
        }

        notify(tDict, DocumentsController.NotificationType.GetFileDocument);
    }

    /**
     * Second step of an upload: registers a document record of type "U" with the stored
     * description and file name and an empty ID. The server's answer returns to QueryOnComplete as
     * an add response carrying the new docID.
     */
    private void addDocument(){

        Query myQuery = new Query();
        myQuery.delegate = this;

        Document document = new Document();

        document.docID = "";
        document.docDesc = documentDesc;
        document.docType = "U";
        document.filename = fileName;
        document.property = Utility.getSession().getLoginDetails().getProperty();

        myQuery.addModel(document);
    }

    //
    //This method is used to add the Document Association
    //
    private void addDocumentAssociation(String docID){
        Query myQuery = new Query();

        QueryParameters qParams = new QueryParameters();

        qParams.addField(DOC_TYPE, "U");
        qParams.addField("DOCUMENTENTITY_DOCUMENTENTITYID_DOCUMENT", docID);
        qParams.addField(DOC_RENTITY, entityCode);
        qParams.addField("DOCUMENTENTITY_DOCUMENTENTITYID_CODE", keyCode);


        myQuery.delegate = this;
        myQuery.runRequest("AddDocumentAssociation", qParams);

    }

    /**
     * Request type is checked first (upload, then add), and only other successful responses are
     * matched by entity name. A response that is not a success shows either the server's fault
     * text or a generic connection error.
     */
    public void QueryOnComplete(QueryResponse queryresponse) {

        if(queryresponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if(queryresponse.requestType==QueryRequestType.QueryRequestTypeUploadDocument){
                addDocument();
            }
            else if(queryresponse.requestType==QueryRequestType.QueryRequestTypeAdd){
                // The add response's first data row holds the ID the server gave the new document.
                String docid = (String)((HashMap<String, Object>)queryresponse.data.get(0)).get("docID");
                addDocumentAssociation(docid);
            }
            else if(queryresponse.entityName.equals("GetDocumentAssociation")) {
                ArrayList<Object> returnedData = queryresponse.data;
                String docCode;
                String docDesc;
                String docFilename;
                String docType;

                // Cleared first so the list holds only this response's rows, and an empty response
                // yields an empty list.
                mDocumentsList.clear();

                HashMap<String, Object> tDict = new HashMap<String, Object>();

                for(int i=0;i<returnedData.size();i++) {
                    HashMap<String, Object> itemDict = (HashMap<String, Object>)returnedData.get(i);

                    Document doc = new Document();
                    docCode = (String) itemDict.get("DOC_CODE");
                    docDesc = (String) itemDict.get("DOC_DESC");
                    docFilename = (String) itemDict.get("DOC_FILENAME");
                    docType = (String) itemDict.get("DOC_TYPE");

                    doc.setDocID(docCode);
                    doc.setDocType(docType);
                    doc.setFilename(docFilename);
                    doc.setDocDesc(docDesc);
                    mDocumentsList.add(doc);
                }
                tDict.put("data", mDocumentsList);
                notify(tDict, DocumentsController.NotificationType.refreshList);
            }
            else if(queryresponse.entityName.equals("AddDocumentAssociation")) {
                notify(null, DocumentsController.NotificationType.UploadSuccessful);
            }
        }
        else { //error
            // A fault code means the server sent its own error text; without one the generic
            // string resource is shown.
            if(queryresponse != null && queryresponse.faultCode != null) {
                HashMap<String, Object> tDict = new HashMap<String, Object>();
                tDict.put("MSG", queryresponse.fault);
                notify(tDict, DocumentsController.NotificationType.ShowMsg);
            }
            else {
                HashMap<String, Object> tDict = new HashMap<String, Object>();
                tDict.put("MSG", Utility.getResources().getString(R.string.str_error_connecting_to_server_please_try_again));
                notify(tDict, DocumentsController.NotificationType.ShowMsg);
            }
        }
    }


    /**
     * Starts an upload. When the path names an existing file, the image is scaled so its longer
     * side is at most 1920 pixels, written as a PNG in the app's external files directory, and
     * those bytes are sent. If the file does not exist, nothing is sent and no notification
     * follows. The upload always goes under the caller's fileName, not the name of the rescaled
     * file.
     */
    public void uploadDocument(String selectedImagePath, String fileName, String code, String docDesc, String entityCode) {

        keyCode = code;
        this.fileName = fileName;
        documentDesc = docDesc;
        this.entityCode = entityCode;

        Query myQuery = new Query();
        myQuery.delegate = this;

        File file = new File(selectedImagePath);
        File fileRegen=null;

        try {

            if(file.exists()){

                float compRatio=1920f;
                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                float maxSide = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
                // Example: a 3840 x 2160 photo gives scale 1920 / 3840 = 0.5 and becomes 1920 x
                // 1080. A 1000 x 800 image gives 1.92, which is capped to 1 below, so smaller
                // images are never enlarged.
                float scale = compRatio / maxSide;

                if (scale > 1.0f)
                    scale = 1.0f;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                        (int) (bitmap.getHeight() * scale), false);

                String fileNameNew;

                try{
                    // "photo.jpg" becomes "photo_compressed.jpg". A name without a dot makes
                    // substring throw, so the original name is kept.
                    fileNameNew=fileName.substring(0, fileName.lastIndexOf('.'))+"_compressed"+fileName.substring(fileName.lastIndexOf('.'));
                }catch(Exception e){
                    fileNameNew=fileName;
                }


                // Replaces any earlier file of the same name in that directory.
                fileRegen=new File(GenericUtility.getApplicationContext().getExternalFilesDir(null), fileNameNew);
                FileOutputStream out=null;

                // On a write error the partial file is removed. The exists check below then falls
                // back to uploading the original file.
                try {
                    out = new FileOutputStream(fileRegen);
                    // PNG is a lossless format, so the quality value is ignored
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                    scaledBitmap.recycle();

                } catch (Exception e) {
                    if (out != null) try { out.close(); } catch (IOException ignored) { }
                    fileRegen.delete();
                }

                if(fileRegen.exists())
                    myQuery.uploadDocument(fileName, getBytesFromFile(fileRegen));
                else
                    myQuery.uploadDocument(fileName, getBytesFromFile(file));
            }

        } catch (IOException e) {
            // A read failure from getBytesFromFile reaches the caller as an unchecked exception.
            throw new RuntimeException(e);
        }


    }

    /**
     * Reads the whole file into one array sized from file.length(). Because read may return fewer
     * bytes than asked, the loop continues from the offset until the array is full or the stream
     * ends.
     */
    private byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {

        long length = file.length();

        byte[] bytes = new byte[(int)length];

        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }


        // Ending early would leave the tail of the array zero-filled, so this is reported as an
        // error instead.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " +file.getName());
        }

        return bytes;
        } finally {
            // Closed in finally so the stream is released even when the short-read exception is
            // thrown.
            is.close();
        }
    }

}
