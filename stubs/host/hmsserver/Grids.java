/*
 * Stand-in for the housekeeping back end (not the product's server): the grid service. A grid
 * request names a grid; its rows are a query of the database with the request's LOV parameters as
 * bound values, then the named data spy, the MADDON_FILTERs (in order, with their joiners and
 * parentheses; AND binds tighter than OR), the ADDON_SORTs and the paging are applied to them.
 */
package hmsserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.w3c.dom.Element;

final class Grids {
    private record Filter(String alias, String operator, String value, String joiner, boolean lparen, boolean rparen) {
    }

    /** Columns in reply order, the query of its rows, and what the query's ?1, ?2... stand for (see bind). */
    private record Grid(String columns, String sql, String... binds) {
    }

    private final Store store;
    private final Map<String, Grid> grids = new HashMap<>();
    /** Named data spies ("GRID/id"): preset filters, given the signed-in user. */
    private final Map<String, Function<Map<String, String>, List<Filter>>> dataSpies = new HashMap<>();

    Grids(Store store) {
        this.store = store;
        define();
    }

    /** Answers one grid request (the SOAP Body's element) with the Body content of the reply. */
    String answer(Element request, Map<String, String> user) {
        Element gridInfo = Soap.first(request, "GRID");
        if (gridInfo == null) {
            throw new Soap.Fault("The grid request names no GRID", "GRIDREQ");
        }
        String name = gridInfo.getAttribute("GRID_NAME");
        Grid grid = grids.get(name);
        if (grid == null) {
            throw new Soap.Fault("Grid " + name + " does not exist", "GRIDNAME");
        }
        Map<String, String> binds = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Element p : Soap.all(request, "LOV_PARAMETER")) {
            binds.put(p.getAttribute("ALIAS_NAME"), p.getAttribute("VALUE"));
        }
        List<Filter> filters = new ArrayList<>();
        Element spy = Soap.first(request, "DATASPY");
        if (spy != null && !spy.getAttribute("DATASPY_ID").isEmpty()) {
            Function<Map<String, String>, List<Filter>> preset = dataSpies.get(name + "/" + spy.getAttribute("DATASPY_ID"));
            if (preset == null) {
                throw new Soap.Fault("Data spy " + spy.getAttribute("DATASPY_ID") + " does not exist for grid " + name, "DATASPY");
            }
            filters.addAll(preset.apply(user));
        }
        List<Filter> requested = new ArrayList<>();
        for (Element f : Soap.all(request, "MADDON_FILTER")) {
            requested.add(new Filter(f.getAttribute("ALIAS_NAME"), f.getAttribute("OPERATOR"), f.getAttribute("VALUE"),
                    f.getAttribute("JOINER"), "true".equals(f.getAttribute("LPAREN")), "true".equals(f.getAttribute("RPAREN"))));
        }

        Object[] values = Arrays.stream(grid.binds()).map(b -> bind(b, binds, user)).toArray();
        List<Map<String, String>> fetched = store.query(grid.sql(), values);
        if (fetched.isEmpty() && name.equals("BCLOGN_HSKP")) {
            throw new Soap.Fault("User " + user.get("usercode") + " may not sign in to property " + values[2], "PROPERTY");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : fetched) {
            row = lower(row);
            if (matches(filters, row) && matches(requested, row)) {
                rows.add(row);
            }
        }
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

        int position = Math.max(1, number(gridInfo.getAttribute("CURSOR_POSITION")));
        int count = number(gridInfo.getAttribute("NUMBER_OF_ROWS_FIRST_RETURNED"));
        int from = Math.min(position - 1, rows.size());
        int to = count > 0 ? Math.min(rows.size(), from + count) : rows.size();
        String[] columns = grid.columns().split(" ");

        StringBuilder xml = new StringBuilder();
        String root = Soap.local(request) + "_Result";
        xml.append('<').append(root).append("><GRIDRESULT><GRID><METADATA><MORERECORDPRESENT>")
                .append(to < rows.size() ? '+' : '-').append("</MORERECORDPRESENT><CURRENTCURSORPOSITION>")
                .append(to).append("</CURRENTCURSORPOSITION></METADATA><FIELDS>");
        for (String column : columns) {
            xml.append("<FIELD name=\"").append(column).append("\"/>");
        }
        xml.append("</FIELDS><DATA>");
        for (Map<String, String> row : rows.subList(from, to)) {
            xml.append("<R>");
            for (String column : columns) {
                String value = cell(row, column);
                xml.append(value == null || value.isEmpty() ? "<D/>" : "<D>" + Soap.escape(value) + "</D>");
            }
            xml.append("</R>");
        }
        return xml.append("</DATA></GRID></GRIDRESULT></").append(root).append('>').toString();
    }

    // ---- filters

    private boolean matches(List<Filter> filters, Map<String, String> row) {
        if (filters.isEmpty()) {
            return true;
        }
        List<Object> tokens = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            Filter f = filters.get(i);
            if (f.lparen()) {
                tokens.add("(");
            }
            tokens.add(f);
            if (f.rparen()) {
                tokens.add(")");
            }
            if (i < filters.size() - 1) {
                tokens.add("OR".equalsIgnoreCase(f.joiner()) ? "OR" : "AND");
            }
        }
        int[] at = {0};
        boolean result = or(tokens, at, row);
        if (at[0] != tokens.size()) {
            throw new Soap.Fault("The filters' parentheses do not match", "FILTER");
        }
        return result;
    }

    private boolean or(List<Object> tokens, int[] at, Map<String, String> row) {
        boolean value = and(tokens, at, row);
        while (at[0] < tokens.size() && "OR".equals(tokens.get(at[0]))) {
            at[0]++;
            value = and(tokens, at, row) | value;
        }
        return value;
    }

    private boolean and(List<Object> tokens, int[] at, Map<String, String> row) {
        boolean value = term(tokens, at, row);
        while (at[0] < tokens.size() && "AND".equals(tokens.get(at[0]))) {
            at[0]++;
            value = term(tokens, at, row) & value;
        }
        return value;
    }

    private boolean term(List<Object> tokens, int[] at, Map<String, String> row) {
        Object token = at[0] < tokens.size() ? tokens.get(at[0]++) : null;
        if ("(".equals(token)) {
            boolean value = or(tokens, at, row);
            if (at[0] >= tokens.size() || !")".equals(tokens.get(at[0]++))) {
                throw new Soap.Fault("The filters' parentheses do not match", "FILTER");
            }
            return value;
        }
        if (!(token instanceof Filter)) {
            throw new Soap.Fault("The filters' parentheses do not match", "FILTER");
        }
        return test((Filter) token, row);
    }

    private static boolean test(Filter f, Map<String, String> row) {
        String cell = cell(row, f.alias());
        String operator = f.operator().toUpperCase(Locale.ROOT);
        if (operator.equals("IS EMPTY")) {
            return cell == null || cell.isEmpty();
        }
        if (operator.equals("NOT EMPTY")) {
            return cell != null && !cell.isEmpty();
        }
        String value = f.value();
        if (!operator.equals("=") && !operator.equals("!=") && !operator.equals("CONTAINS") && !operator.equals("BEGINS")
                && !operator.equals("END") && !operator.equals("IN") && !operator.equals("<=") && !operator.equals(">=")) {
            throw new Soap.Fault("Unknown filter operator " + f.operator(), "FILTER");
        }
        if (cell == null || cell.isEmpty()) {
            return false;
        }
        String c = cell.toLowerCase(Locale.ROOT);
        String v = value.toLowerCase(Locale.ROOT);
        switch (operator) {
            case "=":
                return c.equals(v);
            case "!=":
                return !c.equals(v);
            case "CONTAINS":
                return c.contains(v);
            case "BEGINS":
                return c.startsWith(v);
            case "END":
                return c.endsWith(v);
            case "IN":
                for (String item : v.split(",")) {
                    if (c.equals(item.trim().replaceAll("^'|'$", ""))) {
                        return true;
                    }
                }
                return false;
            case "<=":
                return compare(cell, value) <= 0;
            default:
                return compare(cell, value) >= 0;
        }
    }

    /** The row's value for a column name in any case. */
    private static String cell(Map<String, String> row, String column) {
        return row.get(column.toLowerCase(Locale.ROOT));
    }

    /** Numbers by value, other text without regard to case; no value sorts first. */
    private static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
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

    /**
     * A query's ?n value: "org:X" the property (see property), "user:X" the signed-in user's X, else the
     * request's LOV parameter of that name. Blank is no value.
     */
    private static String bind(String name, Map<String, String> binds, Map<String, String> user) {
        String value = name.startsWith("org:") ? property(binds, user, name.substring(4))
                : name.startsWith("user:") ? user.get(name.substring(5)) : binds.get(name);
        return blank(value) ? null : value;
    }

    /** A copy of the row with its column names in lower case, as the grids name them. */
    private static Map<String, String> lower(Map<String, String> row) {
        Map<String, String> copy = new LinkedHashMap<>();
        row.forEach((k, v) -> copy.put(k.toLowerCase(Locale.ROOT), v));
        return copy;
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
