/*
 * Plain holder for one guest preference: three text descriptions and the reservation stay it
 * belongs to, each set and read through a matching accessor with no checks or conversion.
 */
package com.branerix.hms.housekeeping.model;

/**
 * 
 * GuestPreference object binds the guest preference related
 * information
 *
 */
public class GuestPreference {
	
	private String prefDescDescription;
	private String prefDescDetails;
	private String preferenceDesc;
	/**
	 * Kept as text, so the stay id is stored and returned exactly as passed, including null.
	 */
	private String reservationStayId;
	
	
	public String getPrefDescDescription() {
		return prefDescDescription;
	}
	public String getPrefDescDetails() {
		return prefDescDetails;
	}
	public String getPreferenceDesc() {
		return preferenceDesc;
	}
	public String getReservationStayId() {
		return reservationStayId;
	}
	public void setPrefDescDescription(String prefDescDescription) {
		this.prefDescDescription = prefDescDescription;
	}
	public void setPrefDescDetails(String prefDescDetails) {
		this.prefDescDetails = prefDescDetails;
	}
	public void setPreferenceDesc(String preferenceDesc) {
		this.preferenceDesc = preferenceDesc;
	}
	public void setReservationStayId(String reservationStayId) {
		this.reservationStayId = reservationStayId;
	}


}
