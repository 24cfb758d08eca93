/*
 * Tree-node record with description, type, equipment, cost roll-up and org fields and three
 * Boolean flags that start null. Each instance starts with an empty, non-null parent list of the
 * same type.
 */
package com.branerix.hms.housekeeping.eam.model;

import com.branerix.hms.housekeeping.model.RecordData;

import java.util.ArrayList;

public class R5STRUCTURES extends RecordData {
    public String description;
    public String type;
    public String equipment;
    public String costRollup;
    public String rtype;
    public String organization;

    public Boolean selected;
    public Boolean expanded;
    public Boolean fetchedChildren;

    public String xmldata;

    public ArrayList<R5STRUCTURES> parent = new ArrayList<R5STRUCTURES>();

}
