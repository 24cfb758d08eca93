/*
 * Wraps the outcome of a call as either one untyped result or a list of serializable items; both
 * start null, and each setter replaces its value rather than merging.
 */
package com.branerix.hms.housekeeping.model;

import java.io.Serializable;
import java.util.List;

public class Results implements Serializable {

  private static final long         serialVersionUID = -2416046973768642206L;
  private Object                    result;
  private List<? extends Serializable> results;

  public Results() {
    this.result = null;
    this.results = null;
  }

  public Object getResult() {
    return result;
  }

  public List<? extends Serializable> getResults() {
    return results;
  }

  public void setResult(Object c) {
    this.result = c;
  }

  public void setResults(List<? extends Serializable> c) {
    this.results = c;
  }

}
