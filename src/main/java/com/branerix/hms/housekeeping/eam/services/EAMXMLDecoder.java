/*
 * Converts between model records and ksoap2 SoapObject messages: the encode methods build
 * requests, and decodeResponse and the two grid decoders turn responses into model objects, hash
 * maps or grid data. Mapped messages follow JSON resources. A model mapping names the service for
 * each operation, and an XML mapping gives a template, a root path and fields with name, slash
 * path and type. Four connector record classes bypass the mappings and are sent as hand-built
 * inserts. The path helpers skip soapenv:Envelope, soapenv:Body and empty segments, and restart at
 * the starting node on a segment equal to the current node's name. GetModel decoding can store a
 * sync node that Sync encoding sends back.
 */
package com.branerix.hms.housekeeping.eam.services;

import android.util.Xml;

import com.branerix.hms.housekeeping.eam.model.CustomField;
import com.branerix.hms.housekeeping.eam.model.R5AUDVALUES;
import com.branerix.hms.housekeeping.eam.model.R5CONFIGSETTINGS;
import com.branerix.hms.housekeeping.eam.model.R5DETAILAUDIT;
import com.branerix.hms.housekeeping.eam.model.R5LBSDATA;
import com.branerix.hms.housekeeping.eam.utils.EAMGenericUtility;
import com.branerix.hms.housekeeping.eam.utils.EAMWSUtils;
import com.branerix.hms.housekeeping.model.RecordData;
import com.branerix.hms.housekeeping.services.FilterJoinerType;
import com.branerix.hms.housekeeping.services.FilterParameters;
import com.branerix.hms.housekeeping.services.GridQueryType;
import com.branerix.hms.housekeeping.services.QueryParameterOperatorType;
import com.branerix.hms.housekeeping.services.QueryParameters;
import com.branerix.hms.housekeeping.services.QueryRequestType;
import com.branerix.hms.housekeeping.services.SortType;
import com.branerix.hms.housekeeping.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static methods and static final string constants, so no state carries over from one
 * call to the next. An instance is created only in readJSONFromFile, to reach the class for
 * resource loading.
 */
class EAMXMLDecoder
{
    private static final String ACCEPTED = "ACCEPTED";
    private static final String ACTUAL = "ACTUAL";
    /**
     * Filled by getGridSortOrder with an escaped alias name and either ASC or DESC. One element is
     * emitted per sort entry, and the elements are concatenated without separators.
     */
    private static final String ADDON_SORT_TEMPLATE = "<ADDON_SORT ALIAS_NAME='%s' TYPE='%s'/>";
    private static final String AND = "AND";
    private static final String ANY_TYPE = "anyType{}";
    private static final String ASC = "ASC";
    private static final String ATSIGN = "@";
    private static final String BEGINS = "BEGINS";
    /**
     * createDataObject joins this package prefix with an entity name for Class.forName. A GetModel
     * result name must therefore equal the simple name of a class in that package, including case.
     */
    private static final String COM_INFOR_ANDROID_EAM_COMMON_MODEL = "com.branerix.hms.housekeeping.eam.model.";
    private static final String CONTAINS = "CONTAINS";
    private static final String CURRENCY = "CURRENCY";
    private static final String CURRENTPOSITION = "CURRENTPOSITION";
    private static final String CUSTOMFIELD = "CustomField";
    private static final String DATA = "DATA";
    private static final String DATASPY = "DATASPYHOLDER";
    private static final String DATASPY_TEMPLATE = "<DATASPY DATASPY_ID='%s'/>";
    private static final String DATE = "DATE";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String DATE_TEMPLATE = "%s-%s-%s %s:%s:%s.%s";
    private static final String DAY = "DAY";
    private static final String DESC = "DESC";
    private static final String DRCR = "DRCR";
    private static final String END = "END";
    /**
     * deserializeSoapObject looks for this text to decide whether the XML already carries an
     * envelope. Anything lacking it is wrapped in SOAPENV_TEMPLATE before parsing.
     */
    private static final String ENVELOPE_START = "Envelope>";
    private static final String EQUAL = "=";
    private static final String FALSE = "false";
    private static final String FIELDS = "FIELDS";
    private static final String FIELDS2 = "fields";

    private static final String FILTERPARAMS = "FILTERPARAMS";

    private static final String FORWARDSLASH = "/";
    private static final String FUNCTIONNAME = "FUNCTIONNAME";
    /**
     * getGridWebServiceName returns these three grid service names, and getGridType compares
     * against them. The chosen name also replaces the WEBSERVICENAME placeholder in gridHeader, so
     * it becomes the root element name of the grid request.
     */
    private static final String GETGRIDDATA = "MP0116_GetGridDataOnly_001";
    private static final String GETGRIDDATACACHE = "MP0117_GetGridDataOnlyCache_001";
    private static final String GETGRIDHEADER = "MP0118_GetGridHeaderData_001";
    private static final String GREATERTHANEQUAL = ">=";

    private static final String GRID = "GRID";
    private static final String GRID2TYPE = "GRID2TYPE";
    private static final String GRIDNAME2 = "GRIDNAME";
    private static final String GRIDRESULT = "GRIDRESULT";
    private static final String GRIDTYPE = "GRIDTYPE";
    private static final String _RESULT = "_Result";
    private static final String HOUR = "HOUR";
    private static final String IN = "IN";
    private static final String INDEX = "index";
    private static final String IS_EMPTY = "IS EMPTY";
    /**
     * Written pre-escaped because getGridFilters puts operator constants into an attribute value
     * without escapeXml, and a raw < is not allowed there. A raw > is allowed, so GREATERTHANEQUAL
     * stays plain.
     */
    private static final String LESSTHANEQUAL = "&lt;=";
    private static final String LIST = "LIST";

    private static final String LIST_DATA_ONLY_CACHE = "LIST.DATA_ONLY.CACHE";
    private static final String LIST_DATA_ONLY_STORED = "LIST.DATA_ONLY.STORED";
    private static final String LIST_HEAD_DATA_STORED = "LIST.HEAD_DATA.STORED";
    private static final String LOV = "LOV";
    private static final String LOVPARAMS = "LOVPARAMS";
    private static final String LOV_DATA_ONLY_CACHE = "LOV.DATA_ONLY.CACHE"; //$NON-NLS-1$
    private static final String LOV_DATA_ONLY_STORED = "LOV.DATA_ONLY.STORED";
    private static final String LOV_HEAD_DATA_STORED = "LOV.HEAD_DATA.STORED"; //$NON-NLS-1$
    private static final String LOV_PARAMETER_TEMPLATE = "<LOV_PARAMETER ALIAS_NAME='%s' TYPE='%s' VALUE='%s'/>";
    /**
     * VALUE is the only double-quoted attribute. escapeXml turns both kinds of quote into
     * entities, so a filter value holding either quote keeps the attribute well formed. SEQNUM
     * receives the filter's seqNum through %s.
     */
    private static final String MADDON_FILTER_TEMPLATE = "<MADDON_FILTER ALIAS_NAME='%s' OPERATOR='%s' VALUE=\"%s\" JOINER='%s' LPAREN='%s' RPAREN='%s' SEQNUM='%s' />";
    private static final String METADATA = "METADATA";
    private static final String MINUS = "-";
    private static final String MINUTE = "MINUTE";
    /**
     * Resource path read by getModelMapping. A name such as WorkOrder resolves to
     * /ModelMappings/WorkOrder.json, looked up from the root of the class path because the path
     * starts with a slash.
     */
    private static final String MODEL_MAPPINGS_FILE_TEMPLATE = "/ModelMappings/%s.json";
    private static final String MONTH = "MONTH";
    private static final String NAME2 = "name";
    private static final String NOTEQUALS = "!=";
    private static final String NOT_EMPTY = "NOT EMPTY";
    private static final String NUMBER = "NUMBER";
    private static final String NUMBER2 = "NUMBER2";
    private static final String NUMOFDEC = "NUMOFDEC";
    private static final String OR = "OR";
    private static final String OTHER = "OTHER";
    private static final String PARAMETER_LASTUPDATED = "parameter.lastupdated";
    private static final String PARAMETER_ORGANIZATION = "parameter.organization"; //$NON-NLS-1$

    private static final String PATH = "path";
    private static final String PLUS = "+";
    private static final String QUALIFIER = "qualifier";
    private static final String ROOT_PATH = "rootPath";
    private static final String SECOND = "SECOND";
    private static final String SIGN = "SIGN";
    private static final String SOAPENV_BODY = "soapenv:Body";
    private static final String SOAPENV_ENVELOPE = "soapenv:Envelope";
    /**
     * Wraps a bare fragment in a SOAP 1.1 envelope and body so ksoap2 can parse it. The fragment's
     * root element then comes back as envelope.bodyIn.
     */
    private static final String SOAPENV_TEMPLATE = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";
    private static final String SORTPARAMS = "SORTPARAMS";
    private static final String STRING = "STRING";
    private static final String STRINGARRAY = "STRINGARRAY";
    private static final String STRINGARRAYDELIMITER = ",";

    private static final String SUBSECOND = "SUBSECOND";
    private static final String SYNC_NODE = "syncNode";
    private static final String T = "T";
    private static final String TEMPLATE = "template";
    private static final String TIME = "TIME";

    private static final String TIMEEND = "TIMEEND";

    private static final String TRUE = "true";
    private static final String TYPE = "type";

    private static final String UOM = "UOM";
    private static final String UTF_8 = "UTF-8";
    private static final String VALUE = "VALUE";
    /**
     * Default value for parameter.lastupdated, sent with type DATE. getGridParameters adds it only
     * when the caller supplied no optional parameters at all.
     */
    private static final String VALUE_01_01_1900 = "01/01/1900";
    private static final String WEBSERVICENAME = "WEBSERVICENAME";
    private static final String XXX = "XXX";
    private static final String XML_MAPPINGS_FILE_TEMPLATE = "/XMLMappings/%s.json";
    private static final String YEAR = "YEAR";
    private static final String ZERO = "0";
    //Grid XMLDecoder specific code
    private static final String gridHeader = "<WEBSERVICENAME xmlns='http://schemas.datastream.net/MP_functions/MP0116_GetGridDataOnly_001' xmlns:dsg='http://schemas.datastream.net/MP_functions/GridRequest' xmlns:xs='http://www.w3.org/2001/XMLSchema'><FUNCTION_REQUEST_INFO REQUEST_TYPE='GRID2TYPE'><GRID GRID_NAME='GRIDNAME' NEWFUNCNAME='' USER_FUNCTION_NAME='FUNCTIONNAME' NUMBER_OF_ROWS_FIRST_RETURNED='NUMBEROFROWS' CURSOR_POSITION='CURRENTPOSITION' RESULT_IN_SAXORDER='true' LOCALIZE_RESULT='false' TERSERESPONSE='true'/><GRID_TYPE TYPE='GRIDTYPE' /><LOV TAGNAME='TAGNAME_PLACE_HOLDER'>LOVPARAMS</LOV><MULTIADDON_FILTERS>FILTERPARAMS</MULTIADDON_FILTERS>SORTPARAMS DATASPYHOLDER</FUNCTION_REQUEST_INFO></WEBSERVICENAME>";
    /**
     * The seven %s slots are filled in this order: code, group, user, component type, XML config
     * inside a CDATA section, config and desk. The CDATA slot is escaped with escapeCData and the
     * others with escapeXml.
     */
    private static final String soapConnectorRequest = "<MP0123_ConnectorRequest_001 xmlns='http://schemas.datastream.net/MP_functions/MP0123_001' xmlns:cr='http://schemas.datastream.net/MP_functions/MP0110_001' xmlns:mpf='http://schemas.datastream.net/MP_fields' xmlns:mpl='http://schemas.datastream.net/BaseLib' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><request><action aid='1' type='insert'><daoClass>DAOConfigsettings</daoClass><data><datafield><mpl:name>cfs_code</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_group</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_user</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_comptype</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_xmlconfig</mpl:name><mpl:value encoding='none'><![CDATA[%s]]></mpl:value></datafield><datafield><mpl:name>cfs_config</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield><datafield><mpl:name>cfs_desk</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield></data></action></request></MP0123_ConnectorRequest_001>";

    /**
     * Builds the configuration-settings connector insert by formatting soapConnectorRequest and
     * parsing the result with explicit types. A null setting appears as the text null in the XML,
     * because escapeXml passes null through and String.format prints it that way. Like the other
     * three connector encoders, it then adds an xmlns:mpl attribute with the BaseLib namespace to
     * the parsed object.
     */
    private static final SoapObject encodeConnectorRequest(R5CONFIGSETTINGS configsetting)
    {
        SoapObject result = deserializeSoapObject(String.format(EAMXMLDecoder.soapConnectorRequest, escapeXml(configsetting.CFS_CODE), escapeXml(configsetting.CFS_GROUP),
                escapeXml(configsetting.CFS_USER), escapeXml(configsetting.CFS_COMPTYPE), escapeCData(configsetting.CFS_XMLCONFIG), escapeXml(configsetting.CFS_CONFIG),
                escapeXml(configsetting.CFS_DESK)), true);
        AttributeInfo info = new AttributeInfo();
        info.setName("xmlns:mpl");
        info.setValue("http://schemas.datastream.net/BaseLib");
        result.addAttribute(info);
        return result;
    }

    /**
     * 
     * Function Name : encodeConnectorRequestForAuditTrailComments
     * 
     * Description : Method to generate soap object for detail audit table.
     * 
     * @param detailaudit
     *            - Instance of R5DetailAudit table.
     * 
     * @return SoapObject - Soap object generated based on the data in detailaudit table
     */
    private static final SoapObject encodeConnectorRequestForAuditTrailComments(R5DETAILAUDIT detailaudit)
    {

        // Dates in this insert are written as month-day-year with a 24-hour time and no
        // milliseconds. The formatter is local to the call, so no SimpleDateFormat instance is
        // shared between calls.
        final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        final StringBuilder builder = new StringBuilder();
        builder.append("<MP0123_ConnectorRequest_001 xmlns='http://schemas.datastream.net/MP_functions/MP0123_001' xmlns:cr='http://schemas.datastream.net/MP_functions/MP0110_001' xmlns:mpf='http://schemas.datastream.net/MP_fields' xmlns:mpl='http://schemas.datastream.net/BaseLib'>");
        builder.append("<request><action aid='1' type='insert'><daoClass>DAODetailaudit</daoClass><data>");
        // A text field is included only when EAMGenericUtility.isStringBlank does not report it as
        // blank, and its value is escaped first. Blank fields are left out of the insert rather
        // than sent empty.
        if (!EAMGenericUtility.isStringBlank(detailaudit.DTA_ENTITY))
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>dta_entity</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>", escapeXml(detailaudit.DTA_ENTITY)));
        if (!EAMGenericUtility.isStringBlank(detailaudit.DTA_RENTITY))
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>dta_rentity</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>", escapeXml(detailaudit.DTA_RENTITY)));
        if (!EAMGenericUtility.isStringBlank(detailaudit.DTA_TYPE))
            builder.append(EAMGenericUtility.Format("<datafield><mpl:name>dta_type</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    escapeXml(detailaudit.DTA_TYPE)));
        if (!EAMGenericUtility.isStringBlank(detailaudit.DTA_CODE))
            builder.append(EAMGenericUtility.Format("<datafield><mpl:name>dta_code</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    escapeXml(detailaudit.DTA_CODE)));
        if (!EAMGenericUtility.isStringBlank(detailaudit.DTA_LANG))
            builder.append(EAMGenericUtility.Format("<datafield><mpl:name>dta_lang</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    escapeXml(detailaudit.DTA_LANG)));
        // dta_line is written unconditionally through the %ld placeholder of
        // EAMGenericUtility.Format. Every other optional field of this insert may be missing.
        builder.append(EAMGenericUtility.Format("<datafield><mpl:name>dta_line</mpl:name><mpl:value encoding='none'>%ld</mpl:value></datafield>",
                Long.valueOf(detailaudit.DTA_LINE)));
        // Unlike the other datafields, dta_text is written without the encoding='none' attribute.
        if (!EAMGenericUtility.isStringBlank(detailaudit.DTA_TEXT))
            builder.append(EAMGenericUtility.Format("<datafield><mpl:name>dta_text</mpl:name><mpl:value>%@</mpl:value></datafield>", escapeXml(detailaudit.DTA_TEXT)));
        if (!EAMGenericUtility.isStringBlank(detailaudit.DTA_PRINT))
            builder.append(EAMGenericUtility.Format("<datafield><mpl:name>dta_print</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    escapeXml(detailaudit.DTA_PRINT)));
        // A date field is included only when it is non-null, and it goes through the local
        // formatter instead of escapeXml. The formatted text holds only digits, dashes, spaces and
        // colons.
        if (detailaudit.DTA_UPDATED != null)
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>dta_updated</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    formatter.format(detailaudit.DTA_UPDATED)));
        if (!EAMGenericUtility.isStringBlank(detailaudit.DTA_UPDUSER))
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>dta_upduser</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>", escapeXml(detailaudit.DTA_UPDUSER)));
        if (detailaudit.DTA_DELETED != null)
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>dta_deleted</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    formatter.format(detailaudit.DTA_DELETED)));
        // dta_mobile is always sent as a literal +, and the audit-values insert does the same with
        // ava_mobile.
        builder.append("<datafield><mpl:name>dta_mobile</mpl:name><mpl:value encoding='none'>+</mpl:value></datafield>");
        if (detailaudit.DTA_DATE != null)
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>dta_date</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    formatter.format(detailaudit.DTA_DATE)));
        builder.append("</data></action></request>");
        builder.append("</MP0123_ConnectorRequest_001>");
        Logger.log("Soap Request for DETAILAUDIT Data", builder.toString());
        final SoapObject object = EAMXMLDecoder.deserializeSoapObject(builder.toString(), true);
        final AttributeInfo info = new AttributeInfo();
        info.setName("xmlns:mpl");
        info.setValue("http://schemas.datastream.net/BaseLib");
        object.addAttribute(info);
        return object;
    }

    /**
     * 
     * Function Name : encodeConnectorRequestForAuditTrailValues
     * 
     * Description : Method to generate soap object for audit values table.
     * 
     * @param audvalues
     *            - Instance of R5AudValues table.
     * 
     * @return SoapObject - Soap object generated based on the data in Audvalues table
     */

    private static final SoapObject encodeConnectorRequestForAuditTrailValues(R5AUDVALUES audvalues)
    {
        // Same request shape as the detail-audit insert but with daoClass DAOAudvalues. It uses
        // the same month-day-year 24-hour pattern for its one formatted date.
        final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        final StringBuilder builder = new StringBuilder();
        builder.append("<MP0123_ConnectorRequest_001 xmlns='http://schemas.datastream.net/MP_functions/MP0123_001' xmlns:cr='http://schemas.datastream.net/MP_functions/MP0110_001' xmlns:mpf='http://schemas.datastream.net/MP_fields' xmlns:mpl='http://schemas.datastream.net/BaseLib'>");
        builder.append("<request><action aid='1' type='insert'><daoClass>DAOAudvalues</daoClass><data>");
        // ava_attribute is written unconditionally, through the %i placeholder of
        // EAMGenericUtility.Format.
        builder.append(EAMGenericUtility.Format(
                "<datafield><mpl:name>ava_attribute</mpl:name><mpl:value encoding='none'>%i</mpl:value></datafield>", audvalues.AVA_ATTRIBUTE));
        // ava_changed is the only audit-value date run through the formatter, and it is included
        // only when non-null.
        if (audvalues.AVA_CHANGED != null)
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>ava_changed</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    formatter.format(audvalues.AVA_CHANGED)));
        if (!EAMGenericUtility.isStringBlank(audvalues.AVA_TABLE))
            builder.append(EAMGenericUtility.Format("<datafield><mpl:name>ava_table</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    escapeXml(audvalues.AVA_TABLE)));
        // Identifiers and text values are skipped when blank, and also when they hold the
        // four-letter string null, which this check treats like a missing value.
        if (!EAMGenericUtility.isStringBlank(audvalues.AVA_PRIMARYID) && !audvalues.AVA_PRIMARYID.equals("null"))
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>ava_primaryid</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>", escapeXml(audvalues.AVA_PRIMARYID)));
        if (!EAMGenericUtility.isStringBlank(audvalues.AVA_SECONDARYID) && !audvalues.AVA_SECONDARYID.equals("null"))
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>ava_secondaryid</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>", escapeXml(audvalues.AVA_SECONDARYID)));
        if (!EAMGenericUtility.isStringBlank(audvalues.AVA_FROM) && !audvalues.AVA_FROM.equals("null"))
            builder.append(EAMGenericUtility.Format("<datafield><mpl:name>ava_from</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    escapeXml(audvalues.AVA_FROM)));
        if (!EAMGenericUtility.isStringBlank(audvalues.AVA_TO) && !audvalues.AVA_TO.equals("null"))
            builder.append(EAMGenericUtility.Format("<datafield><mpl:name>ava_to</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    escapeXml(audvalues.AVA_TO)));
        if (!EAMGenericUtility.isStringBlank(audvalues.AVA_MODIFIEDBY) && !audvalues.AVA_MODIFIEDBY.equals("null"))
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>ava_modifiedby</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    escapeXml(audvalues.AVA_MODIFIEDBY)));
        if (!EAMGenericUtility.isStringBlank(audvalues.AVA_FUNCTION) && !audvalues.AVA_FUNCTION.equals("null"))
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>ava_function</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    escapeXml(audvalues.AVA_FUNCTION)));
        // AVA_UPDATED, AVA_INSERTED, AVA_DELETED and AVA_SCODE are included when non-null. They
        // are handed to Format as they are, without the formatter that ava_changed uses.
        if (audvalues.AVA_UPDATED != null)
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>ava_updated</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    audvalues.AVA_UPDATED));
        if (audvalues.AVA_INSERTED != null)
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>ava_inserted</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    audvalues.AVA_INSERTED));
        if (audvalues.AVA_DELETED != null)
            builder.append(EAMGenericUtility.Format(
                    "<datafield><mpl:name>ava_deleted</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
                    audvalues.AVA_DELETED));
        // ava_mobile is always the literal + and is placed between the deleted timestamp and the
        // optional scode.
        builder.append("<datafield><mpl:name>ava_mobile</mpl:name><mpl:value encoding='none'>+</mpl:value></datafield>");
        if (audvalues.AVA_SCODE != null)
            builder.append(EAMGenericUtility.Format(
            		"<datafield><mpl:name>ava_scode</mpl:name><mpl:value encoding='none'>%@</mpl:value></datafield>",
            		audvalues.AVA_SCODE));
        builder.append("</data></action></request>");
        builder.append("</MP0123_ConnectorRequest_001>");
        Logger.log("Soap Request for AUDVALUES Data", builder.toString());
        final SoapObject object = EAMXMLDecoder.deserializeSoapObject(builder.toString(), true);
        final AttributeInfo info = new AttributeInfo();
        info.setName("xmlns:mpl");
        info.setValue("http://schemas.datastream.net/BaseLib");
        object.addAttribute(info);
        return object;
    }

    /**
     * Builds the connector request for a location (LBS) data record.
     */
    private static final SoapObject encodeConnectorRequestForLBSData(R5LBSDATA lbsdata)
    {
        // Builds the DAOMobilelbsdata insert. Empty strings and null dates are left out. Latitude
        // and longitude are always sent, formatted by %f with six decimals and a point as separator,
        // so 12.5 becomes 12.500000.
        final StringBuilder builder = new StringBuilder();
        builder.append("<MP0123_ConnectorRequest_001 xmlns='http://schemas.datastream.net/MP_functions/MP0123_001' xmlns:cr='http://schemas.datastream.net/MP_functions/MP0110_001' xmlns:mpf='http://schemas.datastream.net/MP_fields' xmlns:mpl='http://schemas.datastream.net/BaseLib'>");
        builder.append("<request><action aid='1' type='insert'><daoClass>DAOMobilelbsdata</daoClass><data>");
        // lbs_date, lbs_event_start and lbs_event_stop use the same month-day-year 24-hour pattern
        // as the audit inserts. Each of these three is omitted when null.
        final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        // Text fields here are checked with EAMGenericUtility.isEmptyString, not isStringBlank,
        // and each included value is escaped before formatting.
        if (!EAMGenericUtility.isEmptyString(lbsdata.LBS_CREATED_BY))
            builder.append(String.format("<datafield><mpl:name>lbs_created_by</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(lbsdata.LBS_CREATED_BY)));
        if (lbsdata.LBS_DATE != null)
            builder.append(String.format("<datafield><mpl:name>lbs_date</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    formatter.format(lbsdata.LBS_DATE)));
        if (!EAMGenericUtility.isEmptyString(lbsdata.LBS_DEVICEID))
            builder.append(String.format("<datafield><mpl:name>lbs_deviceid</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(lbsdata.LBS_DEVICEID)));
        builder.append(String.format(Locale.US, "<datafield><mpl:name>lbs_latitude</mpl:name><mpl:value encoding='none'>%f</mpl:value></datafield>",
                lbsdata.LBS_LATITUDE));
        builder.append(String.format(Locale.US, "<datafield><mpl:name>lbs_longitude</mpl:name><mpl:value encoding='none'>%f</mpl:value></datafield>",
                lbsdata.LBS_LONGITUDE));
        if (!EAMGenericUtility.isEmptyString(lbsdata.LBS_USER))
            builder.append(String.format("<datafield><mpl:name>lbs_user</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(lbsdata.LBS_USER)));
        if (!EAMGenericUtility.isEmptyString(lbsdata.LBS_EMPLOYEE))
            builder.append(String.format("<datafield><mpl:name>lbs_employee</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(lbsdata.LBS_EMPLOYEE)));
        if (!EAMGenericUtility.isEmptyString(lbsdata.LBS_OBJECT))
            builder.append(String.format("<datafield><mpl:name>lbs_object</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(lbsdata.LBS_OBJECT)));
        if (!EAMGenericUtility.isEmptyString(lbsdata.LBS_OBJECT_ORG))
            builder.append(String.format("<datafield><mpl:name>lbs_object_org</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(lbsdata.LBS_OBJECT_ORG)));
        if (!EAMGenericUtility.isEmptyString(lbsdata.LBS_EVENT))
            builder.append(String.format("<datafield><mpl:name>lbs_event</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(lbsdata.LBS_EVENT)));
        if (!EAMGenericUtility.isEmptyString(lbsdata.LBS_EVENT_ORG))
            builder.append(String.format("<datafield><mpl:name>lbs_event_org</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    escapeXml(lbsdata.LBS_EVENT_ORG)));
        if (lbsdata.LBS_EVENT_START != null)
            builder.append(String.format("<datafield><mpl:name>lbs_event_start</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    formatter.format(lbsdata.LBS_EVENT_START)));
        if (lbsdata.LBS_EVENT_STOP != null)
            builder.append(String.format("<datafield><mpl:name>lbs_event_stop</mpl:name><mpl:value encoding='none'>%s</mpl:value></datafield>",
                    formatter.format(lbsdata.LBS_EVENT_STOP)));
        builder.append("</data></action></request>");
        builder.append("</MP0123_ConnectorRequest_001>");
        final SoapObject object = EAMXMLDecoder.deserializeSoapObject(builder.toString(), true);
        final AttributeInfo info = new AttributeInfo();
        info.setName("xmlns:mpl");
        info.setValue("http://schemas.datastream.net/BaseLib");
        object.addAttribute(info);
        return object;
    }

    /**
     * Adds the value at the given node path below the table, creating missing intermediate nodes.
     * The leaf is encoded according to the given field type.
     */
    private static void addNode(SoapObject table, String path, String value, Object object, String rootPath, String node, String qualifier)
    {
        // A null value returns at once, so it never creates a node. As called from the encoders,
        // the parameter value carries the field type (DATE, TIME, TIMEEND, NUMBER, NUMBER2,
        // CustomField or any other text), and node carries the slash path that is walked below.
        if (object == null)
        {
            return;
        }

        String[] nodes = node.split(FORWARDSLASH);

        int count = 0;

        SoapObject previous = table;
        SoapObject next = null;
        // Walks the path one segment at a time. A segment equal to the current node's name
        // restarts at table, and an existing property or attribute is descended into. A missing
        // last segment becomes the leaf, and any other missing segment is created. If the last
        // segment already exists, it is only descended into and nothing is written, which is why
        // callers remove an existing node first. Example: for table WO and path WO/HEADER/CODE,
        // HEADER is created and CODE is added under it.
        for (String parentnode : nodes)
        {
            count = count + 1;
            if (previous.getName().equals(parentnode))
            {
                next = table;
            }
            else if (previous.hasProperty(parentnode))
            {
                next = (SoapObject) previous.getProperty(parentnode);
            }
            else if (previous.hasAttribute(parentnode))
            {
                // The attribute's value is cast to SoapObject, so the walk can pass only through
                // an attribute that holds a SoapObject.
                next = (SoapObject) previous.getAttribute(parentnode);
            }
            else if (count == nodes.length) // currently processing leaf node
            {
                // For DATE, TIME and TIMEEND, a String value is first parsed with
                // EAMGenericUtility.getStr_Dt. Any other object must already be a Date, or the
                // cast throws ClassCastException.
                if (value.equals(DATE))
                {
                    if (object instanceof String) object = EAMGenericUtility.getStr_Dt((String) object);
                    addNodeAsDate(previous, node, (Date) object);
                }
                else if (value.equals(TIME))
                {
                    if (object instanceof String) object = EAMGenericUtility.getStr_Dt((String) object);
                    addNodeAsTime(previous, node, (Date) object);
                }
                else if (value.equals(TIMEEND))
                {
                    if (object instanceof String) object = EAMGenericUtility.getStr_Dt((String) object);
                    addNodeAsTime2(previous, node, (Date) object);
                }
                else if (value.equals(NUMBER))
                {
                    // A String number becomes a BigDecimal first, so text that is not a decimal
                    // number throws NumberFormatException. encodeRequest catches that and returns
                    // null for the whole request.
                    if (object instanceof String) object = new BigDecimal((String) object);
                    addNodeAsNumber(previous, node, (Number) object, qualifier);
                }
                else if (value.equals(NUMBER2))
                {
                    if (object instanceof String) object = new BigDecimal((String) object);
                    addNodeAsNumber2(previous, node, (Number) object, qualifier);
                }
                else if (EAMGenericUtility.isStringEqual(CUSTOMFIELD, value))
                {
                    // A CustomField list gets a new child named by the last segment.
                    // addNodeAsCustomField fills that child with one template-based element per
                    // entry.
                    if (object != null)
                    {
                        next = new SoapObject("", parentnode);
                        previous.addProperty(parentnode, next);
                        addNodeAsCustomField(next, node, (ArrayList<CustomField>) object);
                    }
                }
                // add property or attribute as usual
                else
                {
                    // A segment containing @ becomes an attribute named without its first
                    // character, so @status sets the attribute status. An existing attribute of
                    // that name has its value replaced instead of gaining a duplicate.
                    if (parentnode.indexOf(ATSIGN) >= 0)
                    {
                        int i = -1;
                        if (previous.hasAttribute(parentnode.substring(1)))
                        {
                            i = previous.attributeIndex(parentnode.substring(1));
                        }
                        if (i >= 0)
                        {
                            // attribute already set; change its value
                            ((AttributeInfo) previous.attributes.elementAt(i)).setValue(object);
                        }
                        else
                        {
                            // first time property is being set
                            previous.addAttribute(parentnode.substring(1), object);
                        }
                    }
                    else
                    {
                        // Any other type, such as STRING or STRINGARRAY, is added as a plain
                        // property holding the value object as it is.
                        previous.addProperty(parentnode, object);
                    }
                }
            }
            else
            {
                // Intermediate nodes are created with an empty namespace and the segment as their
                // name, and they become the parent for the next segment.
                next = new SoapObject("", parentnode);
                previous.addProperty(parentnode, next);
            }

            previous = next;
        }
    }

    /**
     * Function Description:This Function set the generated date into the soap object
     * 
     * @param table
     *            soap object which contains properties
     * @param path
     *            of the proerties
     * @param value
     *            date value to be set
     */
    private static void addNodeAsDate(SoapObject table, String path, Date value)
    {
        // Only the last path segment names the new property. The date is split into fields by a
        // Calendar in the device's default time zone, while TIMEZONE is always sent as 0.
        String[] fields = path.split(Pattern.quote(FORWARDSLASH));

        SoapObject subtable = new SoapObject(null, null);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);

        // Full dates carry the qualifier OTHER. Time-only nodes from addNodeAsTime carry no
        // qualifier.
        subtable.addAttribute(QUALIFIER, OTHER);

        subtable.addProperty(YEAR, Integer.toString(calendar.get(Calendar.YEAR)));
        // Calendar months count from 0, so one is added: a March date gives MONTH 3. HOUR uses
        // HOUR_OF_DAY, giving 0 to 23. SUBSECOND carries milliseconds, which getValueAsDate reads
        // back through its SSS field.
        subtable.addProperty(MONTH, Integer.toString(calendar.get(Calendar.MONTH) + 1));
        subtable.addProperty(DAY, Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        subtable.addProperty(HOUR, Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        subtable.addProperty(MINUTE, Integer.toString(calendar.get(Calendar.MINUTE)));
        subtable.addProperty(SECOND, Integer.toString(calendar.get(Calendar.SECOND)));
        subtable.addProperty(SUBSECOND, Integer.toString(calendar.get(Calendar.MILLISECOND)));
        subtable.addProperty("TIMEZONE", ZERO);
        table.addProperty(fields[fields.length - 1], subtable);
    }

    /**
     * Function Description:This method set the generated BigDecimal value into the soap object
     * 
     * @param table
     *            soap object which contains properties
     * @param path
     *            of the proerties
     * @param value
     *            BigDecimal value to be set
     * @param qualifier
     */
    private static void addNodeAsNumber(SoapObject table, String path, Number value, String qualifier)
    {
        // Writes the number as an unsigned digit string with the decimal point removed, plus a
        // count of decimals. For example, 12.50 gives VALUE 1250, NUMOFDEC 2 and SIGN +.
        String[] fields = path.split(Pattern.quote(FORWARDSLASH));

        SoapObject subtable = new SoapObject(null, null);

        // toPlainString avoids exponent notation. A Double 1.0E-5 becomes 0.000010, which gives
        // VALUE 0000010 and NUMOFDEC 6.
        String amount = new BigDecimal(value.toString()).toPlainString();

        int dp_pos = Math.max(amount.indexOf("."), amount.indexOf(","));

        // remove the dp/comma
        // pad down to max digits
        int seven = 7;
        int decimals = 0;
        if (dp_pos >= 0)
        {
            int dp_len = (amount.length() - dp_pos) - 1;
            // At most seven fraction digits are kept, and the rest are cut off without rounding:
            // 1.123456789 gives VALUE 11234567 with NUMOFDEC 7.
            if (dp_len > seven)
            {
                dp_len = seven;
            }
            String integerPart = amount.substring(0, dp_pos);
            String fractionPart = amount.substring(dp_pos + 1, dp_pos + 1 + dp_len);
            // A fraction made only of zeros is dropped entirely: 3.000 gives VALUE 3 and NUMOFDEC
            // 0.
            if (Long.parseLong(fractionPart) == 0)
            {
                amount = integerPart;
            }
            else
            {
                amount = String.format("%s%s", integerPart, fractionPart);
                decimals = dp_len;
            }
        }

        BigDecimal top = new BigDecimal(value.toString());
        top.setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal sign = new BigDecimal(10000000);

        sign = top.multiply(sign);
        // SIGN comes from comparing the value times 10^7 with zero, which has the value's own
        // sign, so zero is sent as +. The minus is then stripped from VALUE: -0.125 gives VALUE
        // 0125, NUMOFDEC 3 and SIGN -.
        String signOfValue = sign.compareTo(new BigDecimal("0")) == -1 ? MINUS : PLUS;

        // The mapping's qualifier is used when given, otherwise ACCEPTED. UOM is always sent
        // empty.
        if (qualifier == null)
        {
            subtable.addAttribute(QUALIFIER, ACCEPTED);
        }
        else
        {
            subtable.addAttribute(QUALIFIER, qualifier);
        }
        subtable.addProperty(VALUE, amount.replace(MINUS, ""));
        subtable.addProperty(NUMOFDEC, decimals);
        subtable.addProperty(SIGN, signOfValue);
        subtable.addProperty(UOM, "");

        table.addProperty(fields[fields.length - 1], subtable);
    }

    /**
     * Function Description:This method set the generated BigDecimal value into the soap object
     * 
     * @param table
     *            soap object which contains properties
     * @param path
     *            of the proerties
     * @param value
     *            BigDecimal value to be set
     * @param qualifier
     */
    private static void addNodeAsNumber2(SoapObject table, String path, Number value, String qualifier)
    {
        String[] fields = path.split(Pattern.quote(FORWARDSLASH));

        SoapObject subtable = new SoapObject(null, null);

        // the value is sent as an integer scaled by 10^7 together with its sign
        BigDecimal top = new BigDecimal(value.toString());
        top.setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal temp2 = new BigDecimal(10000000);
        String SignOfBD;
        // Multiplying by 10^7 and truncating toward zero with toBigInteger drops digits past the
        // seventh decimal. For example, 12.5 gives VALUE 125000000 and 0.12345678 gives VALUE
        // 1234567, both with NUMOFDEC 7.
        BigDecimal sign = top.multiply(temp2);
        // The sign is taken before abs, so a value that truncates to 0, such as -0.00000001, is
        // sent as VALUE 0 with SIGN -.
        SignOfBD = sign.compareTo(new BigDecimal("0")) == -1 ? "-" : "+";
        String amount = sign.abs().toBigInteger().toString();

        // The default qualifier here is ACTUAL, not ACCEPTED as in addNodeAsNumber. The element
        // also carries type T, an empty index attribute, CURRENCY XXX and an empty DRCR.
        if (qualifier == null)
        {
            subtable.addAttribute(QUALIFIER, ACTUAL);
        }
        else
        {
            subtable.addAttribute(QUALIFIER, qualifier);
        }
        subtable.addAttribute(TYPE, T);
        subtable.addAttribute(INDEX, "");

        subtable.addProperty(VALUE, amount.replace(MINUS, ""));
        subtable.addProperty(NUMOFDEC, 7);
        subtable.addProperty(SIGN, SignOfBD);
        subtable.addProperty(CURRENCY, XXX);
        subtable.addProperty(DRCR, "");

        table.addProperty(fields[fields.length - 1], subtable);
    }

    /**
     * Function Description:This method set the Time into the soap object
     * 
     * @param table
     *            soap object which contains properties
     * @param path
     *            of the proerties
     * @param value
     *            Date value to be set from which the time is to be retivied
     */

    private static void addNodeAsTime(SoapObject table, String path, Date value)
    {
        // Sends only the time of day, from HOUR 0 to 23 down to milliseconds, read in the default
        // time zone. Unlike addNodeAsDate, it adds no qualifier attribute and no date part.
        String[] fields = path.split(Pattern.quote(FORWARDSLASH));

        SoapObject subtable = new SoapObject(null, null);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);

        subtable.addProperty(HOUR, Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
        subtable.addProperty(MINUTE, Integer.toString(calendar.get(Calendar.MINUTE)));
        subtable.addProperty(SECOND, Integer.toString(calendar.get(Calendar.SECOND)));
        subtable.addProperty(SUBSECOND, Integer.toString(calendar.get(Calendar.MILLISECOND)));

        table.addProperty(fields[fields.length - 1], subtable);
    }

    private static void addNodeAsTime2(SoapObject table, String path, Date value)
    {
        String[] fields = path.split(Pattern.quote(FORWARDSLASH));

        SoapObject subtable = new SoapObject(null, null);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);

        // When Calendar.HOUR_OF_DAY, MINUTE and SECOND all read 0, the hour is sent as 24 instead of 0.
        // Milliseconds are not part of this test and are sent as they are.
        if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0)
        {
            subtable.addProperty(HOUR, "24");
            subtable.addProperty(MINUTE, Integer.toString(calendar.get(Calendar.MINUTE)));
            subtable.addProperty(SECOND, Integer.toString(calendar.get(Calendar.SECOND)));
            subtable.addProperty(SUBSECOND, Integer.toString(calendar.get(Calendar.MILLISECOND)));
        }
        else
        {
            // Any other time is sent as read: 23:59:59 stays HOUR 23, MINUTE 59, SECOND 59, and
            // 00:00:01 stays HOUR 0 with SECOND 1.
            subtable.addProperty(HOUR, Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
            subtable.addProperty(MINUTE, Integer.toString(calendar.get(Calendar.MINUTE)));
            subtable.addProperty(SECOND, Integer.toString(calendar.get(Calendar.SECOND)));
            subtable.addProperty(SUBSECOND, Integer.toString(calendar.get(Calendar.MILLISECOND)));
        }

        table.addProperty(fields[fields.length - 1], subtable);
    }

    /**
     * Function Description :This method creats the instance of the model class based upon the type
     * 
     * @param type
     * @param Entity
     *            Name
     * @return Object
     * @throws Exception
     */
    private static Object createDataObject(QueryRequestType type, String entityName) throws Exception
    {
        // GetModel creates a new instance of the model class named by entityName through its
        // no-argument constructor, and a missing class throws ClassNotFoundException to the
        // caller. GetModelDefault, RunRequest, GetGrid, Add, Delete and Sync produce an empty
        // HashMap keyed by field name. Any other type gives null.
        if (type == QueryRequestType.QueryRequestTypeGetModel)
        {
            return Class.forName(COM_INFOR_ANDROID_EAM_COMMON_MODEL + entityName).newInstance();
        }
        else if ((type == QueryRequestType.QueryRequestTypeGetModelDefault) || (type == QueryRequestType.QueryRequestTypeRunRequest)
                || (type == QueryRequestType.QueryRequestTypeGetGrid) || (type == QueryRequestType.QueryRequestTypeAdd)
                || (type == QueryRequestType.QueryRequestTypeDelete) || (type == QueryRequestType.QueryRequestTypeSync))
        {
            return new HashMap<String, Object>();
        }
        else
        {
            return null;
        }
    }

    /**
     * Decodes the response of a connector request; connector responses yield no records.
     * 
     * @return empty list
     */
    public static ArrayList<Object> decodeConnectorResponse(final String xml_soap, final QueryRequestType type, RecordData object,
            SoapSerializationEnvelope envelope)
    {

        // A new list is created on every call, so each caller gets its own empty, modifiable
        // result.
        ArrayList<Object> values = new ArrayList<Object>();
        return values;
    }

    /**
     * This method decode the return response from the server
     * 
     * @param resultName
     *            result string
     * @param type
     *            Query Request type
     * @param object
     *            model instance
     * @param envelope
     *            soapSerilizationEnvelope
     * @return list containing result of decoding
     * @throws Exception
     */
    public static ArrayList<Object> decodeResponse(String resultName, QueryRequestType type, RecordData object, SoapSerializationEnvelope envelope)
            throws Exception
    {
        // Passing null for subResultType makes the full overload decode envelope.bodyIn, using a
        // mapping derived from the request type and result name.
        return decodeResponse(resultName, type, object, envelope, null, null);
    }

    /**
     * This method decode the return response from the server
     * 
     * @param resultType
     *            result string
     * @param type
     *            Query Request type
     * @param object
     *            model instance
     * @param envelope
     *            soapSerilizationEnvelope
     * @param subResultType
     *            mapping name used instead of the envelope's result
     * @param subSoapObj
     *            soap object decoded when subResultType is given
     * @return list containing result of decoding
     * @throws Exception
     */
    public static ArrayList<Object> decodeResponse(String resultType, QueryRequestType type, RecordData object, SoapSerializationEnvelope envelope,
            String subResultType, SoapObject subSoapObj) throws Exception
    {
        // Records of the four connector classes, matched by simple class name, skip mapping-based
        // decoding and get the empty connector result.
        if (object != null
                && (object.getClass().getSimpleName().equals("R5CONFIGSETTINGS") || object.getClass().getSimpleName().equals("R5LBSDATA")
                        || object.getClass().getSimpleName().equals("R5AUDVALUES") || object.getClass().getSimpleName().equals("R5DETAILAUDIT")))
        {
            return EAMXMLDecoder.decodeConnectorResponse(resultType, type, object, envelope);
        }

        ArrayList<Object> list = new ArrayList<Object>();
        // One row object is made per record, of the kind createDataObject picks for the request
        // type. For GetModel, resultType must therefore be a model class name.
        Object row = EAMXMLDecoder.createDataObject(type, resultType);

        // Without a subResultType, the mapping is the web service name plus _Result and the data
        // is envelope.bodyIn: a model mapping whose get entry is GetX leads to
        // /XMLMappings/GetX_Result.json. Otherwise subResultType names the mapping and subSoapObj
        // is decoded, which is how CustomField lists are read recursively.
        Boolean blankResultName = EAMGenericUtility.isStringBlank(subResultType);
        JSONObject mapping = new JSONObject(EAMXMLDecoder.getXMLMapping(blankResultName ? EAMXMLDecoder.getRequestWebServiceName(type, resultType, object)
                + EAMXMLDecoder._RESULT : subResultType));
        SoapObject soapObject = blankResultName ? (SoapObject) envelope.bodyIn : subSoapObj;
        // rootPath is required, and getString throws JSONException when it is missing. syncNode is
        // optional and stays null when absent.
        String rootPath = mapping.getString(EAMXMLDecoder.ROOT_PATH);
        String syncNode = mapping.has(EAMXMLDecoder.SYNC_NODE) ? mapping.getString(EAMXMLDecoder.SYNC_NODE) : null;
        JSONArray jsonArray = mapping.getJSONArray(EAMXMLDecoder.FIELDS2);

        // getNodes returns one SoapObject per record found under rootPath. An empty list makes the
        // decoded result empty as well.
        ArrayList<SoapObject> nodes = EAMXMLDecoder.getNodes(soapObject, rootPath);

        for (SoapObject node : nodes)
        {
            if (node == null)
            {
                continue;
            }

            // Each mapped field is read from the record node according to its type. A type other
            // than DATE, NUMBER, NUMBER2, STRING or CustomField leaves soapNode null, so the field
            // is only logged as an invalid path.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                SoapObject soapNode = null;
                String fieldName = jsonArray.getJSONObject(i).getString(EAMXMLDecoder.NAME2);
                String fieldPath = jsonArray.getJSONObject(i).getString(EAMXMLDecoder.PATH);
                String fieldType = jsonArray.getJSONObject(i).getString(EAMXMLDecoder.TYPE);
                Object fieldValue = null;

                if (fieldType.equals(EAMXMLDecoder.DATE))
                {
                    // A DATE node is cast to SoapObject and read from its YEAR to SUBSECOND
                    // children. A parse failure in getValueAsDate propagates out of
                    // decodeResponse.
                    soapNode = (SoapObject) EAMXMLDecoder.getNode(node, fieldPath);
                    fieldValue = soapNode != null ? EAMXMLDecoder.getValueAsDate(soapNode) : null;
                }
                else if (fieldType.equals(EAMXMLDecoder.NUMBER) || fieldType.equals(EAMXMLDecoder.NUMBER2))
                {
                    soapNode = (SoapObject) EAMXMLDecoder.getNode(node, fieldPath);
                    fieldValue = soapNode != null ? EAMXMLDecoder.getValueAsNumber(soapNode) : null;
                    try
                    {
                        // When the row is a model object with a String field of this name, the
                        // number is stored as its text, so 12.5 becomes 12.5. For HashMap rows, or
                        // models without the field, getField throws, the exception is ignored, and
                        // the Number is kept.
                        if (row.getClass().getField(fieldName).getType().isAssignableFrom(String.class))
                        {
                            fieldValue = String.valueOf((Number) fieldValue);
                        }
                    }
                    catch (NoSuchFieldException e)
                    {

                    }
                }
                else if (fieldType.equals(EAMXMLDecoder.STRING))
                {
                    // STRING fields set soapNode to the record itself, so they are always stored.
                    // The stored value is null when the path is missing or the text is anyType{}.
                    fieldValue = EAMXMLDecoder.getValueAsString(node, fieldPath);
                    soapNode = node;
                }
                else if (EAMGenericUtility.isStringEqual(EAMXMLDecoder.CUSTOMFIELD, fieldType))
                {
                    // A CustomField node is decoded by calling decodeResponse again with the
                    // CustomField mapping and GetModel. This gives a list of CustomField model
                    // objects for the field.
                    soapNode = (SoapObject) EAMXMLDecoder.getNode(node, fieldPath);
                    fieldValue = soapNode != null ? EAMXMLDecoder.decodeResponse(fieldType, QueryRequestType.QueryRequestTypeGetModel, null, null,
                            fieldType, soapNode) : null;
                }

                // setValue stores the value and falls back to additionalFields for model objects
                // that lack a matching public field.
                if (soapNode != null)
                {
                    setValue(row, fieldName, fieldValue, type);
                }
                else
                {
                    Logger.log("WARNING", "Invalid path " + fieldPath + " for request " + resultType);
                }
            }

            // For GetModel with a syncNode, the row remembers the sync path and the first node at
            // that path in the whole response, not only within this record. encodeRequest sends
            // that node back for Sync requests.
            if (type == QueryRequestType.QueryRequestTypeGetModel && syncNode != null)
            {
                ((RecordData) row).syncPath = syncNode;
                ArrayList<SoapObject> xmlnodes = EAMXMLDecoder.getNodes(soapObject, syncNode);
                if (xmlnodes.size() > 0)
                {
                    ((RecordData) row).xmldata = xmlnodes.get(0);
                }
            }
            // Each row is added once. The next statement replaces row with a fresh object, so the
            // following record does not overwrite this one.
            list.add(row);

            // clear row for next loop
            row = EAMXMLDecoder.createDataObject(type, resultType);
        }

        return list;
    }

    /**
     * This methods parses the returned xml soap as object of EAMGridData
     * 
     * @param xml_soap
     *            response from server
     * @return object data
     */
    public static EAMGridData decodeResponseAsGridData2(String xml_soap)
    {
        // Parses the raw response text with SAX, hands every event to an EAMGridDataXMLParser, and
        // returns whatever that handler collected. Configuration and parse errors are logged and
        // not rethrown, so a malformed document returns the data gathered before the failure.
        SAXParserFactory factory = SAXParserFactory.newInstance();

        SAXParser parser = null;
        XMLReader xr = null;

        try
        {
            parser = factory.newSAXParser();
        }
        catch (ParserConfigurationException e)
        {
            Logger.printStackTrace(e);
        }
        catch (SAXException e)
        {
            Logger.printStackTrace(e);
        }

        try
        {
            xr = parser.getXMLReader();
        }
        catch (SAXException e)
        {
            Logger.printStackTrace(e);
        }

        EAMGridDataXMLParser xmlHandler = new EAMGridDataXMLParser();

        xr.setContentHandler(xmlHandler);
        // external entities are never loaded
        xr.setEntityResolver(new EntityResolver()
        {
            @Override
            public InputSource resolveEntity(String publicId, String systemId)
            {
                // Every external entity resolves to an empty document, so a reference to one adds
                // no text to the parsed data.
                return new InputSource(new StringReader(""));
            }
        });

        InputSource source = new InputSource();
        source.setEncoding(EAMXMLDecoder.UTF_8);
        source.setCharacterStream(new StringReader(xml_soap));

        try
        {
            xr.parse(source);
        }
        catch (IOException e)
        {
            Logger.printStackTrace(e);
        }
        catch (SAXException e)
        {
            Logger.printStackTrace(e);
        }

        return xmlHandler.getParsedData();
    }

    /**
     * This method decodes the xmlsoap data as Object of EAMGridData
     * 
     * @param envelope
     *            response from server
     * @return parsed object
     */
    public static EAMGridData decodeResponseAsGridData(SoapEnvelope envelope)
    {
        // Reads the grid from the ksoap2 body: GRIDRESULT, then GRID with its METADATA, FIELDS and
        // DATA children. A null body returns a new EAMGridData unchanged, and any part that is
        // absent leaves that object's initial values in place.
        EAMGridData data = new EAMGridData();
        String fieldNamesTemplate = "name";

        SoapObject soapObject = (SoapObject) envelope.bodyIn;
        if (soapObject != null)
        {
            SoapObject resultObject = (SoapObject) soapObject.getProperty(EAMXMLDecoder.GRIDRESULT);
            Integer fieldCount = 0;

            if (resultObject.hasProperty(EAMXMLDecoder.GRID))
            {
                SoapObject gridObject = (SoapObject) resultObject.getProperty(EAMXMLDecoder.GRID);

                if (gridObject.hasProperty(EAMXMLDecoder.METADATA))
                {
                    SoapObject metaDataObject = (SoapObject) gridObject.getProperty(EAMXMLDecoder.METADATA);
                    // get "more data" flag
                    if (metaDataObject.getPropertyCount() > 7)
                    {
                        // The more-data flag is the seventh METADATA property, read only when
                        // there are more than seven. A value of - means no more rows, and anything
                        // else, including null, means more rows.
                        String moreData = metaDataObject.getPropertyAsString(6);

                        if (moreData != null && moreData.equalsIgnoreCase(EAMXMLDecoder.MINUS))
                        {
                            data.moreData = false;
                        }
                        else
                        {
                            data.moreData = true;
                        }
                    }

                    // get cursor position
                    if (metaDataObject.getPropertyCount() > 8)
                    {
                        // The cursor position is the eighth METADATA property, read only when
                        // there are more than eight. It is parsed with Integer.parseInt, so
                        // non-numeric text throws NumberFormatException.
                        String currentPosition = metaDataObject.getPropertyAsString(7);

                        if (currentPosition != null)
                        {
                            data.currentPosition = Integer.parseInt(currentPosition);
                        }
                    }
                }

                if (gridObject.hasProperty(EAMXMLDecoder.DATA))
                {
                    SoapObject gridDataObjectParent = (SoapObject) gridObject.getProperty(EAMXMLDecoder.DATA);
                    // The first DATA row sets the column count. The FIELDS count is used only
                    // when DATA has no rows, that row has no properties, or DATA is absent.
                    if (gridDataObjectParent.getPropertyCount() > 0)
                    {
                        SoapObject gridDataObject = (SoapObject) gridDataObjectParent.getProperty(0); // first row gives the field count
                        fieldCount = gridDataObject.getPropertyCount();
                    }
                }

                if (gridObject.hasProperty(EAMXMLDecoder.FIELDS))
                {
                    SoapObject fieldsObjectRow = (SoapObject) gridObject.getProperty(EAMXMLDecoder.FIELDS);

                    // The FIELDS count is the fallback only when no DATA row gave a count. With 3
                    // columns in the first DATA row and 5 FIELDS entries, fieldName gets 3 entries
                    // holding the first three names.
                    if (fieldCount == 0)
                    {
                        fieldCount = fieldsObjectRow.getPropertyCount();
                    }

                    // fieldName and contentValues are created only when FIELDS exists. Otherwise
                    // they keep EAMGridData's initial values.
                    data.fieldName = new String[fieldCount];
                    data.contentValues = new ArrayList<>();

                    for (int i = 0; i < fieldCount; i++)
                    {
                        SoapObject fieldsObject = (SoapObject) fieldsObjectRow.getProperty(i);
                        // Each column name is the name attribute of the FIELDS child at the same
                        // position.
                        data.fieldName[i] = fieldsObject.getAttributeAsString(fieldNamesTemplate);
                    }
                }

                if (gridObject.hasProperty(EAMXMLDecoder.DATA))
                {
                    SoapObject dataObjectTable = (SoapObject) gridObject.getProperty(EAMXMLDecoder.DATA);

                    // fieldValues is cleared first, so any rows the new EAMGridData started with
                    // are dropped before the DATA rows are added.
                    data.fieldValues.clear();

                    for (int i = 0; i < dataObjectTable.getPropertyCount(); i++)
                    {
                        SoapObject dataObjectRow = (SoapObject) dataObjectTable.getProperty(i);
                        // Each row becomes a String array with fieldCount slots, filled by
                        // position. Slots beyond the row's own property count stay null.
                        String[] fieldValues = new String[fieldCount];

                        for (int j = 0; j < dataObjectRow.getPropertyCount(); j++)
                        {
                            String value = dataObjectRow.getPropertyAsString(j);

                            if (!value.equals(EAMXMLDecoder.ANY_TYPE)) // anyType{} => soap notation for null
                            {
                                fieldValues[j] = value;
                            }
                            else
                            {
                                fieldValues[j] = null;
                            }
                        }

                        data.fieldValues.add(fieldValues);
                    }
                }
            }
        }

        return data;
    }

    /**
     * Function Description:This method is used to deserialize the soup soap
     * 
     * @param xmlData
     *            response from the server
     * @return object of Soapobject
     */
    private static SoapObject deserializeSoapObject(String xmlData)
    {
        // This one-argument form parses with implicitTypes on. Grid requests, mapping templates
        // and filter fragments are parsed this way.
        return deserializeSoapObject(xmlData, false);
    }

    /**
     * Function Description:This method deserialize the xml data
     * 
     * @param xmlData
     *            response from the server
     * @return soapobject
     */
    private static SoapObject deserializeSoapObject(String xmlData, boolean explicitTypes)
    {
        // Parses XML text into a SoapObject through a SOAP 1.1 envelope. implicitTypes is the
        // inverse of explicitTypes, and with it off ksoap2 writes type attributes when the object
        // is later serialized. The connector encoders request that.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.implicitTypes = !explicitTypes;

        SoapObject soapObject = null;
        // Text without Envelope> is wrapped first, so a bare fragment such as <A/> comes back as
        // the SoapObject A.
        if (xmlData.indexOf(EAMXMLDecoder.ENVELOPE_START) < 0)
            xmlData = String.format(EAMXMLDecoder.SOAPENV_TEMPLATE, xmlData);
        try
        {
            // The bytes use the platform's default charset while the parser is told UTF-8. On
            // Android the default charset is UTF-8, so the two agree.
            InputStream targetStream = new ByteArrayInputStream(xmlData.getBytes());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // The parser is namespace-aware so that envelope.parse can match the SOAP envelope and
            // body elements by their namespace.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(targetStream, Xml.Encoding.UTF_8.toString());
            envelope.parse(parser);
            // Any failure, including a body that is a SoapFault rather than a SoapObject, is
            // logged and makes the method return null.
            soapObject = (SoapObject) envelope.bodyIn;
        }
        catch (Exception e)
        {
            Logger.printStackTrace(e);
        }

        return soapObject;
    }

    /**
     * This method encodes the inpur parameter as soup object
     * 
     * @param resultType
     *            result string
     * @param type
     *            Require request type
     * @param object
     *            RecordData instance
     * @param param
     *            QueryParameters instance
     * @return SoapObject
     */

    public static SoapObject encodeRequest(String resultType, QueryRequestType type, RecordData object, QueryParameters param)
    {
        SoapObject request = null;

        try
        {

            // Connector records, matched by simple class name, and PrepareMobileDownloading,
            // matched ignoring case, have their own encoders and bypass the mapping logic below.
            if (object != null && object.getClass().getSimpleName().equals("R5CONFIGSETTINGS"))
                return EAMXMLDecoder.encodeConnectorRequest((R5CONFIGSETTINGS) object);
            else if (object != null && object.getClass().getSimpleName().equals("R5LBSDATA"))
                return EAMXMLDecoder.encodeConnectorRequestForLBSData((R5LBSDATA) object);
            else if (object != null && object.getClass().getSimpleName().equals("R5AUDVALUES"))
                return EAMXMLDecoder.encodeConnectorRequestForAuditTrailValues((R5AUDVALUES) object);
            else if (object != null && object.getClass().getSimpleName().equals("R5DETAILAUDIT"))
                return EAMXMLDecoder.encodeConnectorRequestForAuditTrailComments((R5DETAILAUDIT) object);
            else if ("PrepareMobileDownloading".equalsIgnoreCase(resultType))
                return EAMXMLDecoder.encodePrepareMobileDownloadingRequest(resultType, type, param);

            String webServiceName = EAMXMLDecoder.getRequestWebServiceName(type, resultType, object);
            // When EAMGenericUtility.enableFeatureForVersion rejects 11.4, AddWorkOrderEquipment
            // is swapped for the AddWorkOrderEquipment_OlderVersion mapping. The name chosen here
            // only selects which XML mapping file is read.
            if (EAMGenericUtility.isStringEqual(webServiceName, "AddWorkOrderEquipment")
                    && !EAMGenericUtility.enableFeatureForVersion("11.4"))
                webServiceName = "AddWorkOrderEquipment_OlderVersion";
            JSONObject mapping = new JSONObject(EAMXMLDecoder.getXMLMapping(webServiceName));
            // Sync requests additionally send back the node that decodeResponse saved on the
            // record.
            boolean syncNodeAdded = type == QueryRequestType.QueryRequestTypeSync ? true : false;
            String rootPath = mapping.getString(EAMXMLDecoder.ROOT_PATH);
            String xml = mapping.getString(EAMXMLDecoder.TEMPLATE);
            JSONArray jsonArray = mapping.getJSONArray(EAMXMLDecoder.FIELDS2);
            String fieldPath = EAMXMLDecoder.PATH;
            String fieldName = EAMXMLDecoder.NAME2;
            String fieldType = EAMXMLDecoder.TYPE;
            String fieldQualifier = EAMXMLDecoder.QUALIFIER;
            // Maps the record's public field names to their Field objects. It is used to choose
            // between a real field and additionalFields, and it is null when object is null.
            HashMap<String, Field> fields = EAMXMLDecoder.getFields(object);

            // convert xml to soap so that we can add properties to it
            request = EAMXMLDecoder.deserializeSoapObject(xml);
            // The mapping's template becomes the editable request, and rootPath selects the node
            // where all field paths start.
            SoapObject rootNode = (SoapObject) EAMXMLDecoder.getNode(request, rootPath);
            Boolean addedRootNode = false;
            // If rootPath does not resolve yet, the request itself serves as the root while the
            // sync node is added. The root is then looked up again, because that node may be what
            // rootPath points to.
            if (rootNode == null)
            {
                rootNode = request;
                addedRootNode = true;
            }

            // add sync node
            if (syncNodeAdded && object.syncPath != null)
            {
                // The saved node is added under the last segment of syncPath. For example, a
                // syncPath ending in WORKORDER adds a WORKORDER property holding xmldata.
                String[] nodes = object.syncPath.split(Pattern.quote(EAMXMLDecoder.FORWARDSLASH));
                rootNode.addProperty(nodes[nodes.length - 1], object.xmldata);
            }

            if (addedRootNode)
            {
                rootNode = (SoapObject) EAMXMLDecoder.getNode(request, rootPath);
            }

            if (jsonArray.length() > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    String fieldName2 = jsonArray.getJSONObject(i).getString(fieldName);
                    String fieldPath2 = jsonArray.getJSONObject(i).getString(fieldPath);
                    String fieldType2 = jsonArray.getJSONObject(i).getString(fieldType);
                    String qualifier = null;
                    Object fieldValue = null;

                    // A NUMBER2 field may carry a qualifier in the mapping. Without one, qualifier
                    // stays null and addNodeAsNumber2 uses ACTUAL.
                    if (fieldType2.equals(EAMXMLDecoder.NUMBER2)) try
                    {
                        qualifier = jsonArray.getJSONObject(i).getString(fieldQualifier);
                    }
                    catch (JSONException e)
                    {

                    }

                    // GetModel and RunRequest take values from the query parameters, keyed by
                    // field name. Other types take the record's public field when one exists, and
                    // additionalFields otherwise.
                    if ((type == QueryRequestType.QueryRequestTypeGetModel) || (type == QueryRequestType.QueryRequestTypeRunRequest))
                    {
                        fieldValue = param.getFields().get(fieldName2); // Input
                    }
                    else
                    {
                        if (fields.containsKey(fieldName2)) fieldValue = object.getClass().getField(fieldName2).get(object);
                        else fieldValue = object.additionalFields.get(fieldName2); // config
                    }
                    // The existing node is looked up before any change, so the branch below knows
                    // whether the template already holds this field.
                    Object propertyNode = EAMXMLDecoder.getNode(rootNode, fieldPath2); // Existing node

                    // A null value takes the removal path below, so any default the template held
                    // for this field is not sent.
                    if (fieldValue != null)
                    {
                        if (propertyNode == null)
                        {
                            EAMXMLDecoder.addNode(rootNode, fieldName2, fieldType2, fieldValue, rootPath, fieldPath2, qualifier);
                        }
                        else
                        {
                            // An existing template node is removed before adding, since addNode
                            // writes only a missing leaf. For NUMBER and NUMBER2 the node is
                            // re-added only for a Double, a BigDecimal, or a non-empty String that
                            // isNumeric accepts. Any other value, such as an Integer or an empty
                            // String, leaves the field out.
                            EAMXMLDecoder.removeNode(rootNode, fieldPath2);
                            if (fieldType2.equals(EAMXMLDecoder.NUMBER) || fieldType2.equals(EAMXMLDecoder.NUMBER2))
                            {
                                if (fieldValue.getClass() == Double.class) EAMXMLDecoder.addNode(rootNode, fieldName2, fieldType2, fieldValue, rootPath,
                                        fieldPath2, qualifier);
                                else if (fieldValue.getClass() == String.class)
                                {
                                    if (!fieldValue.equals("") && isNumeric(fieldValue)) EAMXMLDecoder.addNode(rootNode, fieldName2, fieldType2, fieldValue,
                                            rootPath, fieldPath2, qualifier);
                                }
                                else if (fieldValue.getClass() == BigDecimal.class) EAMXMLDecoder.addNode(rootNode, fieldName2, fieldType2, fieldValue,
                                        rootPath, fieldPath2, qualifier);
                            }
                            else
                            {
                                EAMXMLDecoder.addNode(rootNode, fieldName2, fieldType2, fieldValue, rootPath, fieldPath2, qualifier);
                            }
                        }
                    }
                    else
                    {
                        EAMXMLDecoder.removeNode(rootNode, fieldPath2);
                    }
                }
            }
            else
            {
                // With no fields in the mapping, each parameter name is replaced as text
                // throughout the template by its escaped value, and the result is parsed again
                // after every replacement. quoteReplacement keeps $ and backslash literal. A value
                // that is not a String fails the cast, and the request becomes null.
                for (String name : param.getFields().keySet())
                {
                    xml = xml.replaceAll(name, Matcher.quoteReplacement(escapeXml((String) param.getFields().get(name))));
                    request = EAMXMLDecoder.deserializeSoapObject(xml);
                }
            }
            
        }
        catch (Exception e)
        {
            // Any failure, such as a missing mapping file or a bad number, is logged and turns the
            // whole request into null.
            Logger.printStackTrace(e);
            return null;
        }

        EAMWSUtils.getstr_soap(request);
        return request;
    }

    /**
     * Function Description: This function check value is numeric or not
     * 
     * @param value
     * @return boolean value
     */
    public static boolean isNumeric(Object value)
    {
        // Accepts whatever Double.parseDouble accepts, such as 12, -0.5, 1e3 or a number with
        // surrounding spaces. The value must be a String, since the cast sits outside the caught
        // exception.
        try
        {
            Double.parseDouble((String) value);
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * & is replaced first so that the entities made by the later replacements are not escaped a
     * second time: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. null stays null.
     */
    static String escapeXml(Object value)
    {
        if (value == null) return null;
        return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String escapeCData(Object value)
    {
        // Splits any ]]> so it cannot close the CDATA section early: a]]>b becomes
        // a]]]]><![CDATA[>b, which a parser reads back as a]]>b across two sections. A null value
        // stays null.
        return value == null ? null : value.toString().replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Function Description:This function encodes the paramter to grid Request
     * 
     * @param gridName
     * @param functionName
     * @param gridType
     * @param numberOfRows
     * @param cursorPosition
     * @param parameters
     * @param dataSpyId
     * @param cached
     * @return grid request as soap object
     */
    public static SoapObject encodeRequestAsGridRequest(String gridName, String functionName, GridQueryType gridType, int numberOfRows, int cursorPosition,
            QueryParameters parameters, String dataSpyId, boolean cached)
    {
        // Cursor position 0 or 1 counts as the first request, which always uses the header
        // service. Later pages use the cache service when cached is true, and the header service
        // otherwise. For a list grid at position 51 with cached true, the request goes to
        // MP0117_GetGridDataOnlyCache_001 with type LIST.DATA_ONLY.CACHE.
        boolean firstRequest = cursorPosition == 0 || cursorPosition == 1;
        // The placeholders in gridHeader are plain words, replaced one after another. GRIDNAME is
        // replaced first, and GRID2TYPE is distinct text from GRIDTYPE. gridName and functionName
        // are escaped, and a null functionName becomes empty. getGridParameters, called here, also
        // adds default optional parameters to the passed QueryParameters.
        String request = EAMXMLDecoder.gridHeader.replaceAll(EAMXMLDecoder.GRIDNAME2, escapeXml(gridName))
                .replaceAll(EAMXMLDecoder.WEBSERVICENAME, EAMXMLDecoder.getGridWebServiceName(gridName, firstRequest, cached))
                .replaceAll(EAMXMLDecoder.FUNCTIONNAME, functionName == null ? "" : escapeXml(functionName))
                .replaceAll(EAMXMLDecoder.GRIDTYPE, gridType == GridQueryType.GridQueryTypeList ? EAMXMLDecoder.LIST : EAMXMLDecoder.LOV)
                .replaceAll(EAMXMLDecoder.GRID2TYPE, EAMXMLDecoder.getGridType(gridName, firstRequest, gridType, cached))
                .replaceAll("NUMBEROFROWS", Integer.toString(numberOfRows))
                .replaceAll(EAMXMLDecoder.CURRENTPOSITION, Integer.toString(cursorPosition)).replace(EAMXMLDecoder.LOVPARAMS, EAMXMLDecoder.getGridParameters(parameters));

        // The LOV element's TAGNAME comes from the optional parameter param.fieldid, and it is
        // left empty when that parameter is blank.
        String placeholdertag = parameters.getOptionalParamValue("param.fieldid");
        request = request.replaceAll("TAGNAME_PLACE_HOLDER", EAMGenericUtility.isStringBlank(placeholdertag) ? "" : escapeXml(placeholdertag));
        request = request.replace(EAMXMLDecoder.FILTERPARAMS, EAMXMLDecoder.getGridFilters(parameters));
        request = request.replaceAll(EAMXMLDecoder.SORTPARAMS, EAMXMLDecoder.getGridSortOrder(parameters));

        if (dataSpyId == null) dataSpyId = "";
        // A non-empty dataSpyId adds a DATASPY element. A null or empty one only removes the
        // placeholder.
        request = dataSpyId.length() > 0 ? request.replaceAll(EAMXMLDecoder.DATASPY,
                String.format(EAMXMLDecoder.DATASPY_TEMPLATE, escapeXml(dataSpyId))) : request.replaceAll(EAMXMLDecoder.DATASPY, "");

        // The finished text is parsed with implicit types, and any parse failure makes the result
        // null.
        return EAMXMLDecoder.deserializeSoapObject(request);
    }

    /**
     * This method return the soap fault from soap enelop
     * 
     * @param envelope
     * @return soap fault
     */
    public static SoapFault getFault(SoapSerializationEnvelope envelope)
    {
        // Returns the body as a SoapFault when the envelope holds one, and null for a normal body
        // or a null envelope.
        SoapFault fault = null;
        if ((envelope != null) && (envelope.bodyIn instanceof SoapFault))
        {
            fault = (SoapFault) envelope.bodyIn;
        }
        return fault;
    }

    public static String getFault(String xml_soap)
    {
        // Works on raw text and only when faultstring> occurs at all; otherwise it returns null.
        // It takes the text between <soapenv:faultstring> and its closing tag, and falls back to
        // the first <ns1:Message> element when that text is empty. When no soapenv-prefixed tag
        // exists, it uses an unprefixed <faultstring> instead.
        String faultString = null;
        int sFaultString = xml_soap.indexOf("faultstring>");
        if (sFaultString >= 0)
        {
            sFaultString = xml_soap.indexOf("<soapenv:faultstring>");

            if (sFaultString >= 0)
            {

                int eFaultString = xml_soap.indexOf("</soapenv:faultstring>");

                if ((eFaultString > 0) && (sFaultString < eFaultString))
                {
                    faultString = xml_soap.substring(sFaultString + "<soapenv:faultstring>".length(), eFaultString);
                }
                // For an empty <soapenv:faultstring></soapenv:faultstring> followed by
                // <ns1:Message>Bad code</ns1:Message>, the result is Bad code. The text is
                // returned as it stands, with no entities resolved.
                if ((faultString == null) || (faultString.length() == 0))
                {
                    sFaultString = xml_soap.indexOf("<ns1:Message>");

                    if (sFaultString >= 0)
                    {

                        eFaultString = xml_soap.indexOf("</ns1:Message>");

                        if ((eFaultString > 0) && (sFaultString < eFaultString))
                        {
                            faultString = xml_soap.substring(sFaultString + "<ns1:Message>".length(), eFaultString);
                        }
                    }
                }
            }
            else
            {

                sFaultString = xml_soap.indexOf("<faultstring>");
                if (sFaultString >= 0)
                {

                    int eFaultString = xml_soap.indexOf("</faultstring>");

                    if ((eFaultString > 0) && (sFaultString < eFaultString))
                    {
                        faultString = xml_soap.substring(sFaultString + "<faultstring>".length(), eFaultString);
                    }
                }
            }
            // When a fault is signalled but no text is found, as with a prefix such as
            // s:faultstring, the generic message from EAMGenericUtility.getString is returned. A
            // fault therefore never yields null or an empty string.
            if ((faultString == null) || (faultString.equals(""))) faultString = EAMGenericUtility.getString("Error receiving data from server.");
        }

        return faultString;
    }

    public static String getFaultCode(String xml_soap)
    {
        // Also requires faultstring> in the text. The first :ReasonCode> found ends the opening
        // tag, and the code runs up to the next </. For example,
        // <ns1:ReasonCode>E12</ns1:ReasonCode> gives E12. Without these markers the result is
        // null.
        int sFaultString = xml_soap.indexOf("faultstring>");
        if (sFaultString >= 0)
        {
            sFaultString = xml_soap.indexOf(":ReasonCode>");
            if (sFaultString >= 0)
            {
                int eFaultString = xml_soap.indexOf("</", sFaultString);
                if ((eFaultString > 0) && (sFaultString < eFaultString)) return xml_soap.substring(sFaultString + ":ReasonCode>".length(), eFaultString);
            }
        }
        return null;
    }

    /**
     * 
     * Function Description :This method retruns the session Id from the soap
     * 
     * @param envelope
     * @return string
     */
    public static String getSessionId(SoapSerializationEnvelope envelope)
    {
        // Scans the received header elements for the first one named Session, ignoring its
        // namespace. It returns the first text of that element's first child. An envelope without
        // headers or without that element gives an empty string.
        if (envelope.headerIn != null)
        {
            String sessionName = "Session";
            for (Element e : envelope.headerIn)
            {
                if (e.getName().equals(sessionName))
                {
                    return ((Element) e.getChild(0)).getText(0);
                }
            }
        }
        return "";
    }

    public static String getSessionId(String xml_soap)
    {

        String sessionId = "";
        // Null text gives an empty string. Otherwise the text between the first <sessionId> and
        // the next </sessionId> is returned, or an empty string if either tag is missing.
        if (xml_soap == null) return sessionId;
        int sSessionIdString = xml_soap.indexOf("<sessionId>");
        if (sSessionIdString >= 0)
        {

            int eSessionIdString = xml_soap.indexOf("</sessionId>", sSessionIdString);

            if ((eSessionIdString > 0) && (sSessionIdString < eSessionIdString))
            {
                sessionId = xml_soap.substring(sSessionIdString + "<sessionId>".length(), eSessionIdString);
            }
        }

        return sessionId;
    }

    /**
     * This Function accept the list of Fields and return the hashmap matches to those field
     * 
     * @param object
     *            instance of RecordData
     * @return hashmap
     */
    private static HashMap<String, Field> getFields(RecordData object)
    {
        // Class.getFields lists public fields, inherited ones included, so a value held in a
        // non-public field is treated as absent. A null record gives null.
        if (object == null) return null;

        HashMap<String, Field> result = new HashMap<String, Field>();
        Field[] fields = object.getClass().getFields();
        for (int i = 0; i < fields.length; i++)
            result.put(fields[i].getName(), fields[i]);

        return result;
    }

    /**
     * This methods return the filterPrameeters from the QueryParameter
     * 
     * @param parameters
     *            QueryParameters instance
     * @return string
     */
    private static String getGridFilters(QueryParameters parameters)
    {
        String result = "";

        for (FilterParameters e : parameters.getFilterParameters())
        {
            // Builds one MADDON_FILTER element per filter, in list order. An operator not matched
            // below is sent as =, a joiner not matched is sent as AND, and the paren flags become
            // true or false.
            String operatorType = EAMXMLDecoder.EQUAL;

            if (e.operatorType == QueryParameterOperatorType.QueryParameterOperatorEqual)
            {
                operatorType = EAMXMLDecoder.EQUAL;
            }
            else if (e.operatorType == QueryParameterOperatorType.QueryParameterOperatorContains)
            {
                operatorType = EAMXMLDecoder.CONTAINS;
            }
            else if (e.operatorType == QueryParameterOperatorType.QueryParameterOperatorStartsWith)
            {
                operatorType = EAMXMLDecoder.BEGINS;
            }
            else if (e.operatorType == QueryParameterOperatorType.QueryParameterOperatorEndsWith)
            {
                operatorType = EAMXMLDecoder.END;
            }
            else if (e.operatorType == QueryParameterOperatorType.QueryParameterOperatorIn)
            {
                operatorType = EAMXMLDecoder.IN;
            }
            else if (e.operatorType == QueryParameterOperatorType.QueryParameterOperatorNotEqual)
            {
                operatorType = EAMXMLDecoder.NOTEQUALS;
            }
            else if (e.operatorType == QueryParameterOperatorType.QueryParameterLessThanEqualTo)
            {
                operatorType = EAMXMLDecoder.LESSTHANEQUAL;
            }
            else if (e.operatorType == QueryParameterOperatorType.QueryParameterGreaterThanEqualTo)
            {
                operatorType = EAMXMLDecoder.GREATERTHANEQUAL;
            }
            else if (e.operatorType == QueryParameterOperatorType.QueryParameterIsEmpty)
            {
                operatorType = EAMXMLDecoder.IS_EMPTY;
            }
            else if (e.operatorType == QueryParameterOperatorType.QueryParameterNotEmpty)
            {
                operatorType = EAMXMLDecoder.NOT_EMPTY;
            }
            String joinerType = EAMXMLDecoder.AND;

            if (e.joinerType == FilterJoinerType.FilterJoinerAnd)
            {
                joinerType = EAMXMLDecoder.AND;
            }
            else if (e.joinerType == FilterJoinerType.FilterJoinerOr)
            {
                joinerType = EAMXMLDecoder.OR;
            }
            String lparen = e.lparen ? EAMXMLDecoder.TRUE : EAMXMLDecoder.FALSE;
            String rparen = e.rparen ? EAMXMLDecoder.TRUE : EAMXMLDecoder.FALSE;
            String name = e.name;

            String value = e.value;
            // Only the name and value are escaped, since operators and joiners are constants. A
            // Contains filter on description for pump, joined with OR, with sequence 1 and no
            // parens, gives <MADDON_FILTER ALIAS_NAME='description' OPERATOR='CONTAINS'
            // VALUE="pump" JOINER='OR' LPAREN='false' RPAREN='false' SEQNUM='1' />.
            String filter = String.format(EAMXMLDecoder.MADDON_FILTER_TEMPLATE, escapeXml(name), operatorType, escapeXml(value), joinerType, lparen, rparen, e.seqNum);
            result = String.format("%s%s", result, filter);
        }

        return result;
    }

    /**
     * This methods creates the string lovparameter based upon the value from the parameter object given
     * 
     * @param parameters
     *            object instance
     * @return string
     */
    private static String getGridParameters(QueryParameters parameters)
    {
        String result = "";

        // Adds parameter.lastupdated only when the caller gave no optional parameters at all. It
        // adds the session user's login organization unless parameter.organization is already
        // present. Both changes go into the passed QueryParameters, so a second call adds nothing
        // more.
        if (parameters.getOptionalParameters().isEmpty()) parameters.addOptionalParameter(EAMXMLDecoder.PARAMETER_LASTUPDATED, EAMXMLDecoder.VALUE_01_01_1900, EAMXMLDecoder.DATE);

        // The login organization is fetched on every call, even when the caller already supplied
        // one.
        String organisationName = EAMGenericUtility.getSessionUser().getLoginOrg();
        if (!parameters.getOptionalParameters().containsKey(EAMXMLDecoder.PARAMETER_ORGANIZATION)) // keep an organization passed in by the caller
            parameters.addOptionalParameter(EAMXMLDecoder.PARAMETER_ORGANIZATION, organisationName, EAMXMLDecoder.STRING);

        for (String e : parameters.getOptionalParameters().keySet())
        {
            // Each entry is a list with the value at index 0 and the type at index 1, emitted as
            // ALIAS_NAME, TYPE and VALUE in the map's iteration order. The organization entry is
            // always present, so the result is never empty.
            ArrayList<?> param = (ArrayList<?>) parameters.getOptionalParameters().get(e);
            String value = (String) param.get(0);

            String _lovParam = String.format(EAMXMLDecoder.LOV_PARAMETER_TEMPLATE, escapeXml(e), escapeXml((String) param.get(1)), escapeXml(value));
            result = result + _lovParam;
        }

        return result;
    }

    /**
     * This methods creats the strings based upon the value of parameter given
     * 
     * @param parameters
     *            instance
     * @return string
     */
    @SuppressWarnings("unchecked")
    private static String getGridSortOrder(QueryParameters parameters)
    {
        String result = "";

        for (ArrayList<?> e : (ArrayList<ArrayList<?>>) (ArrayList<?>) parameters.getSortParameters())
        {
            // Each sort entry is a list of an alias name and a SortType. Only SortTypeDesc gives
            // DESC, and anything else gives ASC. An entry for status descending yields <ADDON_SORT
            // ALIAS_NAME='status' TYPE='DESC'/>, and no entries yield an empty string.
            String type = (SortType) e.get(1) == SortType.SortTypeDesc ? EAMXMLDecoder.DESC : EAMXMLDecoder.ASC;
            String tmp = String.format(EAMXMLDecoder.ADDON_SORT_TEMPLATE, escapeXml(e.get(0)), type);

            result = String.format("%s%s", result, tmp);
        }

        return result;
    }

    /**
     * This method gives the grid request type for the web service used
     * 
     * @param gridName
     *            string
     * @param firstRequest
     * @param type
     *            GridQuerytype
     * @param cached
     * @return string
     */
    private static String getGridType(String gridName, boolean firstRequest, GridQueryType type, boolean cached)
    {
        String requestType = "";
        // Combines the service name with the grid kind. The header service gives
        // LIST.HEAD_DATA.STORED or LOV.HEAD_DATA.STORED, the data service gives the
        // DATA_ONLY.STORED forms, and the cache service gives the DATA_ONLY.CACHE forms. Any other
        // name gives an empty string.
        String webServiceType = EAMXMLDecoder.getGridWebServiceName(gridName, firstRequest, cached);

        if (webServiceType.equals(EAMXMLDecoder.GETGRIDHEADER))
        {
            requestType = type == GridQueryType.GridQueryTypeList ? EAMXMLDecoder.LIST_HEAD_DATA_STORED : EAMXMLDecoder.LOV_HEAD_DATA_STORED;
        }
        else if (webServiceType.equals(EAMXMLDecoder.GETGRIDDATA))
        {
            requestType = type == GridQueryType.GridQueryTypeList ? EAMXMLDecoder.LIST_DATA_ONLY_STORED : EAMXMLDecoder.LOV_DATA_ONLY_STORED;
        }
        else if (webServiceType.equals(EAMXMLDecoder.GETGRIDDATACACHE))
        {
            requestType = type == GridQueryType.GridQueryTypeList ? EAMXMLDecoder.LIST_DATA_ONLY_CACHE : EAMXMLDecoder.LOV_DATA_ONLY_CACHE;
        }

        return requestType;
    }

    /**
     * This metod gives the modelmapping dictionary based upon the name
     * 
     * @param name
     *            string
     * @return dictionary
     */
    private static String getModelMapping(String name)
    {
        // Returns the JSON text, or null if reading fails. The callers pass it straight to new
        // JSONObject.
        return EAMXMLDecoder.readJSONFromFile(String.format(EAMXMLDecoder.MODEL_MAPPINGS_FILE_TEMPLATE, name));
    }

    /**
     * This methods returns the soapOjbect from givenpath
     * 
     * @param currentNode
     * @param path
     * @return object of soapobject
     */
    private static Object getNode(SoapObject currentNode, String path)
    {
        // Follows the slash path from currentNode and returns whatever the last segment names: a
        // SoapObject, a primitive or an attribute value. A missing segment gives null. Every
        // segment but the last must lead to a SoapObject, or the cast in the next step throws
        // ClassCastException.
        String[] nodes = path.split(Pattern.quote(EAMXMLDecoder.FORWARDSLASH));

        Object next = currentNode;
        for (String node : nodes)
        {
            // A leading slash yields an empty first segment, which is skipped like the envelope
            // and body segments. So /soapenv:Envelope/soapenv:Body/X resolves the same way as X.
            if (node.equals(EAMXMLDecoder.SOAPENV_ENVELOPE) || node.equals(EAMXMLDecoder.SOAPENV_BODY) || node.length() <= 0)
            {
                continue;
            }

            SoapObject soapNode = (SoapObject) next;
            if (soapNode.getName().equals(node)) // element name matches: continue from the given node
            {
                next = currentNode;
            }
            else if (soapNode.hasProperty(node)) // property
            {
                next = soapNode.getProperty(node);
            }
            else if (soapNode.hasAttribute(node)) // attribute available
            {
                next = soapNode.getAttribute(node); // will return the object assoc with the key
            }
            else
            { // no node available, return null
                return null;
            }
        }

        return next;
    }

    /**
     * This methods returns the objects of soapobject from the given path
     * 
     * @param currentNode
     * @param path
     * @return arraylist containing the list of Object
     */
    private static ArrayList<SoapObject> getNodes(SoapObject currentNode, String path)
    {
        // Resolves all but the last segment as getNode does, then collects every child named by
        // the last segment, so repeated record elements come back as a list. When the last step
        // instead matches the node's own name or an attribute, that single object is returned.
        // When the last segment matches nothing, the list is empty.
        String[] nodes = path.split(Pattern.quote(EAMXMLDecoder.FORWARDSLASH));
        Object next = currentNode;
        ArrayList<SoapObject> result = new ArrayList<SoapObject>();
        int count = 0;
        // success records whether the most recent segment moved on through one of the continue
        // branches. Any other outcome of a segment clears it.
        boolean success = false;

        for (String node : nodes)
        {
            count = count + 1;

            if (!node.equals(EAMXMLDecoder.SOAPENV_ENVELOPE) && !node.equals(EAMXMLDecoder.SOAPENV_BODY) && node.length() > 0)
            {
                SoapObject soapNode = (SoapObject) next;
                if (soapNode.getName().equals(node)) // soap element
                {
                    next = currentNode;
                    success = true;
                    continue;
                }
                if (soapNode.hasProperty(node))
                {
                    if (count != nodes.length)
                    {
                        next = soapNode.getProperty(node); // assigning next = last node of the path
                        success = true;
                        continue;
                    }
                    result = soapNode.getProperties(node); // will return the properties only if the path is end, note: path is entity path
                }
                else if (soapNode.hasAttribute(node))
                {
                    next = soapNode.getAttribute(node);
                    success = true;
                    continue;
                }
            }
            success = false;
        }

        // for case when path is soapobject only, e.g. AddNewWorkOrder method
        if (result.size() == 0 && success) result.add((SoapObject) next);

        return result;
    }

    /**
     * 
     * Function Description :This method return the Webservice name accoring to the request type
     * 
     * @param type
     *            Query request type
     * @param resultType
     *            result String
     * @param object
     *            instance
     * @return string
     * @throws Exception
     */
    private static String getRequestWebServiceName(QueryRequestType type, String resultType, Object object) throws Exception
    {
        // For Add, Delete, GetModel and Sync, the model mapping named by resultType, or else by
        // the object's simple class name, supplies the service under the key add, delete, get or
        // sync. A missing key throws JSONException. Other request types use resultType itself as
        // the service name.
        if ((type == QueryRequestType.QueryRequestTypeAdd) || (type == QueryRequestType.QueryRequestTypeDelete)
                || (type == QueryRequestType.QueryRequestTypeGetModel) || (type == QueryRequestType.QueryRequestTypeSync))
        {
            String model = resultType;
            if (model == null)
            {
                model = object.getClass().getSimpleName();
            }
            JSONObject mapping = new JSONObject(EAMXMLDecoder.getModelMapping(model));

            if (type == QueryRequestType.QueryRequestTypeAdd)
            {
                return mapping.getString("add");
            }
            else if (type == QueryRequestType.QueryRequestTypeDelete)
            {
                return mapping.getString("delete");
            }
            else if (type == QueryRequestType.QueryRequestTypeGetModel)
            {
                return mapping.getString("get");
            }
            else if (type == QueryRequestType.QueryRequestTypeSync)
            {
                return mapping.getString("sync");
            }
        }

        return resultType;
    }

    /**
     * 
     * This Function Creates the date value from the given Date object
     * 
     * @param object
     * @return object
     * @throws Exception
     */
    private static Date getValueAsDate(SoapObject object) throws Exception
    {
        // Rebuilds text in DATE_FORMAT from the date parts. Unpadded parts still parse, so YEAR y,
        // MONTH 3, DAY 7, HOUR 9, MINUTE 5, SECOND 0 and SUBSECOND 0 read as 09:05:00.000 on day 7
        // of month 3 of year y. The TIMEZONE part is ignored, and the text is interpreted in the
        // device's default time zone.
        String value = String.format(EAMXMLDecoder.DATE_TEMPLATE, object.getPropertyAsString(EAMXMLDecoder.YEAR), object.getPropertyAsString(EAMXMLDecoder.MONTH),
                object.getPropertyAsString(EAMXMLDecoder.DAY), object.getPropertyAsString(EAMXMLDecoder.HOUR), object.getPropertyAsString(EAMXMLDecoder.MINUTE),
                object.getPropertyAsString(EAMXMLDecoder.SECOND), object.getPropertyAsString(EAMXMLDecoder.SUBSECOND));

        SimpleDateFormat formatter = new SimpleDateFormat(EAMXMLDecoder.DATE_FORMAT, Locale.ENGLISH);
        return formatter.parse(value);
    }

    /**
     * This funtions takes value of SoapObject and returns the Bigdecimal or double value.
     * A Double is returned when it represents the value exactly, otherwise the BigDecimal.
     * 
     * @param object
     * @return return Bigdecimal or double value
     */
    private static Number getValueAsNumber(SoapObject object)
    {
        // Applies SIGN to VALUE, divides by 10 to the power NUMOFDEC, and rounds half up to six
        // decimals. VALUE 1250, NUMOFDEC 2 and SIGN - give -12.5. A NUMBER2 VALUE of 1234567 with
        // NUMOFDEC 7 gives 0.123457.
        String stringValue = object.getPropertyAsString(EAMXMLDecoder.VALUE);
        String decimalPlaces = object.getPropertyAsString(EAMXMLDecoder.NUMOFDEC);
        final String sign = object.getPropertyAsString(EAMXMLDecoder.SIGN);
        if (EAMGenericUtility.isStringEqual(EAMXMLDecoder.MINUS, sign)) stringValue = EAMXMLDecoder.MINUS + stringValue;

        BigDecimal value = new BigDecimal(stringValue);
        double divider = Math.pow(10, Integer.parseInt(decimalPlaces));

        value = value.divide(new BigDecimal(divider), 6, RoundingMode.HALF_UP);
        String tempValue = Double.valueOf(value.doubleValue()).toString();
        // A Double is returned when its decimal text compares equal to the rounded BigDecimal. For
        // VALUE 12345678901234567 with NUMOFDEC 0, the Double prints as 1.2345678901234568E16,
        // which differs, so the BigDecimal is returned.
        if (value.compareTo(new BigDecimal(tempValue)) == 0) return Double.valueOf(value.doubleValue());
        return value;
    }

    /**
     * This Function accepts the Path for the data to be found from the response as a String type
     * 
     * @param object
     * @return the data in a string
     */
    private static String getValueAsString(SoapObject object, String path)
    {
        // A leading @ is stripped from each segment, so @status and status both read a property,
        // or else an attribute, of that name. Every segment but the last must be a SoapObject. A
        // missing segment gives null, and anyType{} is turned into null.
        String[] fields = path.split(Pattern.quote(EAMXMLDecoder.FORWARDSLASH));
        String result = null;
        int count = 0;

        for (String field : fields)
        {
            count = count + 1;
            if (field.indexOf(EAMXMLDecoder.ATSIGN) == 0)
            {
                field = field.substring(1);
            }

            if (object.hasProperty(field))
            {
                if (count != fields.length)
                {

                    object = (SoapObject) object.getProperty(field);
                }
                else
                {
                    result = object.getPropertyAsString(field);
                }
            }
            else if (object.hasAttribute(field))
            {
                if (count != fields.length)
                {

                    object = (SoapObject) object.getAttribute(field);
                }
                else
                    result = (String) object.getAttributeAsString(field);
            }
            else
            {
                return null;
            }
        }

        return result.equals(EAMXMLDecoder.ANY_TYPE) ? null : result;
    }

    private static String getXMLMapping(String name)
    {
        // Returns the request or response mapping text from /XMLMappings, or null if reading
        // fails.
        return EAMXMLDecoder.readJSONFromFile(String.format(EAMXMLDecoder.XML_MAPPINGS_FILE_TEMPLATE, name));
    }

    /**
     * Reads a bundled JSON resource as a string
     * 
     * @param filePath
     *            resource path of the file to be read
     * @return string equivalent of file
     */
    private static String readJSONFromFile(String filePath)
    {
        String json = null;
        try
        {
            // Reads the bundled resource to the end of the stream, and an IOException
            // gives null. For a resource that does not exist, getResourceAsStream returns null,
            // and the NullPointerException that follows is not caught here.
            InputStream is = new EAMXMLDecoder().getClass().getResourceAsStream(filePath);
            // The bytes are collected whole and decoded as UTF-8 only at the end, so a multi-byte
            // character split between two reads is still decoded correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1)
                out.write(buffer, 0, read);
            is.close();
            json = new String(out.toByteArray(), EAMXMLDecoder.UTF_8);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * This methods removes the soapobject from the give path
     * 
     * @param currentNode
     * @param path
     */
    private static void removeNode(SoapObject currentNode, String path)
    {
        // Removes the property at the path, then prunes parents left without children. For
        // WO/HEADER/CODE walked from WO, where HEADER holds only CODE, CODE is removed and then
        // HEADER is removed from WO. A missing segment, or one that names an attribute, ends the
        // walk with nothing removed.
        String[] fields = path.split(Pattern.quote(EAMXMLDecoder.FORWARDSLASH));

        // parents are tracked so that nodes left without children are removed too
        ArrayList<SoapObject> nodes = new ArrayList<SoapObject>();
        ArrayList<String> fieldNames = new ArrayList<String>();

        int count = 0;
        SoapObject node = currentNode;
        SoapObject parentNode = null;
        String parentField = null;

        for (String field : fields)
        {
            count = count + 1;

            if (field.equals(EAMXMLDecoder.SOAPENV_ENVELOPE) || field.equals(EAMXMLDecoder.SOAPENV_BODY) || field.length() <= 0)
            {
                continue;
            }

            // A segment equal to the current node's name is recorded as a parent, and the walk
            // restarts at currentNode.
            if (node.getName().equals(field))
            {
                nodes.add(node);
                fieldNames.add(field);
                parentNode = node;
                parentField = field;
                node = currentNode;
            }
            else if (node.hasProperty(field))
            {
                if (count == fields.length) // if this is a leaf node
                {
                    node.removeProperty(node.getPropertyInfo2(node.getPropertyIndex(field)));

                    // The pruning loop walks the recorded parents from the end and stops at the
                    // first one that still has children. The first recorded node is never removed
                    // by it.
                    if (node.getPropertyCount() == 0 && parentNode != null)
                    { // remove this node from its parent, if there are no more properties
                        parentNode.removeProperty(parentNode.getPropertyInfo2(parentNode.getPropertyIndex(parentField)));

                        // check if it's parent is empty
                        for (int i = nodes.size() - 1; i > 0; i--)
                        {
                            SoapObject subnode = nodes.get(i);

                            if (subnode.getPropertyCount() == 0)
                            {
                                SoapObject previous_subnode = nodes.get(i - 1);
                                previous_subnode.removeProperty(previous_subnode.getPropertyInfo2(previous_subnode.getPropertyIndex(fieldNames.get(i - 1))));
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                    return;
                }
                else
                {
                    nodes.add(node);
                    fieldNames.add(field);
                    parentNode = node;
                    parentField = field;
                    node = (SoapObject) node.getProperty(field);
                }
            }
            else
            {
                if (node.hasAttribute(field))
                {
                    // attributes are not removed
                    SoapObject attribute = (SoapObject) node.getAttribute(field);
                }
                return;
            }
        }
    }

    /**
     * This method set the value of respective field
     * 
     * @param object
     *            of instance
     * @param name
     *            field name
     * @param value
     *            value to set
     * @param type
     *            QUery request tyoe
     * @throws Exception
     */
    private static void setValue(Object object, String name, Object value, QueryRequestType type) throws Exception
    {

        // For GetModel, the value goes into the public field of that name. When the field is
        // missing or the assignment fails, for example because the types differ, it goes into
        // additionalFields instead. Map-based request types put the value into the HashMap, and
        // any other type stores nothing.
        if (type == QueryRequestType.QueryRequestTypeGetModel)
        {
            try
            {
                object.getClass().getField(name).set(object, value);
            }
            catch (NoSuchFieldException e)
            {
                ((RecordData) object).additionalFields.put(name, value);
            }
            catch (Exception e)
            {
                ((RecordData) object).additionalFields.put(name, value);
            }
        }
        else if ((type == QueryRequestType.QueryRequestTypeGetModelDefault) || (type == QueryRequestType.QueryRequestTypeRunRequest)
                || (type == QueryRequestType.QueryRequestTypeAdd) || (type == QueryRequestType.QueryRequestTypeSync)
                || (type == QueryRequestType.QueryRequestTypeDelete) || (type == QueryRequestType.QueryRequestTypeGetGrid))
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) object;
            map.put(name, value);
        }
    }

    private static SoapObject encodePrepareMobileDownloadingRequest(String resultType, QueryRequestType type, QueryParameters param)
    {
    	SoapObject request;
    	try
        {
            // Reads the XML mapping named directly by resultType, without a model mapping, and
            // fills its template only from the query parameters. Besides ordinary fields, it
            // handles three special field types: STRINGARRAY, MULTIADDON_FILTERS and LOV.
            JSONObject mapping = new JSONObject(EAMXMLDecoder.getXMLMapping(resultType));
            String rootPath = mapping.getString(EAMXMLDecoder.ROOT_PATH);
            String xml = mapping.getString(EAMXMLDecoder.TEMPLATE);
            JSONArray jsonArray = mapping.getJSONArray(EAMXMLDecoder.FIELDS2);
            String fieldPath = EAMXMLDecoder.PATH;
            String fieldName = EAMXMLDecoder.NAME2;
            String fieldType = EAMXMLDecoder.TYPE;

            // convert xml to soap so that we can add properties to it
            request = EAMXMLDecoder.deserializeSoapObject(xml);
            SoapObject rootNode = (SoapObject) EAMXMLDecoder.getNode(request, rootPath);
            Boolean addedRootNode = false;
            if (rootNode == null)
            {
                rootNode = request;
                addedRootNode = true;
            }

            if (addedRootNode)
            {
                rootNode = (SoapObject) EAMXMLDecoder.getNode(request, rootPath);
            }

            if (jsonArray.length() > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    String fieldName2 = jsonArray.getJSONObject(i).getString(fieldName);
                    String fieldPath2 = jsonArray.getJSONObject(i).getString(fieldPath);
                    String fieldType2 = jsonArray.getJSONObject(i).getString(fieldType);
                    // qualifier is an empty string rather than null, so NUMBER and NUMBER2 fields
                    // here get an empty qualifier attribute instead of ACCEPTED or ACTUAL.
                    String qualifier = "";
                    Object fieldValue = null;

                    fieldValue = param.getFields().get(fieldName2); // Input
                    // STRINGARRAY used to set multiple nodes with same name <COLUMNNAME>.
                    if (EAMXMLDecoder.STRINGARRAY.equalsIgnoreCase(fieldType2) && fieldValue != null)
                    {
                        // The value is split on commas without trimming, and each piece becomes a
                        // COLUMNNAME child of the node at the path, so A,B,C gives three
                        // COLUMNNAME entries. The first piece creates the path when the template
                        // lacks it, and later pieces are appended to the existing node.
                        String tmpStr[] = ((String) fieldValue).split(EAMXMLDecoder.STRINGARRAYDELIMITER);
                        for (int index = 0; index < tmpStr.length; index++)
                        {
                            SoapObject newNode = (SoapObject) EAMXMLDecoder.getNode(rootNode, fieldPath2);
                            if (newNode == null)
                            {
                                EAMXMLDecoder.addNode(rootNode, fieldName2, fieldType2, tmpStr[index], rootPath, fieldPath2 + "/COLUMNNAME", qualifier);
                            }
                            else
                            {
                                newNode.addProperty("COLUMNNAME", tmpStr[index]);
                            }
                        }
                    }
                    else if ("MULTIADDON_FILTERS".equalsIgnoreCase(fieldType2))
                    {
                        // The filter elements from getGridFilters are parsed into a
                        // MULTIADDON_FILTERS object and added under the root's GridInfo child.
                        // That child must exist, or the request becomes null. When there are no
                        // filters, no node is added.
                        String result = EAMXMLDecoder.getGridFilters(param);
                        if (!EAMGenericUtility.isStringBlank(result))
                        {
                            String filterStr = String.format("<MULTIADDON_FILTERS>%s</MULTIADDON_FILTERS>", result);
                            SoapObject filterNode = deserializeSoapObject(filterStr);
                            SoapObject tmpNode = (SoapObject) EAMXMLDecoder.getNode(rootNode, "GridInfo");
                            tmpNode.addProperty("MULTIADDON_FILTERS", filterNode);
                        }
                    }
                    else if (EAMXMLDecoder.LOV.equalsIgnoreCase(fieldType2))
                    {

                        // getGridParameters always yields at least the organization entry. The
                        // blank check therefore never skips this branch, and a LOV node with
                        // LOV_PARAMETERS is always added under GridInfo.
                        String result = EAMXMLDecoder.getGridParameters(param);
                        if (!EAMGenericUtility.isStringBlank(result))
                        {
                            String filterStr = String.format("<LOV><LOV_PARAMETERS>%s</LOV_PARAMETERS></LOV>", result);
                            SoapObject filterNode = deserializeSoapObject(filterStr);
                            SoapObject tmpNode = (SoapObject) EAMXMLDecoder.getNode(rootNode, "GridInfo");
                            tmpNode.addProperty(EAMXMLDecoder.LOV, filterNode);
                        }

                    }
                    else
                    {
                        // Ordinary fields are replaced as in encodeRequest, but without its
                        // numeric type checks. Any non-null value is re-added, and a null value
                        // removes the template node.
                        Object propertyNode = EAMXMLDecoder.getNode(rootNode, fieldPath2); // Existing node
                        if (fieldValue != null)
                        {
                            if (propertyNode == null)
                            {
                                EAMXMLDecoder.addNode(rootNode, fieldName2, fieldType2, fieldValue, rootPath, fieldPath2, qualifier);
                            }
                            else
                            {
                                EAMXMLDecoder.removeNode(rootNode, fieldPath2);
                                EAMXMLDecoder.addNode(rootNode, fieldName2, fieldType2, fieldValue, rootPath, fieldPath2, qualifier);
                            }
                        }
                        else
                        {
                            EAMXMLDecoder.removeNode(rootNode, fieldPath2);
                        }
                    }

                }
            }

        }
        catch (Exception e)
        {
            Logger.printStackTrace(e);
            return null;
        }
        EAMWSUtils.getstr_soap(request);
        return request;
    }

    /**
     * Function Description: This function create new soapobject and add the it into main object
     * 
     * @param parentSoapObject
     *            of Main
     * @param path
     *            of the params
     * @param customfields
     */
    private static void addNodeAsCustomField(SoapObject parentSoapObject, String path, ArrayList<CustomField> customfields)
    {
        // Loads the CustomField mapping. For each list entry, in order, it parses a fresh copy of
        // the template, fills it with setCustomFieldObject, and appends it to the parent. An empty
        // list leaves the parent empty, and a mapping error is logged and adds nothing.
        try
        {
            String CUSTOMFIELD = "CustomField";
            JSONObject mapping;
            mapping = new JSONObject(EAMXMLDecoder.getXMLMapping(CUSTOMFIELD));
            String rootPath = mapping.getString(EAMXMLDecoder.ROOT_PATH);
            String xml = mapping.getString(EAMXMLDecoder.TEMPLATE);
            JSONArray jsonArray = mapping.getJSONArray(EAMXMLDecoder.FIELDS2);

            for (CustomField customfield : customfields)
            {

                SoapObject soapobject = deserializeSoapObject(xml);

                setCustomFieldObject(soapobject, jsonArray, rootPath, customfield);
                parentSoapObject.addSoapObject(soapobject);
            }

        }
        catch (JSONException e)
        {
            Logger.printStackTrace(e);
        }

    }

    /**
     * Function Description: This Function accept the json array and then set into soap object
     * 
     * @param soapobject
     *            of Main
     * @param jsonArray
     *            field mappings
     * @param rootPath
     * @param customfield
     */
    private static void setCustomFieldObject(SoapObject soapobject, JSONArray jsonArray, String rootPath, CustomField customfield)
    {
        try
        {
            // Only public fields of the CustomField are consulted. A mapped name with no such
            // field counts as null and removes the template's node.
            HashMap<String, Field> fields = getFields(customfield);
            String fieldPath = EAMXMLDecoder.PATH;
            String fieldName = EAMXMLDecoder.NAME2;
            String fieldType = EAMXMLDecoder.TYPE;
            String fieldQualifier = EAMXMLDecoder.QUALIFIER;

            for (int i = 0; i < jsonArray.length(); i++)
            {
                String fieldName2 = jsonArray.getJSONObject(i).getString(fieldName);
                String fieldPath2 = jsonArray.getJSONObject(i).getString(fieldPath);
                String fieldType2 = jsonArray.getJSONObject(i).getString(fieldType);

                String qualifier = null;
                if (fieldType2.equals(EAMXMLDecoder.NUMBER2)) try
                {
                    qualifier = jsonArray.getJSONObject(i).getString(fieldQualifier);
                }
                catch (JSONException e)
                {
                    // shouldn't need to do anything
                }

                Object propertyNode = EAMXMLDecoder.getNode(soapobject, fieldPath2); // Existing node
                Object fieldValue = null;
                if (fields.containsKey(fieldName2)) fieldValue = customfield.getClass().getField(fieldName2).get(customfield);

                if (fieldValue != null)
                {
                    if (propertyNode == null)
                        addNode(soapobject, fieldName2, fieldType2, fieldValue, rootPath, fieldPath2, qualifier);
                    else
                    {
                        removeNode(soapobject, fieldPath2);
                        if (fieldType2.equals(EAMXMLDecoder.NUMBER) || fieldType2.equals(EAMXMLDecoder.NUMBER2))
                        {
                            if (fieldValue.getClass() == Double.class)
                            {
                                // A Double of 0.0 is not re-added here, so a zero in an existing
                                // template node drops the field entirely. encodeRequest has no
                                // such rule for zero.
                                if (((Double) fieldValue).doubleValue() != 0.0) addNode(soapobject, fieldName2, fieldType2, fieldValue, rootPath,
                                        fieldPath2, qualifier);
                            }
                            else if (fieldValue.getClass() == String.class)
                            {
                                if (!fieldValue.equals("") && isNumeric(fieldValue)) addNode(soapobject, fieldName2, fieldType2, fieldValue, rootPath,
                                        fieldPath2, qualifier);
                            }
                            else if (fieldValue.getClass() == BigDecimal.class) addNode(soapobject, fieldName2, fieldType2, fieldValue, rootPath, fieldPath2,
                                    qualifier);
                        }
                        else
                            addNode(soapobject, fieldName2, fieldType2, fieldValue, rootPath, fieldPath2, qualifier);
                    }
                }
                else
                    removeNode(soapobject, fieldPath2);
            }
        }
        catch (Exception e)
        {
            // Errors are logged, and the partly filled object is still appended by
            // addNodeAsCustomField.
            Logger.printStackTrace(e);
        }
        EAMWSUtils.getstr_soap(soapobject);
    }

    /**
     * Function Description: This function get the web service name based upon the grid
     * 
     * @param gridName
     *            non empty
     * @param firstrequest
     * @param cached
     * @return string
     */
    private static String getGridWebServiceName(String gridName, boolean firstrequest, boolean cached)
    {
        // First pages and uncached requests use the header service. Only later pages with cached
        // set use the cache service.
        if (firstrequest || !cached)
        {
            return EAMXMLDecoder.GETGRIDHEADER;
        }
        else if (cached)
        {
            return EAMXMLDecoder.GETGRIDDATACACHE;
        }
        else
        {
            return EAMXMLDecoder.GETGRIDDATA;
        }
    }
}
