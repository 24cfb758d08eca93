/*
 * Stand-in for the grid service of the back ends (not the products' servers), which the housekeeping
 * (Grids) and asset-management (eamserver) stand-ins share. A grid request names a grid; its rows are
 * a query of the database with bound values (see bind), then the preset filters (see dataSpy) and the
 * MADDON_FILTERs (in order, each JOINER joining a filter to the next one, with their parentheses; AND
 * binds tighter than OR), the server's checks and sorting, and the paging (CURSOR_POSITION,
 * NUMBER_OF_ROWS_FIRST_RETURNED) are applied to them.
 */
package hmsserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

public class GridService {
    record Filter(String alias, String operator, String value, String joiner, boolean lparen, boolean rparen) {
    }

    /** Columns in reply order, the query of its rows, and what the query's ?1, ?2... stand for (see bind). */
    record Grid(String columns, String sql, String... binds) {
    }

    private final Store store;
    final Map<String, Grid> grids = new HashMap<>();

    protected GridService(Store store) {
        this.store = store;
    }

    /** Adds a grid: its columns in reply order, the query of its rows and what its ?1, ?2... stand for. */
    public void define(String name, String columns, String sql, String... binds) {
        grids.put(name, new Grid(columns, sql, binds));
    }

    /** Answers one grid request (the SOAP Body's element) with the Body content of the reply. */
    public String answer(Element request, Map<String, String> user) {
        Element gridInfo = Soap.first(request, "GRID");
        if (gridInfo == null) {
            throw new Soap.Fault("The grid request names no GRID", "GRIDREQ");
        }
        String name = gridInfo.getAttribute("GRID_NAME");
        Grid grid = grids.get(name);
        if (grid == null) {
            throw new Soap.Fault("Grid " + name + " does not exist", "GRIDNAME");
        }
        Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Element p : Soap.all(request, "LOV_PARAMETER")) {
            parameters.put(p.getAttribute("ALIAS_NAME"), p.getAttribute("VALUE"));
        }
        List<Filter> preset = dataSpy(name, request, user);
        List<Filter> requested = new ArrayList<>();
        for (Element f : Soap.all(request, "MADDON_FILTER")) {
            requested.add(new Filter(f.getAttribute("ALIAS_NAME"), f.getAttribute("OPERATOR"), f.getAttribute("VALUE"),
                    f.getAttribute("JOINER"), "true".equals(f.getAttribute("LPAREN")), "true".equals(f.getAttribute("RPAREN"))));
        }

        Object[] values = Arrays.stream(grid.binds()).map(b -> bind(b, parameters, user)).toArray();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : store.query(grid.sql(), values)) {
            row = lower(row);
            if (matches(preset, row) && matches(requested, row)) {
                rows.add(row);
            }
        }
        check(name, rows, values, request, user);
        sort(rows, request);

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

    /** A query's ?n value: "user:X" the signed-in user's X, else the request's LOV parameter of that name. */
    protected String bind(String name, Map<String, String> parameters, Map<String, String> user) {
        return name.startsWith("user:") ? user.get(name.substring(5)) : parameters.get(name);
    }

    /** The filters that the request's DATASPY presets: none here, whatever it names. */
    List<Filter> dataSpy(String grid, Element request, Map<String, String> user) {
        return List.of();
    }

    /** What the server checks in the grid's rows (after the filters) before it answers: nothing here. */
    protected void check(String grid, List<Map<String, String>> rows, Object[] values, Element request, Map<String, String> user) {
    }

    /** The order of the rows: as the query gives them here. */
    void sort(List<Map<String, String>> rows, Element request) {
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
            throw new Soap.Fault("The filters' parentheses do not match", "FILTER");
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
    static String cell(Map<String, String> row, String column) {
        return row.get(column.toLowerCase(Locale.ROOT));
    }

    /** Numbers by value, other text without regard to case; no value sorts first. */
    static int compare(String a, String b) {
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

    /** A copy of the row with its column names in lower case, as the grids name them. */
    private static Map<String, String> lower(Map<String, String> row) {
        Map<String, String> copy = new LinkedHashMap<>();
        row.forEach((k, v) -> copy.put(k.toLowerCase(Locale.ROOT), v));
        return copy;
    }
}
