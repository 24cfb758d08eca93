/*
 * Converts between app records and SOAP message bodies using JSON mapping files read from the
 * assets folders. Requests parse a mapping's XML template into a ksoap2 SoapObject. They then
 * insert, replace or remove nodes along slash-separated paths through addNode, getNode and
 * removeNode, with helpers that turn dates, times and numbers into structured child objects. Grid
 * requests are instead built as text from gridHeader by placeholder substitution and then parsed.
 * Responses go the other way: a result mapping names a root path, and each node found becomes one
 * record filled by setValue. Fault text, fault codes and session ids come from plain string
 * search.
 */
package com.branerix.hms.housekeeping.services;

import android.util.Xml;

import com.branerix.hms.housekeeping.eam.utils.JSONUtility;
import com.branerix.hms.housekeeping.model.GridData;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.utils.GenericUtility;
import com.branerix.hms.housekeeping.utils.GlobalInfo;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static and the class keeps no state of its own. Each call works only on the
 * objects and strings passed in, plus the mapping files it reads. The one exception is
 * getGridParameters, which adds entries to the QueryParameters it is given.
 */
class XMLDecoder {
    private final static String _RESULT = "_Result";
    /**
     * Filled with a model name. The JSON there gives web service names under the keys add, delete,
     * get and sync, which getRequestWebServiceName reads.
     */
    private final static String MODEL_MAPPINGS_FILE_TEMPLATE = "/assets/ModelMappings/%s.json";
    /**
     * Filled with a web service name, or that name plus _Result for responses. The JSON holds
     * rootPath, template and fields, and optionally syncNode.
     */
    private final static String XML_MAPPINGS_FILE_TEMPLATE = "/assets/XMLMappings/%s.json";

    /**
     * deserializeSoapObject treats any XML containing this text as already wrapped in a SOAP
     * envelope. Anything else is wrapped with SOAPENV_TEMPLATE first.
     */
    private final static String ENVELOPE_START = "Envelope>";
    private final static String SOAPENV_TEMPLATE = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

    /**
     * Placeholder inside gridHeader. encodeRequestAsGridRequest replaces it with a DATASPY element
     * or with nothing.
     */
    private final static String DATASPY = "DATASPYHOLDER";
    private final static String DATASPY_TEMPLATE = "<DATASPY DATASPY_ID='%s'/>";

    private final static String ADDON_SORT_TEMPLATE = "<ADDON_SORT ALIAS_NAME='%s' TYPE='%s'/>";

    /**
     * VALUE is quoted with double quotes while the other attributes use single quotes.
     * getGridFilters escapes the value so either kind of quote is safe, but the name, joiner and
     * sequence number are inserted as given.
     */
    private final static String MADDON_FILTER_TEMPLATE = "<MADDON_FILTER ALIAS_NAME='%s' OPERATOR='%s' VALUE=\"%s\" " +
            "JOINER='%s' LPAREN='%s' RPAREN='%s' SEQNUM='%s' />";

    private final static String LOV_PARAMETER_TEMPLATE = "<LOV_PARAMETER ALIAS_NAME='%s' TYPE='%s' VALUE='%s'/>";
    /**
     * Text template for grid requests in which the words WEBSERVICENAME, GRIDNAME, FUNCTIONNAME,
     * GRID2TYPE, NUMBEROFROWS, CURRENTPOSITION, GRIDTYPE, LOVPARAMS, FILTERPARAMS, SORTPARAMS and
     * DATASPYHOLDER appear literally. encodeRequestAsGridRequest swaps them for real values. The
     * qualified references to constants declared further down compile because those are
     * compile-time constants.
     */
    private final static String gridHeader = "<" + XMLDecoder.WEBSERVICENAME + " xmlns='http://schemas.datastream.net/MP_functions/" +
            XMLDecoder.GETGRIDDATA +
            "' xmlns:dsg='http://schemas.datastream.net/MP_functions/GridRequest' xmlns:xs='http://www.w3.org/2001/XMLSchema'>" +
            "<FUNCTION_REQUEST_INFO REQUEST_TYPE='" + XMLDecoder.GRID2TYPE + "'><GRID GRID_NAME='" + XMLDecoder.GRIDNAME2 + "' NEWFUNCNAME='' " +
            "USER_FUNCTION_NAME='" + XMLDecoder.FUNCTIONNAME + "' NUMBER_OF_ROWS_FIRST_RETURNED='NUMBEROFROWS' CURSOR_POSITION='" +
            XMLDecoder.CURRENTPOSITION + "' RESULT_IN_SAXORDER='true' LOCALIZE_RESULT='false' TERSERESPONSE='true'/><GRID_TYPE TYPE='" +
            XMLDecoder.GRIDTYPE + "' /><LOV>" + XMLDecoder.LOVPARAMS + "</LOV><MULTIADDON_FILTERS>" + XMLDecoder.FILTERPARAMS + "</MULTIADDON_FILTERS>" +
            XMLDecoder.SORTPARAMS + " " + DATASPY + "</FUNCTION_REQUEST_INFO></" + XMLDecoder.WEBSERVICENAME + ">";

    /**
     * String.format fills the seven %s slots in order. The fifth sits inside a CDATA section, so
     * markup in it is not parsed, while the others are placed as plain element text.
     */
    private final static String soapConnectorRequest =
            "<MP0123_ConnectorRequest_001 xmlns='http://schemas.datastream.net/MP_functions/MP0123_001' xmlns:cr='http://schemas.datastream.net/MP_functions/MP0110_001' xmlns:mpf='http://schemas.datastream.net/MP_fields' xmlns:mpl='http://schemas.datastream.net/BaseLib' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                    + "<request>"
                    + "<action aid='1' type='insert'>"
                    + "<daoClass>DAOConfigsettings</daoClass>"
                    + "<data>"
                    + "<datafield><mpl:name>cfs_code</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>"
                    + "<datafield><mpl:name>cfs_group</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>"
                    + "<datafield><mpl:name>cfs_user</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>"
                    + "<datafield><mpl:name>cfs_comptype</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>"
                    + "<datafield><mpl:name>cfs_xmlconfig</mpl:name><mpl:value encoding='none'><![CDATA[%s]]></mpl:value></datafield>"
                    + "<datafield><mpl:name>cfs_config</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>"
                    + "<datafield><mpl:name>cfs_desk</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>"
                    + "</data>"
                    + "</action>"
                    + "</request>"
                    + "</MP0123_ConnectorRequest_001>";
    //mappings
    private final static String ADD = "add";
    /**
     * The string a ksoap2 SoapObject gives for an element with no content. Grid decoding and
     * string decoding both turn it into null.
     */
    private final static String ANY_TYPE = "anyType{}";
    private final static String DATA = "DATA";
    /**
     * Produces text that DATE_FORMAT parses in getValueAsDate.
     */
    private final static String DATE_TEMPLATE = "%s-%s-%s %s:%s:%s.%s";
    private final static String DELETE = "delete";
    private final static String FIELDS = "FIELDS";
    private final static String FIELDS2 = "fields";
    private final static String GET = "get";
    private final static String GRIDRESULT = "GRIDRESULT";
    private final static String GRID = "GRID";
    private final static String LIST = "LIST";
    private final static String METADATA = "METADATA";
    private final static String NAME2 = "name";
    private final static String PATH = "path";
    private final static String PARAMETER_LASTUPDATED = "parameter.lastupdated";
    private final static String PARAMETER_ORGANIZATION = "parameter.organization";
    private final static String QUALIFIER = "qualifier";
    private final static String ROOT_PATH = "rootPath";
    private final static String SOAPENV_ENVELOPE = "soapenv:Envelope";
    private final static String SOAPENV_BODY = "soapenv:Body";
    private final static String SYNC = "sync";
    private final static String SYNC_NODE = "syncNode";
    private final static String TEMPLATE = "template";
    private final static String TYPE = "type";

    // fields
    private final static String ACTUAL = "ACTUAL";// number
    private final static String STRING = "STRING";
    private final static String STRINGARRAY = "STRINGARRAY";
    /**
     * Splits STRINGARRAY values in encodePrepareMobileDownloadingRequest, so "A,B" gives two
     * COLUMNNAME entries.
     */
    private final static String STRINGARRAYDELIMITER = ",";
    private final static String NUMBER = "NUMBER";
    private final static String NUMBER2 = "NUMBER2";
    private final static String DATE = "DATE";
    private final static String TIME = "TIME";
    private final static String TIMEEND = "TIMEEND";

    // grid mappings
    private final static String CURRENTPOSITION = "CURRENTPOSITION";
    private final static String FILTERPARAMS = "FILTERPARAMS";
    private final static String FUNCTIONNAME = "FUNCTIONNAME";
    /**
     * These three service names are what getGridWebServiceName returns and what getGridType
     * compares against to pick the request type string.
     */
    private final static String GETGRIDDATA = "MP0116_GetGridDataOnly_001";
    private final static String GETGRIDDATACACHE = "MP0117_GetGridDataOnlyCache_001";
    private final static String GETGRIDHEADER = "MP0118_GetGridHeaderData_001";
    private final static String LIST_DATA_ONLY_STORED = "LIST.DATA_ONLY.STORED";
    private final static String LIST_HEAD_DATA_STORED = "LIST.HEAD_DATA.STORED";
    private final static String LIST_DATA_ONLY_CACHE = "LIST.DATA_ONLY.CACHE";
    private final static String LOV_DATA_ONLY_STORED = "LOV.DATA_ONLY.STORED";
    private final static String LOV_HEAD_DATA_STORED = "LOV.HEAD_DATA.STORED";
    private final static String LOV_DATA_ONLY_CACHE = "LOV.DATA_ONLY.CACHE";
    private final static String LOV = "LOV";
    private final static String LOVPARAMS = "LOVPARAMS";
    private final static String GRID2TYPE = "GRID2TYPE";
    private final static String GRIDNAME2 = "GRIDNAME";
    private final static String GRIDTYPE = "GRIDTYPE";
    private final static String SORTPARAMS = "SORTPARAMS";
    private final static String WEBSERVICENAME = "WEBSERVICENAME";
    private final static String NUMBEROFROWS = "NUMBEROFROWS";

    // operators and values
    private final static String AND = "AND";
    private final static String ASC = "ASC";
    private final static String ATSIGN = "@";
    private final static String BEGINS = "BEGINS";
    /**
     * Prefix joined to a model name for Class.forName in createDataObject. The model class must
     * therefore live in this package and have an accessible no-argument constructor.
     */
    private final static String COM_INFOR_HMS_HOUSEKEEPING_MODEL = "com.branerix.hms.housekeeping.model.";
    private final static String CONTAINS = "CONTAINS";
    /**
     * Lenient numeric parsing ignores the pattern letter counts, so shorter fields such as a
     * one-digit month or a SUBSECOND of "5" (read as 5 ms) still parse.
     */
    private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private final static String DESC = "DESC";
    private final static String EMPTY_STRING = "";
    private final static String END = "END";
    private final static String EQUAL = "=";
    private final static String FALSE = "false";
    private final static String FORWARDSLASH = "/";
    private final static String GREATERTHANEQUAL = ">=";
    private final static String IN = "IN";
    private final static String IS_EMPTY = "IS EMPTY";
    /**
     * Already escaped, because the operator is written into an XML attribute without any further
     * escaping.
     */
    private final static String LESSTHANEQUAL = "&lt;=";
    private final static String MINUS = "-";
    private final static String NOTEQUALS = "!=";
    private final static String NOT_EMPTY = "NOT EMPTY";
    private final static String OR = "OR";
    private final static String PLUS = "+";
    private final static String T = "T";
    private final static String TRUE = "true";
    private final static String UTF_8 = "UTF-8";
    private final static String VALUE_01_01_1900 = "01/01/1900";
    private final static String XXX = "XXX";
    private final static String ZERO = "0";

    /**
     * Walks the slash-separated path from parent. It descends into existing properties or
     * attributes and creates empty-namespace SoapObjects for missing intermediate segments. At the
     * last segment it writes the value in the form its type asks for. A segment equal to the
     * current node's name resets the walk to parent. The name and rootPath arguments are not read,
     * and a null value adds nothing.
     */
    private static void addNode(SoapObject parent, String name, String type, Object value, String rootPath, String path, String qualifier) {
        if (value == null)
            return;

        String[] fields = path.split("/");

        int fieldsCount = fields.length;
        SoapObject node = parent;
        for (int x = 0; x < fieldsCount; x++) {
            String field = (String) fields[x];
            if (node.getName().equals(field)) {
                node = parent;
                continue;
            }
            /**
             * If both are false then we have added all the nodes (less the field)
             * In the case of the field node we just add a property
             */
            if (node.hasProperty(field)) {
                node = (SoapObject) node.getProperty(field);
            } else if (node.hasAttribute(field)) {
                node = (SoapObject) node.getAttribute(field);
            } else if (x + 1 != fields.length) {
                SoapObject child = new SoapObject("", field);
                node.addProperty(field, child);
                node = child;
            } else {
                // String dates are first converted by GenericUtility.getStr_Dt. Any other value
                // must already be a Date, or the cast fails.
                if(type.equals(DATE)) {
                    if (value instanceof String) {
                        value = GenericUtility.getStr_Dt((String) value);
                    }
                    addNodeAsDate(node, path, (Date) value);
                } else if(type.equals(TIME)) {
                    if (value instanceof String) {
                        value = GenericUtility.getStr_Dt((String) value);
                    }
                    addNodeAsTime(node, path, (Date) value);
                } else if(type.equals(TIMEEND)) {
                    if (value instanceof String) {
                        value = GenericUtility.getStr_Dt((String) value);
                    }
                    addNodeAsTime2(node, path, (Date) value);
                }

                // NUMBER fields are sent as digits plus number of decimals
                else if(type.equals(NUMBER)) {
                    // A String such as "12.50" becomes a BigDecimal, so the number helpers see the
                    // exact text digits. A non-numeric string throws NumberFormatException out of
                    // addNode.
                    if (value instanceof String) {
                        value = new BigDecimal((String) value);
                    }
                    addNodeAsNumber(node, path, (Number) value, qualifier);
                }
                // NUMBER2 fields are sent with a fixed 7 decimal places
                else if(type.equals(NUMBER2)) {
                    if (value instanceof String) {
                        value = new BigDecimal((String) value);
                    }
                    addNodeAsNumber2(node, path, (Number) value, qualifier);
                }
                else if (field.indexOf(ATSIGN) >= 0) {
                    int attIndex = -1;
                    String attName = field.substring(1);
                    if (node.hasAttribute(attName))
                        attIndex = node.attributeIndex(attName);
                    if (attIndex >= 0)
                        ((AttributeInfo) node.attributes.elementAt(attIndex)).setValue(value);
                    else
                        node.addAttribute(field.substring(1), value);
                } else {
                    // Plain leaf: the value is added as a property named after the last segment.
                    node.addProperty(field, value);
                }
            }
        }
    }

    /**
     * Adds a child named after the path's last segment to node, which is the parent addNode
     * reached. The child holds the date's parts as strings in the device's default time zone, with
     * TIMEZONE always "0" and qualifier OTHER.
     */
    private static void addNodeAsDate(SoapObject node, String path, Date date) {

        String[] fields = path.split(Pattern.quote("/"));

        SoapObject prop = new SoapObject(null, null);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        prop.addAttribute("qualifier", "OTHER");
        prop.addProperty("YEAR", Integer.toString(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH counts from zero, so one is added to send months as 1 to 12.
        prop.addProperty("MONTH", Integer.toString(calendar.get(Calendar.MONTH) + 1));
        prop.addProperty("DAY", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        prop.addProperty("HOUR", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        prop.addProperty("MINUTE", Integer.toString(calendar.get(Calendar.MINUTE)));
        prop.addProperty("SECOND", Integer.toString(calendar.get(Calendar.SECOND)));
        // SUBSECOND carries milliseconds unpadded, so 7 ms is sent as "7".
        prop.addProperty("SUBSECOND", Integer.toString(calendar.get(Calendar.MILLISECOND)));
        prop.addProperty("TIMEZONE", ZERO);

        node.addProperty(fields[fields.length - 1], prop);
    }

    /**
     * Sends the value's own decimal text as a digit string plus a decimal count, keeping at most
     * seven decimals. BigDecimal 12.50 gives text "12.50", offset 2, dec 2 and back "50", so VALUE
     * is "1250" and NUMOFDEC 2. Double 3.0 has back "0", which parses to zero, so VALUE is "3" and
     * NUMOFDEC 0.
     */
    private static void addNodeAsNumber(SoapObject node, String path, Number value, String qualifier) {

        String[] fields = path.split(Pattern.quote("/"));

        SoapObject prop = new SoapObject(null, null);

        int dec = 0;
        String sValue = value.toString();
        // Taking the later of a dot or a comma finds the decimal separator in either style. A
        // result of -1 means integer text, which is sent unchanged with NUMOFDEC 0.
        int offset = Math.max(sValue.indexOf('.'), sValue.indexOf(','));
        if (offset >= 0) {
            dec = sValue.length() - offset - 1;
            // Digits past the seventh are cut, not rounded: 0.123456789 gives back "1234567" and
            // VALUE "01234567".
            if (dec > 7)
                dec = 7;

            String front = sValue.substring(0, offset);
            String back = sValue.substring(offset + 1, offset + 1 + dec);
            if (Long.parseLong(back) == 0) {
                sValue = front;
                dec = 0;
            } else
                sValue = String.format("%s%s", front, back);
        }
        BigDecimal bdStr = new BigDecimal(value.toString());
        bdStr.setScale(8, RoundingMode.HALF_UP);
        bdStr = bdStr.multiply(new BigDecimal(10000000));
        // The sign comes from the full value, while VALUE has its minus stripped below, so -1.5
        // gives SIGN "-" and VALUE "15".
        String sign = bdStr.compareTo(new BigDecimal("0")) == -1 ? MINUS: PLUS;

        // A null qualifier sends ACCEPTED. encodeRequest reads a qualifier only for NUMBER2
        // fields, so NUMBER fields it sends always get ACCEPTED.
        // encodePrepareMobileDownloadingRequest passes an empty string instead.
        if(qualifier == null) {
            prop.addAttribute(QUALIFIER, "ACCEPTED");
        } else {
            prop.addAttribute(QUALIFIER, qualifier);
        }
        prop.addProperty("VALUE", sValue.replace(MINUS,""));
        prop.addProperty("NUMOFDEC", dec);
        prop.addProperty("SIGN", sign);
        prop.addProperty("UOM", "");

        node.addProperty(fields[fields.length - 1], prop);
    }

    /**
     * Scales the value by ten million and truncates it to an integer, so NUMOFDEC is always 7. For
     * example, 2.5 gives VALUE "25000000", and -0.12345678 gives SIGN "-" and VALUE "1234567",
     * with the eighth decimal dropped.
     */
    private static void addNodeAsNumber2(SoapObject node, String path, Number value, String qualifier) {

        String[] fields = path.split(Pattern.quote("/"));
        SoapObject prop = new SoapObject(null, null);

        int dec = 7;

        BigDecimal bdStr = new BigDecimal(value.toString());
        bdStr.setScale(8, RoundingMode.HALF_UP);
        bdStr = bdStr.multiply(new BigDecimal(10000000));
        String sign = bdStr.compareTo(new BigDecimal("0")) == -1 ? MINUS: PLUS;
        bdStr = bdStr.abs();
        String sValue = bdStr.toBigInteger().toString();

        // A null qualifier sends ACTUAL. TYPE T, an empty index attribute, currency XXX and an
        // empty DRCR are added in every case.
        if(qualifier == null) {
            prop.addAttribute(QUALIFIER, ACTUAL);
        } else {
            prop.addAttribute(QUALIFIER, qualifier);
        }
        prop.addAttribute(TYPE, T);
        prop.addAttribute("index", EMPTY_STRING);
        prop.addProperty("VALUE", sValue.replace(MINUS,""));
        prop.addProperty("NUMOFDEC", dec);
        prop.addProperty("SIGN", sign);
        prop.addProperty("CURRENCY", XXX);
        prop.addProperty("DRCR", EMPTY_STRING);

        node.addProperty(fields[fields.length - 1], prop);
    }

    /**
     * Works like addNodeAsDate but sends only hour (0 to 23), minute, second and milliseconds,
     * with no qualifier and no time zone element.
     */
    private static void addNodeAsTime(SoapObject node, String path, Date date) {

        String[] fields = path.split(Pattern.quote("/"));

        SoapObject prop = new SoapObject(null, null);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        prop.addProperty("HOUR", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        prop.addProperty("MINUTE", Integer.toString(calendar.get(Calendar.MINUTE)));
        prop.addProperty("SECOND", Integer.toString(calendar.get(Calendar.SECOND)));
        prop.addProperty("SUBSECOND", Integer.toString(calendar.get(Calendar.MILLISECOND)));

        node.addProperty(fields[fields.length - 1], prop);
    }

    /**
     * Used for TIMEEND values. When the minute, the second and Calendar.HOUR_OF_DAY (the 24-hour
     * field) are all zero, HOUR is sent as "24", so 00:00:00 ends the day instead of starting it. All
     * other times are sent as in addNodeAsTime.
     */
    private static void addNodeAsTime2(SoapObject node, String path, Date date) {

        String[] fields = path.split(Pattern.quote("/"));

        SoapObject prop = new SoapObject(null, null);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Milliseconds are not checked, so 00:00:00.500 also becomes HOUR "24" with SUBSECOND
        // "500".
        if(calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0){
            prop.addProperty("HOUR", "24");
            prop.addProperty("MINUTE", Integer.toString(calendar.get(Calendar.MINUTE)));
            prop.addProperty("SECOND", Integer.toString(calendar.get(Calendar.SECOND)));
            prop.addProperty("SUBSECOND", Integer.toString(calendar.get(Calendar.MILLISECOND)));
        } else {
            prop.addProperty("HOUR", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
            prop.addProperty("MINUTE", Integer.toString(calendar.get(Calendar.MINUTE)));
            prop.addProperty("SECOND", Integer.toString(calendar.get(Calendar.SECOND)));
            prop.addProperty("SUBSECOND", Integer.toString(calendar.get(Calendar.MILLISECOND)));
        }

        node.addProperty(fields[fields.length - 1], prop);
    }

    /**
     * GetModel builds the model class by name through reflection. The map-based request types get
     * a fresh HashMap that setValue fills by key. Any other type yields null, for which setValue
     * stores nothing.
     */
    private static Object createDataObject(QueryRequestType queryRequestType,
                                           String model) throws Exception {
        if (queryRequestType == QueryRequestType.QueryRequestTypeGetModel)
            return Class.forName(COM_INFOR_HMS_HOUSEKEEPING_MODEL + model)
                    .newInstance();
        else if (queryRequestType == QueryRequestType.QueryRequestTypeGetModelDefault ||
                queryRequestType == QueryRequestType.QueryRequestTypeRunRequest ||
                queryRequestType == QueryRequestType.QueryRequestTypeGetGrid ||
                queryRequestType == QueryRequestType.QueryRequestTypeAdd ||
                queryRequestType == QueryRequestType.QueryRequestTypeDelete ||
                queryRequestType == QueryRequestType.QueryRequestTypeSync)
            return new HashMap<String, Object>();
        else
            return null;
    }

    public static ArrayList<Object> decodeConnectorResponse(String model, QueryRequestType queryRequestType, RecordData data, SoapSerializationEnvelope envelope) {
        ArrayList<Object> result = new ArrayList<>();

        return result;
    }

    /**
     * Reads the result mapping of the request's web service and finds all nodes under its
     * rootPath. Each node becomes one record whose fields follow the mapping's name, path and type
     * entries. Records are reflective model objects for GetModel and HashMaps for the other
     * handled types. The list therefore holds one entry per node found and is empty when none is
     * found.
     */
    public static ArrayList<Object> decodeResponse(String model, QueryRequestType queryRequestType, RecordData data, SoapSerializationEnvelope envelope) throws Exception {
        // Records of these two classes go to decodeConnectorResponse instead of the mapping-driven
        // decoding below.
        if(data != null && (data.getClass().getSimpleName().equals("R5CONFIGSETTINGS") ||
                data.getClass().getSimpleName().equals("R5LBSDATA")))
            return decodeConnectorResponse(model, queryRequestType, data, envelope);

        ArrayList<Object> result = new ArrayList<>();
        Object record = createDataObject(queryRequestType, model);

        String webServiceName = getRequestWebServiceName(queryRequestType, model, data);
        JSONObject requestResultJSON = new JSONObject(getXMLMapping(webServiceName + _RESULT));

        SoapObject bodyIn = (SoapObject) envelope.bodyIn;

        String rootNode = requestResultJSON.getString(ROOT_PATH);
        // Only GetModel results use syncNode. It names the subtree kept on the record, which
        // encodeRequest later inserts for a sync request.
        String syncNode = (requestResultJSON.has(SYNC_NODE)) ? requestResultJSON.getString(SYNC_NODE) : null;

        JSONArray fields = requestResultJSON.getJSONArray(FIELDS2);
        ArrayList<SoapObject> nodes = getNodes(bodyIn, rootNode);

        for (SoapObject node : nodes) {
            if (node == null)
                continue;

            for (int x = 0; x < fields.length(); x++) {
                Object value = null;
                SoapObject field = null;
                String name = fields.getJSONObject(x).getString(NAME2);
                String path = fields.getJSONObject(x).getString(PATH);
                String fieldType = fields.getJSONObject(x).getString(TYPE);

                // DATE and NUMBER values are read only when the path leads to a node. A missing
                // node leaves field null, and a warning is logged below.
                if(fieldType.equals(DATE)){
                    field = (SoapObject) getNode(node, path);
                    if(field != null)
                        value = getValueAsDate(field);
                }
                else if (fieldType.equals(NUMBER) || fieldType.equals(NUMBER2)) {
                    field = (SoapObject) getNode(node, path);
                    if(field != null)
                        value = getValueAsNumber(field);
                } else if (fieldType.equals(STRING)) {
                    value = getValueAsString(node, path);
                    field = node;
                }

                if (field != null)
                    setValue(record, name, value, queryRequestType);
                else
                    Logger.log("WARNING", "Invalid path " + path + " for request " + model);
            }

            // The sync node is searched from the whole body, not from the current node. Every
            // record therefore gets the same first subtree.
            if (queryRequestType == QueryRequestType.QueryRequestTypeGetModel && syncNode != null) {
                RecordData m = (RecordData) record;
                m.syncPath = syncNode;

                ArrayList<SoapObject> syncNodes = getNodes(bodyIn, syncNode);
                if (syncNodes.size() > 0)
                    m.xmldata = syncNodes.get(0);
            }

            result.add(record);
            // A fresh object for each node keeps records from sharing fields.
            record = createDataObject(queryRequestType, model);
        }

        return result;
    }

    /**
     * Parses grid response text with GridDataXMLParser as the SAX content handler and returns the
     * data it collected. Parse errors are only logged, and whatever was gathered before the error
     * is returned.
     */
    public static GridData decodeResponseAsGridData2(String bodyStr) {
        SAXParserFactory myFactory = SAXParserFactory.newInstance();
        // external entities must not be resolved while parsing server responses
        try {
            myFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            myFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            com.branerix.hms.housekeeping.utils.Logger.printStackTrace(e);
        }
        SAXParser mySaxParser = null;
        try {
            mySaxParser = myFactory.newSAXParser();
        } catch (ParserConfigurationException e) {
            com.branerix.hms.housekeeping.utils.Logger.printStackTrace(e);
        } catch (SAXException e) {
            com.branerix.hms.housekeeping.utils.Logger.printStackTrace(e);
        }
        XMLReader myReader = null;
        try {
            myReader = mySaxParser.getXMLReader();
        } catch (SAXException e) {
            com.branerix.hms.housekeeping.utils.Logger.printStackTrace(e);
        }
        GridDataXMLParser gridDataXMLParser = new GridDataXMLParser();
        myReader.setContentHandler(gridDataXMLParser);

        InputSource inputSource = new InputSource();
        inputSource.setEncoding(UTF_8);
        // The text is supplied as a character stream, which the parser reads directly, so no byte
        // decoding takes place.
        inputSource.setCharacterStream(new StringReader(bodyStr));
        try {
            myReader.parse(inputSource);
        } catch (IOException e) {
            com.branerix.hms.housekeeping.utils.Logger.printStackTrace(e);
        } catch (SAXException e) {
            com.branerix.hms.housekeeping.utils.Logger.printStackTrace(e);
        }

        GridData gridData = gridDataXMLParser.getParsedData();
        return gridData;
    }

    /**
     * Reads a grid from an already parsed envelope. GRIDRESULT/GRID/METADATA gives paging state by
     * position, FIELDS gives the column names and DATA gives the rows. A null body returns an
     * empty GridData.
     */
    public static GridData decodeResponseAsGridData(SoapEnvelope envelope) {

        GridData gridData = new GridData();

        SoapObject body = (SoapObject) envelope.bodyIn;
        if (body != null) {
            SoapObject node = (SoapObject) body.getProperty(GRIDRESULT);
            Integer fieldsCount = 0;

            if (node.hasProperty(GRID)) {
                SoapObject grid = (SoapObject) node.getProperty(GRID);

                if (grid.hasProperty(METADATA)) {
                    SoapObject metaData = (SoapObject) grid.getProperty(METADATA);

                    // Metadata is read by position. With more than seven entries, entry 6 equal to
                    // "-" means no further rows, and anything else means more. With more than
                    // eight, entry 7 is the cursor, so a value "26" there sets currentPosition to
                    // 26.
                    if (metaData.getPropertyCount() > 7) {
                        String moreData = metaData.getPropertyAsString(6);
                        if (moreData != null && moreData.equalsIgnoreCase(MINUS))
                            gridData.moreData = false;
                        else
                            gridData.moreData = true;
                    }

                    if (metaData.getPropertyCount() > 8) {
                        String currentPosStr = metaData.getPropertyAsString(7);
                        if (currentPosStr != null) {
                            gridData.currentPosition = Integer
                                    .parseInt(currentPosStr);
                        }
                    }
                }

                // The column count comes from the first data row when rows exist, and from the
                // FIELDS list only when there are none.
                if (grid.hasProperty(DATA)) {
                    SoapObject data = (SoapObject) grid.getProperty(DATA);
                    SoapObject values = (SoapObject) data.getProperty(0);
                    fieldsCount = values.getPropertyCount();
                }

                if (grid.hasProperty(FIELDS)) {
                    SoapObject fields = (SoapObject) grid.getProperty(FIELDS);
                    if (fieldsCount == 0)
                        fieldsCount = fields.getPropertyCount();

                    gridData.fieldName = new String[fieldsCount];
                    // contentValues is reset to an empty list and is not filled here.
                    gridData.contentValues = new ArrayList<Object>();

                    for (int x = 0; x < fieldsCount; x++) {
                        SoapObject prop = (SoapObject) fields.getProperty(x);
                        gridData.fieldName[x] = prop
                                .getAttributeAsString(NAME2);
                    }
                }

                if (grid.hasProperty(DATA)) {
                    SoapObject data = (SoapObject) grid.getProperty(DATA);
                    gridData.fieldValues.clear();

                    for (int x = 0; x < data.getPropertyCount(); x++) {
                        SoapObject row = (SoapObject) data.getProperty(x);
                        // Each row becomes a String array sized to the column count. An anyType{}
                        // cell becomes null, so an empty cell and a slot the row did not fill look
                        // the same.
                        String[] values = new String[fieldsCount];

                        for (int y = 0; y < row.getPropertyCount(); y++) {
                            String value = row.getPropertyAsString(y);
                            if (!value.equals(ANY_TYPE)) {
                                values[y] = value;
                            } else {
                                values[y] = null;
                            }
                        }

                        gridData.fieldValues.add(values);
                    }
                }
            }
        }

        return gridData;
    }

    /**
     * Parses with the envelope's implicitTypes set to true, because of the inverted flag below.
     */
    private static SoapObject deserializeSoapObject(String xml) {
        return deserializeSoapObject(xml, false);
    }

    /**
     * Parses XML text into the SoapObject that ksoap2 reads from the SOAP body, wrapping bare XML
     * in an envelope first. Any failure is logged and yields null.
     */
    private static SoapObject deserializeSoapObject(String xml, boolean implicitTypes) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                110);
        // The envelope flag is the opposite of the argument, so passing false sets implicitTypes
        // true.
        envelope.implicitTypes = (implicitTypes == true) ? false : true;

        if (xml.indexOf(ENVELOPE_START) < 0)
            xml = String.format(SOAPENV_TEMPLATE, xml);

        SoapObject jsonObjectBody;

        try {
            ByteArrayInputStream stream = new ByteArrayInputStream((xml.getBytes()));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // envelope.parse checks the Envelope and Body tags by namespace, which needs a
            // namespace-aware parser.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(stream, Xml.Encoding.UTF_8.toString());

            envelope.parse(xpp);
            jsonObjectBody = (SoapObject) envelope.bodyIn;

        } catch (Exception ex) {
            com.branerix.hms.housekeeping.utils.Logger.printStackTrace(ex);
            jsonObjectBody = null;
        }

        return jsonObjectBody;
    }

    /**
     * Builds a request body from the web service's XML mapping. The template is parsed, the node
     * at rootPath becomes the parent, and each mapped field is written, replaced or removed under
     * it along its path. Values come from the query parameters for GetModel and RunRequest and
     * from the record otherwise. When the mapping lists no fields, parameter keys are substituted
     * in the template text instead. Any exception is logged and null is returned.
     */
    public static SoapObject encodeRequest(String model, QueryRequestType queryRequestType, RecordData data, QueryParameters parameters) {
        SoapObject jsonObjectBody;
        try {
            String webServiceName = getRequestWebServiceName(queryRequestType, model, data);
            JSONObject requestJSON = new JSONObject(getXMLMapping(webServiceName));

            boolean isSync = (queryRequestType == QueryRequestType.QueryRequestTypeSync);

            String rootPath = requestJSON.getString(ROOT_PATH);
            String template = requestJSON.getString(TEMPLATE);
            JSONArray fields = requestJSON.getJSONArray(FIELDS2);

            HashMap<String, Field> dataFields = getFields(data);
            jsonObjectBody = deserializeSoapObject(template);

            // When rootPath is not found, the body itself stands in so the sync subtree can still
            // be attached.
            SoapObject parent = (SoapObject) getNode(jsonObjectBody, rootPath);
            boolean rootNode = (parent == null);
            parent = (parent == null) ? jsonObjectBody : parent;

            // The stored subtree goes under the last segment of syncPath, so syncPath a/b/c adds
            // data.xmldata as property c of the parent.
            if (isSync && data.syncPath != null) {
                String[] syncPathTokens = data.syncPath.split(Pattern
                        .quote(FORWARDSLASH));
                int syncSeqIndex = syncPathTokens.length - 1;

                parent.addProperty(syncPathTokens[syncSeqIndex], data.xmldata);
            }

            // rootPath is looked up again after the sync subtree is added, since that subtree may
            // now supply the node it names.
            if (rootNode)
                parent = (SoapObject) getNode(jsonObjectBody, rootPath);

            if(fields.length() > 0) {
                for (int x = 0; x < fields.length(); x++) {
                    String name = fields.getJSONObject(x).getString(NAME2);
                    String path = fields.getJSONObject(x).getString(PATH);
                    String fieldType = fields.getJSONObject(x).getString(TYPE);
                    String fieldQualifier = null;
                    // Only NUMBER2 fields read an optional qualifier. A mapping entry without one
                    // throws JSONException, which is caught here as null, so addNodeAsNumber2
                    // sends ACTUAL.
                    if(fieldType.equals(NUMBER2)){
                        try {
                            fieldQualifier = fields.getJSONObject(x).getString(QUALIFIER);
                        }
                        catch (JSONException ex) {
                            fieldQualifier = null;
                        }
                    }
                    Object value = null;
                    // GetModel and RunRequest take values from the parameters by mapping name, so
                    // data is not read for them.
                    if (queryRequestType == QueryRequestType.QueryRequestTypeGetModel || queryRequestType == QueryRequestType.QueryRequestTypeRunRequest)
                        value =  parameters.getFields().get(name);
                    else
                        // use reflection where possible, else use the additionalFields map
                        value = dataFields.containsKey(name) ? data.getClass().getField(name).get(data) : data.additionalFields.get(name);

                    // An existing template node is removed before writing, because addNode does
                    // not overwrite a leaf that is already there.
                    Object node = getNode(parent, path);

                    if (value != null) {
                        if (node == null)
                            addNode(parent, name, fieldType, value, rootPath, path, fieldQualifier);
                        else {
                            removeNode(parent, path);
                            // Numbers that replace a template node are filtered. A Double of 0, an
                            // empty or non-numeric String, or another Number class such as Integer
                            // leaves the node removed. Only non-zero Doubles, numeric Strings and
                            // BigDecimals are written. Where no template node exists, the value is
                            // added without this filter.
                            if(fieldType.equals(NUMBER) || fieldType.equals(NUMBER2)) {
                                if (value.getClass() == Double.class) {
                                    if(((Double) value).doubleValue() != 0)
                                        addNode(parent, name, fieldType, value, rootPath, path, fieldQualifier);
                                }
                                else if (value.getClass() == String.class){
                                    if(!value.equals(EMPTY_STRING) & isNumeric(value))
                                        addNode(parent, name, fieldType, value, rootPath, path, fieldQualifier);
                                }
                                else if (value.getClass() == BigDecimal.class){
                                    addNode(parent, name, fieldType, value, rootPath, path, fieldQualifier);
                                }
                            }
                            else
                                addNode(parent, name, fieldType, value, rootPath, path, fieldQualifier);
                        }
                    } else {
                        // A null value removes any default the template carries at that path.
                        removeNode(parent, path);
                    }
                }
            }
            else{
                // Each parameter key is used as a regex whose matches in the template text are
                // replaced by its value. The template is reparsed after each key, so the last
                // parse holds all replacements. Values must be Strings, and $ or a backslash in
                // them is treated specially by replaceAll.
                Set<String> keys = parameters.getFields().keySet();
                for(String key : keys){
                    template = template.replaceAll(key, (String) parameters.getFields().get(key));
                    jsonObjectBody = deserializeSoapObject(template);
                }
            }


        } catch (Exception ex) {
            com.branerix.hms.housekeeping.utils.Logger.printStackTrace(ex);
            return null;
        }

        WebService.getstr_soap(jsonObjectBody);
        return jsonObjectBody;
    }

    /**
     * Returns true when Double.parseDouble accepts the text, so "12.5", "-3", "1e3" and "NaN" pass
     * while "" and "abc" fail. A non-String argument throws ClassCastException and null throws
     * NullPointerException, and neither is caught here.
     */
    public static boolean isNumeric(Object o) {
        try {
            Double.parseDouble((String)o);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Fills the gridHeader text with the grid name, service name, function name, list or LOV kind,
     * row count and cursor, and inserts the LOV parameters, filters and sort order. It then parses
     * the result into a request body.
     */
    public static SoapObject encodeRequestAsGridRequest(String gridName, String functionName, GridQueryType queryRequestType,
                                                        int numberOfRows, int cursorPosition, QueryParameters parameters,
                                                        String dataSpyId, boolean rowScanRequested) {
        SoapObject jsonObjectBody;

        // Cursor 0 or 1 uses the header service. Cursor 26 with rowScanRequested true uses the
        // cache service, and with it false still uses the header service.
        boolean doHeaderRequest = (cursorPosition == 0 || cursorPosition == 1);

        functionName = functionName == null ? EMPTY_STRING : functionName;
        String gridTypeRequest = getGridType(gridName, doHeaderRequest, queryRequestType, rowScanRequested);
        String gridWebServiceName = getGridWebServiceName(gridName, doHeaderRequest, rowScanRequested);

        // Each replaceAll scans the text built so far, so a value inserted earlier that contains a
        // later placeholder word is replaced too. LOVPARAMS and FILTERPARAMS use literal replace,
        // while the other values go through replaceAll, where $ and a backslash in the replacement
        // are special.
        String xml = gridHeader
                .replaceAll(GRIDNAME2, gridName)
                .replaceAll(WEBSERVICENAME, gridWebServiceName)
                .replaceAll(FUNCTIONNAME, functionName)
                .replaceAll(GRIDTYPE, queryRequestType == GridQueryType.GridQueryTypeList ? LIST
                        : LOV)
                .replaceAll(GRID2TYPE, gridTypeRequest)
                .replaceAll(NUMBEROFROWS, Integer.toString(numberOfRows))
                .replaceAll(CURRENTPOSITION, Integer.toString(cursorPosition))
                .replace(LOVPARAMS, getGridParameters(parameters))
                .replace(FILTERPARAMS, getGridFilters(parameters))
                .replaceAll(SORTPARAMS, getGridSortOrder(parameters));

        dataSpyId = dataSpyId == null ? EMPTY_STRING : dataSpyId;
        // A null id counts as empty. A non-empty id inserts a DATASPY element; otherwise the
        // placeholder is dropped.
        xml = dataSpyId.length() > 0 ? xml.replaceAll(DATASPY, String.format(DATASPY_TEMPLATE, dataSpyId)) : xml.replaceAll(DATASPY, EMPTY_STRING);

        jsonObjectBody = deserializeSoapObject(xml);
        return jsonObjectBody;
    }

    /**
     * Returns the fault only when ksoap2 parsed the body as a SoapFault. A null envelope or a
     * normal body gives null.
     */
    public static SoapFault getFault(SoapSerializationEnvelope envelope) {
        SoapFault fault = null;

        if (envelope != null && envelope.bodyIn instanceof SoapFault)
            fault = ((SoapFault) envelope.bodyIn);

        return fault;
    }

    /**
     * Searches the raw text and returns anything only when some faultstring> tag exists. The
     * soapenv-prefixed element is tried first, then ns1:Message if that is empty. An unprefixed
     * faultstring is tried only when no soapenv one exists. If all of these yield nothing, a fixed
     * message is returned. For example, <faultstring>Bad</faultstring> gives "Bad", and text
     * without a faultstring gives null.
     */
    public static String getFault(String xml) {
        String result = null;
        int startIdx = xml.indexOf("faultstring>");

        if (startIdx >= 0) {
            startIdx = xml.indexOf("<soapenv:faultstring>");
            if (startIdx >= 0) {
                int endIdx = xml.indexOf("</soapenv:faultstring>");

                if (endIdx > 0 && startIdx < endIdx)
                    result = xml.substring(startIdx + 21, endIdx);
                if(result == null || result.length() == 0){
                    startIdx = xml.indexOf("<ns1:Message>");
                    if (startIdx >= 0) {
                        endIdx = xml.indexOf("</ns1:Message>");

                        if (endIdx > 0 && startIdx < endIdx)
                            result = xml.substring(startIdx + 13, endIdx);
                    }
                }
            } else {
                startIdx = xml.indexOf("<faultstring>");
                if (startIdx >= 0) {
                    int endIdx = xml.indexOf("</faultstring>");

                    if (endIdx > 0 && startIdx < endIdx)
                        result = xml.substring(startIdx + 13, endIdx);
                }
            }

            if (result == null || result.equals(EMPTY_STRING))
                result = "Error receiving data from server";
        }
        return result;
    }

    /**
     * Needs a faultstring tag in the text, then returns what follows the first :ReasonCode> up to
     * the next closing tag. 12 is the length of ":ReasonCode>", so
     * <x:ReasonCode>ABC</x:ReasonCode> gives "ABC". Returns null when either is absent.
     */
    public static String getFaultCode(String xml) {
        String result = null;
        int startIdx = xml.indexOf("faultstring>");

        if (startIdx >= 0) {
            startIdx = xml.indexOf(":ReasonCode>");
            if (startIdx >= 0) {
                int endIdx = xml.indexOf("</", startIdx);

                if (endIdx > 0 && startIdx < endIdx)
                    result = xml.substring(startIdx + 12, endIdx);
            }
        }
        return result;
    }

    /**
     * Only when a <hms:MainException element is present, returns the quoted class value that
     * precedes the errorCode attribute. The search for class= starts at the beginning of the text.
     * Adding 7 skips class=" and subtracting 1 drops the closing quote, so class="a.B" errorCode=
     * gives "a.B". Any exception leaves the result null.
     */
    public static String getFaultClass(String xml) {
        String result = null;

        try {
            int startIdx = xml.indexOf("<hms:MainException");
            int endIdx;

            if (startIdx >= 0) {
                startIdx = xml.indexOf("class=");
                if (startIdx >= 0) {
                    endIdx = xml.indexOf(" errorCode=", startIdx);

                    if (endIdx > 0 && startIdx < endIdx)
                        result = xml.substring(startIdx + 7, endIdx - 1);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Takes the text of the first child of the first header element named Session. With no headers
     * or no such element, the result is an empty string.
     */
    public static String getSessionId(SoapSerializationEnvelope envelope) {
        String result = EMPTY_STRING;

        if (envelope.headerIn != null) {
            for (Element element : envelope.headerIn) {
                if (element.getName().equals("Session")) {
                    return ((Element) element.getChild(0)).getText(0);
                }
            }
        }

        return result;
    }

    /**
     * 11 is the length of <sessionId>. A null text or one without the tags gives an empty string,
     * never null.
     */
    public static String getSessionId(String xml) {
        String result = EMPTY_STRING;

        if(xml == null)
            return result;

        int startIdx = xml.indexOf("<sessionId>");
        int endIdx;

        if (startIdx >= 0) {
            endIdx = xml.indexOf("</sessionId>", startIdx);

            if (endIdx > 0 && startIdx < endIdx)
                result = xml.substring(startIdx + 11, endIdx);
        }
        return result;
    }

    /**
     * Maps each public field of the record's class, inherited ones included, by name.
     * encodeRequest uses this map to choose between reading a field by reflection and reading
     * additionalFields. A null record gives null.
     */
    private static HashMap<String, Field> getFields(RecordData record) {
        if (record == null)
            return null;

        HashMap<String, Field> fields = new HashMap<String, Field>();
        Class c = record.getClass();
        Field[] declaredFields = c.getFields();

        for (int x = 0; x < declaredFields.length; x++)
            fields.put(declaredFields[x].getName(), declaredFields[x]);

        return fields;
    }

    /**
     * Concatenates one MADDON_FILTER element per filter parameter, in list order. Equal and any
     * operator type not mapped below send "=", and an unmatched joiner type sends AND. A null
     * value is formatted as the text null.
     */
    private static String getGridFilters(QueryParameters parameters) {
        String xml = EMPTY_STRING;

        for (FilterParameters param : parameters.getFilterParameters()) {
            String operator = EQUAL;
            if (param.operatorType != QueryParameterOperatorType.QueryParameterOperatorEqual) {
                if (param.operatorType == QueryParameterOperatorType.QueryParameterOperatorContains)
                    operator = CONTAINS;
                else if (param.operatorType == QueryParameterOperatorType.QueryParameterOperatorStartsWith)
                    operator = BEGINS;
                else if (param.operatorType == QueryParameterOperatorType.QueryParameterOperatorEndsWith)
                    operator = END;
                else if (param.operatorType == QueryParameterOperatorType.QueryParameterOperatorIn)
                    operator = IN;
                else if (param.operatorType == QueryParameterOperatorType.QueryParameterOperatorNotEqual)
                    operator = NOTEQUALS;
                else if (param.operatorType == QueryParameterOperatorType.QueryParameterLessThanEqualTo)
                    operator = LESSTHANEQUAL;
                else if (param.operatorType == QueryParameterOperatorType.QueryParameterGreaterThanEqualTo)
                    operator = GREATERTHANEQUAL;
                else if (param.operatorType == QueryParameterOperatorType.QueryParameterIsEmpty)
                    operator = IS_EMPTY;
                else if (param.operatorType == QueryParameterOperatorType.QueryParameterNotEmpty)
                    operator = NOT_EMPTY;
            }

            String joiner = AND;
            if (param.joinerType == FilterJoinerType.FilterJoinerAnd)
                joiner = AND;
            else if (param.joinerType == FilterJoinerType.FilterJoinerOr)
                joiner = OR;

            // Parenthesis flags are sent as the strings true or false.
            String leftParen = param.lparen ? TRUE : FALSE;
            String rightParen = param.rparen ? TRUE : FALSE;

            String filterValue = param.value == null ? null : escapeXmlText(String.valueOf(param.value));
            xml = String.format("%s%s", xml, String.format(MADDON_FILTER_TEMPLATE, param.name, operator, filterValue, joiner, leftParen, rightParen, param.seqNum));
        }

        return xml;
    }

    /**
     * Builds LOV_PARAMETER elements from the optional parameters and changes the QueryParameters
     * passed in. With no optional parameters, a default lastupdated DATE entry is added first.
     * Organization is set from GlobalInfo's propertyCode entry when missing, so repeat calls add
     * nothing more. Each entry is a list of value then data type; the value is escaped, but the
     * code and type are not.
     */
    private static String getGridParameters(QueryParameters parameters) {
        if (parameters.getOptionalParameters().isEmpty()) {
            //by default set the lastupdated 1st jan 1900
            parameters.addOptionalParameter(PARAMETER_LASTUPDATED,
                    VALUE_01_01_1900, DATE);
        }
        String organization = GlobalInfo.getEncGlobalInfoProperty("propertyCode");
        if (!parameters.getOptionalParameters().containsKey(
                PARAMETER_ORGANIZATION))
            parameters.addOptionalParameter(PARAMETER_ORGANIZATION,
                    organization, STRING);

        String params = EMPTY_STRING;
        for (String parameterCode : parameters.getOptionalParameters().keySet()) {
            ArrayList<String> parameter = (ArrayList<String>) parameters.getOptionalParameters().get(parameterCode); //value, datatype
            String alias = parameter.get(0);
            alias = alias == null ? null : escapeXmlText(alias);
            params = params + String.format(LOV_PARAMETER_TEMPLATE, parameterCode, parameter.get(1), alias);
        }

        return params;
    }

    /**
     * Replaces the five XML special characters so the text fits in element content and in single-
     * or double-quoted attributes. For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
     * Existing entities are escaped again, so &lt; becomes &amp;lt;.
     */
    private static String escapeXmlText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Each sort entry is a list of alias then SortType, and produces one ADDON_SORT element in
     * order. SortTypeDesc sends DESC and every other type sends ASC. The raw ArrayList cast only
     * satisfies the compiler; an element of another shape fails when it is cast.
     */
    private static String getGridSortOrder(QueryParameters parameters) {
        String xml = EMPTY_STRING;

        for (ArrayList<Object> sort : (ArrayList<ArrayList<Object>>) (ArrayList) parameters.getSortParameters()) {
            String aType = (SortType) sort.get(1) == SortType.SortTypeDesc ? DESC : ASC;
            xml = String.format("%s%s", xml, String.format(ADDON_SORT_TEMPLATE, sort.get(0), aType));
        }
        return xml;
    }

    /**
     * Chooses the request type string from the service name and the list or LOV kind. For example,
     * the header service with a list query gives LIST.HEAD_DATA.STORED. A service name matching
     * none of the three gives an empty string.
     */
    private static String getGridType(String gridName, boolean getHeaderOnly, GridQueryType queryRequestType, boolean rowScanRequested) {
        String result = EMPTY_STRING;
        String webServiceName =  getGridWebServiceName(gridName, getHeaderOnly, rowScanRequested);

        if (webServiceName.equals(GETGRIDHEADER)) {
            result = queryRequestType == GridQueryType.GridQueryTypeList ? LIST_HEAD_DATA_STORED : LOV_HEAD_DATA_STORED;
        } else if (webServiceName.equals(GETGRIDDATA)) {
            result = queryRequestType == GridQueryType.GridQueryTypeList ? LIST_DATA_ONLY_STORED : LOV_DATA_ONLY_STORED;
        } else if(webServiceName.equals(GETGRIDDATACACHE)) {
            result = queryRequestType == GridQueryType.GridQueryTypeList ? LIST_DATA_ONLY_CACHE : LOV_DATA_ONLY_CACHE;
        }

        return result;
    }

    private static String getModelMapping(String model) {
        return readJSONFromFile(String.format(MODEL_MAPPINGS_FILE_TEMPLATE,
                model));
    }

    /**
     * Follows a slash path from bodyIn through properties or attributes and returns whatever the
     * last segment names, which may be a SoapObject, a primitive or an attribute value. Empty
     * segments and the soapenv Envelope and Body segments are skipped, so
     * /soapenv:Envelope/soapenv:Body/A/B walks A then B. Returns null when a segment is missing.
     */
    private static Object getNode(SoapObject bodyIn, String path) {
        Object valueIn = bodyIn;
        String[] searchFields = path.split(Pattern.quote(FORWARDSLASH));
        int fieldsCount = searchFields.length;

        for (int x = 0; x < fieldsCount; x++) {
            String fieldName = (String) searchFields[x];

            if (fieldName.equals(SOAPENV_ENVELOPE)
                    || fieldName.equals(SOAPENV_BODY)
                    || fieldName.length() <= 0)
                continue;

            // A segment equal to the current node's name restarts at bodyIn, so a path that begins
            // with the body element's own name still resolves from it.
            if (((SoapObject) valueIn).getName().equals(fieldName)) {
                valueIn = bodyIn;
                continue;
            }

            if (((SoapObject) valueIn).hasProperty(fieldName)) {
                valueIn = ((SoapObject) valueIn).getProperty(fieldName);
            } else if (((SoapObject) valueIn).hasAttribute(fieldName)) {
                valueIn = ((SoapObject) valueIn).getAttribute(fieldName);
            } else {
                return null;
            }
        }

        return valueIn;
    }

    /**
     * Works like getNode, but the last segment returns every property of that name, which is how
     * repeated response elements become separate records. Missing segments are skipped rather than
     * ending the search. If nothing was collected, the current node is returned alone when the
     * final step entered or matched a node; otherwise the list is empty.
     */
    private static ArrayList<SoapObject> getNodes(SoapObject bodyIn, String path) {
        Object valueIn = bodyIn;
        boolean forceInclude = false;
        boolean isLast = false;

        String[] searchFields = path.split(Pattern.quote(FORWARDSLASH));
        ArrayList<SoapObject> nodes = new ArrayList<SoapObject>();

        int x = 0;
        for (String field : searchFields) {
            x++;
            // Reset on each pass so that only the last segment decides the fallback at the end.
            forceInclude = false;

            if (field.equals(SOAPENV_ENVELOPE) || field.equals(SOAPENV_BODY) || field.length() <= 0)
                continue;

            if (((SoapObject) valueIn).getName().equals(field)) {
                valueIn = bodyIn;
                forceInclude = true;
                continue;
            }

            // Compares the 1-based position with the array length, so this is true only on the
            // final segment.
            isLast = (x == searchFields.length);
            if (((SoapObject) valueIn).hasProperty(field)) {
                if (isLast) {
                    nodes = ((SoapObject) valueIn).getProperties(field);
                } else {
                    valueIn = ((SoapObject) valueIn).getProperty(field);
                    forceInclude = true;
                }
            } else if (((SoapObject) valueIn).hasAttribute(field)) {
                valueIn = ((SoapObject) valueIn).getAttribute(field);
                forceInclude = true;
            }
        }

        if (nodes.size() == 0) {
            if (forceInclude)
                nodes.add((SoapObject) valueIn);
        }

        return nodes;
    }

    /**
     * For add, delete, get-model and sync requests, the service name comes from the model mapping
     * file under the matching key. The model name used is the model argument or, when that is
     * null, the record's simple class name. Other request types use the model string itself as the
     * service name.
     */
    private static String getRequestWebServiceName(QueryRequestType queryRequestType, String model, Object data) throws Exception {
        String mappedName;

        if (queryRequestType == QueryRequestType.QueryRequestTypeAdd || queryRequestType == QueryRequestType.QueryRequestTypeDelete
                || queryRequestType == QueryRequestType.QueryRequestTypeGetModel || queryRequestType == QueryRequestType.QueryRequestTypeSync) {
            mappedName = (model == null) ? data.getClass().getSimpleName()
                    : model;
            // The mapping file must hold the key for the request type, or getString throws and the
            // caller's exception handling takes over.
            JSONObject modelMapping = new JSONObject(getModelMapping(mappedName));

            if (queryRequestType == QueryRequestType.QueryRequestTypeAdd)
                return modelMapping.getString(ADD);
            else if (queryRequestType == QueryRequestType.QueryRequestTypeDelete)
                return modelMapping.getString(DELETE);
            else if (queryRequestType == QueryRequestType.QueryRequestTypeGetModel)
                return modelMapping.getString(GET);
            else if (queryRequestType == QueryRequestType.QueryRequestTypeSync)
                return modelMapping.getString(SYNC);
        }

        return model;
    }

    /**
     * Joins the YEAR to SUBSECOND parts of a response date into DATE_TEMPLATE text and parses it
     * in the device's default time zone. Any TIMEZONE part is ignored. Unparsable text throws
     * ParseException.
     */
    private static Date getValueAsDate(SoapObject properties) throws Exception {
        String year = properties.getPropertyAsString("YEAR");
        String month = properties.getPropertyAsString("MONTH");
        String day = properties.getPropertyAsString("DAY");
        String hour = properties.getPropertyAsString("HOUR");
        String minute = properties.getPropertyAsString("MINUTE");
        String second = properties.getPropertyAsString("SECOND");
        String subsecond = properties.getPropertyAsString("SUBSECOND");

        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT,
                Locale.ENGLISH);
        return formatter.parse(String.format(DATE_TEMPLATE, year, month, day,
                hour, minute, second, subsecond));
    }

    /**
     * Reverses the digits-plus-decimals form: VALUE is divided by 10^NUMOFDEC at scale 6 and
     * negated when SIGN is "-". VALUE 1250 with NUMOFDEC 2 gives 12.500000, whose double 12.5
     * compares equal, so a Double 12.5 is returned. A BigDecimal is returned only when converting
     * to double would change the value.
     */
    private static Number getValueAsNumber(SoapObject properties) {
        String sValue = properties.getPropertyAsString("VALUE");
        String sNumOfDec = properties.getPropertyAsString("NUMOFDEC");
        BigDecimal bdStr = new BigDecimal(sValue);
        if (properties.hasProperty("SIGN") && MINUS.equals(properties.getPropertyAsString("SIGN")))
            bdStr = bdStr.negate();

        int intNumOfDec = Integer.parseInt(sNumOfDec);
        double dblNumOfDec = Math.pow(10.0, (double) intNumOfDec);
        BigDecimal bdNumOfDec = new BigDecimal(dblNumOfDec);
        // Scale 6 rounds half up, so a NUMBER2 value sent as 1234567 with NUMOFDEC 7 comes back as
        // 0.123457.
        BigDecimal bdResult = bdStr.divide(bdNumOfDec, 6, RoundingMode.HALF_UP);
        Number fltValue = null;

        String sScale = Double.valueOf(bdResult.doubleValue()).toString();
        // Comparing with the double's own decimal text tests whether the double is exact at this
        // scale. 0.1 passes because "0.1" equals 0.100000, while 123456789012.123456 does not and
        // stays a BigDecimal.
        if (bdResult.compareTo(new BigDecimal(sScale)) == 0)
            fltValue = Double.valueOf(bdResult.doubleValue());
        else
            fltValue = bdResult;

        return fltValue;
    }

    /**
     * Walks properties or attributes like getNode, dropping a leading @ from each segment, and
     * returns the last one as a string. Envelope segments are not skipped here, and a leading
     * slash makes the first segment empty, which returns null. Also returns null when any segment
     * is missing.
     */
    private static String getValueAsString(SoapObject body, String path) {
        String result = null;
        String[] fields = path.split(Pattern.quote(FORWARDSLASH));
        int index = 0;
        for (String field : fields) {
            index++;
            if (field.indexOf(ATSIGN) == 0)
                field = field.substring(1);

            if (body.hasProperty(field)) {
                if (index != fields.length)
                    body = (SoapObject) body.getProperty(field);
                else
                    result = body.getPropertyAsString(field);
            } else if (body.hasAttribute(field)) {
                if (index != fields.length)
                    body = (SoapObject) body.getAttribute(field);
                else
                    result = body.getAttributeAsString(field);
            } else {
                return null;
            }
        }

        // An anyType{} value stands for an empty value
        result = result.equals(ANY_TYPE) ? null : result;
        return result;
    }

    private static String getXMLMapping(String name) {
        return readJSONFromFile(String.format(XML_MAPPINGS_FILE_TEMPLATE, name));
    }

    private static String readJSONFromFile(String path) {
        return JSONUtility.readJSONFromFile(path);
    }

    /**
     * Deletes the property the path names under bodyIn, then prunes containers left empty. Parents
     * visited on the way are kept in stack, with the segment that led out of each in strings, so
     * emptied ones can be detached from their own parent. A missing segment, or one naming an
     * attribute, leaves the tree unchanged.
     */
    private static void removeNode(SoapObject bodyIn, String path) {

        String[] masterFields = path.split(Pattern.quote(FORWARDSLASH));
        Object valueIn = bodyIn;
        SoapObject current = null;

        ArrayList<SoapObject> stack = new ArrayList<SoapObject>();
        ArrayList<String> strings = new ArrayList<String>();
        String substr = null;

        int masterFieldsCount = masterFields.length;
        int x = 0;

        for (int y = 0; y < masterFieldsCount; y++) {
            String field = (String) masterFields[y];
            x++;

            if (field.equals(SOAPENV_ENVELOPE) || field.equals(SOAPENV_BODY)
                    || field.length() <= 0) {
                continue;
            }

            if (((SoapObject) valueIn).getName().equals(field)) {
                stack.add((SoapObject) valueIn);
                strings.add(field);
                current = (SoapObject) valueIn;
                substr = field;
                valueIn = bodyIn;
                continue;
            }

            if(((SoapObject) valueIn).hasProperty(field)) {
                // x counts every segment, skipped ones included, so it matches the array length
                // only at the true last segment.
                if (x == masterFields.length) {
                    ((SoapObject) valueIn).removeProperty(((SoapObject) valueIn).getPropertyInfo2(((SoapObject) valueIn).getPropertyIndex(field)));
                    // if SoapObject is empty then remove property up the hierarchy
                    if(((SoapObject) valueIn).getPropertyCount() == 0) {
                        // The container just emptied is detached from the parent it was reached
                        // from. The recorded parents are then checked from the innermost outward,
                        // each emptied one detached from the one before it, until one still has
                        // properties.
                        current.removeProperty(current.getPropertyInfo2(current.getPropertyIndex(substr)));

                        for (int z = stack.size() - 1; z >= 0; z--) {
                            if (stack.get(z).getPropertyCount() == 0)
                                stack.get(z - 1).removeProperty(stack.get(z - 1).getPropertyInfo2(stack.get(z - 1).getPropertyIndex(strings.get(z - 1))));
                            else
                                break;
                        }
                    }
                    return;
                } else {
                    stack.add((SoapObject) valueIn);
                    strings.add(field);
                    current = (SoapObject) valueIn;
                    substr = field;
                    valueIn = ((SoapObject) valueIn).getProperty(field);
                }
            } else if(((SoapObject) valueIn).hasAttribute(field)) {
                SoapObject attribute = (SoapObject) ((SoapObject) valueIn).getAttribute(field);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * For GetModel records, the public field of that name is set by reflection. If the field is
     * missing or its type rejects the value, the value goes into additionalFields instead.
     * Map-based request types store the value under the name, and other types store nothing.
     */
    @SuppressWarnings("unchecked")
    private static void setValue(Object record, String fieldName, Object value, QueryRequestType queryRequestType) throws Exception {
        if (queryRequestType == QueryRequestType.QueryRequestTypeGetModel) {
            try {
                Class<?> recordClass = (Class<?>) record.getClass();
                Field recordField = recordClass.getField(fieldName);
                recordField.set(record, value);
            } catch (NoSuchFieldException nsfe) {
                ((RecordData) record).additionalFields.put(fieldName, value);
            } catch (Exception e) {
                ((RecordData) record).additionalFields.put(fieldName, value);
            }
        } else if (queryRequestType == QueryRequestType.QueryRequestTypeGetModelDefault ||
                queryRequestType == QueryRequestType.QueryRequestTypeRunRequest ||
                queryRequestType == QueryRequestType.QueryRequestTypeAdd || queryRequestType == QueryRequestType.QueryRequestTypeSync ||
                queryRequestType == QueryRequestType.QueryRequestTypeDelete || queryRequestType == QueryRequestType.QueryRequestTypeGetGrid)
            ((HashMap<String, Object>) record).put(fieldName, value);
    }

    /**
     * Builds a request from the XML mapping named by the model argument itself, with values always
     * taken from the parameters. STRINGARRAY adds one COLUMNNAME per comma-separated item.
     * MULTIADDON_FILTERS and LOV add parsed filter and LOV parameter XML under the GridInfo node.
     * Other fields are replaced or removed as in encodeRequest, but without the numeric filtering.
     */
    private static SoapObject encodePrepareMobileDownloadingRequest(String model, QueryRequestType queryRequestType,  QueryParameters parameters) {
        SoapObject jsonObjectBody;
        try {
            JSONObject requestJSON = new JSONObject(getXMLMapping(model));

            String rootPath = requestJSON.getString(ROOT_PATH);
            String template = requestJSON.getString(TEMPLATE);
            JSONArray fields = requestJSON.getJSONArray(FIELDS2);

            jsonObjectBody = deserializeSoapObject(template);

            SoapObject parent = (SoapObject) getNode(jsonObjectBody, rootPath);
            boolean rootNode = (parent == null);
            parent = (parent == null) ? jsonObjectBody : parent;

            if (rootNode)
                parent = (SoapObject) getNode(jsonObjectBody, rootPath);

            if(fields.length() > 0) {
                for (int x = 0; x < fields.length(); x++) {
                    String name = fields.getJSONObject(x).getString(NAME2);
                    String path = fields.getJSONObject(x).getString(PATH);
                    String fieldType = fields.getJSONObject(x).getString(TYPE);

                    Object value = parameters.getFields().get(name);

                    if ("STRINGARRAY".equalsIgnoreCase(fieldType) && value != null) {
                        // For "A,B", the first item creates the node at path with a COLUMNNAME
                        // child through addNode. The second item finds that node and adds another
                        // COLUMNNAME property to it.
                        String[] f = ((String) value).split(STRINGARRAYDELIMITER);
                        for (int i = 0; i < f.length; i++) {
                            SoapObject node = (SoapObject) getNode(parent, path);
                            if (node == null) {
                                addNode(parent, name, fieldType, f[i], rootPath, path + "/COLUMNNAME", EMPTY_STRING);
                            }
                            else {
                                node.addProperty("COLUMNNAME", f[i]);
                            }
                        }
                    } else if ("MULTIADDON_FILTERS".equalsIgnoreCase(fieldType)) {
                        // Filters are built the same way as for grid requests, then parsed back
                        // into a SoapObject and attached as MULTIADDON_FILTERS.
                        String filters = getGridFilters(parameters);
                        if (!GenericUtility.isStringBlank(filters)) {
                            String filtersStr = String.format("<MULTIADDON_FILTERS>%s</MULTIADDON_FILTERS>", filters);
                            SoapObject node = (SoapObject) getNode(parent, "GridInfo");
                            node.addProperty("MULTIADDON_FILTERS", deserializeSoapObject(filtersStr));
                        }
                    } else if ("LOV".equalsIgnoreCase(fieldType)) {
                        // getGridParameters always adds at least the organization entry, so this
                        // text is never blank and the LOV element is added whenever the mapping
                        // lists it.
                        String parametersStr = getGridParameters(parameters);
                        if (!GenericUtility.isStringBlank(parametersStr)) {
                            String lovParams = String.format("<LOV><LOV_PARAMETERS>%s</LOV_PARAMETERS></LOV>", parametersStr);
                            SoapObject node = (SoapObject) getNode(parent, "GridInfo");
                            node.addProperty("LOV", deserializeSoapObject(lovParams));
                        }
                    } else {
                        Object node = getNode(parent, path);

                        if (value != null) {
                            if (node == null)
                                addNode(parent, name, fieldType, value, rootPath, path, EMPTY_STRING);
                            else {
                                removeNode(parent, path);
                                addNode(parent, name, fieldType, value, rootPath, path, EMPTY_STRING);
                            }
                        } else {
                            removeNode(parent, path);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            com.branerix.hms.housekeeping.utils.Logger.printStackTrace(ex);
            return null;
        }

        WebService.getstr_soap(jsonObjectBody);
        return jsonObjectBody;
    }

    /**
     * Header-only requests, and those not flagged as cacheable, use the header service. A request
     * that is neither header-only nor non-cacheable uses the cache service. The grid name is not
     * read.
     */
    private static String getGridWebServiceName(String gridName, boolean getHeaderOnly, boolean isCacheable) {
        String webSericeName = EMPTY_STRING;
        if (getHeaderOnly || !isCacheable) {
            webSericeName = GETGRIDHEADER;
        } else {
            if (isCacheable)
                webSericeName = GETGRIDDATACACHE;
            else
                webSericeName = GETGRIDDATA;
        }

        return webSericeName;
    }
}
