/*
 * Stand-in for the housekeeping back end (not the product's server): its in-memory data. Each table
 * is a list of rows, each row a map of column to text; uploaded files are kept by name.
 */
package hmsserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    /** Timestamps as the grids carry them; the app reads the leading "yyyy-MM-dd HH:mm:ss". */
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Pattern RELATIVE = Pattern.compile("@([DdN])([+-]?\\d+)?");

    final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private int sequence = 10000;

    List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** The rows whose column equals the value (ignoring case). */
    List<Map<String, String>> where(String table, String column, String value) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            if (value != null && value.equalsIgnoreCase(row.get(column))) {
                result.add(row);
            }
        }
        return result;
    }

    Map<String, String> find(String table, String column, String value) {
        List<Map<String, String>> found = where(table, column, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Description of a code of the given code type, or null. */
    String desc(String codeType, String code) {
        for (Map<String, String> row : where("codes", "codevalue", code)) {
            if (codeType.equals(row.get("codetypevalue"))) {
                return row.get("description");
            }
        }
        return null;
    }

    String nextId(String prefix) {
        return prefix + (++sequence);
    }

    static String now() {
        return LocalDateTime.now().format(TIMESTAMP);
    }

    /**
     * Adds rows to a table: the header and each row are '|'-separated. A cell "@D+n" (or "@D0") is the date n
     * days from today as a timestamp at midnight, "@d+n" the same as a plain date, "@N+n" the time n
     * minutes from now; an empty cell is no value.
     */
    void table(String name, String header, String... lines) {
        String[] columns = header.split("\\|");
        for (String line : lines) {
            String[] cells = line.split("\\|", -1);
            if (cells.length != columns.length) {
                throw new IllegalArgumentException(name + " row has " + cells.length + " cells: " + line);
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                String cell = cells[i];
                if (!cell.isEmpty()) {
                    row.put(columns[i], relative(cell));
                }
            }
            rows(name).add(row);
        }
    }

    private static String relative(String cell) {
        Matcher m = RELATIVE.matcher(cell);
        if (!m.matches()) {
            return cell;
        }
        int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        switch (m.group(1)) {
            case "D":
                return LocalDate.now().plusDays(n).atStartOfDay().format(TIMESTAMP);
            case "d":
                return LocalDate.now().plusDays(n).format(DATE);
            default:
                return LocalDateTime.now().plusMinutes(n).format(TIMESTAMP);
        }
    }
}
