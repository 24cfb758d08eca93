/*
 * Stand-in for the housekeeping back end (not the product's server): the record service at
 * /axis2/services/HMSService. The Body's element names the call (as in the app's
 * assets/XMLMappings); each child element is one field. The reply is <call>_Result holding one <R>
 * element per record, one child per field. Get/Add/Sync of RoomStatus, Workorder, LostAndFound,
 * Note and Document (assets/ModelMappings) read and write database rows whose columns are named
 * like the model fields, with an optimistic updateCount.
 */
package hmsserver;

import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Records {
    /** A model's table, its key field and the verbs its ModelMappings file names. */
    private record Entity(String table, String key, List<String> verbs) {
    }

    private static final Map<String, Entity> ENTITIES = Map.of(
            "RoomStatus", new Entity("rooms", "code", List.of("Get", "Sync")),
            "Workorder", new Entity("workorders", "code", List.of("Get", "Add", "Sync")),
            "LostAndFound", new Entity("lostfound", "itemId", List.of("Get", "Add", "Sync")),
            "Note", new Entity("notes", "commentID", List.of("Get", "Add", "Sync")),
            "Document", new Entity("documents", "docID", List.of("Add")));
    private static final Pattern MODEL_CALL = Pattern.compile("(Get|Add|Sync)(\\w+)");
    private static final List<String> COMPLETIONS = List.of("OC", "VC", "IC");

    private final Store store;

    Records(Store store) {
        this.store = store;
    }

    String answer(Element request, Map<String, String> user) {
        String call = Soap.local(request);
        Map<String, String> f = new LinkedHashMap<>();
        for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                f.put(Soap.local(n), n.getTextContent());
            }
        }
        List<Map<String, String>> records;
        switch (call) {
            case "GetCleaningDetails":
                records = List.of(cleaningDetails(f, user));
                break;
            case "AddCleaningDetails":
            case "SyncCleaningDetails":
            case "ReplaceCleaningDetails":
                records = List.of(cleaning(call, f, user));
                break;
            case "GetDefaultWorkorder":
                records = List.of(defaultWorkorder(f, user));
                break;
            case "GetDocumentAssociation":
                records = documents(f);
                break;
            case "AddDocumentAssociation":
                records = List.of(associate(f));
                break;
            case "GetDocument":
                records = List.of(document(f));
                break;
            default:
                records = List.of(model(call, f, user));
        }
        StringBuilder xml = new StringBuilder("<").append(call).append("_Result>");
        for (Map<String, String> record : records) {
            xml.append("<R>");
            record.forEach((k, v) -> {
                if (v != null && !v.isEmpty()) {
                    xml.append('<').append(k).append('>').append(Soap.escape(v)).append("</").append(k).append('>');
                }
            });
            xml.append("</R>");
        }
        return xml.append("</").append(call).append("_Result>").toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean yes(String s) {
        return s != null && Arrays.asList("1", "true", "+", "y", "yes").contains(s.trim().toLowerCase());
    }

    private static String property(Map<String, String> f, Map<String, String> user) {
        return blank(f.get("property")) ? user.get("property") : f.get("property");
    }

    // ---- models

    private Map<String, String> model(String call, Map<String, String> f, Map<String, String> user) {
        Matcher m = MODEL_CALL.matcher(call);
        Entity entity = m.matches() ? ENTITIES.get(m.group(2)) : null;
        if (entity == null || !entity.verbs().contains(m.group(1))) {
            throw new Soap.Fault("Unknown request " + call, "REQUEST");
        }
        String model = m.group(2);
        Map<String, String> result = new LinkedHashMap<>();
        if (m.group(1).equals("Get")) {
            result.putAll(row(model, entity, f));
            decorate(model, result);
            return result;
        }
        check(model, f, user);
        Map<String, String> values = new LinkedHashMap<>(f);
        values.remove(entity.key());
        String count;
        if (m.group(1).equals("Add")) {
            String key = store.nextId(model.equals("Document") ? "DOC" : "");
            count = "0";
            values.put(entity.key(), key);
            values.put("updateCount", count);
            store.insert(entity.table(), values);
            result.put(entity.key(), key);
        } else {
            Map<String, String> row = row(model, entity, f);
            String sent = f.get("updateCount");
            String current = row.get("updateCount") == null ? "0" : row.get("updateCount");
            if (!blank(sent) && !sent.trim().equals(current)) {
                throw new Soap.Fault(model + " " + row.get(entity.key()) + " has been changed by another user. Reload it and try again.", "UPDATECOUNT");
            }
            count = String.valueOf(Integer.parseInt(current) + 1);
            values.put("updateCount", count);
            if (model.equals("RoomStatus")) {
                values.put("sendpriority", yes(f.containsKey("sendpriority") ? f.get("sendpriority") : row.get("sendpriority")) ? "1" : "0");
                values.put("doNotDisturb", yes(f.containsKey("doNotDisturb") ? f.get("doNotDisturb") : row.get("doNotDisturb")) ? "true" : "false");
            }
            store.update(entity.table(), entity.key(), row.get(entity.key()), values);
        }
        result.put("updateCount", count);
        return result;
    }

    private Map<String, String> row(String model, Entity entity, Map<String, String> f) {
        Map<String, String> row = store.find("SELECT * FROM " + entity.table() + " WHERE " + entity.key() + " = ?", f.get(entity.key()));
        if (row == null || (!blank(f.get("property")) && row.get("property") != null
                && !f.get("property").equalsIgnoreCase(row.get("property")))) {
            throw new Soap.Fault(model + " " + f.get(entity.key()) + " does not exist", "NOTFOUND");
        }
        return row;
    }

    /** What a new or changed record must refer to. */
    private void check(String model, Map<String, String> f, Map<String, String> user) {
        switch (model) {
            case "RoomStatus":
                if (!blank(f.get("status")) && store.desc("HKRMST", f.get("status")) == null) {
                    throw new Soap.Fault("Room status " + f.get("status") + " is not valid", "CODE");
                }
                if (!blank(f.get("houseKeepingStatus")) && store.desc("HKSTAT", f.get("houseKeepingStatus")) == null) {
                    throw new Soap.Fault("Housekeeping status " + f.get("houseKeepingStatus") + " is not valid", "CODE");
                }
                break;
            case "Workorder":
                if (f.containsKey("roomCode") && room(f.get("roomCode"), property(f, user)) == null) {
                    throw new Soap.Fault("Room " + f.get("roomCode") + " does not exist", "NOTFOUND");
                }
                if (f.containsKey("reason") && store.find("SELECT * FROM reasons WHERE reasoncode = ?", f.get("reason")) == null) {
                    throw new Soap.Fault("Reason " + f.get("reason") + " does not exist", "NOTFOUND");
                }
                break;
            case "Note":
                if (f.containsKey("reservationStayID")
                        && store.find("SELECT * FROM reservations WHERE reservationstayid = ?", f.get("reservationStayID")) == null) {
                    throw new Soap.Fault("Reservation " + f.get("reservationStayID") + " does not exist", "NOTFOUND");
                }
                break;
            case "Document":
                if (store.find("SELECT name FROM files WHERE name = ?", f.get("filename")) == null) {
                    throw new Soap.Fault("File " + f.get("filename") + " has not been uploaded", "NOTFOUND");
                }
                break;
            default:
                break;
        }
    }

    /** The descriptions of a record's codes. */
    private void decorate(String model, Map<String, String> row) {
        String[][] descriptions = switch (model) {
            case "RoomStatus" -> new String[][] {{"statusDesc", "HKRMST", "status"}, {"houseKeepingStatusDesc", "HKSTAT", "houseKeepingStatus"},
                    {"frontDeskStatusDesc", "HKSTAT", "frontDeskStatus"}, {"serviceTypeDesc", "HKSVTY", "serviceType"}};
            case "LostAndFound" -> new String[][] {{"itemTypeDesc", "LOSTTY", "itemType"}, {"countryDesc", "CONTRY", "country"},
                    {"returnStatusDesc", "LOSTST", "returnStatus"}};
            case "Note" -> new String[][] {{"categoryCodeDesc", "COMCAT", "categoryCode"}, {"sourceDesc", "NOTESRC", "source"}};
            default -> new String[0][];
        };
        for (String[] d : descriptions) {
            String description = store.desc(d[1], row.get(d[2]));
            if (description != null) {
                row.put(d[0], description);
            }
        }
        if (model.equals("Workorder")) {
            Map<String, String> reason = store.find("SELECT reasoncodedesc FROM reasons WHERE reasoncode = ?", row.get("reason"));
            if (reason != null) {
                row.put("reasonDesc", reason.get("reasoncodedesc"));
            }
        }
    }

    // ---- cleaning actions

    private Map<String, String> room(String code, String property) {
        return store.find("SELECT * FROM rooms WHERE code = ? AND property = ?", code, property);
    }

    private Map<String, String> room(Map<String, String> f, Map<String, String> user) {
        Map<String, String> room = room(f.get("code"), property(f, user));
        if (room == null) {
            throw new Soap.Fault("Room " + f.get("code") + " does not exist", "NOTFOUND");
        }
        return room;
    }

    /** The room's latest cleaning record, or null. */
    private Map<String, String> latest(Map<String, String> room) {
        return store.find("SELECT * FROM cleanings WHERE code = ? AND property = ? ORDER BY _ROWID_ DESC", room.get("code"), room.get("property"));
    }

    private static Map<String, String> details(Map<String, String> c) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : new String[] {"reference", "attempts", "startRoomStatus", "endRoomStatus", "action", "scheduledReturnTime",
                "actionUpdateCount", "interrupted", "startCleaningActionTime", "endCleaningActionTime"}) {
            r.put(k, c.get(k));
        }
        return r;
    }

    private Map<String, String> cleaningDetails(Map<String, String> f, Map<String, String> user) {
        Map<String, String> c = latest(room(f, user));
        if (c == null) {
            c = Map.of("attempts", "0", "actionUpdateCount", "0", "interrupted", "false");
        }
        return details(c);
    }

    /**
     * Add starts a new record (one more attempt on the hotel date); Sync completes the record the
     * reference names (OC, VC, IC) and Replace marks it interrupted (I) with a return time.
     */
    private Map<String, String> cleaning(String call, Map<String, String> f, Map<String, String> user) {
        Map<String, String> room = room(f, user);
        String action = f.get("action");
        if (store.desc("HSKPA", action) == null) {
            throw new Soap.Fault("Cleaning action " + action + " is not valid", "CODE");
        }
        Map<String, String> c = blank(f.get("reference")) ? null : store.find("SELECT * FROM cleanings WHERE reference = ?", f.get("reference"));
        if (!call.equals("AddCleaningDetails") && c == null && !blank(f.get("reference"))) {
            throw new Soap.Fault("Cleaning record " + f.get("reference") + " does not exist", "NOTFOUND");
        }
        boolean added = call.equals("AddCleaningDetails") || c == null;
        if (added) {
            String hotelDate = hotelDate(room.get("property")).substring(0, 10);
            int attempts = 1 + number(store.find("SELECT COUNT(*) AS n FROM cleanings WHERE code = ? AND property = ? AND hotelDate = ?",
                    room.get("code"), room.get("property"), hotelDate).get("n"), 0);
            c = new LinkedHashMap<>();
            c.put("reference", store.nextId("CL"));
            c.put("code", room.get("code"));
            c.put("property", room.get("property"));
            c.put("empAssigned", blank(f.get("empAssigned")) ? user.get("percode") : f.get("empAssigned"));
            c.put("attempts", String.valueOf(attempts));
            c.put("startRoomStatus", room.get("status"));
            c.put("actionUpdateCount", "0");
            c.put("interrupted", "false");
            c.put("startCleaningActionTime", f.get("actionTime"));
            c.put("hotelDate", hotelDate);
        } else {
            c.put("actionUpdateCount", String.valueOf(number(c.get("actionUpdateCount"), 0) + 1));
        }
        Map<String, String> roomChanges = new LinkedHashMap<>();
        c.put("action", action);
        c.put("scheduledReturnTime", f.get("scheduledReturnTime"));
        if (call.equals("ReplaceCleaningDetails")) {
            c.put("interrupted", "true");
        } else if (COMPLETIONS.contains(action)) {
            c.put("interrupted", "false");
            c.put("endRoomStatus", f.get("status"));
            c.put("endCleaningActionTime", f.get("actionTime"));
            roomChanges.put("lastcleaned", f.get("actionTime"));
        }
        roomChanges.put("action", action);
        if (added) {
            store.insert("cleanings", c);
        } else {
            store.update("cleanings", "reference", c.get("reference"), c);
        }
        store.update("rooms", "code", room.get("code"), roomChanges);
        return details(c);
    }

    private Map<String, String> defaultWorkorder(Map<String, String> f, Map<String, String> user) {
        Map<String, String> defaults = store.find("SELECT * FROM wodefaults WHERE property = ?", property(f, user));
        if (defaults == null) {
            throw new Soap.Fault("Property " + property(f, user) + " has no work order defaults", "NOTFOUND");
        }
        Map<String, String> r = new LinkedHashMap<>(defaults);
        r.remove("property");
        String hotelDate = hotelDate(defaults.get("property"));
        r.put("hotelDate", hotelDate);
        r.put("startDate", hotelDate);
        return r;
    }

    private String hotelDate(String property) {
        return store.find("SELECT hoteldate FROM properties WHERE code = ?", property).get("hoteldate");
    }

    // ---- documents

    private List<Map<String, String>> documents(Map<String, String> f) {
        return store.query("SELECT d.docID AS DOC_CODE, d.docDesc AS DOC_DESC, d.filename AS DOC_FILENAME, d.docType AS DOC_TYPE"
                + " FROM doclinks l JOIN documents d ON d.docID = l.docID WHERE l.code = ?1 AND l.rentity = ?2"
                + " AND (?3 IS NULL OR l.property = ?3) ORDER BY l._ROWID_",
                f.get("CODEVALUE"), f.get("RENTITY"), blank(f.get("ORGVALUE")) ? null : f.get("ORGVALUE"));
    }

    /** Links a document to a work order (JOBS) or a lost and found item (LTFD); the key is "code#property". */
    private Map<String, String> associate(Map<String, String> f) {
        String docID = f.get("DOCUMENTENTITY_DOCUMENTENTITYID_DOCUMENT");
        Map<String, String> doc = store.find("SELECT * FROM documents WHERE docID = ?", docID);
        if (doc == null) {
            throw new Soap.Fault("Document " + docID + " does not exist", "NOTFOUND");
        }
        String[] key = String.valueOf(f.get("DOCUMENTENTITY_DOCUMENTENTITYID_CODE")).split("#");
        String property = key.length > 1 ? key[1] : doc.get("property");
        String entity = String.valueOf(f.get("DOC_RENTITY")).toUpperCase();
        Map<String, String> target = switch (entity) {
            case "JOBS" -> store.find("SELECT property FROM workorders WHERE code = ?", key[0]);
            case "LTFD" -> store.find("SELECT property FROM lostfound WHERE itemId = ?", key[0]);
            default -> throw new Soap.Fault("Documents cannot be attached to " + entity, "REQUEST");
        };
        if (target == null || !property.equalsIgnoreCase(target.get("property"))) {
            throw new Soap.Fault("Record " + key[0] + " does not exist", "NOTFOUND");
        }
        store.execute("INSERT INTO doclinks (docID, rentity, code, property) VALUES (?, ?, ?, ?)", docID, entity, key[0], property);
        return Map.of("DOC_CODE", docID);
    }

    /** A part of a stored file (by file name or document code), in Base64; STARTOFFSET counts from 1. */
    private Map<String, String> document(Map<String, String> f) {
        byte[] bytes = store.file(f.get("FILE"));
        Map<String, String> doc = store.find("SELECT filename FROM documents WHERE docID = ?", f.get("FILE"));
        if (bytes == null && doc != null) {
            bytes = store.file(doc.get("filename"));
        }
        if (bytes == null) {
            throw new Soap.Fault("Document " + f.get("FILE") + " does not exist", "NOTFOUND");
        }
        int start = Math.min(bytes.length, Math.max(0, number(f.get("STARTOFFSET"), 1) - 1));
        int size = number(f.get("CHUNKSIZE"), bytes.length);
        int end = size > 0 ? (int) Math.min(bytes.length, (long) start + size) : bytes.length;
        Map<String, String> r = new LinkedHashMap<>();
        r.put("ENDOFFILE", end >= bytes.length ? "true" : "false");
        r.put("FILEDATA", Base64.getEncoder().encodeToString(Arrays.copyOfRange(bytes, start, end)));
        return r;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
