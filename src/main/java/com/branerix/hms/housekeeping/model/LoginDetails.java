/*
 * Holds the signed-in user's session details: server and property, credentials, employee data,
 * tokens and keys, and the offset between device time and hotel time. getOAUTH_APPID and
 * getOAUTH_APPScheme map the stored app id to OAuth values by position in parallel constant
 * arrays. The two date methods convert between system and hotel time using timeOffsetInSec.
 */
package com.branerix.hms.housekeeping.model;

import com.branerix.hms.housekeeping.config.Constants;
import com.branerix.hms.housekeeping.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LoginDetails {
  private String    serverURL;
  private String    property;
  private String    regCode;
  private String    userCode;
  private String    password;
  /**
   * Employee fields start as empty strings rather than null, so toString and callers see "" before
   * they are set.
   */
  private String    empCode                 = "";
  private String    empDescription          = "";
  private String    housekeepingFlag        = "";
  private String    maintenanceFlag         = "";
  private Boolean   advanceLogin;
  private String    consumerKey;
  private String    signatureData;
  private String    secretKey;
  private String    hotelDate;
  /**
   * Seconds to add to device time to get hotel time; it is public, and it is truncated to whole
   * seconds when used.
   */
  public float      timeOffsetInSec;
  private String    appId;
  private String    apiSessionToken;
  /** Authorization string for hmsAPI calls */
  private String    hmsAPIAuthorizationString;
  private ArrayList employeeDepartments;
  private String    tenantID;
  private String    codeVerifier;
  private String    codeChallenge;

  /**
   * Looks up appId in VALID_APPID_CODES and returns the OAUTH_APPIDS entry at the same index; a
   * null, empty or unmatched appId falls back to index 0. For example, if appId equals
   * VALID_APPID_CODES[2], the result is OAUTH_APPIDS[2]. The arrays must stay aligned, and
   * OAUTH_APPIDS must be at least as long as the codes array.
   */
  public String getOAUTH_APPID() {
    int i;
    if (appId != null && appId.length() > 0) {
      for (i = 0; i < Constants.VALID_APPID_CODES.length; i++) {
        if (Constants.VALID_APPID_CODES[i].equals(appId))
          return Constants.OAUTH_APPIDS[i];
      }
    }
    return Constants.OAUTH_APPIDS[0];
  }

  /**
   * Same lookup as getOAUTH_APPID but against OAUTH_APPSCHEMES, so the two results only match up
   * while all three arrays share one order.
   */
  public String getOAUTH_APPScheme() {
    int i;
    if (appId != null && appId.length() > 0) {
      for (i = 0; i < Constants.VALID_APPID_CODES.length; i++) {
        if (Constants.VALID_APPID_CODES[i].equals(appId))
          return Constants.OAUTH_APPSCHEMES[i];
      }
    }
    return Constants.OAUTH_APPSCHEMES[0];
  }

  public void setProperty(String property) {
    this.property = property;
    // Logs every property change with the new value appended.
    Logger.log("Login Detail", "Set Property" + property);
  }

  /**
   * Starts from the current device clock in the default locale. For example, an offset of 3600.7
   * adds 3600 seconds, so 10:00 device time gives 11:00 hotel time; a negative offset moves it
   * back.
   */
  public Date getHotelDateTime() {
    Calendar cal = Calendar.getInstance(Locale.getDefault());
    // Add the time offset seconds to the current system time to get the current hotel
    // date/time
    cal.add(Calendar.SECOND, (int) timeOffsetInSec);

    return cal.getTime();
  }

  /**
   * Reverse of getHotelDateTime: moves the given hotel time back by the offset, so an offset of
   * -1800 turns 09:00 hotel time into 09:30 system time. The cast applies before the negation, so
   * the offset is truncated first, matching getHotelDateTime.
   */
  public Date getSystemDateTimeFromHotelDate(Date dtHotelDateTime) {
    Calendar cal = Calendar.getInstance(Locale.getDefault());
    cal.setTime(dtHotelDateTime);

    // Subtract the time offset seconds from the hotel date/time to get the system date/time

    cal.add(Calendar.SECOND, (int) timeOffsetInSec * -1);

    return cal.getTime();
  }

  /**
   * Lists only user and employee fields; credentials, keys and tokens are left out of the text.
   */
  @Override
  public String toString() {
    return "LoginDetails [userCode=" + userCode + " empCode=" + empCode + ", empDescription=" + empDescription
        + ", housekeepingFlag=" + housekeepingFlag + ", maintenanceFlag=" + maintenanceFlag + "]";
  }

  public Boolean getAdvanceLogin() {
    return advanceLogin;
  }

  public String getApiSessionToken() {
    return apiSessionToken;
  }

  public String getAppId() {
    return appId;
  }

  public String getCodeChallenge() {
    return codeChallenge;
  }

  public String getCodeVerifier() {
    return codeVerifier;
  }

  public String getConsumerKey() {
    return consumerKey;
  }

  public String getEmpCode() {
    return empCode;
  }

  public String getEmpDescription() {
    return empDescription;
  }

  public ArrayList getEmployeeDepartments() {
    return employeeDepartments;
  }

  public String getHmsAPIAuthorizationString() {
    return hmsAPIAuthorizationString;
  }

  public String getHotelDate() {
    return hotelDate;
  }

  public String getHousekeepingFlag() {
    return housekeepingFlag;
  }

  public String getMaintenanceFlag() {
    return maintenanceFlag;
  }

  public String getPassword() {
    return password;
  }

  public String getProperty() {
    return property;
  }

  public String getRegCode() {
    return regCode;
  }

  public String getSecretKey() {
    return secretKey;
  }

  public String getServerURL() {
    return serverURL;
  }

  public String getSignatureData() {
    return signatureData;
  }

  public String getTenantID() {
    return tenantID;
  }

  public float getTimeOffsetInSec() {
    return timeOffsetInSec;
  }

  public String getUserCode() {
    return userCode;
  }

  public void setAdvanceLogin(Boolean advanceLogin) {
    this.advanceLogin = advanceLogin;
  }

  public void setApiSessionToken(String apiSessionToken) {
    this.apiSessionToken = apiSessionToken;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setCodeChallenge(String codeChallenge) {
    this.codeChallenge = codeChallenge;
  }

  public void setCodeVerifier(String codeVerifier) {
    this.codeVerifier = codeVerifier;
  }

  public void setConsumerKey(String consumerKey) {
    this.consumerKey = consumerKey;
  }

  public void setEmpCode(String empCode) {
    this.empCode = empCode;
  }

  public void setEmpDescription(String empDescription) {
    this.empDescription = empDescription;
  }

  public void setEmployeeDepartments(ArrayList employeeDepartments) {
    this.employeeDepartments = employeeDepartments;
  }

  public void setHmsAPIAuthorizationString(String hmsAPIAuthorizationString) {
    this.hmsAPIAuthorizationString = hmsAPIAuthorizationString;
  }

  public void setHotelDate(String hotelDate) {
    this.hotelDate = hotelDate;
  }

  public void setHousekeepingFlag(String housekeepingFlag) {
    this.housekeepingFlag = housekeepingFlag;
  }

  public void setMaintenanceFlag(String maintenanceFlag) {
    this.maintenanceFlag = maintenanceFlag;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setRegCode(String regCode) {
    this.regCode = regCode;
  }

  public void setSecretKey(String secretKey) {
    this.secretKey = secretKey;
  }

  public void setServerURL(String serverURL) {
    this.serverURL = serverURL;
  }

  public void setSignatureData(String signatureData) {
    this.signatureData = signatureData;
  }

  public void setTenantID(String tenantID) {
    this.tenantID = tenantID;
  }

  /**
   * Takes fractional seconds, but both date conversions drop the fraction.
   */
  public void setTimeOffsetInSec(float timeOffsetInSec) {
    this.timeOffsetInSec = timeOffsetInSec;
  }

  public void setUserCode(String userCode) {
    this.userCode = userCode;
  }
}
