/*
 * SAX handler that turns a grid result envelope into one EAMGridData object: column names come
 * from FIELD name attributes, each R element becomes one row of D cell texts, and the cursor
 * position and more-records flag come from METADATA text. It tracks the current element as a
 * slash-joined path of local names and compares it with fixed path strings. Those paths name the
 * header-data result, and are rewritten in place when the body holds either data-only result
 * instead. After parsing, getParsedData returns the collected grid.
 */
package com.branerix.hms.housekeeping.eam.services;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EAMGridDataXMLParser extends DefaultHandler
{

	/**
	 * Root paths of the three accepted result elements; the later paths start with the first one
	 * and are rewritten to use one of the other two.
	 */
	private String GETGRIDHEADERDATA        =	"/Envelope/Body/MP0118_GetGridHeaderData_001_Result";
	
	private String GETGRIDDATAONLYCACHE		=	"/Envelope/Body/MP0117_GetGridDataOnlyCache_001_Result";
	
	private String GETGRIDDATAONLY		=	"/Envelope/Body/MP0117_GetGridDataOnly_001_Result";



	private String CURRENTCURSORPOSITION	=	"/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/METADATA/CURRENTCURSORPOSITION";

	private String MORERECORDPRESENT		=	"/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/METADATA/MORERECORDPRESENT";
	
	private String FIELDS					=	"/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/FIELDS";
	
	private String D						=	"/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/DATA/R/D";
	
	private String R						=	"/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/DATA/R";
	
	private String FIELD					=	"/Envelope/Body/MP0118_GetGridHeaderData_001_Result/GRIDRESULT/GRID/FIELDS/FIELD";

	/**
	 * Slash-joined local names of the open elements, for example "/Envelope/Body" inside Body;
	 * namespace prefixes take no part.
	 */
	private String currentPath;
	
	private ArrayList<String> fieldNames;
	
	private ArrayList<String> fieldValues;
	
	private EAMGridData gridData;
	
	public EAMGridDataXMLParser() 
	{
		currentPath	=	"";
		fieldNames	=	new ArrayList<>();
		fieldValues	=	new ArrayList<>();
		gridData	=	new EAMGridData();
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		// Only gridData is replaced here; the path strings, currentPath and fieldNames keep
		// whatever they held before.
		gridData	=	new EAMGridData();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		
		// Built from localName, so the paths match only when the parser reports local names, as a
		// namespace-aware parser does.
		currentPath = currentPath + "/" + localName;
		
		if( currentPath.equals(FIELD) )
		{
			// Attributes.getValue returns null when the name attribute is absent, so that column
			// name is stored as null.
			fieldNames.add( attributes.getValue("name") );
		}
		else if( currentPath.equals(R)) 
		{
			fieldValues	=	new ArrayList<>();
		}
		else if( currentPath.equals(D)) 
		{
			// Adds a null placeholder that characters() then fills, so an empty cell such as <D/>
			// stays null and the next cell still lands in the next slot.
			fieldValues.add(null);
		}
		else if( currentPath.equals(GETGRIDHEADERDATA))
		{
			// The element paths already point at the header data result.
		}
		else if( currentPath.equals(GETGRIDDATAONLYCACHE) )
		{
			// The paths are edited in place, so once a data-only result is seen, every later match
			// uses its prefix, for example
			// ".../MP0117_GetGridDataOnlyCache_001_Result/GRIDRESULT/GRID/DATA/R".
			CURRENTCURSORPOSITION	=	CURRENTCURSORPOSITION.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE );
			MORERECORDPRESENT		=	MORERECORDPRESENT.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE );
			FIELDS					=	FIELDS.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE );
			D						=	D.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE );
			R						=	R.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE );
			FIELD					=	FIELD.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLYCACHE );
			
		}
		
		else if( currentPath.equals(GETGRIDDATAONLY) )
		{
			CURRENTCURSORPOSITION	=	CURRENTCURSORPOSITION.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLY );
			MORERECORDPRESENT		=	MORERECORDPRESENT.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLY );
			FIELDS					=	FIELDS.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLY );
			D						=	D.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLY );
			R						=	R.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLY );
			FIELD					=	FIELD.replaceAll( GETGRIDHEADERDATA, GETGRIDDATAONLY );
			
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// The path still includes the closing element here; it is trimmed only at the end of this
		// method.
		if ( currentPath.equals(FIELDS))
		{
			gridData.fieldName	=	new String[fieldNames.size()];
			for( int i = 0; i < fieldNames.size(); i++ )
			{
				gridData.fieldName[i]	=	fieldNames.get(i);
			}
		}
		else if( currentPath.equals(R) )
		{
			// Copies the finished row, so <R><D>a</D><D/></R> adds {"a", null}.
			String values[]	=	new String[fieldValues.size()];
			for( int i = 0; i < fieldValues.size(); i++ )
			{
				values[i]	=	fieldValues.get(i);
			}
			gridData.fieldValues.add(values);
		}

		// Drops the last segment, turning "/Envelope/Body" into "/Envelope".
		currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
	 }

	@Override
	public void characters(char[] ch, int start, int length)
	{
		String	str	=	String.valueOf(ch, start, length );
		if( currentPath.equals(MORERECORDPRESENT) )
		{
			// Only the text "+" means more records; any other text sets false.
			if(str.equals("+"))
				gridData.moreData = true;
			else
				gridData.moreData	=	false;
		}
		else if( currentPath.equals(CURRENTCURSORPOSITION) )
		{
			// Integer.parseInt throws NumberFormatException on text that is not a whole number.
			gridData.currentPosition	=	Integer.parseInt( str );
		}
		else if( currentPath.equals(D) )
		{
			// A parser may split one text node over several characters() calls, so later chunks
			// are appended to the cell's earlier text.
			String	prev	=	fieldValues.get( fieldValues.size() - 1 );
			if( prev == null )
			{
				fieldValues.set(  fieldValues.size() - 1, str );
			}
			else
			{
				fieldValues.set(  fieldValues.size() - 1, prev + str );
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException	{	}
	
	public EAMGridData	getParsedData()
	{
		return this.gridData;
	}
}
