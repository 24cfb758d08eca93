/*
 * Holds one housekeeping work order as a flat record of text values, extending RecordData with
 * twenty-five String fields. Every data field is public and also has a plain getter and setter
 * that read or replace it with no check, conversion or copy, so direct access and the accessors
 * always see the same value. No field is parsed here: dates, counts, codes and flags stay exactly
 * the strings they were set to, and any field never set stays null.
 */
package com.branerix.hms.housekeeping.model;

/**
 * Silences unused-declaration inspections for this class's members, which are reached only from
 * code outside the class.
 */
@SuppressWarnings("UnusedDeclaration")
public class Workorder extends RecordData {

	/**
	 * Fixed serialization version id; Java serialization refuses to read an instance written under
	 * a different value, so changing it breaks reading data stored under the old one.
	 */
	private static final long serialVersionUID = 1021382687L;

	/**
	 * Flag-like values such as this one, outOfOrder and urgentWorkOrder are kept as raw strings;
	 * nothing here compares or converts them, so their encoding is whatever the caller stores.
	 */
	public String autoComplete;
	public String code;
	public String department;
	/**
	 * This date and originalEndDate, plannedEndDate and startDate are unparsed strings, so neither
	 * their format nor their order relative to one another is checked by this class.
	 */
	public String hotelDate;
	public String minor;
	public String note;
	public String originalEndDate;
	public String outOfInventory;
	public String outOfOrder;
	public String person;
	public String plannedEndDate;
	public String property;
	public String reason;
	public String reasonDesc;
	public String roomCode;
	public String roomDesc;
	public String roomStatus;
	public String serviceType;
	public String startDate;
	public String status;
	public String suiteComponent;
	/**
	 * A count held as text; nothing here parses or increments it, so it changes only through
	 * setUpdateCount or direct assignment.
	 */
	public String updateCount;
	public String urgentWorkOrder;
	public String workOrderDesc;
	public String workOrderStatus;

	public String getAutoComplete() {
		return autoComplete;
	}

	public String getCode() {
		return code;
	}

	public String getDepartment() {
		return department;
	}

	public String getHotelDate() {
		return hotelDate;
	}

	public String getMinor() {
		return minor;
	}

	public String getNote() {
		return note;
	}

	public String getOriginalEndDate() {
		return originalEndDate;
	}

	public String getOutOfInventory() {
		return outOfInventory;
	}

	public String getOutOfOrder() {
		return outOfOrder;
	}

	public String getPerson() {
		return person;
	}

	public String getPlannedEndDate() {
		return plannedEndDate;
	}

	public String getProperty() {
		return property;
	}

	public String getReason() {
		return reason;
	}

	public String getReasonDesc() {
		return reasonDesc;
	}

	public String getRoomCode() {
		return roomCode;
	}

	public String getRoomDesc() {
		return roomDesc;
	}

	public String getRoomStatus() {
		return roomStatus;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getStatus() {
		return status;
	}

	public String getSuiteComponentt() {
		return suiteComponent;
	}

	public String getUpdateCount() {
		return updateCount;
	}

	public String getUrgentWorkOrder() {
		return urgentWorkOrder;
	}

	public String getWorkOrderDesc() {
		return workOrderDesc;
	}

	public String getWorkOrderStatus() {
		return workOrderStatus;
	}

	/**
	 * Each setter stores the given reference as is, accepting null or empty strings without
	 * validation.
	 */
	public void setAutoComplete(String autoComplete) {
		this.autoComplete = autoComplete;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setHotelDate(String hotelDate) {
		this.hotelDate = hotelDate;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOriginalEndDate(String originalEndDate) {
		this.originalEndDate = originalEndDate;
	}

	public void setOutOfInventory(String outOfInventory) {
		this.outOfInventory = outOfInventory;
	}

	public void setOutOfOrder(String outOfOrder) {
		this.outOfOrder = outOfOrder;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public void setPlannedEndDate(String plannedEndDate) {
		this.plannedEndDate = plannedEndDate;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setReasonDesc(String reasonDesc) {
		this.reasonDesc = reasonDesc;
	}

	public void setRoomCode(String roomCode) {
		this.roomCode = roomCode;
	}

	public void setRoomDesc(String roomDesc) {
		this.roomDesc = roomDesc;
	}

	public void setRoomStatus(String roomStatus) {
		this.roomStatus = roomStatus;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSuiteComponent(String suiteComponent) {
		this.suiteComponent = suiteComponent;
	}

	public void setUpdateCount(String updateCount) {
		this.updateCount = updateCount;
	}

	public void setUrgentWorkOrder(String urgentWorkOrder) {
		this.urgentWorkOrder = urgentWorkOrder;
	}

	public void setWorkOrderDesc(String workOrderDesc) {
		this.workOrderDesc = workOrderDesc;
	}

	public void setWorkOrderStatus(String workOrderStatus) {
		this.workOrderStatus = workOrderStatus;
	}
}
