/*
 * Pairs two String fields on a RecordData subclass, both null until a caller sets them.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

public class R5CHECKLISTCREATEWO extends RecordData {
	public String ACTIVITYCODE;
	public String JOBNUM;
}
