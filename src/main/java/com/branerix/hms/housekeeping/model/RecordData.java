package com.branerix.hms.housekeeping.model;

import java.io.Serializable;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * This class defines an individual query result
 *
 */
public class RecordData implements Serializable {

  /**
   * Changing this value makes previously serialized records unreadable.
   */
  private static final long     serialVersionUID = 1L;
  /**
   * The soap object holding the record data, from the ksoap2 library
   */
  public SoapObject             xmldata;
  /**
   * Additional fields to store information that is not part of the main
   * structure
   */
  public HashMap<String, Object> additionalFields;
  /** Synchronization path */
  public String                 syncPath;

  /**
   * additionalFields is never null after construction. Because the field is public, it can still
   * be reassigned later.
   */
  public RecordData() {
    additionalFields = new HashMap<String, Object>();
  }

}
