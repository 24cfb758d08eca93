package com.branerix.hms.housekeeping.model;

import com.branerix.hms.housekeeping.Utility;

import java.io.Serializable;
import java.util.List;

/**
 * Checks a user permissions for the function screens
 *
 */
public class Permission implements Serializable {

  private static final long serialVersionUID = -14683262263643434L;
  /**
   * Static, so all instances share it. It is taken from the session at each check, so the rights
   * of the user signed in last apply.
   */
  private static List<String[]> screenPermissionList;

  private String                mFunction;
  private String                mTab;
  private String                mAdd;
  private String                mUpdate;
  private String                mQuery;

  /**
   * Each mask is compared with its own column of a permission row: "*" with column 1, "+" with
   * column 2, "?" with column 3.
   */
  public Permission() {
    mFunction = "";
    mTab = "";
    mAdd = "+";
    mUpdate = "*";
    mQuery = "?";
  }

  public Boolean getScreenPermissionUpdate(String SCREEN) {
    return getScreenPermission(SCREEN, mUpdate);
  }

  public Boolean getScreenPermissionAdd(String SCREEN) {
    return getScreenPermission(SCREEN, mAdd);
  }

  public Boolean getScreenPermissionQuery(String SCREEN) {
    return getScreenPermission(SCREEN, mQuery);
  }

  /**
   * Returns true if the permission list has an entry for the given screen
   * whose column for the given permission mask holds that mask
   *
   * @param SCREEN
   * @param PERMISSIONMASK
   * @return boolean
   */
  private Boolean getScreenPermission(String SCREEN, String PERMISSIONMASK) {
    int i;
    String eachScreen[];

    screenPermissionList = Utility.getSession().getPermissionList();

    if (screenPermissionList == null)
      return false;
    if (screenPermissionList.size() <= 0)
      return false;

    for (i = 0; i < screenPermissionList.size(); i++) {
      eachScreen = (String[]) screenPermissionList.get(i);
      // A row with fewer than four entries ends the whole search with false, even if a later row
      // matches.
      if (eachScreen.length < 4)
        return false;

      // SCREEN must not be null. Only the first row for a screen decides. Example: row
      // {"X","*","","?"} allows update and query on "X" but not add.
      if (SCREEN.equals(eachScreen[0])) {
        if (PERMISSIONMASK.equals(mUpdate))
          return mUpdate.equals(eachScreen[1]);
        else if (PERMISSIONMASK.equals(mAdd))
          return mAdd.equals(eachScreen[2]);
        else if (PERMISSIONMASK.equals(mQuery))
          return mQuery.equals(eachScreen[3]);
      }
    }
    return false;
  }
}
