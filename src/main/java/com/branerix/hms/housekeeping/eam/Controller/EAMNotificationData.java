package com.branerix.hms.housekeeping.eam.Controller;

import java.util.HashMap;

/**
 * Pairs a notification type with its optional userInfo payload.
 */
public class EAMNotificationData {

    /*
    you can use this type to encapsulate user defined data type
     */
    public Enum notificationType;
    public HashMap<String, Object> userInfo;

}
