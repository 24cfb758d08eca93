/*
 * Stand-in for the housekeeping back end (not the product's server): its grids (see GridService for
 * how a request is answered). A request's query takes the property and the LOV parameters as bound
 * values; the named data spy's preset filters apply before the MADDON_FILTERs, the ADDON_SORTs after.
 */
package hmsserver;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.w3c.dom.Element;

final class Grids extends GridService {
    /** Named data spies ("GRID/id"): preset filters, given the signed-in user. */
    private final Map<String, Function<Map<String, String>, List<Filter>>> dataSpies = new HashMap<>();

    Grids(Store store) {
        super(store);
        define();
    }

    /** The named data spy's filters; a data spy the grid does not have is a fault. */
    @Override
    List<Filter> dataSpy(String grid, Element request, Map<String, String> user) {
        Element spy = Soap.first(request, "DATASPY");
        if (spy == null || spy.getAttribute("DATASPY_ID").isEmpty()) {
            return List.of();
        }
        Function<Map<String, String>, List<Filter>> preset = dataSpies.get(grid + "/" + spy.getAttribute("DATASPY_ID"));
        if (preset == null) {
            throw new Soap.Fault("Data spy " + spy.getAttribute("DATASPY_ID") + " does not exist for grid " + grid, "DATASPY");
        }
        return preset.apply(user);
    }

    /** The sign-in grid: the user must belong to the property. */
    @Override
    protected void check(String grid, List<Map<String, String>> rows, Object[] values, Element request, Map<String, String> user) {
        if (rows.isEmpty() && grid.equals("BCLOGN_HSKP")) {
            throw new Soap.Fault("User " + user.get("usercode") + " may not sign in to property " + values[2], "PROPERTY");
        }
    }

    /** By the ADDON_SORTs in order. */
    @Override
    void sort(List<Map<String, String>> rows, Element request) {
        List<Element> sorts = Soap.all(request, "ADDON_SORT");
        if (!sorts.isEmpty()) {
            Comparator<Map<String, String>> order = (a, b) -> 0;
            for (Element sort : sorts) {
                String alias = sort.getAttribute("ALIAS_NAME");
                Comparator<Map<String, String>> by = (a, b) -> compare(cell(a, alias), cell(b, alias));
                order = order.thenComparing("DESC".equalsIgnoreCase(sort.getAttribute("TYPE")) ? by.reversed() : by);
            }
            rows.sort(order);
        }
    }

    // ---- the grids

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The property a grid is asked for: its own bind value, else the one the app always adds. */
    private static String property(Map<String, String> binds, Map<String, String> user, String bind) {
        for (String name : new String[] {bind, "parameter.organization"}) {
            if (!blank(binds.get(name))) {
                return binds.get(name);
            }
        }
        return user.get("property");
    }

    /** A query's ?n value, as GridService's, or "org:X" the property (see property). Blank is no value. */
    @Override
    protected String bind(String name, Map<String, String> binds, Map<String, String> user) {
        String value = name.startsWith("org:") ? property(binds, user, name.substring(4)) : super.bind(name, binds, user);
        return blank(value) ? null : value;
    }

    /** The description of the code in the column, of that code type. */
    private static String desc(String codeType, String column) {
        return "(SELECT description FROM codes WHERE codetypevalue = '" + codeType + "' AND codevalue = " + column + ")";
    }

    private static Filter preset(String alias, String operator, String value) {
        return new Filter(alias, operator, value, "AND", false, false);
    }

    private static final String NOW = "FORMATDATETIME(LOCALTIMESTAMP, 'yyyy-MM-dd HH:mm:ss.SSS')";
    /** The in-house and arriving guests (g): in-house first, the primary guest first, then as booked. */
    private static final String GUESTS = "g.reservationstatus IN ('INHOUSE', 'CONFIRMED')";
    private static final String GUEST_ORDER = "CASE WHEN g.reservationstatus = 'INHOUSE' THEN 0 ELSE 1 END,"
            + " CASE WHEN g.primaryguest = '+' THEN 0 ELSE 1 END, g._ROWID_";

    private void define() {
        grids.put("BCLOGN_HSKP", new Grid("usr_code per_code per_desc per_housekeeping org_code org_hoteldate org_timezone org_sysdate",
                "SELECT u.usercode AS usr_code, u.percode AS per_code, u.name AS per_desc, u.housekeeping AS per_housekeeping,"
                        + " p.code AS org_code, p.hoteldate AS org_hoteldate, p.timezone AS org_timezone, " + NOW + " AS org_sysdate"
                        + " FROM users u JOIN properties p ON p.code = u.property WHERE u.usercode = ?1 AND u.tenant = ?2 AND p.code = ?3",
                "user:usercode", "user:tenant", "org:parameter.org"));
        grids.put("BCTERM", new Grid("PVS_VERSION PVS_BUILD PVS_PATCH", "SELECT * FROM version"));
        grids.put("BSORGS_PPR", new Grid("parameter value description module organization",
                "SELECT * FROM params WHERE organization = ?1 ORDER BY _ROWID_", "org:param.organizationcode"));
        dataSpies.put("BSORGS_PPR/1083", u -> List.of(preset("module", "=", "HSKP")));
        grids.put("BCPERM", new Grid("PRM_FUNCTION PRM_UPDATE PRM_INSERT PRM_SELECT PRM_GROUP", "SELECT * FROM permissions ORDER BY _ROWID_"));
        dataSpies.put("BCPERM/1535", u -> List.of(preset("PRM_GROUP", "=", u.get("group"))));
        grids.put("BCGCCV", new Grid("codetypevalue codevalue description status", "SELECT * FROM codes ORDER BY _ROWID_"));
        Grid codes = new Grid("description codevalue categorycode codetypevalue", "SELECT * FROM codes WHERE codetypevalue = ?1"
                + " AND status = 'ACTIVE' AND (?2 IS NULL OR categorycode = ?2) ORDER BY _ROWID_", "param.codetypevalue", "param.categorycodevalue");
        grids.put("LVCODEVALUE", codes);
        grids.put("LVCODEVALUE2", codes);
        grids.put("LVREASONS", new Grid("reasoncode reasoncodedesc outofinventory categorycode code description",
                "SELECT r.*, reasoncode AS code, reasoncodedesc AS description FROM reasons r WHERE property = ?1 ORDER BY _ROWID_",
                "org:control.property"));
        // a bind value may name the code or its description
        grids.put("LVZIP", new Grid("postalcode city statedesc countrydesc stateprovince country", "SELECT * FROM zips"
                + " WHERE (?1 IS NULL OR ?1 IN (stateprovince, statedesc)) AND (?2 IS NULL OR ?2 IN (country, countrydesc)) ORDER BY _ROWID_",
                "param.stateprovince", "param.country"));
        grids.put("LVCONFIRMATIONNO", new Grid("confirmationnumber room arrivaldate departuredate status updated",
                "SELECT g.*, reservationstatus AS status FROM reservations g WHERE property = ?1 AND primaryguest = '+' ORDER BY _ROWID_",
                "org:control.property"));

        // one row per room and guest (a room without guests has one row without them)
        Grid rooms = new Grid("roomcode mrhdesc mrhenddate workorderdesc housekeepingstatus housekeepingstatusdesc frontdeskstatus"
                + " frontdeskstatusdesc roomstatus roomstatusdesc firstname lastname secondlastname aliasfirstname aliaslastname"
                + " arrivaldate departuredate arrivaltime departuretime hotelarrivaltime hoteldeparturetime cleaningtime"
                + " turndowntime viplevel rewardsnumber loyaltynumber resshareid donotdisturb attendantinroom pmsstatus"
                + " sendpriority reservationstatus reservationstayid primaryguest adults children incognito"
                + " incognitoauthorization employeetotalpoints employeetotalrooms scheduledroommove roomtypecode roomtypename"
                + " servicetype servicetypedesc nrg vvip vvipauthorization maskguestname roompoints empassigned lastcleaned"
                + " updatecount isservicerefused action hasnotes hasmessages reportedlost confirmationnumber"
                + " excludevacantactions excludeoccupiedactions excluderoomholdactions excludeworkorderactions"
                + " excludevacantroomstatus excludeoccupiedroomstatus excluderoomholdroomstatus excludeworkorderroomstatus",
                "SELECT g.*, r.*, r.code AS roomcode, r.status AS roomstatus, " + desc("HKRMST", "r.status") + " AS roomstatusdesc, "
                        + desc("HKSTAT", "r.houseKeepingStatus") + " AS housekeepingstatusdesc, "
                        + desc("HKSTAT", "r.frontDeskStatus") + " AS frontdeskstatusdesc, "
                        + desc("HKSVTY", "r.serviceType") + " AS servicetypedesc,"
                        + " CASE WHEN r.doNotDisturb = 'true' THEN '+' ELSE '-' END AS donotdisturb,"
                        + " (SELECT SUM(CAST(COALESCE(o.roompoints, '0') AS INT)) FROM rooms o"
                        + " WHERE o.empAssigned = r.empAssigned AND o.property = r.property) AS employeetotalpoints,"
                        + " (SELECT COUNT(*) FROM rooms o WHERE o.empAssigned = r.empAssigned AND o.property = r.property) AS employeetotalrooms,"
                        + " (SELECT CONCAT(w.workOrderDesc, '::', w.plannedEndDate) FROM workorders w WHERE w.roomCode = r.code"
                        + " AND w.property = r.property AND w.workOrderStatus <> 'COMP' ORDER BY w._ROWID_ FETCH FIRST ROW ONLY) AS workorderdesc,"
                        + " (SELECT COUNT(*) FROM notes n WHERE n.reservationStayID = g.reservationstayid) AS hasnotes,"
                        + " (SELECT COUNT(*) FROM messages m WHERE m.reservationstayid = g.reservationstayid) AS hasmessages,"
                        + " CASE WHEN g.room IS NULL THEN NULL WHEN EXISTS (SELECT 1 FROM lostfound l"
                        + " WHERE l.pmsConfirmationNumber = g.confirmationnumber) THEN '+' ELSE '-' END AS reportedlost"
                        + " FROM rooms r LEFT JOIN reservations g ON g.room = r.code AND g.property = r.property AND " + GUESTS
                        + " WHERE r.property = ?1 AND (?2 IS NULL OR r.empAssigned = ?2) AND (?3 IS NULL OR r.code = ?3)"
                        + " ORDER BY r._ROWID_, " + GUEST_ORDER,
                "org:parameter.org", "parameter.empassigned", "parameter.roomcode");
        grids.put("BCRMHSKP", rooms);
        grids.put("BCRMHSKP_DETAIL", rooms);
        grids.put("BCRMHSKP_PREF", new Grid("reservationstayid categorycode preferencedesc descriptorcode descriptordesc descriptordetails",
                "SELECT p.* FROM reservations g JOIN preferences p ON p.reservationstayid = g.reservationstayid"
                        + " WHERE g.property = ?1 AND (?2 IS NULL OR g.room = ?2) AND " + GUESTS + " AND g.primaryguest = '+'"
                        + " ORDER BY " + GUEST_ORDER + ", p._ROWID_",
                "org:parameter.org", "parameter.roomcode"));
        grids.put("BCJOBS", new Grid("code roomcode reason minor startdate plannedenddate workorderdesc person urgentworkorder"
                + " roomstatus status department", "SELECT w.*, workOrderStatus AS status FROM workorders w"
                + " WHERE property = ?1 AND (UPPER(?2) = 'Y' OR workOrderStatus <> 'COMP') ORDER BY _ROWID_", "org:parameter.org", "parameter.allwo"));
        grids.put("BCRMHSKP_NOTE", new Grid("commentid reservationstayid categorycode categorycode_desc source source_desc note",
                "SELECT n.*, " + desc("COMCAT", "n.categoryCode") + " AS categorycode_desc, " + desc("NOTESRC", "n.source") + " AS source_desc"
                        + " FROM notes n WHERE reservationStayID = ?1 ORDER BY _ROWID_", "parameter.reservationstayid"));
        grids.put("BCRMHSKP_MSG", new Grid("topic reservationmessage typecode_display toguest fromguest phone completed cancelled"
                + " urgent reminderdate receiveddate departmentcode_display", "SELECT m.*, " + desc("EMDEPT", "m.departmentcode")
                + " AS departmentcode_display FROM messages m WHERE reservationstayid = ?1 AND property = ?2 ORDER BY _ROWID_",
                "parameter.reservationstayid", "org:parameter.propertycode"));
        grids.put("BCORGS_PMS", new Grid("pagetitle startdate enddate msgtopic department department_display messagedetails"
                + " updated isavailmsg iseventcalender urgent showonbanner showonmobileapps", "SELECT m.*, " + desc("EMDEPT", "m.department")
                + " AS department_display FROM propmessages m WHERE property = ?1 AND COALESCE(?2, " + NOW + ") BETWEEN startdate AND enddate"
                + " ORDER BY _ROWID_", "org:parameter.property", "parameter.sysdate"));
        Grid lostFound = new Grid("itemid itemname description contactfirstname contactlastname datefound datelost notes"
                + " reportedfound reportedlost room pmsconfirmationnumber",
                "SELECT l.*, itemDesc AS description FROM lostfound l WHERE property = ?1 ORDER BY _ROWID_", "org:parameter.org");
        grids.put("BCLFND", lostFound);
        grids.put("OSLFND", lostFound);
        for (String[] spy : new String[][] {{"BCLFND", "2479", "2480", "2483"}, {"OSLFND", "902", "903", "906"}}) {
            dataSpies.put(spy[0] + "/" + spy[1], u -> List.of(preset("datefound", "NOT EMPTY", "")));
            dataSpies.put(spy[0] + "/" + spy[2], u -> List.of(preset("datelost", "NOT EMPTY", "")));
            dataSpies.put(spy[0] + "/" + spy[3], u -> List.of());
        }
    }
}
