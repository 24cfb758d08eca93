/*
 * Stand-in for the asset-management back end (not the product's server): its grids, answered by the
 * housekeeping stand-in's GridService. A query binds the signed-in user's values and the request's
 * LOV parameters as given; data spies and ADDON_SORTs are not applied. Column names are those of the
 * app's local tables, which the sync grids fill.
 */
package eamserver;

import hmsserver.GridService;
import hmsserver.Soap;
import hmsserver.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

final class EamGrids extends GridService {
    EamGrids(Store store) {
        super(store);
        define();
    }

    /**
     * The sign-in (BCLOGIN), after the user and password passed: the user must belong to the
     * organization, and the device (the request's UsageIdentification) must hold a licence, which no
     * device here does (ReasonCode 5: unknown device).
     */
    @Override
    protected void check(String grid, List<Map<String, String>> rows, Object[] values, Element request, Map<String, String> user) {
        if (!grid.equals("BCLOGIN")) {
            return;
        }
        if (rows.isEmpty()) {
            throw new Soap.Fault("User " + user.get("USR_CODE") + " may not sign in to organization " + values[2], "ORGANIZATION");
        }
        String device = Soap.text(request.getOwnerDocument(), "UsageIdentification");
        throw new Soap.Fault("The device " + device + " is not registered for mobile use", "5");
    }

    // ---- the grids

    private void define() {
        define("BCLOGIN", "usr_org usr_common usr_code usr_lang usr_group uog_group usr_time usr_desc loc_datefmt"
                + " usr_mos usr_moborg usr_mobileadm usr_cdkey",
                "SELECT o.ORG_CODE AS usr_org, o.ORG_COMMON AS usr_common, u.USR_CODE AS usr_code, u.USR_LANG AS usr_lang,"
                        + " u.USR_GROUP AS usr_group, g.UOG_GROUP AS uog_group,"
                        + " FORMATDATETIME(LOCALTIMESTAMP, 'yyyy-MM-dd HH:mm:ss.SSS') AS usr_time, u.USR_DESC AS usr_desc,"
                        + " u.LOC_DATEFMT AS loc_datefmt, u.USR_MOBILEADM AS usr_mobileadm"
                        + " FROM users u JOIN userorgs g ON g.UOG_USER = u.USR_CODE JOIN organizations o ON o.ORG_CODE = g.UOG_ORG"
                        + " WHERE u.USR_CODE = ?1 AND u.TENANT = ?2 AND g.UOG_ORG = ?3",
                "user:USR_CODE", "user:TENANT", "parameter.org");
        define("BCTERM", "PVS_VERSION PVS_BUILD", "SELECT * FROM version");
        define("BCINST", "INS_CODE INS_DESC", "SELECT * FROM install ORDER BY INS_CODE");
        // the dates of the tables' last changes: none kept here, so the sync downloads every grid
        define("BCMTU_IPAD", "TABLENAME LASTUPDATED",
                "SELECT CAST(NULL AS VARCHAR) AS TABLENAME, CAST(NULL AS VARCHAR) AS LASTUPDATED WHERE FALSE");
        define("BCCNFG_IPAD", "CFS_CODE CFS_GROUP CFS_USER CFS_COMPTYPE CFS_CONFIG CFS_DESK CFS_XMLCONFIG CFS_UPDATED",
                "SELECT * FROM settings ORDER BY CFS_CODE");
        define("BCORGS_IPAD", "ORG_CODE ORG_DESC ORG_TIMEZONE ORG_COMMON", "SELECT * FROM organizations ORDER BY ORG_CODE");
        define("BCUSRORG_IPAD", "UOG_USER UOG_ORG UOG_GROUP UOG_COMMON",
                "SELECT * FROM userorgs WHERE UOG_USER = ?1 ORDER BY UOG_ORG", "user:USR_CODE");
        define("BCUCOD_IPAD", "UCO_ENTITY UCO_RENTITY UCO_CODE UCO_DESC UCO_RCODE UCO_SYSTEM",
                "SELECT * FROM codes ORDER BY UCO_RENTITY, UCO_CODE");
        define("BCAUTH_IPAD", "AUT_ENTITY AUT_RENTITY AUT_TYPE AUT_STATUS AUT_STATNEW AUT_GROUP AUT_USER",
                "SELECT * FROM auth WHERE AUT_GROUP = ?1 ORDER BY AUT_STATUS", "user:USR_GROUP");
        define("BCPERM_IPAD", "PRM_GROUP PRM_FUNCTION PRM_SELECT PRM_INSERT PRM_UPDATE PRM_DELETE",
                "SELECT * FROM permissions WHERE PRM_GROUP = ?1 ORDER BY PRM_FUNCTION", "user:USR_GROUP");
        define("BCINST_IPAD", "INS_CODE INS_DESC", "SELECT * FROM install ORDER BY INS_CODE");
        define("BCPERS_IPAD", "PER_CODE PER_DESC PER_USER PER_ORG PER_NOTUSED", "SELECT * FROM personnel ORDER BY PER_CODE");
        // the users' locations: every location record that the app's connector inserts (DAOMobilelbsdata) sent,
        // its dates turned from the app's form into the grids' one
        String lbsColumns = "LBS_CREATED_BY LBS_DATE LBS_DEVICEID LBS_EMPLOYEE LBS_EVENT LBS_EVENT_ORG LBS_EVENT_START"
                + " LBS_EVENT_STOP LBS_LATITUDE LBS_LONGITUDE LBS_OBJECT LBS_OBJECT_ORG LBS_USER";
        List<String> lbsFields = new ArrayList<>();
        for (String column : lbsColumns.split(" ")) {
            String field = "MAX(CASE WHEN NAME = '" + column.toLowerCase(Locale.ROOT) + "' THEN \"VALUE\" END)";
            lbsFields.add((column.startsWith("LBS_DATE") || column.startsWith("LBS_EVENT_ST")
                    ? "FORMATDATETIME(PARSEDATETIME(" + field + ", 'MM-dd-yyyy HH:mm:ss'), 'yyyy-MM-dd HH:mm:ss')" : field)
                    + " AS " + column);
        }
        define("BCLBSUSER", lbsColumns, "SELECT " + String.join(", ", lbsFields)
                + " FROM connector WHERE DAOCLASS = 'DAOMobilelbsdata' GROUP BY ID ORDER BY ID");
    }
}
