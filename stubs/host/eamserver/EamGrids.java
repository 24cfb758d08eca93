/*
 * Stand-in for the asset-management back end (not the product's server): the grid service. A grid
 * request names a grid; its rows are a query of the database with the signed-in user's values and
 * the request's LOV parameters as bound values, then the MADDON_FILTERs (in order, each JOINER
 * joining a filter to the next one, with their parentheses; AND binds tighter than OR) and the paging
 * (CURSOR_POSITION, NUMBER_OF_ROWS_FIRST_RETURNED) are applied to them. Column names are those of the
 * app's local tables, which the sync grids fill.
 */
package eamserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

final class EamGrids {
    private record Filter(String alias, String operator, String value, String joiner, boolean lparen, boolean rparen) {
    }

    /** Columns in reply order, the query of its rows, and what its ?1, ?2... stand for (see bind). */
    private record Grid(String columns, String sql, String... binds) {
    }

    private final EamServer server;
    private final Map<String, Grid> grids = new HashMap<>();

    EamGrids(EamServer server) {
        this.server = server;
        define();
    }

    /** Adds a grid: its columns in reply order, the query of its rows and what its ?1, ?2... stand for. */
    void define(String name, String columns, String sql, String... binds) {
        grids.put(name, new Grid(columns, sql, binds));
    }

    /** Answers one grid request (the SOAP Body's element) with the Body content of the reply. */
    String answer(Element request, Map<String, String> user, String device) {
        Element gridInfo = EamServer.first(request, "GRID");
        if (gridInfo == null) {
            throw new EamServer.Fault("The grid request names no GRID", "GRIDREQ");
        }
        String name = gridInfo.getAttribute("GRID_NAME");
        Grid grid = grids.get(name);
        if (grid == null) {
            throw new EamServer.Fault("Grid " + name + " does not exist", "GRIDNAME");
        }
        Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Element p : EamServer.all(request, "LOV_PARAMETER")) {
            parameters.put(p.getAttribute("ALIAS_NAME"), p.getAttribute("VALUE"));
        }
        List<Filter> filters = new ArrayList<>();
        for (Element f : EamServer.all(request, "MADDON_FILTER")) {
            filters.add(new Filter(f.getAttribute("ALIAS_NAME"), f.getAttribute("OPERATOR"), f.getAttribute("VALUE"),
                    f.getAttribute("JOINER"), "true".equals(f.getAttribute("LPAREN")), "true".equals(f.getAttribute("RPAREN"))));
        }
        Object[] values = new Object[grid.binds().length];
        for (int i = 0; i < values.length; i++) {
            String bind = grid.binds()[i];
            values[i] = bind.startsWith("user:") ? user.get(bind.substring(5)) : parameters.get(bind);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : server.query(grid.sql(), values)) {
            Map<String, String> lower = new LinkedHashMap<>();
            row.forEach((k, v) -> lower.put(k.toLowerCase(Locale.ROOT), v));
            if (matches(filters, lower)) {
                rows.add(lower);
            }
        }
        if (name.equals("BCLOGIN")) {
            signIn(rows, user, values[2], device);
        }

        int position = Math.max(1, number(gridInfo.getAttribute("CURSOR_POSITION")));
        int count = number(gridInfo.getAttribute("NUMBER_OF_ROWS_FIRST_RETURNED"));
        int from = Math.min(position - 1, rows.size());
        int to = count > 0 ? Math.min(rows.size(), from + count) : rows.size();
        String[] columns = grid.columns().split(" ");
        StringBuilder xml = new StringBuilder();
        String root = EamServer.local(request) + "_Result";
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
                String value = row.get(column.toLowerCase(Locale.ROOT));
                xml.append(value == null || value.isEmpty() ? "<D/>" : "<D>" + EamServer.escape(value) + "</D>");
            }
            xml.append("</R>");
        }
        return xml.append("</DATA></GRID></GRIDRESULT></").append(root).append('>').toString();
    }

    /**
     * The sign-in, after the user and password passed: the user must belong to the organization, and
     * the device must hold a licence, which no device here does (ReasonCode 5: unknown device).
     */
    private static void signIn(List<Map<String, String>> rows, Map<String, String> user, Object organization, String device) {
        if (rows.isEmpty()) {
            throw new EamServer.Fault("User " + user.get("USR_CODE") + " may not sign in to organization " + organization, "ORGANIZATION");
        }
        throw new EamServer.Fault("The device " + device + " is not registered for mobile use", "5");
    }

    // ---- filters

    private static boolean matches(List<Filter> filters, Map<String, String> row) {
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
            throw new EamServer.Fault("The filters' parentheses do not match", "FILTER");
        }
        return result;
    }

    private static boolean or(List<Object> tokens, int[] at, Map<String, String> row) {
        boolean value = and(tokens, at, row);
        while (at[0] < tokens.size() && "OR".equals(tokens.get(at[0]))) {
            at[0]++;
            value = and(tokens, at, row) | value;
        }
        return value;
    }

    private static boolean and(List<Object> tokens, int[] at, Map<String, String> row) {
        boolean value = term(tokens, at, row);
        while (at[0] < tokens.size() && "AND".equals(tokens.get(at[0]))) {
            at[0]++;
            value = term(tokens, at, row) & value;
        }
        return value;
    }

    private static boolean term(List<Object> tokens, int[] at, Map<String, String> row) {
        Object token = at[0] < tokens.size() ? tokens.get(at[0]++) : null;
        if ("(".equals(token)) {
            boolean value = or(tokens, at, row);
            if (at[0] >= tokens.size() || !")".equals(tokens.get(at[0]++))) {
                throw new EamServer.Fault("The filters' parentheses do not match", "FILTER");
            }
            return value;
        }
        if (!(token instanceof Filter)) {
            throw new EamServer.Fault("The filters' parentheses do not match", "FILTER");
        }
        return test((Filter) token, row);
    }

    private static boolean test(Filter f, Map<String, String> row) {
        String cell = row.get(f.alias().toLowerCase(Locale.ROOT));
        String operator = f.operator().toUpperCase(Locale.ROOT);
        if (operator.equals("IS EMPTY")) {
            return cell == null || cell.isEmpty();
        }
        if (operator.equals("NOT EMPTY")) {
            return cell != null && !cell.isEmpty();
        }
        if (cell == null || cell.isEmpty()) {
            return false;
        }
        String c = cell.toLowerCase(Locale.ROOT);
        String v = f.value().toLowerCase(Locale.ROOT);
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
                return compare(cell, f.value()) <= 0;
            case ">=":
                return compare(cell, f.value()) >= 0;
            default:
                throw new EamServer.Fault("Unknown filter operator " + f.operator(), "FILTER");
        }
    }

    /** Numbers by value, other text without regard to case. */
    private static int compare(String a, String b) {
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

    private void define() {
        grids.put("BCLOGIN", new Grid("usr_org usr_common usr_code usr_lang usr_group uog_group usr_time usr_desc loc_datefmt"
                + " usr_mos usr_moborg usr_mobileadm usr_cdkey",
                "SELECT o.ORG_CODE AS usr_org, o.ORG_COMMON AS usr_common, u.USR_CODE AS usr_code, u.USR_LANG AS usr_lang,"
                        + " u.USR_GROUP AS usr_group, g.UOG_GROUP AS uog_group,"
                        + " FORMATDATETIME(LOCALTIMESTAMP, 'yyyy-MM-dd HH:mm:ss.SSS') AS usr_time, u.USR_DESC AS usr_desc,"
                        + " u.LOC_DATEFMT AS loc_datefmt, u.USR_MOBILEADM AS usr_mobileadm"
                        + " FROM users u JOIN userorgs g ON g.UOG_USER = u.USR_CODE JOIN organizations o ON o.ORG_CODE = g.UOG_ORG"
                        + " WHERE u.USR_CODE = ?1 AND u.TENANT = ?2 AND g.UOG_ORG = ?3",
                "user:USR_CODE", "user:TENANT", "parameter.org"));
        grids.put("BCTERM", new Grid("PVS_VERSION PVS_BUILD", "SELECT * FROM version"));
        grids.put("BCINST", new Grid("INS_CODE INS_DESC", "SELECT * FROM install ORDER BY INS_CODE"));
        // the dates of the tables' last changes: none kept here, so the sync downloads every grid
        grids.put("BCMTU_IPAD", new Grid("TABLENAME LASTUPDATED",
                "SELECT CAST(NULL AS VARCHAR) AS TABLENAME, CAST(NULL AS VARCHAR) AS LASTUPDATED WHERE FALSE"));
        grids.put("BCCNFG_IPAD", new Grid("CFS_CODE CFS_GROUP CFS_USER CFS_COMPTYPE CFS_CONFIG CFS_DESK CFS_XMLCONFIG CFS_UPDATED",
                "SELECT * FROM settings ORDER BY CFS_CODE"));
        grids.put("BCORGS_IPAD", new Grid("ORG_CODE ORG_DESC ORG_TIMEZONE ORG_COMMON", "SELECT * FROM organizations ORDER BY ORG_CODE"));
        grids.put("BCUSRORG_IPAD", new Grid("UOG_USER UOG_ORG UOG_GROUP UOG_COMMON",
                "SELECT * FROM userorgs WHERE UOG_USER = ?1 ORDER BY UOG_ORG", "user:USR_CODE"));
        grids.put("BCUCOD_IPAD", new Grid("UCO_ENTITY UCO_RENTITY UCO_CODE UCO_DESC UCO_RCODE UCO_SYSTEM",
                "SELECT * FROM codes ORDER BY UCO_RENTITY, UCO_CODE"));
        grids.put("BCAUTH_IPAD", new Grid("AUT_ENTITY AUT_RENTITY AUT_TYPE AUT_STATUS AUT_STATNEW AUT_GROUP AUT_USER",
                "SELECT * FROM auth WHERE AUT_GROUP = ?1 ORDER BY AUT_STATUS", "user:USR_GROUP"));
        grids.put("BCPERM_IPAD", new Grid("PRM_GROUP PRM_FUNCTION PRM_SELECT PRM_INSERT PRM_UPDATE PRM_DELETE",
                "SELECT * FROM permissions WHERE PRM_GROUP = ?1 ORDER BY PRM_FUNCTION", "user:USR_GROUP"));
        grids.put("BCINST_IPAD", new Grid("INS_CODE INS_DESC", "SELECT * FROM install ORDER BY INS_CODE"));
        grids.put("BCPERS_IPAD", new Grid("PER_CODE PER_DESC PER_USER PER_ORG PER_NOTUSED", "SELECT * FROM personnel ORDER BY PER_CODE"));
    }
}
