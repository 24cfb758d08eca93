/*
 * Stand-in for the housekeeping back end (not the product's server): the grid service. A grid
 * request names a grid; its rows are built from the store with the request's LOV parameters as bind
 * values, then the named data spy, the MADDON_FILTERs (in order, with their joiners and
 * parentheses; AND binds tighter than OR), the ADDON_SORTs and the paging are applied to them.
 */
package hmsserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.w3c.dom.Element;

final class Grids {
    private record Filter(String alias, String operator, String value, String joiner, boolean lparen, boolean rparen) {
    }

    /** Columns in reply order, and the rows for the bind values and the signed-in user. */
    private record Grid(String columns, BiFunction<Map<String, String>, Map<String, String>, List<Map<String, String>>> rows) {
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

        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : grid.rows().apply(binds, user)) {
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
                String value = row.get(column);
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
        String value = row.get(column);
        if (value == null) {
            for (Map.Entry<String, String> e : row.entrySet()) {
                if (e.getKey().equalsIgnoreCase(column)) {
                    return e.getValue();
                }
            }
        }
        return value;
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

    /** A copy of the row with its column names in lower case, as the grids name them. */
    private static Map<String, String> lower(Map<String, String> row) {
        Map<String, String> copy = new LinkedHashMap<>();
        row.forEach((k, v) -> copy.put(k.toLowerCase(Locale.ROOT), v));
        return copy;
    }

    private static String plus(boolean flag) {
        return flag ? "+" : "-";
    }

    private List<Map<String, String>> codes(Map<String, String> binds) {
        List<Map<String, String>> rows = new ArrayList<>();
        String category = binds.get("param.categorycodevalue");
        for (Map<String, String> code : store.where("codes", "codetypevalue", binds.get("param.codetypevalue"))) {
            if ("ACTIVE".equals(code.get("status")) && (blank(category) || category.equalsIgnoreCase(code.get("categorycode")))) {
                rows.add(code);
            }
        }
        return rows;
    }

    private static Filter preset(String alias, String operator, String value) {
        return new Filter(alias, operator, value, "AND", false, false);
    }

    private void define() {
        grids.put("BCLOGN_HSKP", new Grid("usr_code per_code per_desc per_housekeeping org_code org_hoteldate org_timezone org_sysdate",
                (b, u) -> {
                    String code = property(b, u, "parameter.org");
                    Map<String, String> property = store.find("properties", "code", code);
                    if (property == null || !code.equalsIgnoreCase(u.get("property"))) {
                        throw new Soap.Fault("User " + u.get("usercode") + " may not sign in to property " + code, "PROPERTY");
                    }
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("usr_code", u.get("usercode"));
                    row.put("per_code", u.get("percode"));
                    row.put("per_desc", u.get("name"));
                    row.put("per_housekeeping", u.get("housekeeping"));
                    row.put("org_code", property.get("code"));
                    row.put("org_hoteldate", property.get("hoteldate"));
                    row.put("org_timezone", property.get("timezone"));
                    row.put("org_sysdate", Store.now());
                    return List.of(row);
                }));
        grids.put("BCTERM", new Grid("PVS_VERSION PVS_BUILD PVS_PATCH", (b, u) -> store.rows("version")));
        grids.put("BSORGS_PPR", new Grid("parameter value description module organization",
                (b, u) -> store.where("params", "organization", property(b, u, "param.organizationcode"))));
        dataSpies.put("BSORGS_PPR/1083", u -> List.of(preset("module", "=", "HSKP")));
        grids.put("BCPERM", new Grid("PRM_FUNCTION PRM_UPDATE PRM_INSERT PRM_SELECT PRM_GROUP", (b, u) -> store.rows("permissions")));
        dataSpies.put("BCPERM/1535", u -> List.of(preset("PRM_GROUP", "=", u.get("group"))));
        grids.put("BCGCCV", new Grid("codetypevalue codevalue description status", (b, u) -> store.rows("codes")));
        grids.put("LVCODEVALUE", new Grid("description codevalue categorycode codetypevalue", (b, u) -> codes(b)));
        grids.put("LVCODEVALUE2", new Grid("description codevalue categorycode codetypevalue", (b, u) -> codes(b)));
        grids.put("LVREASONS", new Grid("reasoncode reasoncodedesc outofinventory categorycode code description",
                (b, u) -> {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> reason : store.where("reasons", "property", property(b, u, "control.property"))) {
                        Map<String, String> row = new LinkedHashMap<>(reason);
                        row.put("code", reason.get("reasoncode"));
                        row.put("description", reason.get("reasoncodedesc"));
                        rows.add(row);
                    }
                    return rows;
                }));
        grids.put("LVZIP", new Grid("postalcode city statedesc countrydesc stateprovince country",
                (b, u) -> {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> zip : store.rows("zips")) {
                        if (bound(b.get("param.stateprovince"), zip.get("stateprovince"), zip.get("statedesc"))
                                && bound(b.get("param.country"), zip.get("country"), zip.get("countrydesc"))) {
                            rows.add(zip);
                        }
                    }
                    return rows;
                }));
        grids.put("LVCONFIRMATIONNO", new Grid("confirmationnumber room arrivaldate departuredate status updated",
                (b, u) -> {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> guest : store.where("reservations", "property", property(b, u, "control.property"))) {
                        if ("+".equals(guest.get("primaryguest"))) {
                            Map<String, String> row = new LinkedHashMap<>(guest);
                            row.put("status", guest.get("reservationstatus"));
                            rows.add(row);
                        }
                    }
                    return rows;
                }));

        String roomColumns = "roomcode mrhdesc mrhenddate workorderdesc housekeepingstatus housekeepingstatusdesc frontdeskstatus"
                + " frontdeskstatusdesc roomstatus roomstatusdesc firstname lastname secondlastname aliasfirstname aliaslastname"
                + " arrivaldate departuredate arrivaltime departuretime hotelarrivaltime hoteldeparturetime cleaningtime"
                + " turndowntime viplevel rewardsnumber loyaltynumber resshareid donotdisturb attendantinroom pmsstatus"
                + " sendpriority reservationstatus reservationstayid primaryguest adults children incognito"
                + " incognitoauthorization employeetotalpoints employeetotalrooms scheduledroommove roomtypecode roomtypename"
                + " servicetype servicetypedesc nrg vvip vvipauthorization maskguestname roompoints empassigned lastcleaned"
                + " updatecount isservicerefused action hasnotes hasmessages reportedlost confirmationnumber"
                + " excludevacantactions excludeoccupiedactions excluderoomholdactions excludeworkorderactions"
                + " excludevacantroomstatus excludeoccupiedroomstatus excluderoomholdroomstatus excludeworkorderroomstatus";
        grids.put("BCRMHSKP", new Grid(roomColumns, this::roomRows));
        grids.put("BCRMHSKP_DETAIL", new Grid(roomColumns, this::roomRows));
        grids.put("BCRMHSKP_PREF", new Grid("reservationstayid categorycode preferencedesc descriptorcode descriptordesc descriptordetails",
                (b, u) -> {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> guest : guests(property(b, u, "parameter.org"), b.get("parameter.roomcode"))) {
                        if ("+".equals(guest.get("primaryguest"))) {
                            rows.addAll(store.where("preferences", "reservationstayid", guest.get("reservationstayid")));
                        }
                    }
                    return rows;
                }));
        grids.put("BCJOBS", new Grid("code roomcode reason minor startdate plannedenddate workorderdesc person urgentworkorder"
                + " roomstatus status department", (b, u) -> {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> wo : store.where("workorders", "property", property(b, u, "parameter.org"))) {
                        if ("Y".equalsIgnoreCase(b.get("parameter.allwo")) || !"COMP".equals(wo.get("workOrderStatus"))) {
                            Map<String, String> row = lower(wo);
                            row.put("status", wo.get("workOrderStatus"));
                            rows.add(row);
                        }
                    }
                    return rows;
                }));
        grids.put("BCRMHSKP_NOTE", new Grid("commentid reservationstayid categorycode categorycode_desc source source_desc note",
                (b, u) -> {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> note : store.where("notes", "reservationStayID", b.get("parameter.reservationstayid"))) {
                        Map<String, String> row = lower(note);
                        row.put("categorycode_desc", store.desc("COMCAT", note.get("categoryCode")));
                        row.put("source_desc", store.desc("NOTESRC", note.get("source")));
                        rows.add(row);
                    }
                    return rows;
                }));
        grids.put("BCRMHSKP_MSG", new Grid("topic reservationmessage typecode_display toguest fromguest phone completed cancelled"
                + " urgent reminderdate receiveddate departmentcode_display", (b, u) -> {
                    List<Map<String, String>> rows = new ArrayList<>();
                    String property = property(b, u, "parameter.propertycode");
                    for (Map<String, String> message : store.where("messages", "reservationstayid", b.get("parameter.reservationstayid"))) {
                        if (property.equalsIgnoreCase(message.get("property"))) {
                            Map<String, String> row = new LinkedHashMap<>(message);
                            row.put("departmentcode_display", store.desc("EMDEPT", message.get("departmentcode")));
                            rows.add(row);
                        }
                    }
                    return rows;
                }));
        grids.put("BCORGS_PMS", new Grid("pagetitle startdate enddate msgtopic department department_display messagedetails"
                + " updated isavailmsg iseventcalender urgent showonbanner showonmobileapps", (b, u) -> {
                    String now = blank(b.get("parameter.sysdate")) ? Store.now() : b.get("parameter.sysdate");
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> message : store.where("propmessages", "property", property(b, u, "parameter.property"))) {
                        if (message.get("startdate").compareTo(now) <= 0 && message.get("enddate").compareTo(now) >= 0) {
                            Map<String, String> row = new LinkedHashMap<>(message);
                            row.put("department_display", store.desc("EMDEPT", message.get("department")));
                            rows.add(row);
                        }
                    }
                    return rows;
                }));
        Grid lostFound = new Grid("itemid itemname description contactfirstname contactlastname datefound datelost notes"
                + " reportedfound reportedlost room pmsconfirmationnumber", (b, u) -> {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> item : store.where("lostfound", "property", property(b, u, "parameter.org"))) {
                        Map<String, String> row = lower(item);
                        row.put("description", item.get("itemDesc"));
                        rows.add(row);
                    }
                    return rows;
                });
        grids.put("BCLFND", lostFound);
        grids.put("OSLFND", lostFound);
        for (String[] spy : new String[][] {{"BCLFND", "2479", "2480", "2483"}, {"OSLFND", "902", "903", "906"}}) {
            dataSpies.put(spy[0] + "/" + spy[1], u -> List.of(preset("datefound", "NOT EMPTY", "")));
            dataSpies.put(spy[0] + "/" + spy[2], u -> List.of(preset("datelost", "NOT EMPTY", "")));
            dataSpies.put(spy[0] + "/" + spy[3], u -> List.of());
        }
    }

    /** A bind value limits the rows only when it is given; it may name the code or its description. */
    private static boolean bound(String bind, String code, String description) {
        return blank(bind) || bind.equalsIgnoreCase(code) || bind.equalsIgnoreCase(description);
    }

    /** The in-house and arriving guests of the property's rooms (one room, or all when roomCode is blank). */
    private List<Map<String, String>> guests(String property, String roomCode) {
        List<Map<String, String>> guests = new ArrayList<>();
        for (Map<String, String> guest : store.where("reservations", "property", property)) {
            String status = guest.get("reservationstatus");
            if ((blank(roomCode) || roomCode.equalsIgnoreCase(guest.get("room")))
                    && ("INHOUSE".equals(status) || "CONFIRMED".equals(status))) {
                guests.add(guest);
            }
        }
        guests.sort(Comparator.comparing((Map<String, String> g) -> "INHOUSE".equals(g.get("reservationstatus")) ? 0 : 1)
                .thenComparing(g -> "+".equals(g.get("primaryguest")) ? 0 : 1));
        return guests;
    }

    /** One row per room and guest (a room without guests has one row without them). */
    private List<Map<String, String>> roomRows(Map<String, String> binds, Map<String, String> user) {
        String property = property(binds, user, "parameter.org");
        String employee = binds.get("parameter.empassigned");
        String roomCode = binds.get("parameter.roomcode");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> room : store.where("rooms", "property", property)) {
            if ((!blank(employee) && !employee.equalsIgnoreCase(room.get("empAssigned")))
                    || (!blank(roomCode) && !roomCode.equalsIgnoreCase(room.get("code")))) {
                continue;
            }
            Map<String, String> base = lower(room);
            base.put("roomcode", room.get("code"));
            base.put("roomstatus", room.get("status"));
            base.put("roomstatusdesc", store.desc("HKRMST", room.get("status")));
            base.put("housekeepingstatusdesc", store.desc("HKSTAT", room.get("houseKeepingStatus")));
            base.put("frontdeskstatusdesc", store.desc("HKSTAT", room.get("frontDeskStatus")));
            base.put("servicetypedesc", store.desc("HKSVTY", room.get("serviceType")));
            base.put("donotdisturb", plus("true".equals(room.get("doNotDisturb"))));
            int points = 0;
            int count = 0;
            for (Map<String, String> other : store.where("rooms", "empAssigned", room.get("empAssigned"))) {
                if (property.equalsIgnoreCase(other.get("property"))) {
                    points += Integer.parseInt(other.getOrDefault("roompoints", "0"));
                    count++;
                }
            }
            base.put("employeetotalpoints", String.valueOf(points));
            base.put("employeetotalrooms", String.valueOf(count));
            for (Map<String, String> wo : store.where("workorders", "roomCode", room.get("code"))) {
                if (property.equalsIgnoreCase(wo.get("property")) && !"COMP".equals(wo.get("workOrderStatus"))) {
                    base.put("workorderdesc", wo.get("workOrderDesc") + "::" + wo.get("plannedEndDate"));
                    break;
                }
            }
            base.put("hasnotes", "0");
            base.put("hasmessages", "0");
            List<Map<String, String>> guests = guests(property, room.get("code"));
            if (guests.isEmpty()) {
                rows.add(base);
            }
            for (Map<String, String> guest : guests) {
                Map<String, String> row = new LinkedHashMap<>(base);
                row.putAll(guest);
                String stay = guest.get("reservationstayid");
                row.put("hasnotes", String.valueOf(store.where("notes", "reservationStayID", stay).size()));
                row.put("hasmessages", String.valueOf(store.where("messages", "reservationstayid", stay).size()));
                row.put("reportedlost", plus(!store.where("lostfound", "pmsConfirmationNumber", guest.get("confirmationnumber")).isEmpty()));
                rows.add(row);
            }
        }
        return rows;
    }
}
