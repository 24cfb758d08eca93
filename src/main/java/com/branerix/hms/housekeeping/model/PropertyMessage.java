/*
 * Holds one property message record and extends RecordData, so it also carries the raw SOAP data,
 * extra fields and sync path. Its fields are public and are also exposed through getters and
 * setters that read or write them directly. Dates and ids are held as text and flags as nullable
 * Booleans.
 */
package com.branerix.hms.housekeeping.model;

import java.io.Serializable;

public class PropertyMessage extends RecordData implements Serializable {
  private static final long serialVersionUID = 1021389647L;


  public String  department;
  public String  departmentDesc;
  public String  endDate;
  /**
   * endDate and enddate are separate fields with separate accessors; setting one leaves the other
   * unchanged.
   */
  public String  enddate;
  public String  message;
  public String  messageID;
  public String  property;
  public String  propertyDisplayOrder;
  public String  propertyMessageUpdatedDate;
  public String  startDate;
  public String  status;
  public String  topic;
  /**
   * The Boolean flags other than isUpdated start as null, so unboxing them before they are set
   * throws a NullPointerException.
   */
  public Boolean isAvilable;
  public Boolean isEventCalender;
  public Boolean isMessageStatusRead;
  public Boolean isNew;
  public Boolean isShowOnBanner;
  public Boolean isShowOnMobileApps;
  public Boolean isUrgent;
  /**
   * The only flag with a default; it starts false.
   */
  public Boolean isUpdated = false;

  /**
   * Accessor names drop the is prefix of the flag fields, so getAvilable reads isAvilable.
   */
  public Boolean getAvilable() {
    return isAvilable;
  }

  public String getDepartment() {
    return department;
  }

  public String getDepartmentDesc() {
    return departmentDesc;
  }

  /**
   * Returns endDate only; enddate is read through getEnddate.
   */
  public String getEndDate() {
    return endDate;
  }

  public String getEnddate() {
    return enddate;
  }

  public Boolean getEventCalender() {
    return isEventCalender;
  }

  public String getMessage() {
    return message;
  }

  public String getMessageID() {
    return messageID;
  }

  public Boolean getMessageStatusRead() {
    return isMessageStatusRead;
  }

  public Boolean getNew() {
    return isNew;
  }

  public String getProperty() {
    return property;
  }

  /**
   * Display order is stored as text and returned unchanged; no numeric parsing happens here.
   */
  public String getPropertyDisplayOrder() {
    return propertyDisplayOrder;
  }

  public String getPropertyMessageUpdatedDate() {
    return propertyMessageUpdatedDate;
  }

  public Boolean getShowOnBanner() {
    return isShowOnBanner;
  }

  public Boolean getShowOnMobileApps() {
    return isShowOnMobileApps;
  }

  public String getStartDate() {
    return startDate;
  }

  public String getStatus() {
    return status;
  }

  public String getTopic() {
    return topic;
  }

  /**
   * Reads the flag that defaults to false, so unlike the other Boolean getters it does not return
   * null unless setUpdated(null) was called.
   */
  public Boolean getUpdated() {
    return isUpdated;
  }

  public Boolean getUrgent() {
    return isUrgent;
  }

  public void setAvilable(Boolean isAvilable) {
    this.isAvilable = isAvilable;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  public void setDepartmentDesc(String departmentDesc) {
    this.departmentDesc = departmentDesc;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  /**
   * Writes enddate; setEndDate writes the other field.
   */
  public void setEnddate(String enddate) {
    this.enddate = enddate;
  }

  public void setEventCalender(Boolean isEventCalender) {
    this.isEventCalender = isEventCalender;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setMessageID(String messageID) {
    this.messageID = messageID;
  }

  public void setMessageStatusRead(Boolean isMessageStatusRead) {
    this.isMessageStatusRead = isMessageStatusRead;
  }

  public void setNew(Boolean isNew) {
    this.isNew = isNew;
  }

  public void setProperty(String property) {
    this.property = property;
  }

  public void setPropertyDisplayOrder(String propertyDisplayOrder) {
    this.propertyDisplayOrder = propertyDisplayOrder;
  }

  public void setPropertyMessageUpdatedDate(String propertyMessageUpdatedDate) {
    this.propertyMessageUpdatedDate = propertyMessageUpdatedDate;
  }

  public void setShowOnBanner(Boolean isShowOnBanner) {
    this.isShowOnBanner = isShowOnBanner;
  }

  public void setShowOnMobileApps(Boolean isShowOnMobileApps) {
    this.isShowOnMobileApps = isShowOnMobileApps;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setTopic(String topic) {
    this.topic = topic;
  }

  /**
   * Accepts null, which would replace the false default.
   */
  public void setUpdated(Boolean isUpdated) {
    this.isUpdated = isUpdated;
  }

  public void setUrgent(Boolean isUrgent) {
    this.isUrgent = isUrgent;
  }
}
