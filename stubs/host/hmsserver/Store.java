/*
 * Stand-in for the housekeeping back end (not the product's server): its data, in an in-memory H2
 * database of its own, made from seed.sql at each start. Values are text; a row is a map of column
 * (as the query names it) to text. Uploaded files are kept by name in table "files". The
 * asset-management stand-in (eamserver) keeps its data in a Store of its own seed files.
 */
package hmsserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.h2.tools.RunScript;

public final class Store {
    private final Connection db;

    /**
     * A new database from the seed scripts in order, paths from the project directory (the server
     * runs there, as Maven's tests do). Identifiers keep their case as written and match in any case.
     */
    public Store(String... seeds) throws IOException {
        try {
            db = DriverManager.getConnection("jdbc:h2:mem:" + UUID.randomUUID()
                    + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
            for (String file : seeds) {
                try (Reader seed = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
                    RunScript.execute(db, seed);
                }
            }
        } catch (SQLException e) {
            throw new IOException("The seed data cannot be loaded: " + e.getMessage(), e);
        }
    }

    public void close() {
        try {
            db.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    /** The rows the query selects, each value as text (null for no value). */
    public synchronized List<Map<String, String>> query(String sql, Object... values) {
        try (PreparedStatement statement = prepare(sql, values); ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, String>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getString(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The first row the query selects, or null. */
    Map<String, String> find(String sql, Object... values) {
        List<Map<String, String>> rows = query(sql, values);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized int execute(String sql, Object... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The table's columns by name in any case, as the table spells them. */
    private Map<String, String> columns(String table) {
        Map<String, String> columns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map<String, String> c : query("SELECT COLUMN_NAME AS name FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?", table)) {
            columns.put(c.get("name"), c.get("name"));
        }
        return columns;
    }

    /** Adds a row of the values whose names are the table's columns (others are no part of it). */
    void insert(String table, Map<String, String> values) {
        Map<String, String> columns = columns(table);
        List<String> names = new ArrayList<>();
        List<Object> binds = new ArrayList<>();
        values.forEach((k, v) -> {
            if (columns.containsKey(k)) {
                names.add('"' + columns.get(k) + '"');
                binds.add(v);
            }
        });
        execute("INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ")", binds.toArray());
    }

    /** Sets the values whose names are the table's columns in the rows whose key column equals the key. */
    void update(String table, String keyColumn, String key, Map<String, String> values) {
        Map<String, String> columns = columns(table);
        List<String> sets = new ArrayList<>();
        List<Object> binds = new ArrayList<>();
        values.forEach((k, v) -> {
            if (columns.containsKey(k)) {
                sets.add('"' + columns.get(k) + "\" = ?");
                binds.add(v);
            }
        });
        binds.add(key);
        if (!sets.isEmpty()) {
            execute("UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE " + keyColumn + " = ?", binds.toArray());
        }
    }

    /** Description of a code of the given code type, or null. */
    String desc(String codeType, String code) {
        Map<String, String> row = find("SELECT description FROM codes WHERE codetypevalue = ? AND codevalue = ?", codeType, code);
        return row == null ? null : row.get("description");
    }

    String nextId(String prefix) {
        return prefix + query("SELECT NEXT VALUE FOR ids AS id").get(0).get("id");
    }

    byte[] file(String name) {
        try (PreparedStatement statement = prepare("SELECT data FROM files WHERE name = ?", name);
                ResultSet rs = statement.executeQuery()) {
            return rs.next() ? rs.getBytes(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    void file(String name, byte[] bytes) {
        execute("MERGE INTO files (name, data) KEY (name) VALUES (?, ?)", name, bytes);
    }
}
