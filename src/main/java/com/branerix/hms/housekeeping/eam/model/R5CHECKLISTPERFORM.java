/*
 * Holds five String fields on RecordData, the same names as R5CHECKLISTREVIEW, yet the two are
 * unrelated types.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

public class R5CHECKLISTPERFORM extends RecordData {
	public String ACTIVITYCODE;
	public String JOBNUM;
	public String PASSWORD;
	public String SIGNATURETYPE;
	public String USERCODE;
}
