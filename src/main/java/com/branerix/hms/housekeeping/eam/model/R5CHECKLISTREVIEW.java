/*
 * Holds five String fields on RecordData matching R5CHECKLISTPERFORM by name, but a separate type
 * that cannot stand in for it.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

public class R5CHECKLISTREVIEW extends RecordData {
	public String ACTIVITYCODE;
	public String JOBNUM;
	public String PASSWORD;
	public String SIGNATURETYPE;
	public String USERCODE;
}
