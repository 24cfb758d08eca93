package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.services.QueryParameters;

import java.util.ArrayList;

/**
 * Base of the local (disconnected) services. Each service writes its entity to the local tables
 * and records the change in the offline queue R5QUEUE, one row per table and table key, which
 * DataUpload later replays against the server.
 */
public abstract class BaseService {

	/**
	 * Set by the service when a request fails; LocalService reports it to the caller.
	 */
	public ServiceError error = null;

	/**
	 * Set while an archived record is written back (see DataRollBackService). Such writes restore
	 * the local copy and are never queued.
	 */
	public boolean rollBackRecord = false;

	public abstract ArrayList<Object> runRequest(EAMQueryArgs args);

	/**
	 * Request parameters of the record, as "KEY=VALUE^KEY=VALUE", stored in QUE_PARAMETERS.
	 */
	public abstract String getParamAndValuesKey(Object model);

	/**
	 * Key of the record's row, as "COLUMN=VALUE^COLUMN=VALUE", stored in QUE_TABLEKEY.
	 */
	public abstract String getTableParamAndValuesKey(Object model);

	/**
	 * Parameters that fetch the record with a GetModel request.
	 */
	public abstract QueryParameters getWebQueryParameters(Object model);

	/**
	 * Queues a local change. A row already queued under the same table and key is updated rather
	 * than queued twice, and a change to a row still queued as an add stays an add. The archive
	 * DataRollBackService made before this change is attached to the queue row.
	 */
	public void updateQueue(String tableName, String tableKey, DMLType dmlType, String paramKey) {
		DBManager dbManager = new DBManager();
		dbManager.bypassAudit = true;

		String dmlFlag = "A";
		if (dmlType == DMLType.DMLTypeModfied)
			dmlFlag = "M";
		else if (dmlType == DMLType.DMLTypeDelete)
			dmlFlag = "D";

		EAMGridData queued = dbManager.getData("R5QUEUE", "QUE_TABLENAME = ? AND QUE_TABLEKEY = ?",
				new String[] { tableName, tableKey });
		if (queued.fieldValues.size() > 0) {
			if (dmlType == DMLType.DMLTypeModfied && "A".equals(queued.getFieldAsString("QUE_DMLFLAG", 0)))
				dmlFlag = "A";
			dbManager.executeNonQuery("UPDATE R5QUEUE SET QUE_DMLFLAG = ?, QUE_PARAMETERS = ? WHERE QUE_ID = ?",
					new Object[] { dmlFlag, paramKey, queued.getFieldAsString("QUE_ID", 0) });
		} else {
			dbManager.executeNonQuery("INSERT INTO R5QUEUE (QUE_TABLENAME, QUE_TABLEKEY, QUE_DMLFLAG, QUE_PARAMETERS, QUE_SKIPFLAG) VALUES (?, ?, ?, ?, 'N')",
					new Object[] { tableName, tableKey, dmlFlag, paramKey });
		}
		dbManager.executeNonQuery("UPDATE R5ROLLBACKDATA SET RBK_QUEID = (SELECT QUE_ID FROM R5QUEUE WHERE QUE_TABLENAME = ? AND QUE_TABLEKEY = ?) WHERE RBK_QUEID IS NULL",
				new Object[] { tableName, tableKey });
	}

	/**
	 * Drops the queued change of a row, with its archive, when the row itself is removed locally.
	 */
	public void deleteQueue(String tableName, String tableKey) {
		DBManager dbManager = new DBManager();
		dbManager.bypassAudit = true;
		Object[] params = { tableName, tableKey };
		dbManager.executeNonQuery("DELETE FROM R5ROLLBACKDATA WHERE RBK_QUEID IN (SELECT QUE_ID FROM R5QUEUE WHERE QUE_TABLENAME = ? AND QUE_TABLEKEY = ?)", params);
		dbManager.executeNonQuery("DELETE FROM R5QUEUE WHERE QUE_TABLENAME = ? AND QUE_TABLEKEY = ?", params);
	}

	/**
	 * As deleteQueue, and also clears the upload errors logged for that row.
	 */
	public void deleteQueueandErrorLog(String tableName, String tableKey) {
		deleteQueue(tableName, tableKey);
		DBManager dbManager = new DBManager();
		dbManager.bypassAudit = true;
		dbManager.executeNonQuery("DELETE FROM R5ERRORLOG WHERE ERL_TABLENAME = ? AND ERL_TABLEKEY = ?",
				new Object[] { tableName, tableKey });
	}

	public void setError(String fault) {
		error = new ServiceError(EAMGenericUtility.getString(fault));
		error.setFaultCode("0");
	}
}
