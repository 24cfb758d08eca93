/*
 * Drives the document screen for a work order or a piece of equipment. It creates, updates and
 * deletes R5DOCUMENTS records, uploads file bytes, links documents to their entity and loads
 * document lists. Every request goes through an EAMQuery with this object as delegate, and each
 * reply returns to QueryOnComplete, which routes it by request type or entity name and reports to
 * the UI through notify with a NotificationType. Adding a document is a chain: the record is
 * saved, then in connected mode its file is uploaded, then the association request runs. Loading a
 * list waits for two replies, counted in mResponseCount, before GetDocuments is sent, and the
 * permission flags set by those replies are read by canInsert.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import com.branerix.hms.housekeeping.eam.config.Flags;
import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5DOCUMENTS;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.services.FileDownloadService;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.FilterJoinerType;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.QueryResponseType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DocumentsDataController extends EAMBaseController implements EAMQueryEventHandler,FileDownloadService.FileDownloadEventHandler {

    public enum NotificationType {
        AddDocument,
        AddDocumentAssociation,
        GetDocuments,
        GetWorkOrder,
        GetEquipment,
        GetFileDocument,
        Failure,
        ShowMsg,
        ShowDescFieldError,
        ShowWebViewError,
        ShowInstallParam,
        DeleteDocumentFailed,
        DeleteDocumentSuccessful
    };

    private static final String DOC_RENTITY = "DOC_RENTITY";
    private static final String DOC_TYPE = "DOC_TYPE";
    /**
     * The single document record that addDocument, the update and delete methods and the upload
     * and association chain all read and write; QueryOnComplete copies the DOC_CODE returned by
     * the server back into it.
     */
    public R5DOCUMENTS mRecordValue = null;
    public String mNewDocDesc;
    public String mNewDocCode;
    public String mWONum;
    public String mEquipNum;
    public String mEquipOrg;
    public String mEquipDepart;
    public Boolean mBJTAuthIsDelete;
    public Boolean mDisplayMsg;
    public  String mEntity;
    public String mCodeNumber;
    /**
     * Work order data stored by GetWorkOrder; once it is set, getDocuments skips fetching the work
     * order and waits only for the documents reply.
     */
    HashMap<String, Object> mWorkOrderData;
    int position;

    /**
     * Latest documents payload, kept so that whichever reply completes the pair can send it.
     */
    private HashMap<String, Object> mDocsData;
    /**
     * Counts the replies of a two-part load; reaching 2 sends GetDocuments and resets it to 0. It
     * is changed only inside synchronized(this) blocks.
     */
    private int mResponseCount;
    private Boolean mbDepartmentSecurityReadOnly;
    private Boolean mbJTAuthReadOnly;
    private Boolean mbIsCompleted;
    private Boolean mbIsWorkRequest;

    private WODataController mWoDataController;

    /**
     * Starts with no permission blocks: department security off, the JT auth flag true (the value
     * canInsert accepts), not completed, not a work request, and delete allowed. The
     * WODataController gets this object as its observer.
     */
    public DocumentsDataController() {
        mbDepartmentSecurityReadOnly = false;
        mbJTAuthReadOnly =  true;
        mbIsCompleted = false;
        mbIsWorkRequest = false;
        mBJTAuthIsDelete = false;
        mDisplayMsg = false;
        mWoDataController = new WODataController();
        mWoDataController.observer = this;
        if(mRecordValue == null){
            mRecordValue=new R5DOCUMENTS();
        }
        mBJTAuthIsDelete =true;
    }

    /**
     * Prepares mRecordValue as a new upload-type ("U") document for mEntity and mCodeNumber, then
     * saves it; the save reply, handled under entity R5DOCUMENTS in QueryOnComplete, continues the
     * chain.
     */
    public void addDocument() {
        EAMQuery query = new EAMQuery();
        query.delegate = this;



        mRecordValue.DOC_ENTITYCODE = mCodeNumber;
        mRecordValue.DOC_RENTITY = mEntity;
        // Blank code so the server assigns one; the assigned code is read back from the save
        // reply.
        mRecordValue.DOC_CODE = "";
        if (mEquipNum != null) {
            mRecordValue.DOC_OBJECT_ORG = mEquipOrg;
        }
        mRecordValue.DOC_TYPE = "U";


        // DOC_RENTITY is already set above, and getCommonOrg relies on it to choose the org.
        mRecordValue.DOC_ORG = getCommonOrg();
        if (mRecordValue.DOC_ORG.equals(""))
        {
            mRecordValue.DOC_ORG = "*";
        }

        query.addModel(mRecordValue);

    }



    /**
     * Saves mRecordValue with the query's default connection mode; updateDocument2 differs only in
     * forcing ConnectedMode.
     */
    public void updateDocument() {
        EAMQuery query = new EAMQuery();
        query.delegate = this;

        query.addModel(mRecordValue);
    }

    public void updateDocument2() {
        EAMQuery query = new EAMQuery();
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.delegate = this;

        query.addModel(mRecordValue);
    }

    /**
     * Removes mRecordValue; the reply goes to the delete branch of QueryOnComplete.
     */
    public void deleteDocument() {
        EAMQuery query = new EAMQuery();
        query.delegate = this;

        query.removeModel(mRecordValue);
    }

    /**
     * Links the saved document to its work order or equipment; QueryOnComplete calls it after a
     * successful upload, passing that reply's connection mode. For OBJ the entity key is the code
     * and org joined by "#": DOC_ENTITYCODE PUMP1 with DOC_OBJECT_ORG ORG1 gives PUMP1#ORG1, which
     * disconnected mode also writes back into the record. An entity other than OBJ or EVNT sends
     * no code field.
     */
    private void addDocumentAssociation(ConnectionMode connectionMode) {
        EAMQuery query = new EAMQuery();
        query.connectionMode = connectionMode;

        QueryParameters parameters = new QueryParameters();
        parameters.addField("DOC_TYPE", "U");
        parameters.addField("DOCUMENTENTITY_DOCUMENTENTITYID_DOCUMENT", mRecordValue.DOC_CODE);
        parameters.addField("DOC_RENTITY", mRecordValue.DOC_RENTITY);

        if(mRecordValue.DOC_RENTITY.equals("OBJ")) {
            String itemCode = mRecordValue.DOC_ENTITYCODE + "#" + mRecordValue.DOC_OBJECT_ORG;
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
                mRecordValue.DOC_ENTITYCODE = itemCode;
            }
            parameters.addField("DOCUMENTENTITY_DOCUMENTENTITYID_CODE", itemCode);
        } else if(mRecordValue.DOC_RENTITY.equals("EVNT")) {
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
                mRecordValue.DOC_ENTITYCODE = mRecordValue.DOC_ENTITYCODE;
            }
            parameters.addField("DOCUMENTENTITY_DOCUMENTENTITYID_CODE", mRecordValue.DOC_ENTITYCODE);
        }

        query.delegate = this;
        query.runRequest("AddDocumentAssociation", parameters);
    }

    /**
     * Starts a two-reply load of work order documents: the work order, counted in GetWorkOrder,
     * and the R5DOCUMENTS list. If the work order is already cached, the count starts at 1, so the
     * list reply alone completes the load.
     */
    public void getDocuments() {

        mResponseCount = 0;
        if(mWorkOrderData == null) {
            getWorkOrder();
        }else{
            mResponseCount = 1;
        }

        EAMQuery query = new EAMQuery();

        QueryParameters parameters = new QueryParameters();

        parameters.addField("RENTITY", mEntity);
        parameters.addField("PREFIX", "EVT");
        parameters.addField("CODEVALUE", mCodeNumber);
        parameters.addField("ORGVALUE", EAMGenericUtility.getSessionUser().getLoginOrg());

        query.delegate = this;
        query.getModel("R5DOCUMENTS", parameters);
    }

    /**
     * Equipment version of the two-reply load: the department security grid and the document
     * association list. Nothing is cached here, so both requests are always sent.
     */
    public void getEquipmentDocument(){

        mResponseCount = 0;
        getEquipment();

        EAMQuery query = new EAMQuery();
        QueryParameters parameters = new QueryParameters();

        parameters.addField("RENTITY", mEntity);
        parameters.addField("PREFIX", "OBJ");
        parameters.addField("CODEVALUE", mCodeNumber);
        parameters.addField("ORGVALUE", mEquipOrg);

        query.delegate = this;
        query.runRequest("GetEquipmentDocumentAssociation", parameters);
    }

    /**
     * Asks the BCDEPTSEC grid for the row that matches the session user and mEquipDepart; its
     * DSE_READONLY value sets department security in QueryOnComplete.
     */
    private void getEquipment() {
        EAMQuery query = new EAMQuery();
        QueryParameters parameters = new QueryParameters();

        parameters.addFilter("DSE_USER", EAMGenericUtility.getSessionUser().getId(), QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd, false, false, 1);
        parameters.addFilter("DSE_MRC", mEquipDepart, QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd, false, false, 2);

        query.delegate = this;
        query.getGrid("BCDEPTSEC", "BCDEPTSEC", GridQueryType.GridQueryTypeList, 1, 0, parameters, null);
    }

    /**
     * Work order half of getDocuments; GetWorkOrder stores the result and counts it toward the
     * two-reply load.
     */
    private void getWorkOrder() {
        mWoDataController.docsWOGetCalled = true;
        mWoDataController.getWorkOrder(mCodeNumber);
    }



    /**
     * Sends the file bytes under the record's file name and DOC_CODE, always in connected mode. A
     * missing file starts no upload, so no reply comes back and the association step does not run.
     * A read error is rethrown as an unchecked exception.
     */
    private void uploadDocument(String localFilePath) {
        EAMQuery query = new EAMQuery();

        query.delegate = this;
        query.connectionMode = ConnectionMode.ConnectedMode;
        File file = new File(localFilePath);
        try {
            if (file.exists()) {
                byte[] filearray = getBytesFromFile(file);
                query.uploadDocument(mRecordValue.DOC_FILENAME, mRecordValue.DOC_CODE, filearray);
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Reads the whole file into an array sized by its length, looping because read may return
     * fewer bytes than asked. Reaching the end early throws, and the stream is closed whether or
     * not reading succeeds.
     */
    private byte[] getBytesFromFile(File file) throws IOException
    {
        InputStream is = new FileInputStream(file);
        try {
        int len = (int) file.length();
        byte[] bytes = new byte[len];

        int i = 0;

        while (i < len) {
            int offset = i;
            int length = len - i;
            int read = is.read(bytes, offset, length);

            if (read < 0) {
                break;
            }

            i += read;
        }

        if (i < len) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        return bytes;
        } finally {
            is.close();
        }
    }

    public void getFileDocument(String fileName, String filePath) {
        FileDownloadService.getDocument(fileName,filePath,this);
    }

    /**
     * The map gets "data" with the local path and "error" with the message, each only when
     * non-blank, so it can hold either, both or neither.
     */
    @Override
    public void fileDownloadOnComplete(String path, String errorMessage) {
        HashMap<String, Object> notifyData = new HashMap<String, Object>();
        if(!EAMGenericUtility.isStringBlank(path)){
            notifyData.put("data",path);
        }
        if(!EAMGenericUtility.isStringBlank(errorMessage)){
            notifyData.put("error",errorMessage);
        }
        notify(notifyData,NotificationType.GetFileDocument);
    }

    /**
     * Builds an R5DOCUMENTS from the values of one association row; the first argument becomes
     * DOC_CODE.
     */
    private R5DOCUMENTS getR5Document( String context, String desc, String filename, String type, String fileType ){
        R5DOCUMENTS doc = new R5DOCUMENTS();
        doc.DOC_CODE = context;
        doc.DOC_DESC = desc;
        doc.DOC_FILENAME = filename;
        doc.DOC_TYPE = type;
        doc.DOC_FILETYPE = fileType;
        return doc;
    }


    /**
     * Routes every reply. Request type is checked first (upload, delete, get model) and entity
     * name after, so a delete or get-model reply never reaches the name checks. Any reply that is
     * not a success sends Failure with its fault.
     */
    @Override
    public void QueryOnComplete(EAMQueryResponse response) {

        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (response.requestType == QueryRequestType.QueryRequestTypeUploadDocument) {

                addDocumentAssociation(response.connectionMode);
            }
            else if (response.requestType == QueryRequestType.QueryRequestTypeDelete) {
                ArrayList<Object> data = response.data;
                HashMap<String, Object> dataVal = (HashMap<String, Object>) data.get(0);
                // A blank DOC_CODE in the reply is reported as DeleteDocumentFailed and anything
                // else as DeleteDocumentSuccessful; the record view is refreshed in both cases.
                mRecordValue.DOC_CODE = (String) dataVal.get("DOC_CODE");
                mNewDocCode = mRecordValue.DOC_CODE;
                if(EAMGenericUtility.isStringBlank(mNewDocCode)){
                    notify(dataVal,NotificationType.DeleteDocumentFailed);

                }else {
                    notify(dataVal,NotificationType.DeleteDocumentSuccessful);
                }
                refreshRecordView();
            }
            else if(response.requestType == QueryRequestType.QueryRequestTypeGetModel) {
                // Document list for getDocuments; it is stored so that GetWorkOrder can send it if
                // the work order reply completes the pair.
                ArrayList<Object> data = response.data;
                HashMap<String, Object> dataVal = new HashMap<String, Object>();
                dataVal.put("data", data);
                mDocsData = dataVal;
                synchronized (this) {
                    mResponseCount++;
                    if (mResponseCount == 2) {
                        mResponseCount = 0;
                        notify(dataVal, NotificationType.GetDocuments);
                    }
                }
            }
            else if(response.entityName.equals("GetEquipmentDocumentAssociation")){
                ArrayList<Object> data = response.data;
                HashMap<String, Object> dataVal = new HashMap<String, Object>();

                // In connected mode the raw rows become R5DOCUMENTS objects, while disconnected
                // mode passes the rows as they are, so the type of the items in "data" depends on
                // the mode.
                if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode){
                    ArrayList<R5DOCUMENTS> list = new ArrayList<R5DOCUMENTS>();

                    for (int i = 0; i < data.size(); i++){
                        HashMap<String, Object> valData = (HashMap<String, Object>) data.get(i);

                        R5DOCUMENTS document = getR5Document((String)valData.get("DOC_CODE"), (String)valData.get("DOC_DESC"), (String)valData.get("DOC_FILENAME"), (String)valData.get("DOC_TYPE"), (String)valData.get("DOC_FILETYPE"));
                        list.add(document);
                    }
                    dataVal.put("data", list);


                }else if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
                    dataVal.put("data", data);
                }


                mDocsData = dataVal;
                synchronized (this) {
                    mResponseCount++;
                    if (mResponseCount == 2) {
                        mResponseCount = 0;
                        notify(dataVal, NotificationType.GetDocuments);
                    }
                }
            }
            else if (response.entityName.equals("AddDocumentAssociation")) {
                // Last step of the add chain in connected mode.
                notify(null, NotificationType.AddDocumentAssociation);
            }
            else if(response.entityName.equals("R5DOCUMENTS")) {

                // Save reply: stores the assigned code and description. Connected mode then
                // uploads the file at DOCFILEPATH; disconnected mode ends the chain here, hiding
                // progress and reporting the association as done.
                ArrayList<Object> data = response.data;
                HashMap<String, Object> dataVal = (HashMap<String, Object>) data.get(0);
                mRecordValue.DOC_CODE = (String) dataVal.get("DOC_CODE");
                mNewDocCode = mRecordValue.DOC_CODE;
                mNewDocDesc = (String) dataVal.get("DOC_DESC");
                if (response.connectionMode == ConnectionMode.ConnectedMode) {
                    uploadDocument(mRecordValue.DOCFILEPATH);
                }else{
                    EAMUtility.currentActivity.showHideProgress(false);
                    notify(null, NotificationType.AddDocumentAssociation);
                }
            }
            else if(response.entityName.equals("BCDEPTSEC")){
                EAMGridData gridData = response.gridData ;
                ArrayList<Object> data = response.data;
                HashMap<String, Object> dataVal = new HashMap<String, Object>();
                dataVal.put("data", data);

                // Department security is read-only only when a DSE_READONLY column exists and its
                // first row holds "+". If the grid has no fields, the flag keeps its previous
                // value.
                for (int i = 0; i < gridData.fieldName.length; i++) {

                    if(gridData.fieldName[i].equals("DSE_READONLY")) {
                        if("+".equals(gridData.getFieldAsString("DSE_READONLY", 0))){
                            mbDepartmentSecurityReadOnly = true;
                        }else{
                            mbDepartmentSecurityReadOnly = false;
                        }
                        break;
                    }
                    else{
                        mbDepartmentSecurityReadOnly = false;
                    }

                }

                synchronized (this) {
                    mResponseCount++;
                    if (mResponseCount == 2) {
                        mResponseCount = 0;
                        // Sends mDocsData, the list stored by the other reply of the pair.
                        notify(mDocsData, NotificationType.GetDocuments);
                    }
                }

            }
        }
        else {
            HashMap<String, Object> dataVal = new HashMap<String, Object>();
            dataVal.put("fault", response.fault);
            notify(dataVal, NotificationType.Failure);
        }
    }

    /**
     * Work order callback: stores the data and turns its additionalFields into permission flags,
     * then counts toward the getDocuments pair. String.valueOf turns a missing field into "null",
     * which is neither blank nor "false", so a missing field acts like any value other than
     * "false"; for example, no IS_COMPLETED makes mbIsCompleted true.
     */
    public void GetWorkOrder( EAMNotificationData data ) {

        R5EVENTS eventData = (R5EVENTS) data.userInfo.get("isData");

        mWorkOrderData = data.userInfo;

        String canUpdate = String.valueOf(eventData.additionalFields.get("JTAUTH_CAN_UPDATE"));

        // mbJTAuthReadOnly becomes false only when JTAUTH_CAN_UPDATE is exactly "false", and
        // canInsert refuses when it is false.
        if(!EAMGenericUtility.isStringBlank(canUpdate)) {
           if(canUpdate.equals("false")){
               mbJTAuthReadOnly = false;
           }
           else{
               mbJTAuthReadOnly = true;
           }
        }
        else{
            mbJTAuthReadOnly = true;
        }

        // Department security blocks inserts unless this field is exactly "false".
        String hasSecurity = String.valueOf(eventData.additionalFields.get("HAS_DEPARTMENT_SECURITY"));

        if(!EAMGenericUtility.isStringBlank(hasSecurity)) {
            if(hasSecurity.equals("false")){
                mbDepartmentSecurityReadOnly = false;
            }
            else{
                mbDepartmentSecurityReadOnly = true;
            }
        }
        else{
            mbDepartmentSecurityReadOnly = true;
        }

        String isComplete = String.valueOf(eventData.additionalFields.get("IS_COMPLETED"));

        if(!EAMGenericUtility.isStringBlank(isComplete)) {
            if(isComplete.equals("false")){
                mbIsCompleted = false;
            }
            else{
                mbIsCompleted = true;
            }

        }
        else{
            mbIsCompleted = true;
        }
        // Delete permission is refreshed only in disconnected mode; otherwise it keeps its earlier
        // value.
        if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            String canDelete = String.valueOf(eventData.additionalFields.get("JTAUTH_CAN_DELETE"));
            if (!EAMGenericUtility.isStringBlank(canDelete)) {
                if (canDelete.equals("false")) {
                    mBJTAuthIsDelete = false;
                } else {
                    mBJTAuthIsDelete = true;
                }
            } else {
                mBJTAuthIsDelete = true;
            }
        }

        synchronized (this) {
            mResponseCount++;
            if (mResponseCount == 2) {
                mResponseCount = 0;
                notify(mDocsData, NotificationType.GetDocuments);
            }
        }
    }



    /**
     * Always false, and the message builder is left unfilled.
     */
    @Override
    public Boolean canUpdate(StringBuilder sb) {
        Boolean canUpdate = false;

        return canUpdate;
    }

    /**
     * Runs the base check, then only the first blocking condition adds its message, in this order:
     * department security, work order authorization, work request, completed status. A null
     * builder is replaced locally, so the caller sees no message, but ShowMsg still carries it.
     * mDisplayMsg is cleared on every call, so it must be set before each call that should show a
     * message.
     */
    @Override
    public Boolean canInsert(StringBuilder sb) {
        if(sb == null){
            sb = new StringBuilder();
        }

        Boolean canInsert = super.canInsert(sb);

        if (canInsert) {
            if (mbDepartmentSecurityReadOnly){
                canInsert = false;
                sb.append(EAMGenericUtility.getString("Permission to update this record is denied due to insufficient department security rights."));
            }
            else if (mbJTAuthReadOnly == false) {
                canInsert = false;
                sb.append(EAMGenericUtility.getString("Work Order authorization denied for work order."));
            }
            else if (mbIsWorkRequest) {
                canInsert = false;
                sb.append(EAMGenericUtility.getString("Records cannot be created for the work order while it is a work request."));
            }
            else if (mbIsCompleted) {
                canInsert = false;
                sb.append(EAMGenericUtility.getString("The current status of this work order does not allow additions or modifications to this page."));
            }
        }

        if (!canInsert && mDisplayMsg) {
            HashMap<String, Object> dataVal = new HashMap<String, Object>();
            dataVal.put("MSG", sb.toString());
            notify(dataVal, NotificationType.ShowMsg);
        }
        mDisplayMsg = false;
        return canInsert;
    }


    /**
     * Checks the description first, then the file name; the first blank one sends its own error
     * notification and stops the check.
     */
    @Override
    public Boolean validateFields() {

        Boolean isValidationSuccess = false;

        if(EAMGenericUtility.isStringBlank(mRecordValue.DOC_DESC)) {

            String valStr = EAMGenericUtility.getString("Please enter data.");
            HashMap<String, Object> dataVal = new HashMap<String, Object>();
            dataVal.put("ValidationError", valStr);
            notify(dataVal, NotificationType.ShowDescFieldError);

            return false;
        }


        if(EAMGenericUtility.isStringBlank(mRecordValue.DOC_FILENAME)) {

                String valStr = EAMGenericUtility.getString("Please select picture.");
                HashMap<String, Object> dataVal = new HashMap<String, Object>();
                dataVal.put("ValidationError", valStr);
                notify(dataVal, NotificationType.ShowWebViewError);
                return false;
            }

        isValidationSuccess = true;

        return isValidationSuccess;
    }

    /**
     * Treats a name as complete if it contains, ignoring case, http:, https: or ftp:, a drive
     * colon and backslash as in C:\docs\a.pdf, or a double backslash.
     */
    private Boolean isURLFullPath(String url){

        Boolean isFulllPath = false;

        String[] substrings = new String[]{"http:", "https:", "ftp:", ":\\", "\\\\"};

        for (String str : substrings){
            if(url.toLowerCase(Locale.US).contains(str.toLowerCase(Locale.US))){
                isFulllPath = true;
                break;
            }
        }
        return  isFulllPath;
    }

    /**
     * Builds the path for a file of type docFileType from the install parameter whose code is URL
     * plus the type, so type T reads URLT. Without that parameter it sends ShowInstallParam and
     * returns an empty string; a name that is already a full path is returned unchanged.
     */
    public String getFileNameFromURLType( String fileName, String docFileType) {

        String fullFileName = "";

        // Query the db for the proper install parameter
        // e.g. for URLT, select ins_desc from r5install where ins_code like 'URLT'

        DBManager manager = new DBManager();
        // single quotes are doubled so the file type cannot break out of the SQL literal
        String sQuery = "SELECT ins_desc FROM r5install WHERE ins_code like '" + ("URL" + docFileType).replace("'", "''") + "'";
        String installDesc = manager.queryScalar(sQuery);

        if ( installDesc != null) {

            if(isURLFullPath(fileName)){
                fullFileName = fileName;
                return fullFileName;
            }

            // append a '\' or a '/' depending on what's in the db

            if(installDesc.indexOf("/") == -1 && fileName.indexOf("/") == -1 || installDesc.endsWith("/") || fileName.startsWith("/")) {
                // Reached when no "/" needs adding; the same test is then made for backslash.
                // C:\docs with a.pdf gives C:\docs\a.pdf, C:\docs\ is joined directly, and when
                // neither string has any separator the two are joined as they are.
                if(installDesc.indexOf("\\") == -1 && fileName.indexOf("\\") == -1 || installDesc.endsWith("\\") || fileName.startsWith("\\")) {
                    fullFileName = installDesc + fileName;
                }
                else {
                    fullFileName = installDesc + "\\" + fileName;
                }
            }
            else {
                // Reached when a "/" is present but neither string supplies one at the joint, so
                // /srv/docs with a.pdf gives /srv/docs/a.pdf.
                fullFileName = installDesc + "/" + fileName;
            }

        }
        else{
            String valStr = EAMGenericUtility.getString("No URL install parameter exists for this File Type.");
            HashMap<String, Object> dataVal = new HashMap<String, Object>();
            dataVal.put("MSG", valStr);
            notify(dataVal, NotificationType.ShowInstallParam);

        }

        return fullFileName;
    }

    /**
     * Chooses the org for a new document. When R5ENTITYTABLES marks DOCU with ETT_MOS "+", the org
     * follows the entity: login org for EVNT, mEquipOrg for OBJ, DEFORG otherwise. When the value
     * is not "+", or no row exists, DEFORG is used.
     */
    private String getCommonOrg( ) {
        DBManager dbManager = new DBManager();
        String sQuery = "Select ETT_MOS FROM R5ENTITYTABLES WHERE ETT_RENTITY = 'DOCU'";
        EAMGridData gridData = dbManager.getData(sQuery);

        String sMos = "";
        if(gridData.fieldValues.size() > 0) {
            sMos = gridData.getFieldAsString("ETT_MOS", 0);
        }

        String docsOrg = "";

        if("+".equals(sMos)) {
            if ("EVNT".equals(mRecordValue.DOC_RENTITY)) {
                // pass the login org
                docsOrg = EAMGenericUtility.getSessionUser().getLoginOrg();
            } else if ("OBJ".equals(mRecordValue.DOC_RENTITY)) {
                // pass the equipment org
                docsOrg = mEquipOrg;
            } else {
                // pass the default org
                docsOrg = EAMGenericUtility.getInstallParameterValue("DEFORG");
            }

        }
        else {

            // Pass the default org.
            docsOrg = EAMGenericUtility.getInstallParameterValue("DEFORG");
        }
        return docsOrg;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the shared mRecordValue itself, so changes made through it affect later saves.
     */
    @Override
    public RecordData getRecordData() {
        return mRecordValue;
    }

}
