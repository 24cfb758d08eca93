/*
 * Produces report files for a work order and announces them through notify with a NotificationType
 * and a HashMap payload. One path downloads a server report as a PDF: the credential payload is
 * built from the session, FileDownloadService fetches the file, and fileDownloadOnComplete renames
 * the file if it is not really a PDF. The other path builds a proof-of-delivery HTML page locally.
 * createProofOfDeliveryReport sets mWONumber and starts three asynchronous queries.
 * QueryOnComplete stores each result in a shared field and tries the build, which proceeds only
 * once both activity and work-order data are present.
 */
package com.branerix.hms.housekeeping.eam.Controller;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.webkit.URLUtil;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5ADDETAILS;
import com.branerix.hms.housekeeping.eam.model.R5EVENTS;
import com.branerix.hms.housekeeping.eam.services.EAMGridData;
import com.branerix.hms.housekeeping.eam.services.EAMQuery;
import com.branerix.hms.housekeeping.eam.services.EAMQueryEventHandler;
import com.branerix.hms.housekeeping.eam.services.EAMQueryResponse;
import com.branerix.hms.housekeeping.eam.services.FileDownloadService;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMUtility;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryResponseType;
import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportController extends EAMBaseController implements EAMQueryEventHandler, FileDownloadService.FileDownloadEventHandler {

	/**
	 * Payload keys per type: downloadFileFromURLDone carries FILENAME and ERROR,
	 * proofOfDeliveryReportDone carries FILENAME and R5EVENTS, and Failure carries fault.
	 */
	public enum NotificationType {downloadFileFromURLDone, proofOfDeliveryReportDone, Failure}
	
	/**
	 * The HTML refers to the signature image by this bare name, and copyTempFiles writes the image
	 * under the same name.
	 */
	private final String signatureFileName = "signature.png";
	
	//PRIVATE VARIABLES
	
	private String mWONumber;
	/**
	 * Filled by QueryOnComplete from the WCPROF_IPAD grid, the R5EVENTS model and the R5ADDETAILS
	 * model. They are read by buildProofOfDeliveryReport, which requires the first two to be
	 * non-null.
	 */
	private EAMGridData mActivityDetails;
	private R5EVENTS mWorkOrderDetails;
	private List<R5ADDETAILS> mWorkOrderCloseComments;
	
	
	/**
	 * Reads the print server URL from the local r5install table (ins_code IORURL). The result is
	 * whatever queryScalar returns for that row.
	 */
	public static String getReportURL(){
		
		String url;
		DBManager dbManager = new DBManager();
		String sql = "SELECT ins_desc FROM r5install WHERE ins_code='IORURL'";
		
		url = dbManager.queryScalar(sql);
		
		Logger.log("IORURL", "Print server URL:"+url);
		
		return url;	
	}	
	
	public void downloadFileFromURL(String url) {
		
		// The cached file name comes only from the URL, since no content-disposition or MIME type
		// is passed.
		String fileName = URLUtil.guessFileName(url, null, null);
		
		FileDownloadService.getFile(EAMUtility.sharedContext, url, null, fileName, this);
	}

	/**
	 * A server can answer a .pdf request with an HTML page. Reading the first line and checking it
	 * for the %PDF header detects this. For example, report.pdf whose first line is "<html>"
	 * becomes report.pdf.html, so a viewer opens it by its real type. A null filename becomes "",
	 * which skips the check and is passed on as "".
	 */
	@Override
	public void fileDownloadOnComplete(String filename, String error) {
		if(filename == null)
			filename = "";
		//CHECK IF FILE IS A PDF FILE, OTHERWISE RENAME FROM .PDF TO .PDF.HTML
		
		if(filename.toLowerCase(Locale.US).endsWith(".pdf")){
			boolean isPDF = isPDFReport(filename);
			if(isPDF == false ){
				String newFileName = filename + ".html";
				renameFile(filename, newFileName);
				filename = newFileName;
			}
		}
		HashMap<String, Object> dataDict = new HashMap<String, Object>();
		dataDict.put("FILENAME", filename);
		dataDict.put("ERROR", error);
		notify(dataDict, NotificationType.downloadFileFromURLDone);
	}
	
	
	//// WORK ORDER REPORTS
	
	public void callWOReportService(String reportCode, String urlString) {
		
		////delete file from cache if already exists
		
		String fileName = reportCode +".pdf";
		
		// The download is saved under the same reportCode + ".pdf" name, so removing the earlier
		// copy means no report from a previous request is left in its place.
		deleteExistingFile(fileName);
		
		FileDownloadService.getFile(EAMUtility.sharedContext, urlString, buildWOReportPayload(reportCode), reportCode +".pdf", this);
	}
	
	
	/**
	 * Gathers tenant, user, organisation and language from the current session and decrypts the
	 * stored password. It then fills the selection-parameter string and returns name/value pairs
	 * for the report POST.
	 */
	private List<NameValuePair> buildWOReportPayload(String reportCode){
		
		String tenant = EAMGenericUtility.getSessionUser().getTenant();
		String userName = EAMGenericUtility.getSessionUser().getId();
		String userPassword = GlobalInfo.getEncGlobalInfoProperty("eampassword");			
		String orgCode = EAMGenericUtility.getSessionUser().getLoginOrg();
		String language = EAMUtility.getEamSession().getLogInUser().getLang();
		String version = EAMUtility.getEamSession().serverVersion;
		
		String reportParam = "R5_EDITIONS | Y_ R5_FUNC | WZJOBF R5_LANG | %s R5_USER | %s R5_VERSION | %s R5_ORG | %s R5_DUALCURR | EUR R5_DEFORG | %s R5_DESTYPE | PREVIEW R5_TIMEZONE | 0.0 DIS_ACT_MATLST | - DIS_ACT_QUAL | - DIS_ACT_STOCKREQ | - DIS_ACT_STOCKRES | - DIS_ACT_TOOLS | - DIS_DIAG_ITEMS | - DIS_EQRISK | - DIS_ERECORDS | - DIS_INSROUTE | - DIS_PARTS_ASSOC | - DIS_PERMITS | - DIS_REBIN | - DIS_ROUTES | - DIS_SER_REQ | - SEL_BARCODE | - SEL_BUILDING | %% SEL_CUSTOMER | %% SEL_DMOUTPUT_IOFR | - SEL_ELD_IOFR | - SEL_END | %% SEL_FLOOR | %% SEL_FROMPOINT | %% SEL_INCLDEFACT | - SEL_INCLMEC | - SEL_INCLREQUEST | - SEL_JOB | %s SEL_JOBCHILD | - SEL_JOBTP | %% SEL_LOC | %% SEL_LOCUDFSCRN | OSOBJL SEL_MECATTACH_IOFR | - SEL_MRC | %% SEL_OBJ | %% SEL_OBJCRIT | %% SEL_OBJUDFSCRN | OSOBJA SEL_OBTP | %% SEL_ORG | %s SEL_PERSON | %% SEL_POSUDFSCRN | OSOBJP SEL_PPM | %% SEL_PRINTATTACH_IOFR | - SEL_PRINTCFEVNT | - SEL_PRINTCFOBJ | - SEL_PRINTUDFEVNT | - SEL_PRINTUDFOBJ | - SEL_PRIOR | %% SEL_PROJ | %% SEL_PROPERTY | %% SEL_REPRINT | - SEL_RESPPERSON | %% SEL_SCHED | - SEL_SCHGRP | %% SEL_START | %% SEL_STATUS | %% SEL_SYSUDFSCRN | OSOBJS SEL_TOPOINT | %% SEL_TRAD | %% SEL_WOUDFSCRN | WSJOBS R5_FRONTPG | + R5_CONFIDENTIAL | - outputFormat | PDF R5_BATCHTRANSACTIONID | 0 R5_PRINTSUBID | 0";
		// The seven %s slots are filled in order: R5_LANG, R5_USER, R5_VERSION, R5_ORG, R5_DEFORG
		// (both from orgCode), SEL_JOB (reportCode) and SEL_ORG (a literal "%"). Each %% in the
		// template becomes a single %.
		reportParam = String.format(reportParam, new Object[]{language, userName, version, orgCode, orgCode, reportCode, "%"});

		Logger.log("Report Parameters", reportParam);
		
		// Add active credentials and other parameters
				
		ArrayList<NameValuePair> entity = new ArrayList<NameValuePair>();
		
		setWOPayLoad(tenant, userName, userPassword, reportParam, entity);
		
		// A second, identical list is built with the password masked, so the log never receives
		// the real credential.
		ArrayList<NameValuePair> toLog = new ArrayList<NameValuePair>();
		
		setWOPayLoad(tenant, userName, "******", reportParam, toLog);
		
		Logger.log("Report Payload", toLog.toString());
		
		return entity;
		
	}
	
	
	
	/**
	 * Appends the five fields in a fixed order to the caller's list. Both the real payload and the
	 * masked log copy use it, so the two always match except for the password.
	 */
	private void setWOPayLoad(String tenant, String userName, String userPassword, String reportParam, List<NameValuePair> entity){
		
		entity.add(new BasicNameValuePair("reportPath", getReportPath("WZJOBF")));
		entity.add(new BasicNameValuePair("userName", userName));
		entity.add(new BasicNameValuePair("userPassword", userPassword));
		entity.add(new BasicNameValuePair("tenant", tenant));
		entity.add(new BasicNameValuePair("selparameters", reportParam));
		
	}
	
	private String getReportPath(String reportCode){
	
		StringBuilder reportPath = new StringBuilder();
		
		String reportName = new DBManager().queryScalar(String.format("select REP_FILENAME from R5REPORTS where REP_CODE = '%s'", "WZJOBF"));
		
		Logger.log("Report PATH", reportName);
		
		if(reportName != null){
			
			reportPath.append( "/content");
		
			String[] reportFolders = reportName.split("/");
		
			for(int i = 0; i< reportFolders.length-1;i++)
				reportPath.append( String.format("/folder[@name='%s']", reportFolders[i]));
			
			reportPath.append(String.format("/report[@name='%s']", reportFolders[reportFolders.length-1]));

				
		}
		
		Logger.log("Report PATH encoded", reportPath.toString());
		
		return reportPath.toString();
				
	}
	
	/**
	 * Only the first line is read, decoded with the platform charset. An unreadable file leaves
	 * the line empty, so the method returns false. A file with no lines yields null and also
	 * returns false.
	 */
	private Boolean isPDFReport(String _filePath){
		
		String firstLineOfReport = "";
		
		File inputAFile = new File(_filePath);
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(inputAFile);
			BufferedReader reader = new BufferedReader( new InputStreamReader(fis));
			firstLineOfReport = reader.readLine();
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			if(fis != null)
				try { fis.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		
		if(firstLineOfReport != null && firstLineOfReport.startsWith("%PDF"))
			return true;
		
		return false;	
	}
	
	/**
	 * The boolean from renameTo is not checked, so a failed rename leaves the original name on
	 * disk. The caller still reports the new name.
	 */
	private void renameFile(String currentName, String newName){
		
		File f1 = new File(currentName);
		
		try {
			f1.renameTo(new File(newName));			
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}	
		
	//////// PROOF OF DELIVERY
	public void createProofOfDeliveryReport(String _woNumber) {
		// Must be set before the three queries below start, because each query builder reads it.
		// The queries run asynchronously and their completions may arrive in any order.
		mWONumber = _woNumber;

		/////// GET W/O STEPS FROM WCPROF_IPAD
		getActivityData();
		
		/////// GET W/O CLOSING COMMENTS
		getCommentsData();

		//////// GET W/O EQP ID		
		getWorkOrderData();
	}
	
	
	/**
	 * Any completion can call this method. Output is produced only when activity and work-order
	 * data are both set. A later completion, such as the comments arriving last, rebuilds the page
	 * and notifies again with whatever has arrived.
	 */
	private String buildProofOfDeliveryReport() {
		
		String htmlContent = "";
		
		if(mActivityDetails != null && mWorkOrderDetails != null){

			String eqpId = htmlText(mWorkOrderDetails.EVT_OBJECT);
			String eqpDesc = htmlText(mWorkOrderDetails.EVT_OBJECT_DESC);
			
			String logoImagePath = "infor_redlogo.png";

			// The asset template is a format string, and its placeholders must match, in order,
			// the fifteen arguments passed below.
			String screenPath = readTemplate();
			
			// Images are copied before the page is saved because the HTML links them by relative
			// file name.
			copyTempFiles();
			
			//Proof Of Delivery
			String pageTitle = "EAM";
			String reportTitle = EAMGenericUtility.getString("Proof of Delivery");
			
			String eqpLabel = EAMGenericUtility.getString("Equipment");
		
			 // Values taken from the database are HTML-encoded through htmlText. Labels come from
			 // EAMGenericUtility.getString and are inserted as they are.
			 htmlContent = String.format(screenPath, pageTitle, reportTitle, "<img height=\"35\" width=\"40\"src=\"" + logoImagePath + "\"/>", EAMGenericUtility.getString("Work Order"), htmlText(mWONumber), htmlText(mWorkOrderDetails.EVT_DESC),				
					eqpLabel, eqpId, eqpDesc,buildDetailActivities(mActivityDetails), EAMGenericUtility.getString("Closing Comment"), buildDetailComments(mWorkOrderCloseComments), "<img height=\"150\" width=\"500\" src=\"" + signatureFileName +"\"/>", EAMGenericUtility.getString("Customer Signature"), buildPageFooter()) ;	
				
			
			Logger.log("Proof Of Delivery", htmlContent);

			String reportName = EAMGenericUtility.saveFileToAppCache("ProofOfDelivery.html", htmlContent.getBytes(), false);
			
			HashMap<String, Object> dataDict = new HashMap<String, Object>();
			dataDict.put("FILENAME", reportName);
			dataDict.put("R5EVENTS", mWorkOrderDetails);
			
			notify(dataDict, NotificationType.proofOfDeliveryReportDone);	
			
		}
		
		return htmlContent;
		
	}
	
	
	/**
	 * A null or empty list gives an empty string. Each comment becomes a block with a bold
	 * "Created: user [date]" header followed by the text, with newlines turned into <br>.
	 */
	private String buildDetailComments(List<R5ADDETAILS> commentsList){
		
		StringBuilder returnString = new StringBuilder();
		
		if(commentsList != null && commentsList.size() > 0){
			for(int i = 0; i < commentsList.size();i++){
			
			returnString.append(String.format("<div style=\"position:relative;left:6.688;\"><nobr>"));
				
			String detailText = htmlText(commentsList.get(i).ADD_TEXT);
			if(detailText != null)
				detailText = detailText.replace("\n", "<br>");
			String user = htmlText(commentsList.get(i).ADD_USER);
			String created =  htmlText(EAMGenericUtility.getDtTime_Str(commentsList.get(i).ADD_CREATED));

			returnString.append(String.format("<span style=\"font-size:11.147;font-weight:bold\">%s: %s [%s] </span>", EAMGenericUtility.getString("Created"), user, created) );
			returnString.append(String.format("<p><span style=\"font-size:9.147\">%s </span></p><br></nobr></div>", detailText));
		  }
		
		Logger.log("Comment html", returnString.toString());
		 }	
		
	return returnString.toString();
	}
	
	/**
	 * Null is passed through unchanged so callers can still test for null after encoding.
	 */
	private static String htmlText(String value){
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	
	/**
	 * Reads the whole asset line by line and adds "\n" after each line. On error, whatever was
	 * read so far, possibly an empty string, is used as the template.
	 */
	private String readTemplate(){
		StringBuilder builder = new StringBuilder();
	  try{
	    	InputStream input = EAMUtility.sharedContext.getAssets().open("pg00001.html");
	        InputStreamReader isr = new InputStreamReader(input);
	        BufferedReader reader = new BufferedReader(isr);
	        String line;
	        while ((line = reader.readLine()) != null) {
	            builder.append(line).append("\n");
	        }
	        input.close();
	    }catch (Exception exception){
	    	Logger.printStackTrace(exception);
	    }
  return builder.toString();
 }
	
	/**
	 * The buffer size comes from available() before the full read. Any exception returns null,
	 * which copyAssetFileToCache treats as nothing to copy.
	 */
	private byte[] readAssetFile(String fileName){
		byte[] buffer = null;
		try {
	    	InputStream is = EAMUtility.sharedContext.getAssets().open(fileName);
	    	int size = is.available();
	    	buffer = new byte[size];
	    	new DataInputStream(is).readFully(buffer);
	    	is.close(); 
	    }catch (Exception exception){
	    	Logger.printStackTrace(exception);
	    }
  return buffer;
 }
	
	
	private void copyTempFiles(){
		
		copyAssetFileToCache("infor_redlogo.png", false);
		// The logo is copied only when it is missing from the cache. The signature is always
		// overwritten, so the page shows the current asset.
		copyAssetFileToCache(signatureFileName, true);		
	}
	
	
	private void copyAssetFileToCache(String fileName, Boolean forceCopy){
		
		File file = new File(EAMUtility.sharedContext.getCacheDir(), fileName);
		
		if(!file.exists() || forceCopy == true){
		
			byte[] imageData = this.readAssetFile(fileName);
			
			if(imageData != null)
				EAMGenericUtility.saveFileToAppCache(fileName, imageData, false);
		
		}	
		
	}
	
	
	/**
	 * Always emits the two column headings. Each grid row then adds the activity code and its
	 * detail text. The detail falls back from act_taskdesc to act_note, then to an empty string.
	 * For example, a blank task description with note "Check pump" shows "Check pump".
	 */
	private String buildDetailActivities(EAMGridData gridData){
		
		StringBuilder returnString = new StringBuilder();
		//Activity      Work Details
		
		returnString.append(String.format( "<div style=\"position:absolute;top:82.839;left:6.688;\"><nobr><span style=\"font-size:11.147;font-weight:bold;\">%s</span></nobr></div>", EAMGenericUtility.getString("Activity")));
		returnString.append(String.format( "<div style=\"position:absolute;top:82.839;left:105.688;\"><nobr><span style=\"font-size:11.147;font-weight:bold;\">%s</span></nobr></div><br>", EAMGenericUtility.getString("Work Details")));
		
		if(gridData != null){
			
		// Row indexes run over fieldValues. getFieldAsString reads column values by these same
		// indexes.
		for(int i = 0; i < gridData.fieldValues.size();i++){
			
			returnString.append("<div style=\"position:relative;left:6.688;\"><nobr>");
			String act = gridData.getFieldAsString("act_act", i);
			String detailtext = gridData.getFieldAsString("act_taskdesc", i);
			if(detailtext == null || detailtext.equals(""))
				if(!EAMGenericUtility.isStringBlank(gridData.getFieldAsString("act_note", i)))
					detailtext = gridData.getFieldAsString("act_note", i);
				else
					detailtext ="";
			
			returnString.append(String.format( "<span style=\"font-size:9.147;padding-right:90px\">%s</span></nobr>", htmlText(act)));
			returnString.append(String.format( "<span style=\"font-size:9.147;\">%s</span></nobr></div>", htmlText(detailtext)));
		}
		
		Logger.log("Activity html", returnString.toString());
		}
		
		return returnString.toString();
		
	}

	
	/**
	 * Date and time use the device's locale formats. The page label is fixed at "Page 1" because
	 * the report is laid out as a single page.
	 */
	private String buildPageFooter(){
		
		StringBuilder returnString = new StringBuilder("<div style=\"position:relative;top:0;left:0;\"><nobr>");
		Date date = new Date();
		String dateStr = DateFormat.getDateFormat(EAMUtility.sharedContext).format(date);
		String timeStr = DateFormat.getTimeFormat(EAMUtility.sharedContext).format(date);
		
		returnString.append(String.format("<span style=\"font-size:8.131;font-weight:bold;color: #808080;\">%s </span>", dateStr));
		returnString.append(String.format("<span style=\"font-size:8.131;font-weight:bold;color: #808080;\">%s </span>", timeStr));
		returnString.append(String.format("<span style=\"font-size:8.131;font-weight:bold;color: #808080;padding-left:270px;\">%s  %d</span></nobr></div>", "Page", 1));
		
		Logger.log("pageFooter html", returnString.toString());
		
		return returnString.toString();		
	}
	
	
	
	
	
	/**
	 * Requests the WCPROF_IPAD grid filtered by the work order number. Its result reaches
	 * QueryOnComplete under that entity name.
	 */
	private void getActivityData(){
		
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();
		queryParams.addOptionalParameter("parameter.wonum", mWONumber, "STRING");
		
		query.delegate = this;
		query.getGrid("WCPROF_IPAD", "WCPROF_IPAD", GridQueryType.GridQueryTypeList, 200, 1, queryParams, null);
		
	}
	
	
	/**
	 * Uses the configured entity code for EVNT, or EVNT itself when the lookup is blank, together
	 * with ADD_TYPE "+" and the work order code.
	 */
	private void getCommentsData() {
		
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();

		String entity = EAMGenericUtility.getEntity("EVNT");
		
		if(!EAMGenericUtility.isStringBlank(entity))
			queryParams.addField("ADD_ENTITY", entity);
		else
			queryParams.addField("ADD_ENTITY", "EVNT");
		
		queryParams.addField("ADD_TYPE", "+");
		queryParams.addField("ADD_CODE", mWONumber);
		
		query.delegate = this;
		query.getModel("R5ADDETAILS", queryParams);
			
	}
	
	
	/**
	 * Dispatches on entityName and stores the result in the matching field before attempting the
	 * build. Successful responses for other entity names are ignored. A failed response notifies
	 * Failure with the response fault, and no partial report is built from it.
	 */
	@Override
	public void QueryOnComplete(EAMQueryResponse response) {
		
		if(response.responseType == QueryResponseType.QueryResponseTypeSuccess){
			
			if (response.entityName.equals("WCPROF_IPAD")){
			
				mActivityDetails = response.gridData;
				buildProofOfDeliveryReport();
			}
			else if (response.entityName.equals("R5EVENTS")){
				// Only the first returned work order record is used; none is a failure.
				if (response.data.isEmpty()) {
					HashMap<String, Object> dataDict = new HashMap<String, Object>();
					dataDict.put("fault", EAMGenericUtility.getString("No records found."));
					notify(dataDict, NotificationType.Failure);
					return;
				}
				mWorkOrderDetails = (R5EVENTS)response.data.get(0);
				buildProofOfDeliveryReport();
			}
			else if (response.entityName.equals("R5ADDETAILS")){
				// The list is stored unchecked, so buildDetailComments accesses each element as
				// R5ADDETAILS.
				mWorkOrderCloseComments = (List)response.data;
				buildProofOfDeliveryReport();
			}			
		}
		else{
			HashMap<String, Object> dataDict = new HashMap<String, Object>();
			dataDict.put("fault", response.fault);
			notify(dataDict, NotificationType.Failure);
		}
	}

	/**
	 * Restricts the lookup to the session's login organisation, so a work order number found only
	 * in another organisation returns no rows.
	 */
	private void getWorkOrderData(){
		
		EAMQuery query = new EAMQuery();
		QueryParameters queryParams = new QueryParameters();
		queryParams.addField("JOBNUM", mWONumber);
		queryParams.addField("ORGANIZATIONCODE", EAMGenericUtility.getSessionUser().getLoginOrg());
		
		query.delegate = this;
		query.getModel("R5EVENTS", queryParams);
		
	}
	
	
	/**
	 * Looks in the application cache directory, so the file name must be relative to that
	 * directory.
	 */
	private void deleteExistingFile(String fileName){
				
		File file = new File(EAMGenericUtility.getApplicationContext().getCacheDir(), fileName);
		
		if(file.exists()){
		
			file.delete();		
		}	
		
	}
	
	@Override
	public RecordData getRecordData() {
		
		return null;
	}

}
