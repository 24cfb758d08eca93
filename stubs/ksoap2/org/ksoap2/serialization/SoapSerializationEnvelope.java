/*
 * Stand-in for the ksoap2 library (not served by any Maven registry), kept under stubs/ksoap2.
 * Written for this app from its callers; it holds only what the app uses.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a SoapObject request as a SOAP 1.1 envelope and reads a reply envelope back into
 * headerIn and bodyIn.
 *
 * Writing: headerOut elements go into the Header as they are; the output SoapObject becomes the
 * Body element, each property a child element (text for plain values), each attribute an
 * attribute. A child without a namespace of its own is written in its parent's namespace, which
 * is made the default namespace, so children carry no prefixes. xsi:type is written on text
 * values only when neither implicitTypes nor dotNet is set. The xsi/xsd namespaces are declared
 * on the Envelope when adornments are on or types are written.
 *
 * Reading: Header elements become kdom Elements in headerIn. The Body's first element becomes
 * bodyIn: a SoapFault for a SOAP Fault, otherwise a SoapObject tree in which text-only elements
 * are String properties and empty elements are empty SoapObjects (printed "anyType{}").
 * Attributes are kept.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENV_PREFIX = "soapenv";
    private static final String ANY_TYPE = "anyType";

    public String xsd = "http://www.w3.org/2001/XMLSchema";
    public String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    public boolean dotNet;
    public boolean implicitTypes;
    public Element[] headerIn;
    public Element[] headerOut;

    private boolean addAdornments = true;
    private SoapObject bodyOut;

    /**
     * Text of an element read with attributes but no child elements, so that writing it back
     * keeps the attributes. It reads as its text.
     */
    private static final class AttributedText {
        final String text;
        final Vector<AttributeInfo> attributes;

        AttributedText(String text, Vector<AttributeInfo> attributes) {
            this.text = text;
            this.attributes = attributes;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    private boolean writeTypes() {
        return !implicitTypes && !dotNet;
    }

    /** Writes the whole envelope. The caller sets the output and flushes; no XML declaration. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix(ENV_PREFIX, ENV);
        if (addAdornments || writeTypes()) {
            writer.setPrefix("xsi", xsi);
            writer.setPrefix("xsd", xsd);
        }
        writer.startTag(ENV, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            writer.startTag(ENV, "Header");
            for (Element element : headerOut)
                element.write(writer);
            writer.endTag(ENV, "Header");
        }
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    /** Writes the output SoapObject alone, as the Body's content. */
    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut != null)
            writeElement(writer, bodyOut.namespace == null ? "" : bodyOut.namespace, bodyOut.name, bodyOut, null);
    }

    /**
     * Writes one element. defaultNamespace is the default namespace in force at this point (null
     * when none has been declared by this writer), so a declaration is only added on a change.
     */
    private void writeElement(XmlSerializer writer, String namespace, String name, Object value,
            String defaultNamespace) throws IOException {
        if (!namespace.equals(defaultNamespace == null ? "" : defaultNamespace))
            writer.setPrefix("", namespace);
        writer.startTag(namespace, name);
        if (value instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) value;
            writeAttributes(writer, soapObject.attributes);
            for (SoapObject.Property property : soapObject.properties) {
                String childNamespace = property.namespace == null ? namespace : property.namespace;
                writeElement(writer, childNamespace, property.name, property.value, namespace);
            }
        } else if (value instanceof AttributedText) {
            writeAttributes(writer, ((AttributedText) value).attributes);
            writer.text(value.toString());
        } else if (value != null) {
            if (writeTypes())
                writeType(writer, value);
            writer.text(value.toString());
        }
        writer.endTag(namespace, name);
    }

    private void writeAttributes(XmlSerializer writer, Vector<AttributeInfo> attributes) throws IOException {
        for (AttributeInfo attribute : attributes) {
            if (attribute.value != null)
                writer.attribute(attribute.namespace == null ? "" : attribute.namespace, attribute.name,
                        attribute.value.toString());
        }
    }

    private void writeType(XmlSerializer writer, Object value) throws IOException {
        String type;
        if (value instanceof String)
            type = "string";
        else if (value instanceof Integer)
            type = "int";
        else if (value instanceof Long)
            type = "long";
        else if (value instanceof Boolean)
            type = "boolean";
        else if (value instanceof Double)
            type = "double";
        else if (value instanceof Float)
            type = "float";
        else
            return;
        writer.attribute(xsi, "type", writer.getPrefix(xsd, true) + ":" + type);
    }

    /**
     * Reads an envelope. The parser may stand before the Envelope (start of document) and should
     * be namespace aware; element names are compared without prefixes.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        headerIn = null;
        bodyIn = null;
        if (parser.getEventType() != XmlPullParser.START_TAG)
            parser.nextTag();
        if (!"Envelope".equals(localName(parser)))
            throw new XmlPullParserException("expected SOAP Envelope, found " + parser.getName(), parser, null);

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = localName(parser);
            if (name.equals("Header")) {
                ArrayList<Element> headers = new ArrayList<Element>();
                int event = parser.nextTag();
                while (event == XmlPullParser.START_TAG) {
                    headers.add(parseElement(parser));
                    event = skipToTag(parser);
                }
                headerIn = headers.toArray(new Element[headers.size()]);
            } else if (name.equals("Body")) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (localName(parser).equals("Fault"))
                        bodyIn = readFault(parser);
                    else
                        bodyIn = readElement(parser, true);
                    // any further body elements are passed over
                    while (parser.nextTag() == XmlPullParser.START_TAG)
                        skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
    }

    private static String localName(XmlPullParser parser) {
        String name = parser.getName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    /** Parses the element at the parser into kdom; the parser ends on the token after its END_TAG. */
    private static Element parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        Element element = new Element().createElement(parser.getNamespace(), parser.getName());
        element.parse(parser);
        return element;
    }

    /** After a kdom parse: moves to the next START_TAG or END_TAG, at or after the current token. */
    private static int skipToTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG)
            event = parser.next();
        return event;
    }

    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG)
                depth++;
            else if (event == XmlPullParser.END_TAG)
                depth--;
        }
    }

    /** Reads a Fault; the parser ends on its END_TAG. */
    private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        int event = parser.nextTag();
        while (event == XmlPullParser.START_TAG) {
            String name = localName(parser);
            if (name.equals("detail")) {
                fault.detail = parseElement(parser);
                event = skipToTag(parser);
                continue;
            }
            if (name.equals("faultcode"))
                fault.faultcode = parser.nextText();
            else if (name.equals("faultstring"))
                fault.faultstring = parser.nextText();
            else
                skipElement(parser);
            event = parser.nextTag();
        }
        return fault;
    }

    /**
     * Reads the element at the parser; the parser ends on its END_TAG. An element with child
     * elements, an empty one, or the Body's first element gives a SoapObject; an element with
     * text only gives the text (with its attributes kept when it has any).
     */
    private static Object readElement(XmlPullParser parser, boolean root) throws IOException, XmlPullParserException {
        SoapObject soapObject = new SoapObject(parser.getNamespace(), root ? parser.getName() : ANY_TYPE);
        for (int i = 0; i < parser.getAttributeCount(); i++)
            soapObject.attributes.addElement(new AttributeInfo(parser.getAttributeNamespace(i),
                    parser.getAttributeName(i), parser.getAttributeValue(i)));

        boolean hasChildren = false;
        StringBuilder text = null;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String namespace = parser.getNamespace();
                String name = parser.getName();
                soapObject.addProperty(namespace, name, readElement(parser, false));
                hasChildren = true;
            } else if (event == XmlPullParser.TEXT) {
                if (text == null)
                    text = new StringBuilder();
                text.append(parser.getText());
            }
        }

        if (hasChildren || root || text == null)
            return soapObject;
        if (soapObject.attributes.isEmpty())
            return text.toString();
        return new AttributedText(text.toString(), soapObject.attributes);
    }
}
