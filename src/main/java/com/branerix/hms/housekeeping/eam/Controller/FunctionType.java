/*
 * Holds 25 public static String fields, each mapping a symbolic name to a distinct six-letter
 * upper-case code, with no methods. The fields are not final, so code reads whatever value was
 * last assigned.
 */
package com.branerix.hms.housekeeping.eam.Controller;

/**
 * Symbolic references which are used as keys for the controllers and various other operations
 */
public class FunctionType {
    /**
     * Compare these codes with equals, since a string built at runtime is a different object from
     * the literal.
     */
    public static String PHYSICALINVENTORY = "SCPHYS";
    public static String WORKORDER = "WCJOBS";
    public static String CLOSEWO = "WCCOMP";
    public static String WORKHOURS = "WCHOUR";
    public static String BOOKLABOR = "WCBKEV";
    public static String PLANNEDPART = "WCMATL";
    public static String ADDITIONALCOSTS = "WCMISC";
    public static String WOACTIVITY = "WCACTJ";
    public static String CHECKLIST = "WCJACK";
    public static String INSPECTION = "ICRSLT";
    public static String PROOFOFDELEVERY = "WCPROF";
    public static String EQUIPMENT = "OCOBJA";
    public static String EQUIPHISTORY = "OCHIST";
    public static String EQUIPSTRUCTURE = "OCSTRU";
    public static String EQUIPCOMMENT = "OCCOMM";
    public static String EQUIPDOCUMENTS = "OCDOCW";
    public static String ISSUERETURN = "SCISSU";
    public static String BREADCRUMBS = "BCLBSS";
    public static String GIS = "BCBGIS";
    public static String WOCOMMENT = "WCCOMM";
    public static String WOEQUIPMENT = "WCWOEQ";
    public static String WODOCUMENTS = "WCDOCW";
    public static String WORKREQUEST = "WCWREQ";
    public static String ASSETINVENTORY = "OCINVP";
    public static String FLEXRULES = "BCFLEX";

}
