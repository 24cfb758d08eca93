/*
 * Pairs a controller's notification enum value with its userInfo map.
 */
package com.branerix.hms.housekeeping.controller;

import java.util.HashMap;

public class NotificationData {

	public Enum notificationType;
	public HashMap<String, Object> userInfo;
}
