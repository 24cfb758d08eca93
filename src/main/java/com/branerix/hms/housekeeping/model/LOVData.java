package com.branerix.hms.housekeeping.model;

import com.branerix.hms.housekeeping.services.ConnectionMode;
import com.branerix.hms.housekeeping.services.FilterParameters;
import com.branerix.hms.housekeeping.services.QueryParameters;

import java.io.Serializable;

/**
 * Being Serializable, serialization fails at run time if a non-null field holds a type that is not
 * serializable, and that includes the nested parameter, mode and grid types. All fields are public
 * and can be reassigned or nulled directly.
 */
public class LOVData implements Serializable {

  /**
   * Changing this value makes instances serialized under the old value unreadable.
   */
  private static final long serialVersionUID    = 10213823L;

  public FilterParameters[] lovfltrparam;
  /** manual mode flag */
  public Boolean            lovIsManual         = false;

  /** connection mode */
  public ConnectionMode     connectionMode;
  /** lov Name */
  public String             lovName;
  /** lov Title */
  public String             lovTitle;
  /** lov Grid Fields IDs */
  public String             lovFieldsID;
  /** lov Grid Fields Data Types */
  public String             lovFieldsIDDataType;
  /*** lov column visibility */
  public String             lovFieldsVisible;
  /** local LOV data */
  public GridData           localLOVData;
  /** lov Header Fields */
  public String             lovFields;
  /** lov Grid Name */
  public String             lovGridName;
  /** lov Grid Type */
  public String             lovGridType;
  /** lov KeyField */
  public String             lovKeyField;
  /** lov Header */
  public String             lovHeader;

  /** lov Default Values List */
  public String[]           lovDefaultValuesList;

  /** Query Parameters */
  public QueryParameters    queryParameters     = new QueryParameters();

  /** lov data spy id */
  public String             lovDataSpyID;

  /** lov user function */
  public String             lovUserFunction;

  /***
   * Whether the Clear button is shown, default is true
   */
  public Boolean            lovShowClearButton  = true;

  public String             lovRecRet;
  public String             lovRecPos;
}
