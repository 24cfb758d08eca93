/*
 * Mutable static flags and a list position shared across screens.
 */
package com.branerix.hms.housekeeping.config;

public class Variables {

    public static Boolean ISLOGOUT = false;
    public static int REC_POS_LOV = 0;

    public static Boolean RefreshBadgeCount = false;

}
