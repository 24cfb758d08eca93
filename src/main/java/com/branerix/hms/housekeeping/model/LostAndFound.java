/*
 * Holds one lost-and-found record as public text fields, each paired with a getter and a setter
 * that read or write that field unchanged. Nothing here checks, converts or defaults a value, so
 * every rule on format or consistency is the caller's to keep, and a field written directly
 * behaves the same as one set through its setter.
 */
package com.branerix.hms.housekeeping.model;

/**
 * Lost or found item. Every value is text: dates are ISO DATE texts (yyyy-MM-dd) and
 * reportedFound / reportedLost are "true" or "false". The Desc fields only hold the shown
 * descriptions of codes.
 */
public class LostAndFound extends RecordData {

	/**
	 * Fixed serialization number: bytes made from a record, e.g. by
	 * EAMGenericUtility.serializeObjectForRollback, read back only into a class with this same
	 * number, so adding a field keeps such bytes readable while changing the number does not.
	 */
	private static final long serialVersionUID = 1021382688L;

	public String city;
	public String contactFirstName;
	public String contactLastName;
	public String controlNumber;
	public String country;
	public String countryDesc;
	public String dateFound;
	public String dateLost;
	public String dateReturned;
	public String discardLocation;
	public String emailAddress;
	public String foundByFirstName;
	public String foundByLastName;
	public String foundByType;
	public String itemDesc;
	public String itemId;
	public String itemName;
	public String itemType;
	public String itemTypeDesc;
	public String locationFound;
	public String locationLost;
	public String lostByFirstName;
	public String lostByLastName;
	public String notes;
	public String phoneNumber;
	public String pmsConfirmationNumber;
	public String property;
	public String repLostByFirstName;
	public String repLostByLastName;
	/**
	 * Set apart from reportedLost: nothing here stops both from being "true" or both "false", so a
	 * screen that needs exactly one must enforce it.
	 */
	public String reportedFound;
	public String reportedLost;
	public String returnAddress;
	public String returnConFirstName;
	public String returnConLastName;
	public String returnInformation;
	public String returnStatus;
	public String returnStatusDesc;
	public String room;
	public String stateProvince;
	public String stateProvinceCode;
	public String storageLocation;
	/**
	 * Kept as text: nothing here parses, compares or increments it, and each setter call replaces
	 * it wholesale.
	 */
	public String updateCount;
	public String zip;

	/**
	 * Each getter returns the field itself, so a value never set comes back as null rather than
	 * ""; test with EAMGenericUtility.isStringBlank when null and blank should count alike.
	 */
	public String getCity() {
		return city;
	}

	public String getContactFirstName() {
		return contactFirstName;
	}

	public String getContactLastName() {
		return contactLastName;
	}

	public String getControlNumber() {
		return controlNumber;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryDesc() {
		return countryDesc;
	}

	/**
	 * Returns the stored day text, not a Date. EAMGenericUtility.parseDate reads it through its
	 * yyyy-MM-dd pattern, giving local midnight of that day, and gives null for a blank text or
	 * one that matches none of its patterns.
	 */
	public String getDateFound() {
		return dateFound;
	}

	public String getDateLost() {
		return dateLost;
	}

	public String getDateReturned() {
		return dateReturned;
	}

	public String getDiscardLocation() {
		return discardLocation;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getFoundByFirstName() {
		return foundByFirstName;
	}

	public String getFoundByLastName() {
		return foundByLastName;
	}

	public String getFoundByType() {
		return foundByType;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemType() {
		return itemType;
	}

	public String getItemTypeDesc() {
		return itemTypeDesc;
	}

	public String getLocationFound() {
		return locationFound;
	}

	public String getLocationLost() {
		return locationLost;
	}

	public String getLostByFirstName() {
		return lostByFirstName;
	}

	public String getLostByLastName() {
		return lostByLastName;
	}

	public String getNotes() {
		return notes;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPmsConfirmationNumber() {
		return pmsConfirmationNumber;
	}

	public String getProperty() {
		return property;
	}

	public String getRepLostByFirstName() {
		return repLostByFirstName;
	}

	public String getRepLostByLastName() {
		return repLostByLastName;
	}

	/**
	 * Read through EAMGenericUtility.stringToBool, "true" in any case or "+" counts as set, while
	 * null, blank or any other text counts as not set.
	 */
	public String getReportedFound() {
		return reportedFound;
	}

	public String getReportedLost() {
		return reportedLost;
	}

	public String getReturnAddress() {
		return returnAddress;
	}

	public String getReturnConFirstName() {
		return returnConFirstName;
	}

	public String getReturnConLastName() {
		return returnConLastName;
	}

	public String getReturnInformation() {
		return returnInformation;
	}

	public String getReturnStatus() {
		return returnStatus;
	}

	public String getReturnStatusDesc() {
		return returnStatusDesc;
	}

	public String getRoom() {
		return room;
	}

	public String getStateProvince() {
		return stateProvince;
	}

	public String getStateProvinceCode() {
		return stateProvinceCode;
	}

	public String getStorageLocation() {
		return storageLocation;
	}

	public String getUpdateCount() {
		return updateCount;
	}

	public String getZip() {
		return zip;
	}

	/**
	 * Each setter overwrites its field with no trimming, checking or notification, so null and ""
	 * are stored as given and a later getter call returns them unchanged.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	public void setContactFirstName(String contactFirstName) {
		this.contactFirstName = contactFirstName;
	}

	public void setContactLastName(String contactLastName) {
		this.contactLastName = contactLastName;
	}

	public void setControlNumber(String controlNumber) {
		this.controlNumber = controlNumber;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryDesc(String countryDesc) {
		this.countryDesc = countryDesc;
	}

	/**
	 * Takes the ISO day text, not the medium form a field shows. A picked Date becomes that text
	 * through EAMGenericUtility.date_SimpleFormat1, which gives null for a null Date, and a shown
	 * date text can first be read back with getStr_Dt.
	 */
	public void setDateFound(String dateFound) {
		this.dateFound = dateFound;
	}

	public void setDateLost(String dateLost) {
		this.dateLost = dateLost;
	}

	public void setDateReturned(String dateReturned) {
		this.dateReturned = dateReturned;
	}

	public void setDiscardLocation(String discardLocation) {
		this.discardLocation = discardLocation;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setFoundByFirstName(String foundByFirstName) {
		this.foundByFirstName = foundByFirstName;
	}

	public void setFoundByLastName(String foundByLastName) {
		this.foundByLastName = foundByLastName;
	}

	public void setFoundByType(String foundByType) {
		this.foundByType = foundByType;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setItemTypeDesc(String itemTypeDesc) {
		this.itemTypeDesc = itemTypeDesc;
	}

	public void setLocationFound(String locationFound) {
		this.locationFound = locationFound;
	}

	public void setLocationLost(String locationLost) {
		this.locationLost = locationLost;
	}

	public void setLostByFirstName(String lostByFirstName) {
		this.lostByFirstName = lostByFirstName;
	}

	public void setLostByLastName(String lostByLastName) {
		this.lostByLastName = lostByLastName;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPmsConfirmationNumber(String pmsConfirmationNumber) {
		this.pmsConfirmationNumber = pmsConfirmationNumber;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setRepLostByFirstName(String repLostByFirstName) {
		this.repLostByFirstName = repLostByFirstName;
	}

	public void setRepLostByLastName(String repLostByLastName) {
		this.repLostByLastName = repLostByLastName;
	}

	/**
	 * Store "true" or "false" here. EAMGenericUtility.stringToEAMBool would give "+" or "-", which
	 * isFlagValueChecked also reads correctly, but that is not the text form this record uses.
	 */
	public void setReportedFound(String reportedFound) {
		this.reportedFound = reportedFound;
	}

	public void setReportedLost(String reportedLost) {
		this.reportedLost = reportedLost;
	}

	public void setReturnAddress(String returnAddress) {
		this.returnAddress = returnAddress;
	}

	public void setReturnConFirstName(String returnConFirstName) {
		this.returnConFirstName = returnConFirstName;
	}

	public void setReturnConLastName(String returnConLastName) {
		this.returnConLastName = returnConLastName;
	}

	public void setReturnInformation(String returnInformation) {
		this.returnInformation = returnInformation;
	}

	/**
	 * Holds the status code; returnStatusDesc is not updated with it, so a caller changing the
	 * code also sets the matching description when one is shown.
	 */
	public void setReturnStatus(String returnStatus) {
		this.returnStatus = returnStatus;
	}

	public void setReturnStatusDesc(String returnStatusDesc) {
		this.returnStatusDesc = returnStatusDesc;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	public void setStateProvinceCode(String stateProvinceCode) {
		this.stateProvinceCode = stateProvinceCode;
	}

	public void setStorageLocation(String storageLocation) {
		this.storageLocation = storageLocation;
	}

	public void setUpdateCount(String updateCount) {
		this.updateCount = updateCount;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
