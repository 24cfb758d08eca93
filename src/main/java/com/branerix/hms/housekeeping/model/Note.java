/*
 * Holds one reservation note with every value, flags and counters included, as text in public
 * fields. Only the note and the two descriptions have getters; the other fields are written
 * through setters and read straight from the field, so a new reader needs either the field or a
 * new getter. No value is checked or converted on the way in.
 */
package com.branerix.hms.housekeeping.model;

/**
 * Note on a reservation. The flags are the texts "true" or "false".
 */
public class Note extends RecordData {

	/**
	 * Differs from the message model's number, so each class is versioned for serialization on its
	 * own.
	 */
	private static final long serialVersionUID = 1021382689L;

	public String note;
	public String categoryCode;
	public String categoryCodeDesc;
	public String source;
	public String sourceDesc;
	public String reservationStayID;
	public String propertyCode;
	/**
	 * Text, not a number: nothing here parses it, and it is null until set.
	 */
	public String updateCount;
	/**
	 * Each flag field starts as null rather than "false", so a reader comparing with "true" treats
	 * an unset flag as false.
	 */
	public String privateNote;
	public String printOnHousekeeping;
	public String printOnConfirmation;
	public String displayOnCheckIn;
	public String displayOnCheckOut;
	public String displayOnReservationRetrieval;
	public String commentID;

	public String getNote() {
		return note;
	}

	public String getCategoryCodeDesc() {
		return categoryCodeDesc;
	}

	public String getSourceDesc() {
		return sourceDesc;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public void setCategoryCodeDesc(String categoryCodeDesc) {
		this.categoryCodeDesc = categoryCodeDesc;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSourceDesc(String sourceDesc) {
		this.sourceDesc = sourceDesc;
	}

	public void setReservationStayID(String reservationStayID) {
		this.reservationStayID = reservationStayID;
	}

	public void setPropertyCode(String propertyCode) {
		this.propertyCode = propertyCode;
	}

	public void setUpdateCount(String updateCount) {
		this.updateCount = updateCount;
	}

	public void setPrivateNote(String privateNote) {
		this.privateNote = privateNote;
	}

	public void setPrintOnHousekeeping(String printOnHousekeeping) {
		this.printOnHousekeeping = printOnHousekeeping;
	}

	public void setPrintOnConfirmation(String printOnConfirmation) {
		this.printOnConfirmation = printOnConfirmation;
	}

	public void setDisplayOnCheckIn(String displayOnCheckIn) {
		this.displayOnCheckIn = displayOnCheckIn;
	}

	public void setDisplayOnCheckOut(String displayOnCheckOut) {
		this.displayOnCheckOut = displayOnCheckOut;
	}

	public void setDisplayOnReservationRetrieval(String displayOnReservationRetrieval) {
		this.displayOnReservationRetrieval = displayOnReservationRetrieval;
	}

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}
}
