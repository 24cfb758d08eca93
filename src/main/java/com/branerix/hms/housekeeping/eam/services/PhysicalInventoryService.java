package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;

/**
 * Local physical inventory (stock take lines).
 */
public class PhysicalInventoryService {

	/**
	 * Run at the end of a sync, like WorkOrderService.cleanUpWorkOrders: stock take lines whose
	 * transaction the sync no longer listed in R5STOCKTAKESDEL are removed, unless they hold a
	 * count not yet uploaded.
	 */
	public void cleanUpPhysicalInventory() {
		DBManager dbManager = new DBManager();
		dbManager.bypassAudit = true;
		dbManager.executeNonQuery("DELETE FROM R5STOCKTAKELINES WHERE IFNULL(DMLTYPE, 'N') = 'N' AND STL_TRANS NOT IN (SELECT STL_TRANS FROM R5STOCKTAKESDEL)");
	}
}
