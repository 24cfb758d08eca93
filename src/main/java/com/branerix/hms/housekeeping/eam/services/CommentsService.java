/*
 * Reads and adds comment rows in the local R5ADDETAILS table for LocalService. runRequest sends a
 * GetModel request to getComments, which turns each matching row into an R5ADDETAILS model that
 * carries its DMLTYPE. It sends an Add request to addComment, which numbers a new line, inserts it
 * and records it in R5QUEUE through BaseService.updateQueue. The queue key is the same four-field
 * string as the request parameters, so a later change to the same comment updates that queue row
 * instead of adding one.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.model.R5ADDETAILS;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;

import java.util.ArrayList;

/**
 * Local comments (R5ADDETAILS): GetComment reads the comments of a record, and an add writes one
 * back, queued unless it is a rollback.
 */
public class CommentsService extends BaseService {

	@Override
	public ArrayList<Object> runRequest(EAMQueryArgs args) {
		// The list holds one model per matching row and is empty when nothing matches.
		if (args.requestType == QueryRequestType.QueryRequestTypeGetModel)
			return getComments(args.parameters);

		if (args.requestType == QueryRequestType.QueryRequestTypeAdd) {
			// The same model is returned after addComment, now holding the ADD_LINE it was given,
			// so the caller sees the assigned line.
			R5ADDETAILS comment = (R5ADDETAILS) args.model;
			addComment(comment);
			ArrayList<Object> result = new ArrayList<Object>();
			result.add(comment);
			return result;
		}
		// Any other request type gives null with no error, which LocalService answers as an empty
		// success.
		return null;
	}

	/**
	 * ADD_CODE, ADD_ENTITY and ADD_TYPE select the comments; ADD_LINE, when given, selects one
	 * line.
	 */
	private ArrayList<Object> getComments(QueryParameters parameters) {
		ArrayList<Object> comments = new ArrayList<Object>();
		String where = "ADD_CODE = ? AND ADD_ENTITY = ? AND ADD_TYPE = ?";
		String line = (String) parameters.getFields().get("ADD_LINE");
		String[] whereArgs = { (String) parameters.getFields().get("ADD_CODE"),
				(String) parameters.getFields().get("ADD_ENTITY"), (String) parameters.getFields().get("ADD_TYPE") };
		// With ADD_LINE "30" the filter gains "AND ADD_LINE = ?" and the arguments grow from three
		// to four, the line last. A blank or missing line keeps every line of the record.
		if (!EAMGenericUtility.isStringBlank(line)) {
			where += " AND ADD_LINE = ?";
			whereArgs = new String[] { whereArgs[0], whereArgs[1], whereArgs[2], line };
		}
		EAMGridData result = new DBManager().getData("R5ADDETAILS", where, whereArgs);
		for (int row = 0; row < result.fieldValues.size(); row++) {
			R5ADDETAILS comment = new R5ADDETAILS();
			comment.ADD_CODE = result.getFieldAsString("ADD_CODE", row);
			comment.ADD_CREATED = result.getFieldAsDate("ADD_CREATED", row);
			comment.ADD_ENTITY = result.getFieldAsString("ADD_ENTITY", row);
			comment.ADD_LANG = result.getFieldAsString("ADD_LANG", row);
			comment.ADD_LINE = result.getFieldAsString("ADD_LINE", row);
			comment.ADD_RENTITY = result.getFieldAsString("ADD_RENTITY", row);
			comment.ADD_RTYPE = result.getFieldAsString("ADD_RTYPE", row);
			comment.ADD_TEXT = result.getFieldAsString("ADD_TEXT", row);
			comment.ADD_TYPE = result.getFieldAsString("ADD_TYPE", row);
			comment.ADD_USER = result.getFieldAsString("ADD_USER", row);
			// DMLTYPE is kept in additionalFields so that a rollback through addComment can write
			// back the flag the row had.
			comment.additionalFields.put("DMLTYPE", result.getFieldAsString("DMLTYPE", row));
			comments.add(comment);
		}
		return comments;
	}

	/**
	 * A rolled-back comment keeps its line and the DMLTYPE it was read with. A new comment takes
	 * the next line number, is marked 'A' and is queued.
	 */
	private void addComment(R5ADDETAILS comment) {
		DBManager dbManager = new DBManager();
		String dmlType = "A";
		if (rollBackRecord) {
			Object loadedType = comment.additionalFields.get("DMLTYPE");
			// A blank DMLTYPE is restored as "N".
			dmlType = EAMGenericUtility.isStringBlank((String) loadedType) ? "N" : (String) loadedType;
		} else if (EAMGenericUtility.isStringBlank(comment.ADD_LINE)) {
			EAMGridData lines = dbManager.getData("R5ADDETAILS", "ADD_CODE = ? AND ADD_ENTITY = ?",
					new String[] { comment.ADD_CODE, comment.ADD_ENTITY });
			int lastLine = 0;
			for (int row = 0; row < lines.fieldValues.size(); row++)
				lastLine = Math.max(lastLine, lines.getFieldAsNumber("ADD_LINE", row).intValue());
			comment.ADD_LINE = String.valueOf(lastLine + Integer.parseInt(EAMGenericUtility.getINCRLINO("INCRLINO")));
		}
		// A line the caller already set is kept. The row stores the session user's tag and
		// ADD_CREATED in the text form date_SimpleFormat makes.
		dbManager.executeNonQuery("INSERT INTO R5ADDETAILS (ADD_RENTITY, ADD_ENTITY, ADD_RTYPE, ADD_TYPE, ADD_CODE, ADD_LINE, ADD_TEXT, DMLTYPE, ADD_LANG, ADD_USER, ADD_USERTAG, ADD_CREATED) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { comment.ADD_RENTITY, comment.ADD_ENTITY, comment.ADD_RTYPE, comment.ADD_TYPE, comment.ADD_CODE,
						comment.ADD_LINE, comment.ADD_TEXT, dmlType, comment.ADD_LANG, comment.ADD_USER,
						EAMGenericUtility.getSessionUser().getUserTag(), EAMGenericUtility.date_SimpleFormat(comment.ADD_CREATED) });
		// Queued only after the insert. updateQueue turns this into an update if the same key is
		// already queued.
		if (!rollBackRecord)
			updateQueue("R5ADDETAILS", getTableParamAndValuesKey(comment), DMLType.DMLTypeAdd, getParamAndValuesKey(comment));
	}

	@Override
	public String getParamAndValuesKey(Object model) {
		R5ADDETAILS comment = (R5ADDETAILS) model;
		return String.format("ADD_CODE=%s^ADD_ENTITY=%s^ADD_LINE=%s^ADD_TYPE=%s", comment.ADD_CODE, comment.ADD_ENTITY,
				comment.ADD_LINE, comment.ADD_TYPE);
	}

	@Override
	public String getTableParamAndValuesKey(Object model) {
		// The table key is the parameter string itself, so the queue row of a comment is matched
		// on all four fields.
		return getParamAndValuesKey(model);
	}

	@Override
	public QueryParameters getWebQueryParameters(Object model) {
		// The same four fields as the queue key, so a GetModel request fetches back exactly this
		// line.
		R5ADDETAILS comment = (R5ADDETAILS) model;
		QueryParameters params = new QueryParameters();
		params.addField("ADD_CODE", comment.ADD_CODE);
		params.addField("ADD_ENTITY", comment.ADD_ENTITY);
		params.addField("ADD_LINE", comment.ADD_LINE);
		params.addField("ADD_TYPE", comment.ADD_TYPE);
		return params;
	}
}
