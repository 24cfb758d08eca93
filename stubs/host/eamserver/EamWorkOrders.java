/*
 * Stand-in for the asset-management back end (not the product's server): the work orders of the
 * hospitality edition, their documents and what the work-order screens look up, over the tables of
 * wo-seed.sql. It adds its grids to EamGrids and answers these SOAP requests, whose element names
 * are those of the app's mapping files (src/main/resources/XMLMappings, ModelMappings):
 *   GetWorkOrderHospitality, AddWorkOrderHospitality, SyncWorkOrderHospitality, GetWorkOrderHospitalityDefault,
 *   GetWorkOrder, GetCustomFields, GetDocuments, AddDocument, AddDocumentAssociation, DownloadAttachment,
 *   and MP6281_UploadAttachment_001 (SOAP with attachments: the SOAP part, then the file's bytes).
 * Replies are <name_Result> with one <R> a record. A download comes back as SOAP with attachments too,
 * the file's bytes in the part after the envelope.
 * Rules kept here as the back end keeps them: a status change must be one the user's group may make
 * (auth, type '+'); a change that needs an electronic signature (elecrec) must carry the signer's own
 * user and password and a signature type; an update must name the update count it read.
 */
package eamserver;

import com.sun.net.httpserver.HttpExchange;

import hmsserver.Soap;
import hmsserver.Store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

final class EamWorkOrders {
    private static final String BOUNDARY = "----=_Part_1_EamServer";
    private static final String WORKORDER_ROWS = "SELECT w.EVT_CODE, w.EVT_DESC, w.EVT_ORG, w.EVT_OBJECT, w.EVT_OBJECT_ORG, w.EVT_STATUS,"
            + " s.UCO_DESC AS EVT_STATUS_DESC, s.UCO_RCODE AS EVT_RSTATUS, w.EVT_JOBTYPE, t.UCO_DESC AS EVT_JOBTYPE_DESC, w.EVT_PRIORITY,"
            + " FORMATDATETIME(w.EVT_TARGET, 'yyyy-MM-dd HH:mm:ss') AS EVT_TARGET, w.EVT_PERSON"
            + " FROM workorders w LEFT JOIN codes s ON s.UCO_RENTITY = 'EVST' AND s.UCO_CODE = w.EVT_STATUS"
            + " LEFT JOIN codes t ON t.UCO_RENTITY = 'JBTP' AND t.UCO_CODE = w.EVT_JOBTYPE";
    private static final String WORKORDER_COLUMNS = "EVT_CODE EVT_DESC EVT_ORG EVT_OBJECT EVT_OBJECT_ORG EVT_STATUS EVT_STATUS_DESC"
            + " EVT_RSTATUS EVT_JOBTYPE EVT_JOBTYPE_DESC EVT_PRIORITY EVT_TARGET EVT_PERSON";
    private static final Set<String> SERVICES = Set.of("GetWorkOrderHospitality", "AddWorkOrderHospitality",
            "SyncWorkOrderHospitality", "GetWorkOrderHospitalityDefault", "GetWorkOrder", "GetCustomFields", "GetDocuments",
            "AddDocument", "AddDocumentAssociation", "DownloadAttachment", "echoElements");

    private final Store store;

    EamWorkOrders(Store store, EamGrids grids) {
        this.store = store;
        String employee = " (SELECT PER_CODE FROM personnel WHERE PER_USER = ?1)";
        grids.define("WCJOBSADR_HOSP_ASSN", WORKORDER_COLUMNS, WORKORDER_ROWS + " WHERE w.EVT_PERSON =" + employee
                + " ORDER BY w.EVT_TARGET, w.EVT_CODE", "user:USR_CODE");
        grids.define("WCJOBSADR_HOSP_UNASSN", WORKORDER_COLUMNS, WORKORDER_ROWS + " WHERE w.EVT_PERSON IS NULL"
                + " ORDER BY w.EVT_TARGET, w.EVT_CODE");
        grids.define("WCJOBM", WORKORDER_COLUMNS, WORKORDER_ROWS + " ORDER BY w.EVT_TARGET, w.EVT_CODE");
        grids.define("LVMRCS", "department des_text", "SELECT * FROM departments ORDER BY DEPARTMENT");
        grids.define("LVCCSVPB", "problemcode description problemcodeorg", "SELECT * FROM problemcodes ORDER BY PROBLEMCODE");
        grids.define("LVCERTNUM", "CERTNO CERTTP QUALIFICATION", "SELECT * FROM certificates WHERE PER_USER = ?1"
                + " AND (CAST(?2 AS VARCHAR) IS NULL OR CERTTP = ?2) ORDER BY CERTNO", "parameter.esignuser", "param.certtp");
        grids.define("LVCERT", "CERTTP DESCRIPTION", "SELECT * FROM certtypes WHERE CERTTP IN (SELECT CERTTP FROM certificates"
                + " WHERE PER_USER = ?1 AND (CAST(?2 AS VARCHAR) IS NULL OR CERTNO = ?2)) ORDER BY CERTTP",
                "parameter.esignuser", "param.certnum");
        grids.define("BCELREC_IPAD", "ELR_RENTITY ELR_STATUS ELR_NEWSTATUS ELR_SIGNATURE", "SELECT * FROM elecrec");
    }

    /** Whether the request (the SOAP Body's element) is one of these. */
    boolean serves(String name) {
        return SERVICES.contains(name);
    }

    /**
     * Answers one request with the Body content of the reply; a file that goes with the reply is
     * added to files. attachment is the file part of an upload.
     */
    String answer(Element call, Map<String, String> user, byte[] attachment, List<byte[]> files) {
        String name = Soap.local(call);
        // the organization the app signed in to (the request's Organization header)
        String org = Soap.text(call.getOwnerDocument(), "Organization");
        switch (name) {
            case "GetWorkOrderHospitality":
            case "GetWorkOrder":
                return result(name, List.of(workOrder(required(call, "JOBNUM"), org)));
            case "GetWorkOrderHospitalityDefault":
                return result(name, List.of(defaults(org, user)));
            case "AddWorkOrderHospitality":
                return result(name, List.of(Map.of("JOBNUM", add(call, org, user))));
            case "SyncWorkOrderHospitality":
                return result(name, List.of(Map.of("JOBNUM", sync(call, user))));
            case "GetCustomFields":
                // no class of this server has custom fields
                return result(name, List.of(Map.of()));
            case "GetDocuments":
                return result(name, store.query("SELECT d.DOC_CODE, d.DOC_DESC, d.DOC_TYPE, d.DOC_FILENAME, d.DOC_FILETYPE"
                        + " FROM documents d JOIN docentities e ON e.DAE_DOCUMENT = d.DOC_CODE"
                        + " WHERE e.DAE_RENTITY = ? AND e.DAE_CODE = ? ORDER BY d.DOC_CODE",
                        required(call, "RENTITY"), required(call, "CODEVALUE")));
            case "AddDocument":
                return result(name, List.of(addDocument(call)));
            case "AddDocumentAssociation":
                return result(name, List.of(associate(call)));
            case "DownloadAttachment":
                return download(call, files);
            default:
                return upload(call, attachment);
        }
    }

    // ---- work orders

    private Map<String, Object> workOrder(String code, String org) {
        List<Map<String, String>> rows = store.query("SELECT w.*, s.UCO_DESC AS EVT_STATUS_DESC, s.UCO_RCODE AS RSTATUS,"
                + " p.PROBLEMCODEORG FROM workorders w LEFT JOIN codes s ON s.UCO_RENTITY = 'EVST' AND s.UCO_CODE = w.EVT_STATUS"
                + " LEFT JOIN problemcodes p ON p.PROBLEMCODE = w.EVT_SERVICE_PROBLEM_CODE"
                + " WHERE w.EVT_CODE = ? AND w.EVT_ORG = ?", code, org);
        if (rows.isEmpty()) {
            throw new Soap.Fault("Work order " + code + " does not exist", "WORKORDER");
        }
        Map<String, String> row = rows.get(0);
        Map<String, Object> record = new LinkedHashMap<>();
        for (String column : new String[] {"EVT_CODE", "EVT_DESC", "EVT_ORG", "EVT_OBJECT", "EVT_OBJECT_ORG", "EVT_STATUS",
                "EVT_STATUS_DESC", "EVT_JOBTYPE", "EVT_PRIORITY", "EVT_MRC", "EVT_PERSON", "EVT_SERVICE_PROBLEM_CODE", "EVT_CREATEDBY",
                "FIRSTNAME", "LASTNAME", "EVT_ESUSER", "EVT_ESTYPE", "EVT_ESCERTNUM", "EVT_ESCERTTYPE"}) {
            record.put(column, row.get(column));
        }
        record.put("EVT_SERVICE_PROBLEM_CODE_ORG", row.get("PROBLEMCODEORG"));
        record.put("EVT_REPORTED", time(row.get("EVT_REPORTED")));
        record.put("EVT_TARGET", time(row.get("EVT_TARGET")));
        // a completed work order may no longer be changed
        record.put("IS_COMPLETED", String.valueOf("C".equals(row.get("RSTATUS"))));
        record.put("RECORDID", Map.of("UPDATECOUNT", row.get("UPDATECOUNT")));
        return record;
    }

    private Map<String, Object> defaults(String org, Map<String, String> user) {
        Map<String, Object> record = new LinkedHashMap<>();
        List<Map<String, String>> employee = store.query("SELECT PER_CODE FROM personnel WHERE PER_USER = ?", user.get("USR_CODE"));
        record.put("ORGANIZATIONID_ORGANIZATIONCODE", org);
        record.put("REQUESTEDBY_PERSONCODE", employee.isEmpty() ? null : employee.get(0).get("PER_CODE"));
        record.put("TYPE_TYPECODE", "HK");
        record.put("ENTEREDBY", user.get("USR_CODE"));
        record.put("STATUS_STATUSCODE", "R");
        LocalDateTime today = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0);
        record.put("REPORTED", LocalDateTime.now().withNano(0));
        record.put("TARGETDATE", today.plusDays(1));
        record.put("SCHEDEND", today.plusDays(1));
        return record;
    }

    private String add(Element call, String org, Map<String, String> user) {
        checkStatusChange("-", text(call, "EVT_STATUS"), call, user);
        String code = store.query("SELECT NEXT VALUE FOR workorder_codes AS code").get(0).get("code");
        store.execute("INSERT INTO workorders (EVT_CODE, EVT_DESC, EVT_ORG, EVT_OBJECT, EVT_OBJECT_ORG, EVT_STATUS, EVT_JOBTYPE,"
                + " EVT_PRIORITY, EVT_MRC, EVT_PERSON, EVT_SERVICE_PROBLEM_CODE, EVT_CREATEDBY, EVT_REPORTED, EVT_TARGET)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, LOCALTIMESTAMP, ?)",
                code, required(call, "EVT_DESC"), org, required(call, "EVT_OBJECT"), org,
                text(call, "EVT_STATUS"), text(call, "EVT_JOBTYPE"), text(call, "EVT_PRIORITY"), required(call, "EVT_MRC"),
                text(call, "EVT_PERSON"),
                text(call, "EVT_SERVICE_PROBLEM_CODE"), user.get("USR_CODE"), date(call, "EVT_TARGET"));
        return code;
    }

    private String sync(Element call, Map<String, String> user) {
        String code = required(call, "EVT_CODE");
        List<Map<String, String>> rows = store.query("SELECT EVT_STATUS, UPDATECOUNT FROM workorders WHERE EVT_CODE = ?", code);
        if (rows.isEmpty()) {
            throw new Soap.Fault("Work order " + code + " does not exist", "WORKORDER");
        }
        Element recordId = Soap.first(call, "RECORDID");
        if (recordId == null || !rows.get(0).get("UPDATECOUNT").equals(Soap.text(recordId, "UPDATECOUNT"))) {
            throw new Soap.Fault("Work order " + code + " was changed by another user. Please reload it.", "UPDATECOUNT");
        }
        checkStatusChange(rows.get(0).get("EVT_STATUS"), text(call, "EVT_STATUS"), call, user);
        store.execute("UPDATE workorders SET EVT_DESC = ?, EVT_STATUS = ?, EVT_PRIORITY = ?, EVT_MRC = ?, EVT_SERVICE_PROBLEM_CODE = ?,"
                + " EVT_TARGET = ?, EVT_ESUSER = ?, EVT_ESTYPE = ?, EVT_ESCERTNUM = ?, EVT_ESCERTTYPE = ?, EVT_EXTERNALDATE = ?,"
                + " UPDATECOUNT = UPDATECOUNT + 1 WHERE EVT_CODE = ?",
                required(call, "EVT_DESC"), text(call, "EVT_STATUS"), text(call, "EVT_PRIORITY"), required(call, "EVT_MRC"),
                text(call, "EVT_SERVICE_PROBLEM_CODE"), date(call, "EVT_TARGET"), text(call, "EVT_ESUSER"), text(call, "EVT_ESTYPE"),
                text(call, "EVT_ESCERTNUM"), text(call, "EVT_ESCERTTYPE"), date(call, "EVT_EXTERNALDATE"), code);
        return code;
    }

    /** A status change the user's group may make, signed when a signature rule asks for it. */
    private void checkStatusChange(String from, String to, Element call, Map<String, String> user) {
        if (to == null || to.equals(from)) {
            return;
        }
        if (store.query("SELECT * FROM auth WHERE AUT_RENTITY = 'EVNT' AND AUT_TYPE = '+' AND AUT_STATUS = ? AND AUT_STATNEW = ?"
                + " AND (AUT_USER = ? OR (AUT_GROUP = ? AND AUT_USER = '*'))", from, to, user.get("USR_CODE"), user.get("USR_GROUP")).isEmpty()) {
            throw new Soap.Fault("You are not authorized to change the status from " + from + " to " + to, "STATUS");
        }
        boolean signed = !store.query("SELECT * FROM elecrec WHERE ELR_RENTITY = 'EVNT' AND ELR_SIGNATURE = '+'"
                + " AND ELR_STATUS IN (?, '*') AND ELR_NEWSTATUS = ?", from, to).isEmpty();
        if (signed && !(user.get("USR_CODE").equalsIgnoreCase(String.valueOf(text(call, "EVT_ESUSER")))
                && user.get("PASSWORD").equals(text(call, "EVT_ESPASSWORD")) && text(call, "EVT_ESTYPE") != null)) {
            throw new Soap.Fault("The status change from " + from + " to " + to + " needs your electronic signature", "ESIGNATURE");
        }
    }

    // ---- documents

    private Map<String, Object> addDocument(Element call) {
        String code = store.query("SELECT NEXT VALUE FOR document_codes AS code").get(0).get("code");
        String fileName = required(call, "DOC_FILENAME");
        String desc = text(call, "DOC_DESC") == null ? fileName : text(call, "DOC_DESC");
        store.execute("INSERT INTO documents VALUES (?, ?, ?, ?, ?, ?)", code, desc, text(call, "DOC_ORG"),
                text(call, "DOC_TYPE"), fileName, fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase());
        return Map.of("DOC_CODE", code, "DOC_DESC", desc);
    }

    private Map<String, Object> associate(Element call) {
        String document = required(call, "DOCUMENTENTITY_DOCUMENTENTITYID_DOCUMENT");
        String entity = required(call, "DOC_RENTITY");
        String code = required(call, "DOCUMENTENTITY_DOCUMENTENTITYID_CODE");
        if (store.query("SELECT * FROM documents WHERE DOC_CODE = ?", document).isEmpty()) {
            throw new Soap.Fault("Document " + document + " does not exist", "DOCUMENT");
        }
        if ("EVNT".equals(entity) && store.query("SELECT * FROM workorders WHERE EVT_CODE = ?", code).isEmpty()) {
            throw new Soap.Fault("Work order " + code + " does not exist", "WORKORDER");
        }
        store.execute("INSERT INTO docentities VALUES (?, ?, ?)", document, entity, code);
        return Map.of("DOC_CODE", document);
    }

    /** The file part stores the bytes under FILE; the reply's CHUNKSIZE is the number of bytes received. */
    private String upload(Element call, byte[] attachment) {
        Element upload = Soap.first(call.getOwnerDocument(), "MP6281_UploadAttachment_001");
        if (upload == null || attachment == null) {
            throw new Soap.Fault("The upload needs MP6281_UploadAttachment_001 and a file part", "UPLOAD");
        }
        String file = URLDecoder.decode(required(upload, "FILE"), StandardCharsets.UTF_8);
        store.execute("MERGE INTO files KEY (FILENAME) VALUES (?, ?)", file, attachment);
        return "<MP6281_UploadAttachment_001_Result><CHUNKSIZE>" + attachment.length + "</CHUNKSIZE><FILE>"
                + Soap.escape(file) + "</FILE></MP6281_UploadAttachment_001_Result>";
    }

    /** The whole file at once (from STARTOFFSET 1), so ENDOFFILE is true. */
    private String download(Element call, List<byte[]> files) {
        String file = required(call, "FILE");
        List<Map<String, String>> rows = store.query("SELECT RAWTOHEX(CONTENT) AS HEX FROM files WHERE FILENAME = ?", file);
        if (rows.isEmpty()) {
            throw new Soap.Fault("The file " + file + " does not exist", "FILE");
        }
        files.add(HexFormat.of().parseHex(rows.get(0).get("HEX")));
        return result("DownloadAttachment", List.of(Map.of("ENDOFFILE", "true")));
    }

    // ---- SOAP with attachments

    /** Sends the envelope with the file as a second part (SOAP with attachments). */
    static void send(HttpExchange exchange, String envelope, byte[] file) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(("--" + BOUNDARY + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Id: <soap>\r\n\r\n" + envelope
                + "\r\n--" + BOUNDARY + "\r\nContent-Type: application/octet-stream\r\nContent-Id: <file>\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.writeBytes(file);
        body.writeBytes(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        Soap.send(exchange, 200, "multipart/related; type=\"text/xml\"; start=\"<soap>\"; boundary=\"" + BOUNDARY + "\"",
                body.toByteArray());
    }

    // ---- request and reply

    private static String text(Element call, String field) {
        String value = Soap.text(call, field);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static String required(Element call, String field) {
        String value = text(call, field);
        if (value == null) {
            throw new Soap.Fault(field + " is required", "REQUIRED");
        }
        return value;
    }

    /** A date field as the app sends it (YEAR ... SUBSECOND in the device's time). */
    private static LocalDateTime date(Element call, String field) {
        Element e = Soap.first(call, field);
        if (e == null || Soap.text(e, "YEAR") == null) {
            return null;
        }
        return LocalDateTime.of(Integer.parseInt(Soap.text(e, "YEAR")), Integer.parseInt(Soap.text(e, "MONTH")),
                Integer.parseInt(Soap.text(e, "DAY")), Integer.parseInt(Soap.text(e, "HOUR")),
                Integer.parseInt(Soap.text(e, "MINUTE")), Integer.parseInt(Soap.text(e, "SECOND")),
                Integer.parseInt(Soap.text(e, "SUBSECOND")) * 1000000);
    }

    private static LocalDateTime time(String value) {
        return value == null ? null : LocalDateTime.parse(value.replace(' ', 'T'));
    }

    /** name_Result with one R a record; a map value is an element of its own fields, a date one of YEAR ... SUBSECOND. */
    private static String result(String name, List<? extends Map<String, ?>> records) {
        StringBuilder xml = new StringBuilder("<").append(name).append("_Result>");
        for (Map<String, ?> record : records) {
            xml.append("<R>");
            fields(xml, record);
            xml.append("</R>");
        }
        return xml.append("</").append(name).append("_Result>").toString();
    }

    @SuppressWarnings("unchecked")
    private static void fields(StringBuilder xml, Map<String, ?> fields) {
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            Object value = field.getValue();
            if (value == null) {
                continue;
            }
            xml.append('<').append(field.getKey()).append('>');
            if (value instanceof Map) {
                fields(xml, (Map<String, ?>) value);
            } else if (value instanceof LocalDateTime) {
                LocalDateTime t = (LocalDateTime) value;
                xml.append("<YEAR>").append(t.getYear()).append("</YEAR><MONTH>").append(t.getMonthValue()).append("</MONTH><DAY>")
                        .append(t.getDayOfMonth()).append("</DAY><HOUR>").append(t.getHour()).append("</HOUR><MINUTE>")
                        .append(t.getMinute()).append("</MINUTE><SECOND>").append(t.getSecond()).append("</SECOND><SUBSECOND>")
                        .append(t.getNano() / 1000000).append("</SUBSECOND><TIMEZONE>0</TIMEZONE>");
            } else {
                xml.append(Soap.escape(value.toString()));
            }
            xml.append("</").append(field.getKey()).append('>');
        }
    }
}
