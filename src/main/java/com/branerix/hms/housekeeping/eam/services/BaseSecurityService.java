/*
 * Answers permission questions about one event for the session user. The event constructor caches
 * the event's department, job type, status, organization, object and multi-equipment fields from
 * R5EVENTS. The getters then compare those cached strings or run follow-up queries on job-type
 * authorization and department security tables. The install parameters JTAUTH and DEPTSEC decide
 * whether those follow-up checks apply. Methods that read event fields rely on the event
 * constructor, because the no-argument constructor leaves them null.
 */
package com.branerix.hms.housekeeping.eam.services;

import com.branerix.hms.housekeeping.eam.dal.DBManager;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;

import java.util.HashMap;

public class BaseSecurityService {
    /**
     * Cached from the event row by the event constructor.
     */
    private	String sEvtDepartment=null;
    private	String sEvtJobType=null;
    private	String sEvtObject=null;
    private	String sEvtMultiEquip=null;
    private	String sEvtOrg=null;
    private	String sEvtRStatus=null;
    /**
     * Session user id, set by both constructors and used in every user-specific query.
     */
    private String loginUser=null;
   
    public BaseSecurityService() {

        loginUser = EAMGenericUtility.getSessionUser().getId();

    }
    public BaseSecurityService(String eventCode)
    {
        DBManager dbManager = new DBManager();
        // The event code is quoted through sqlSafe. Only row 0 of the result is read below.
        EAMGridData eventRecords = dbManager.getData("select EVT_MRC,EVT_JOBTYPE,EVT_RSTATUS, EVT_ORG, EVT_OBJECT, EVT_MULTIEQUIP from R5EVENTS where EVT_CODE=" +
                dbManager.sqlSafe(eventCode));

        if(eventRecords.fieldValues.size() >= 0) {
            sEvtDepartment = eventRecords.getFieldAsString("EVT_MRC", 0);
            sEvtJobType = eventRecords.getFieldAsString("EVT_JOBTYPE", 0);
            sEvtRStatus = eventRecords.getFieldAsString("EVT_RSTATUS", 0);
            sEvtOrg = eventRecords.getFieldAsString("EVT_ORG", 0);
            sEvtObject = eventRecords.getFieldAsString("EVT_OBJECT", 0);
            sEvtMultiEquip = eventRecords.getFieldAsString("EVT_MULTIEQUIP", 0);
        }

        loginUser = EAMGenericUtility.getSessionUser().getId();

    }

    /**
     * Department security for the event's own department, using the cached EVT_MRC.
     */
    public String getDeptSecurity() {
        return getDeptSecurity(sEvtDepartment);
    } //getDeptSecurity()
    /**
     * Returns a map with the keys JTA_INSERT, JTA_UPDATE and JTA_DELETE set to the strings "true"
     * or "false". When JTAUTH is "YES" or "+", it reads the user's group rights for the event's
     * organization, job type and status. When JTAUTH has any other value, all three keys are
     * "true".
     */
    public HashMap<String,Object> getJAUTHSecurity() {

        DBManager dbManager = new DBManager();

        HashMap<String, Object> authSecurityMap = new HashMap<String,Object>();

        String jtauthSecurity = EAMGenericUtility.getInstallParameterValue("JTAUTH");
        if(EAMGenericUtility.isStringEqual("YES", jtauthSecurity) || EAMGenericUtility.isStringEqual("+", jtauthSecurity)) {
            String jtauthQuery = "Select JTA_INSERT, JTA_UPDATE, JTA_DELETE from R5JOBTYPEAUTH, R5USERORGANIZATION where JTA_GROUP=UOG_GROUP and UOG_USER=" +
                    dbManager.sqlSafe(loginUser) + " and UOG_ORG=" + dbManager.sqlSafe(sEvtOrg) + " and JTA_JOBTYPE=" + dbManager.sqlSafe(sEvtJobType) + " and JTA_STATUS=" + dbManager.sqlSafe(sEvtRStatus);

            EAMGridData jtauthRecords = dbManager.getData(jtauthQuery);
            // No row for the exact status, so it retries with the catch-all status ALLSTATS.
            if(jtauthRecords.fieldValues.size() == 0) {
                jtauthQuery = "select JTA_INSERT, JTA_UPDATE, JTA_DELETE from R5JOBTYPEAUTH, R5USERORGANIZATION where JTA_GROUP=UOG_GROUP and UOG_USER=" +
                        dbManager.sqlSafe(loginUser) + " and UOG_ORG=" + dbManager.sqlSafe(sEvtOrg) + " and JTA_JOBTYPE=" + dbManager.sqlSafe(sEvtJobType) + "  and JTA_STATUS=\'ALLSTATS\'";

                jtauthRecords = dbManager.getData(jtauthQuery);
            }

            if(jtauthRecords.fieldValues.size() > 0) {
                // Only "+" and "-" set a key; any other value leaves it out of the map. For
                // example, a row with "+", "-" and "x" gives insert "true", update "false" and no
                // delete key.
                if(jtauthRecords.getFieldAsString("JTA_INSERT",0).compareTo("+")==0)
                    authSecurityMap.put("JTA_INSERT", "true");
                else if(jtauthRecords.getFieldAsString("JTA_INSERT",0).compareTo("-")==0)
                    authSecurityMap.put("JTA_INSERT", "false");

                if(jtauthRecords.getFieldAsString("JTA_UPDATE",0).compareTo("+")==0)
                    authSecurityMap.put("JTA_UPDATE", "true");
                else if(jtauthRecords.getFieldAsString("JTA_UPDATE",0).compareTo("-")==0)
                    authSecurityMap.put("JTA_UPDATE", "false");

                if(jtauthRecords.getFieldAsString("JTA_DELETE",0).compareTo("+")==0)
                    authSecurityMap.put("JTA_DELETE", "true");
                else if(jtauthRecords.getFieldAsString("JTA_DELETE",0).compareTo("-")==0)
                    authSecurityMap.put("JTA_DELETE", "false");


            } else {
                // JTAUTH is on but no row matched either status, so every action is denied.
                authSecurityMap.put("JTA_UPDATE", "false");
                authSecurityMap.put("JTA_INSERT", "false");
                authSecurityMap.put("JTA_DELETE", "false");
            }
        } else {
            authSecurityMap.put("JTA_UPDATE", "true");
            authSecurityMap.put("JTA_INSERT", "true");
            authSecurityMap.put("JTA_DELETE", "true");
        }



        return authSecurityMap;
    }

    /**
     * True only when the cached status is exactly "Q"; the release and completed checks below do
     * the same with "R" and "C".
     */
    public Boolean getWorkRequestSecurity() {
        if (sEvtRStatus.compareTo("Q")==0) {
            return true;
        }
        else {
            return false;
        }
    }


    public Boolean getWorkReleaseSecurity() {
        if (sEvtRStatus.compareTo("R")==0) {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * True when the event's object field is an empty string.
     */
    public Boolean getWorkOrderHasNoEquipment() {
        if (sEvtObject.isEmpty()) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Uses "+".equals, so a null multi-equipment value gives false rather than an error.
     */
    public Boolean getWorkOrderHasChildEquipment() {

        //true means has child
        if ("+".equals(sEvtMultiEquip))
            return true;
        else
            return false;

    }

    public Boolean getIsCompletedSecurity() {
        if (sEvtRStatus.compareTo("C")==0) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Returns "-" when DEPTSEC is "OFF". Otherwise it returns DSE_READONLY from the user's row for
     * the department. If no row exists, it returns the DEPTSEC value itself. For example, with
     * DEPTSEC "ON" and no row, the result is "ON".
     */
    public String getDeptSecurity(String department)  {

        DBManager dbManager = new DBManager();

        String deptSecurity = EAMGenericUtility.getInstallParameterValue("DEPTSEC");
        if (EAMGenericUtility.isStringEqual(deptSecurity, "OFF")) {
            return "-";
        }

        String dseReadOnlyQuery = "select DSE_READONLY from R5DEPARTMENTSECURITY where DSE_MRC= " +
                dbManager.sqlSafe(department) + " and DSE_USER=" + dbManager.sqlSafe(loginUser);

        EAMGridData dseReadOnlyRecords = dbManager.getData(dseReadOnlyQuery);
        if(dseReadOnlyRecords.fieldValues.size() > 0) {
            deptSecurity = dseReadOnlyRecords.getFieldAsString("DSE_READONLY",0);
        }

        return deptSecurity;
    } //getDeptSecurity(department)
}
