/*
 * Carries one guest message of a reservation as public fields with matching getters and setters,
 * the is-prefixed ones for the three booleans; it adds no logic of its own on top of RecordData.
 * Every accessor reads or writes its field directly, so code may use either the field or the
 * accessor and see the same value.
 */
package com.branerix.hms.housekeeping.model;

/**
 * Guest message of a reservation. The dates are the ISO texts of the grid.
 */
public class Message extends RecordData {

	/**
	 * Version number Java serialization checks when reading a stored instance back; a different
	 * value makes that read fail.
	 */
	private static final long serialVersionUID = 1021382691L;

	public String topic;
	public String message;
	public String typeCode_desc;
	public String toGuest;
	public String fromGuest;
	public String phone;
	public String departmentCode_Desc;
	/**
	 * Left as text; GenericUtility.ISODateStringToDate can turn it into a Date and gives null when
	 * it is blank or unreadable.
	 */
	public String reminderDate;
	public String receivedDate;
	/**
	 * Unset flags are false, the Java default.
	 */
	public boolean completed;
	public boolean cancelled;
	public boolean urgent;

	public String getTopic() {
		return topic;
	}

	public String getMessage() {
		return message;
	}

	public String getTypeCode_desc() {
		return typeCode_desc;
	}

	public String getToGuest() {
		return toGuest;
	}

	public String getFromGuest() {
		return fromGuest;
	}

	public String getPhone() {
		return phone;
	}

	public String getDepartmentCode_Desc() {
		return departmentCode_Desc;
	}

	public String getReminderDate() {
		return reminderDate;
	}

	public String getReceivedDate() {
		return receivedDate;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTypeCode_desc(String typeCode_desc) {
		this.typeCode_desc = typeCode_desc;
	}

	public void setToGuest(String toGuest) {
		this.toGuest = toGuest;
	}

	public void setFromGuest(String fromGuest) {
		this.fromGuest = fromGuest;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDepartmentCode_Desc(String departmentCode_Desc) {
		this.departmentCode_Desc = departmentCode_Desc;
	}

	public void setReminderDate(String reminderDate) {
		this.reminderDate = reminderDate;
	}

	public void setReceivedDate(String receivedDate) {
		this.receivedDate = receivedDate;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}
}
