package com.branerix.hms.housekeeping.controller;

/**
 * File : AdvanceLoginSessionTimeoutHandler.java
 * 
 * This interface class is used to notify the observer that the session is timed out
 * 
 * */

public interface AdvanceLoginSessionTimeoutHandler {
    /**
     * Called from HMSBaseController.handleSessionTimeout with the server's exception message.
     */
    void handleSessionTimeoutAdvanceLogin(String exceptionMessage);
}
