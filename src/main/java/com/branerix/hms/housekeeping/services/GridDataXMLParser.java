/*
 * A SAX handler that turns a SOAP grid response into a GridData holding the field names, one
 * String array per row, the more-records flag and the cursor position. It tracks the open element
 * as a slash-joined path of local names and compares it with fixed paths that assume the
 * header-data result element. When the parse meets one of the two data-only result elements
 * instead, it rewrites every path to that prefix. Because startDocument resets only gridData, the
 * rewritten paths and the collected field names stay in the instance for later parses. Read the
 * result with getParsedData after the parse ends.
 */
package com.branerix.hms.housekeeping.services;

import com.branerix.hms.housekeeping.model.GridData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GridDataXMLParser extends DefaultHandler {

    /**
     * Paths compared with currentPath; the header-data result is the default prefix, and the six
     * paths beneath it are rewritten when another result element appears.
     */
    private String GETGRIDHEADERDATA = "/Envelope/Body/MP0118_GetGridHeaderData_001_Result";
    private String GETGRIDDATAONLYCACHE = "/Envelope/Body/MP0117_GetGridDataOnlyCache_001_Result";
    private String GETGRIDDATAONLY = "/Envelope/Body/MP0117_GetGridDataOnly_001_Result";
    private String CURRENTCURSORPOSITION = "/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/METADATA/CURRENTCURSORPOSITION";
    private String MORERECORDPRESENT = "/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/METADATA/MORERECORDPRESENT";
    private String FIELDS = "/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/FIELDS";
    private String D = "/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/DATA/R/D";
    private String R = "/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/DATA/R";
    private String FIELD = "/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/FIELDS/FIELD";

    private String currentPath = "";
    /**
     * Collected from every FIELD element in order and copied into gridData when FIELDS closes.
     */
    private ArrayList<String> fieldNames = new ArrayList<String>();
    /**
     * Cells of the row being parsed; replaced by a new list at each R start.
     */
    private ArrayList<String> fieldValues = new ArrayList<String>();

    private GridData gridData = new GridData();

    /**
     * Thrown from start of document
     * @throws SAXException
     * */
    @Override
    public void startDocument() throws SAXException {
        gridData = new GridData();
    }

    /**
     * Thrown from end of document
     * @throws SAXException
     * */
    @Override
    public void endDocument() throws SAXException {
    }

    /**
     * Thrown from start of tag eg: <METADATA>
     * @throws SAXException
     * */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        super.startElement(uri, localName, qName, attributes);

        // Built from localName, so namespace prefixes such as soap: are dropped; this relies on
        // the parser supplying local names, as a namespace-aware SAX parser does.
        currentPath = currentPath + "/" + localName;

        if( currentPath.equals(FIELD)){
            fieldNames.add(attributes.getValue("name"));
        } else if( currentPath.equals(R)){
            fieldValues = new ArrayList<String>();
        } else if( currentPath.equals(D)) {
            // A null placeholder for each cell keeps the columns aligned even when a D has no
            // text; characters then fills the last slot.
            fieldValues.add(null);
        } else if(!currentPath.equals(GETGRIDHEADERDATA)){
            if( currentPath.equals(GETGRIDDATAONLYCACHE)){

                // replaceAll changes only paths that still hold the header prefix, so once
                // rewritten they keep the first data-only prefix seen.
                CURRENTCURSORPOSITION = CURRENTCURSORPOSITION.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
                MORERECORDPRESENT = MORERECORDPRESENT.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
                FIELDS = FIELDS.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
                D = D.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
                R = R.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);
                FIELD = FIELD.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE);

            } else if( currentPath.equals(GETGRIDDATAONLY)){

                CURRENTCURSORPOSITION = CURRENTCURSORPOSITION.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
                MORERECORDPRESENT = MORERECORDPRESENT.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
                FIELDS = FIELDS.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
                D = D.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
                R = R.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);
                FIELD = FIELD.replaceAll(GETGRIDHEADERDATA, GETGRIDDATAONLY);

            }
        }


    }

    /**
     * Thrown from end of tag eg: </METADATA>
     * @throws SAXException
     * */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // Checked before the path is popped, so currentPath still names the closing element.
        if( currentPath.equals(FIELDS)){
            gridData.fieldName = new String[fieldNames.size()];
            for( int i = 0 ; i < fieldNames.size(); i++){
                gridData.fieldName[i] = fieldNames.get(i);
            }
        } else if( currentPath.equals(R)){
            // The row length equals the number of D elements in this R, not necessarily the number
            // of field names.
            String[] vals = new String[fieldValues.size()];
            for( int i = 0 ; i < fieldValues.size(); i++){
                vals[i] = fieldValues.get(i);
            }
            gridData.fieldValues.add(vals);
        }

        // Pops the last segment: /Envelope/Body/X/GRIDRESULT becomes /Envelope/Body/X.
        currentPath =  currentPath.substring(0,currentPath.lastIndexOf("/") );
    }

    /**
     * Thrown for characters within tags
     * <METADATA> Some text </METADATA>
     * */
    @Override
    public void characters(char[] ch, int start, int length) {

        // SAX may deliver one text node in several calls, so only D text is joined across calls;
        // each metadata value is taken from whichever piece arrives.
        String value = String.valueOf(ch, start, length);

        if (currentPath.equals(MORERECORDPRESENT) ){
            // Only the exact text + sets the flag; any other text, including surrounding
            // whitespace, clears it.
            if(value.equals("+")){
                gridData.moreData = true;
            } else {
                gridData.moreData = false;
            }
        } else if(currentPath.equals(CURRENTCURSORPOSITION)) {
            // The text must be a bare integer, otherwise parseInt throws NumberFormatException.
            gridData.currentPosition = Integer.parseInt(value);
        } else if(currentPath.equals(D)){
            // Appends to the last cell, so the pieces ab and c give abc.
            String prevValue =  fieldValues.get( fieldValues.size() - 1 );
            if( prevValue == null){
                fieldValues.set(fieldValues.size() - 1, value);
            } else {
                fieldValues.set(fieldValues.size() - 1, prevValue + value);
            }
        }


    }

    /**
     * Returns the GridData built by the latest parse; startDocument creates a new one each time.
     */
    public GridData getParsedData() {
        return gridData;
    }

}
