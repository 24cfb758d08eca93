/*
 * Holds one room's housekeeping record as a flat bag of values: room and reservation details,
 * guest names and flags, cleaning times, employee assignment, and eight lists of status and action
 * codes grouped by vacant, occupied, work order and room hold. Every accessor reads or writes one
 * field directly, with no parsing, defaulting or validation, so values come out exactly as they
 * went in. Many fields are also public, so code can reach the same storage through the field or
 * through its getter and setter, and both see the same state. No method calls another, so the
 * order of calls does not matter.
 */
package com.branerix.hms.housekeeping.model;

import java.util.ArrayList;

public class RoomStatus extends RecordData{

	
	/**
	 * Fixes the version that Java serialization records for this class, so streams written with
	 * this value still read back after compatible field changes; it takes effect only when
	 * instances travel through Java serialization.
	 */
	private static final long serialVersionUID = 1021382L;
	/**
	 * The seven flags below have no access modifier, so code in the same package can set them
	 * directly as well as through the setters; all start as false until set.
	 */
	boolean share;
	boolean prebook;
	boolean preregister;
	boolean rewards;
	boolean loyalty;
	boolean vip;
	boolean scheduledRoomMove;
	
	/**
	 * Public string fields like this one can be read and written directly as well as through their
	 * accessors; either path changes the same value, and each starts as null.
	 */
	public String maskGuestName;
	public String property;
	/**
	 * Kept as text, not a number; nothing in this class parses, compares or increments it, so any
	 * numeric handling has to happen in the code that uses it.
	 */
	public String updateCount;
	/**
	 * The code and its description are separate fields with no link between them; setting one
	 * leaves the other unchanged, so callers must keep each pair in step, and the same holds for
	 * the other code and Desc pairs below.
	 */
	public String status;
	private String statusDesc;
	public String reference;
	private String roomTypeCode;
	private String roomTypeName;
	private String reservationStatus;
	private String unitTypeCode;
	public String empAssigned;
	public String empAssignedDesc;
	/**
	 * Dates and times are stored as plain strings with no format enforced here; whatever text a
	 * caller sets is returned unchanged, so the format used when writing must match what readers
	 * expect.
	 */
	private String arrivalDate;
	private String departureDate;
	private String arrivalTime;
	private String departureTime;
	private String aliasFirstName;
	private String aliasLastName;
	public String confirmationNumber;
	public String action;
	public String houseKeepingStatus;
	private String houseKeepingStatusDesc;
	public String startRoomStatus;
	public String endRoomStatus;
	public String doNotDisturb;
	public String interrupted;
	/**
	 * Employee totals are held as strings, so summing or sorting by them needs parsing by the
	 * caller; an unset total stays null rather than zero.
	 */
	public String empTotalPoints;
	public String empTotalRooms;
	public String endCleaningActionTime;
	public String startCleaningActionTime;
	public String actionUpdateCount;
	public String frontDeskStatus;
	public String frontDeskStatusDesc;
	private String pmsStatus;
	private String cleaningTime;
	
	private String lastCleaned;
	public String nrg;
	public String adults;
	public String children;
	private String primaryGuest;
	private String otherGuests;
	/**
	 * Raw ArrayList with no element type, so the compiler does not check what is added, and
	 * readers must cast each element; a wrong cast fails only when the element is read.
	 */
	public ArrayList otherGuestArray;
	public String attempts;
	private String reservationStayId;
	public String scheduledReturnTime;
	public String vvip;
	private String incognito;
	private String firstName;
	private String lastName;
	private String secondLastName;
	private String preference;
	public String code;
	private String turndownTime;
	private String roomDescription;
	private String workorderplannedenddate;
	private String workorderdesc;
	public String isLostAndFoundAdded;
	private String incognitoAuthorization;
	private String mrhdesc;
	public String vvipAuthorization;
	/**
	 * Typed list of guest preferences; null until a caller sets it, so readers should check for
	 * null before iterating.
	 */
	public ArrayList<GuestPreference> guestPreferences;
	public String sendpriority;
	public String serviceTypeDesc;
	public String serviceType;
	/**
	 * Primitive flags, so they default to false and can never be null, unlike the string-valued
	 * yes or no fields such as doNotDisturb or interrupted.
	 */
	private boolean hasNotes;
	private boolean hasMessages;
	private String isServiceRefused;
	private String nextArrivalTime;
	private String nextArrivalDate;
	private String nextArrivalDateDesc;
	private String departureDateDesc;
	public String attendantinroom;
	private String roomPoints;
	private String pointsAdjustment;
	private String mrhenddate;
	private String arrivalDateDesc;
	private String vipCode;
	private String vipCodeDesc;
	private String hotelArrivalTime;
	private String hotelDepartureTime;
	private String doNotValidateStatus;
	/**
	 * The getter and setter for this flag are named getIsDetail and setIsDetail, so bean-style
	 * tools see a property called isDetail, not detail.
	 */
	private boolean isDetail;
	/**
	 * Start of eight exclusion lists, a room-status list and an actions list for each of vacant,
	 * occupied, work order and room hold rooms; all are null until set.
	 */
	public ArrayList<String> excludeVacantRoomstatus;
	
	public ArrayList<String> excludeOccupiedRoomstatus;
	public ArrayList<String> excludeWorkorderRoomstatus;
	public ArrayList<String> excludeVacantActions;

	public ArrayList<String> excludeOccupiedActions;
	public ArrayList<String> excludeWorkorderActions;
	
	public ArrayList<String> excludeRoomHoldRoomstatus;
	public ArrayList<String> excludeRoomHoldActions;

	
	/**
	 * Each getter returns the stored field as is, so a value never set comes back as null for
	 * strings and lists.
	 */
	public String getAction() {
		return action;
	}
	public String getActionUpdateCount() {
		return actionUpdateCount;
	}
	public String getAdults() {
		return adults;
	}
	public String getAliasFirstName() {
		return aliasFirstName;
	}
	public String getAliasLastName() {
		return aliasLastName;
	}
	public String getArrivalDate() {
		return arrivalDate;
	}
	public String getArrivalDateDesc() {
		return arrivalDateDesc;
	}
	public String getArrivalTime() {
		return arrivalTime;
	}
	public String getAttempts() {
		return attempts;
	}
	public String getAttendantinroom() {
		return attendantinroom;
	}
	public String getChildren() {
		return children;
	}
	public String getCleaningTime() {
		return cleaningTime;
	}
	public String getCode() {
		return code;
	}
	public String getConfirmationNumber() {
		return confirmationNumber;
	}
	public String getDepartureDate() {
		return departureDate;
	}
	public String getDepartureDateDesc() {
		return departureDateDesc;
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public String getDoNotDisturb() {
		return doNotDisturb;
	}
	public String getDoNotValidateStatus() {
		return doNotValidateStatus;
	}
	public String getEmpAssigned() {
		return empAssigned;
	}
	public String getEmpAssignedDesc() {
		return empAssignedDesc;
	}
	public String getEmpTotalPoints() {
		return empTotalPoints;
	}
	public String getEmpTotalRooms() {
		return empTotalRooms;
	}
	public String getEndCleaningActionTime() {
		return endCleaningActionTime;
	}
	public String getEndRoomStatus() {
		return endRoomStatus;
	}
	/**
	 * List getters hand back the stored list itself, not a copy, so a caller that adds or removes
	 * items changes this record's own list.
	 */
	public ArrayList<String> getExcludeOccupiedActions() {
		return excludeOccupiedActions;
	}
	public ArrayList<String> getExcludeOccupiedRoomstatus() {
		return excludeOccupiedRoomstatus;
	}
	public ArrayList<String> getExcludeRoomHoldActions() {
		return excludeRoomHoldActions;
	}
	public ArrayList<String> getExcludeRoomHoldRoomstatus() {
		return excludeRoomHoldRoomstatus;
	}
	public ArrayList<String> getExcludeVacantActions() {
		return excludeVacantActions;
	}
	public ArrayList<String> getExcludeVacantRoomstatus() {
		return excludeVacantRoomstatus;
	}
	public ArrayList<String> getExcludeWorkorderActions() {
		return excludeWorkorderActions;
	}
	public ArrayList<String> getExcludeWorkorderRoomstatus() {
		return excludeWorkorderRoomstatus;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getFrontDeskStatus() {
		return frontDeskStatus;
	}
	public String getFrontDeskStatusDesc() {
		return frontDeskStatusDesc;
	}
	public ArrayList<GuestPreference> getGuestPreferences() {
		return guestPreferences;
	}
	
	
	/**
	 * Boolean getters in this class use the get prefix, except isScheduledRoomMove further down;
	 * tools that map properties by name accept either form for a boolean.
	 */
	public boolean getHasMessages() {
		return hasMessages;
	}
	public boolean getHasNotes() {
		return hasNotes;
	}
	public String getHotelArrivalTime() {
		return hotelArrivalTime;
	}
	public String getHotelDepartureTime() {
		return hotelDepartureTime;
	}
	public String getHouseKeepingStatus() {
		return houseKeepingStatus;
	}
	public String getHouseKeepingStatusDesc() {
		return houseKeepingStatusDesc;
	}
	public String getIncognito() {
		return incognito;
	}
	public String getIncognitoAuthorization() {
		return incognitoAuthorization;
	}
	public String getInterrupted() {
		return interrupted;
	}
	public boolean getIsDetail() {
		return isDetail;
	}
	public String getIsLostAndFoundAdded() {
		return isLostAndFoundAdded;
	}
	public String getIsServiceRefused() {
		return isServiceRefused;
	}
	public String getLastCleaned() {
		return lastCleaned;
	}
	public String getLastName() {
		return lastName;
	}
	public boolean getLoyalty() {
		return loyalty;
	}
	public String getMaskGuestName() {
		return maskGuestName;
	}
	public String getMrhdesc() {
		return mrhdesc;
	}
	public String getMrhenddate() {
		return mrhenddate;
	}
	public String getNextArrivalDate() {
		return nextArrivalDate;
	}
	public String getNextArrivalDateDesc() {
		return nextArrivalDateDesc;
	}
	public String getNextArrivalTime() {
		return nextArrivalTime;
	}
	public String getNrg() {
		return nrg;
	}
	/**
	 * Returns the raw list as stored; elements are untyped Object values.
	 */
	public ArrayList getOtherGuestArray() {
		return otherGuestArray;
	}
	public String getOtherGuests() {
		return otherGuests;
	}
	public String getPmsStatus() {
		return pmsStatus;
	}
	public String getPointsAdjustment() {
		return pointsAdjustment;
	}
	
	public boolean getPrebook() {
		return prebook;
	}
	public String getPreference() {
		return preference;
	}
	public boolean getPreregister() {
		return preregister;
	}
	public String getPrimaryGuest() {
		return primaryGuest;
	}
	public String getProperty() {
		return property;
	}
	public String getReference() {
		return reference;
	}
	public String getReservationStatus() {
		return reservationStatus;
	}
	public String getReservationStayId() {
		return reservationStayId;
	}
	public boolean getRewards() {
		return rewards;
	}
	public String getRoomDescription() {
		return roomDescription;
	}
	public String getRoomPoints() {
		return roomPoints;
	}
	public String getRoomTypeCode() {
		return roomTypeCode;
	}
	
	public String getRoomTypeName() {
		return roomTypeName;
	}
	public String getScheduledReturnTime() {
		return scheduledReturnTime;
	}
	public String getSecondLastName() {
		return secondLastName;
	}
	public String getSendpriority() {
		return sendpriority;
	}
	
	public String getServiceType() {
		return serviceType;
	}
	public String getServiceTypeDesc() {
		return serviceTypeDesc;
	}
	public boolean getShare() {
		return share;
	}
	public String getStartCleaningActionTime() {
		return startCleaningActionTime;
	}
	public String getStartRoomStatus() {
		return startRoomStatus;
	}
	public String getStatus() {
		return status;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public String getTurndownTime() {
		return turndownTime;
	}
	public String getUnitTypeCode() {
		return unitTypeCode;
	}
	
	public String getUpdateCount() {
		return updateCount;
	}
	public boolean getVip() {
		return vip;
	}
	public String getVipCode() {
		return vipCode;
	}
	public String getVipCodeDesc() {
		return vipCodeDesc;
	}
	public String getVvip() {
		return vvip;
	}
	public String getVvipAuthorization() {
		return vvipAuthorization;
	}
	public String getWorkorderdesc() {
		return workorderdesc;
	}
	public String getWorkorderplannedenddate() {
		return workorderplannedenddate;
	}
	/**
	 * The one boolean read through an is-prefixed getter; paired with setScheduledRoomMove, it
	 * gives the bean property name scheduledRoomMove.
	 */
	public boolean isScheduledRoomMove() {
		return scheduledRoomMove;
	}
	/**
	 * Each setter assigns its argument with no null check or validation; passing null clears the
	 * value, and the newest call wins.
	 */
	public void setAction(String action) {
		this.action = action;
	}
	public void setActionUpdateCount(String actionUpdateCount) {
		this.actionUpdateCount = actionUpdateCount;
	}
	public void setAdults(String adults) {
		this.adults = adults;
	}
	public void setAliasFirstName(String aliasFirstName) {
		this.aliasFirstName = aliasFirstName;
	}
	public void setAliasLastName(String aliasLastName) {
		this.aliasLastName = aliasLastName;
	}
	public void setArrivalDate(String arrivalDate) {
		this.arrivalDate = arrivalDate;
	}
	public void setArrivalDateDesc(String arrivalDateDesc) {
		this.arrivalDateDesc = arrivalDateDesc;
	}
	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	public void setAttempts(String attempts) {
		this.attempts = attempts;
	}
	public void setAttendantinroom(String attendantinroom) {
		this.attendantinroom = attendantinroom;
	}
	public void setChildren(String children) {
		this.children = children;
	}
	public void setCleaningTime(String cleaningTime) {
		this.cleaningTime = cleaningTime;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}
	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}
	public void setDepartureDateDesc(String departureDateDesc) {
		this.departureDateDesc = departureDateDesc;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}
	public void setDoNotDisturb(String doNotDisturb) {
		this.doNotDisturb = doNotDisturb;
	}
	public void setDoNotValidateStatus(String doNotValidateStatus) {
		this.doNotValidateStatus = doNotValidateStatus;
	}
	public void setEmpAssigned(String empAssigned) {
		this.empAssigned = empAssigned;
	}
	public void setEmpAssignedDesc(String empAssignedDesc) {
		this.empAssignedDesc = empAssignedDesc;
	}
	public void setEmpTotalPoints(String empTotalPoints) {
		this.empTotalPoints = empTotalPoints;
	}
	public void setEmpTotalRooms(String empTotalRooms) {
		this.empTotalRooms = empTotalRooms;
	}
	public void setEndCleaningActionTime(String endCleaningActionTime) {
		this.endCleaningActionTime = endCleaningActionTime;
	}
	public void setEndRoomStatus(String endRoomStatus) {
		this.endRoomStatus = endRoomStatus;
	}
	/**
	 * List setters keep the caller's list reference, so later changes the caller makes to that
	 * list show up in this record, and two records given the same list share it.
	 */
	public void setExcludeOccupiedActions(ArrayList<String> excludeOccupiedActions) {
		this.excludeOccupiedActions = excludeOccupiedActions;
	}
	public void setExcludeOccupiedRoomstatus(ArrayList<String> excludeOccupiedRoomstatus) {
		this.excludeOccupiedRoomstatus = excludeOccupiedRoomstatus;
	}
	public void setExcludeRoomHoldActions(ArrayList<String> excludeRoomHoldActions) {
		this.excludeRoomHoldActions = excludeRoomHoldActions;
	}
	public void setExcludeRoomHoldRoomstatus(ArrayList<String> excludeRoomHoldRoomstatus) {
		this.excludeRoomHoldRoomstatus = excludeRoomHoldRoomstatus;
	}
	public void setExcludeVacantActions(ArrayList<String> excludeVacantActions) {
		this.excludeVacantActions = excludeVacantActions;
	}
	public void setExcludeVacantRoomstatus(ArrayList<String> excludeVacantRoomstatus) {
		this.excludeVacantRoomstatus = excludeVacantRoomstatus;
	}
	public void setExcludeWorkorderActions(ArrayList<String> excludeWorkorderActions) {
		this.excludeWorkorderActions = excludeWorkorderActions;
	}
	public void setExcludeWorkorderRoomstatus(ArrayList<String> excludeWorkorderRoomstatus) {
		this.excludeWorkorderRoomstatus = excludeWorkorderRoomstatus;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public void setFrontDeskStatus(String frontDeskStatus) {
		this.frontDeskStatus = frontDeskStatus;
	}
	public void setFrontDeskStatusDesc(String frontDeskStatusDesc) {
		this.frontDeskStatusDesc = frontDeskStatusDesc;
	}
	public void setGuestPreferences(ArrayList<GuestPreference> guestPreferences) {
		this.guestPreferences = guestPreferences;
	}
	public void setHasMessages(boolean hasMessages) {
		this.hasMessages = hasMessages;
	}
	public void setHasNotes(boolean hasNotes) {
		this.hasNotes = hasNotes;
	}
	public void setHotelArrivalTime(String hotelArrivalTime) {
		this.hotelArrivalTime = hotelArrivalTime;
	}
	public void setHotelDepartureTime(String hotelDepartureTime) {
		this.hotelDepartureTime = hotelDepartureTime;
	}
	public void setHouseKeepingStatus(String houseKeepingStatus) {
		this.houseKeepingStatus = houseKeepingStatus;
	}
	public void setHouseKeepingStatusDesc(String houseKeepingStatusDesc) {
		this.houseKeepingStatusDesc = houseKeepingStatusDesc;
	}
	public void setIncognito(String incognito) {
		this.incognito = incognito;
	}
	public void setIncognitoAuthorization(String incognitoAuthorization) {
		this.incognitoAuthorization = incognitoAuthorization;
	}
	public void setInterrupted(String interrupted) {
		this.interrupted = interrupted;
	}
	/**
	 * Sets the flag read back through getIsDetail; being primitive, it cannot be cleared to null,
	 * only set to false.
	 */
	public void setIsDetail(boolean isDetail) {
		this.isDetail = isDetail;
	}
	public void setIsLostAndFoundAdded(String isLostAndFoundAdded) {
		this.isLostAndFoundAdded = isLostAndFoundAdded;
	}
	public void setIsServiceRefused(String isServiceRefused) {
		this.isServiceRefused = isServiceRefused;
	}
	public void setLastCleaned(String lastCleaned) {
		this.lastCleaned = lastCleaned;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public void setLoyalty(boolean loyalty) {
		this.loyalty = loyalty;
	}
	public void setMaskGuestName(String maskGuestName) {
		this.maskGuestName = maskGuestName;
	}
	public void setMrhdesc(String mrhdesc) {
		this.mrhdesc = mrhdesc;
	}
	public void setMrhenddate(String mrhenddate) {
		this.mrhenddate = mrhenddate;
	}
	public void setNextArrivalDate(String nextArrivalDate) {
		this.nextArrivalDate = nextArrivalDate;
	}
	public void setNextArrivalDateDesc(String nextArrivalDateDesc) {
		this.nextArrivalDateDesc = nextArrivalDateDesc;
	}
	public void setNextArrivalTime(String nextArrivalTime) {
		this.nextArrivalTime = nextArrivalTime;
	}
	public void setNrg(String nrg) {
		this.nrg = nrg;
	}
	/**
	 * Accepts a list of any element type; nothing checks what the list holds.
	 */
	public void setOtherGuestArray(ArrayList otherGuestArray) {
		this.otherGuestArray = otherGuestArray;
	}
	public void setOtherGuests(String otherGuests) {
		this.otherGuests = otherGuests;
	}
	public void setPmsStatus(String pmsStatus) {
		this.pmsStatus = pmsStatus;
	}
	public void setPointsAdjustment(String pointsAdjustment) {
		this.pointsAdjustment = pointsAdjustment;
	}
	public void setPrebook(boolean prebook) {
		this.prebook = prebook;
	}
	public void setPreference(String preference) {
		this.preference = preference;
	}
	public void setPreregister(boolean preregister) {
		this.preregister = preregister;
	}
	public void setPrimaryGuest(String primaryGuest) {
		this.primaryGuest = primaryGuest;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public void setReservationStatus(String reservationStatus) {
		this.reservationStatus = reservationStatus;
	}
	public void setReservationStayId(String reservationStayId) {
		this.reservationStayId = reservationStayId;
	}
	public void setRewards(boolean rewards) {
		this.rewards = rewards;
	}
	public void setRoomDescription(String roomDescription) {
		this.roomDescription = roomDescription;
	}
	public void setRoomPoints(String roomPoints) {
		this.roomPoints = roomPoints;
	}
	public void setRoomTypeCode(String roomTypeCode) {
		this.roomTypeCode = roomTypeCode;
	}
	public void setRoomTypeName(String roomTypeName) {
		this.roomTypeName = roomTypeName;
	}
	public void setScheduledReturnTime(String scheduledReturnTime) {
		this.scheduledReturnTime = scheduledReturnTime;
	}
	/**
	 * Pairs with isScheduledRoomMove; the flag stays false until this is called with true.
	 */
	public void setScheduledRoomMove(boolean scheduledRoomMove) {
		this.scheduledRoomMove = scheduledRoomMove;
	}
	public void setSecondLastName(String secondLastName) {
		this.secondLastName = secondLastName;
	}
	public void setSendpriority(String sendpriority) {
		this.sendpriority = sendpriority;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public void setServiceTypeDesc(String serviceTypeDesc) {
		this.serviceTypeDesc = serviceTypeDesc;
	}
	public void setShare(boolean share) {
		this.share = share;
	}
	public void setStartCleaningActionTime(String startCleaningActionTime) {
		this.startCleaningActionTime = startCleaningActionTime;
	}
	public void setStartRoomStatus(String startRoomStatus) {
		this.startRoomStatus = startRoomStatus;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public void setTurndownTime(String turndownTime) {
		this.turndownTime = turndownTime;
	}
	public void setUnitTypeCode(String unitTypeCode) {
		this.unitTypeCode = unitTypeCode;
	}
	/**
	 * Stores the count as text exactly as given; a caller comparing counts must parse them, since
	 * the string "10" sorts before "9".
	 */
	public void setUpdateCount(String updateCount) {
		this.updateCount = updateCount;
	}
	public void setVip(boolean vip) {
		this.vip = vip;
	}
	public void setVipCode(String vipCode) {
		this.vipCode = vipCode;
	}
	public void setVipCodeDesc(String vipCodeDesc) {
		this.vipCodeDesc = vipCodeDesc;
	}
	public void setVvip(String vvip) {
		this.vvip = vvip;
	}
	public void setVvipAuthorization(String vvipAuthorization) {
		this.vvipAuthorization = vvipAuthorization;
	}
	public void setWorkorderdesc(String workorderdesc) {
		this.workorderdesc = workorderdesc;
	}
	public void setWorkorderplannedenddate(String workorderplannedenddate) {
		this.workorderplannedenddate = workorderplannedenddate;
	}
	
	
}
