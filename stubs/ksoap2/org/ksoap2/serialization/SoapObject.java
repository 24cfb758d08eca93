/*
 * Stand-in for the ksoap2 library (not served by any Maven registry), kept under stubs/ksoap2.
 * Written for this app from its callers; it holds only what the app uses.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An XML element as an ordered list of named properties (child elements) plus attributes. A
 * property value is a String (a text element), another SoapObject (an element with children, or
 * an empty element) or any object whose toString() gives the text to send.
 *
 * The Body's first element of a parsed reply carries its element name. Nested elements read from
 * XML carry the name "anyType" (no type is sent), so an empty element prints as "anyType{}".
 */
public class SoapObject {
    /** One child element: its name, namespace (null = that of the enclosing element) and value. */
    static final class Property {
        final String namespace;
        final String name;
        final Object value;

        Property(String namespace, String name, Object value) {
            this.namespace = namespace;
            this.name = name;
            this.value = value;
        }
    }

    final String namespace;
    final String name;
    final Vector<Property> properties = new Vector<Property>();

    /** AttributeInfo entries, in document order. */
    public Vector<AttributeInfo> attributes = new Vector<AttributeInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.addElement(new Property(null, name, value));
        return this;
    }

    SoapObject addProperty(String namespace, String name, Object value) {
        properties.addElement(new Property(namespace, name, value));
        return this;
    }

    /** Adds the object as a child element named after it. */
    public SoapObject addSoapObject(SoapObject soapObject) {
        properties.addElement(new Property(soapObject.namespace, soapObject.name, soapObject));
        return this;
    }

    public Object getProperty(int index) {
        return properties.elementAt(index).value;
    }

    /** The first property of that name. */
    public Object getProperty(String name) {
        int index = getPropertyIndex(name);
        if (index < 0)
            throw new RuntimeException("illegal property: " + name);
        return getProperty(index);
    }

    public String getPropertyAsString(int index) {
        Object value = getProperty(index);
        return value == null ? null : value.toString();
    }

    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public boolean hasProperty(String name) {
        return getPropertyIndex(name) >= 0;
    }

    /** Index of the first property of that name, or -1. */
    public int getPropertyIndex(String name) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.elementAt(i).name.equals(name))
                return i;
        }
        return -1;
    }

    /** Every property of that name whose value is a SoapObject, in order. */
    public ArrayList<SoapObject> getProperties(String name) {
        ArrayList<SoapObject> result = new ArrayList<SoapObject>();
        for (Property property : properties) {
            if (property.name.equals(name) && property.value instanceof SoapObject)
                result.add((SoapObject) property.value);
        }
        return result;
    }

    /** The property entry at index, for removeProperty; null when index is out of range. */
    public Object getPropertyInfo2(int index) {
        if (index < 0 || index >= properties.size())
            return null;
        return properties.elementAt(index);
    }

    /** Removes a property entry obtained from getPropertyInfo2. */
    public void removeProperty(Object propertyInfo) {
        properties.removeElement(propertyInfo);
    }

    public void addAttribute(String name, Object value) {
        attributes.addElement(new AttributeInfo(null, name, value));
    }

    public void addAttribute(AttributeInfo attributeInfo) {
        attributes.addElement(attributeInfo);
    }

    /** Index in attributes of the first attribute of that name, or -1. */
    public int attributeIndex(String name) {
        for (int i = 0; i < attributes.size(); i++) {
            if (name.equals(attributes.elementAt(i).name))
                return i;
        }
        return -1;
    }

    public boolean hasAttribute(String name) {
        return attributeIndex(name) >= 0;
    }

    public Object getAttribute(String name) {
        int index = attributeIndex(name);
        if (index < 0)
            throw new RuntimeException("illegal attribute: " + name);
        return attributes.elementAt(index).value;
    }

    public String getAttributeAsString(String name) {
        Object value = getAttribute(name);
        return value == null ? null : value.toString();
    }

    /** name{prop=value; ...}, so an empty element read from XML gives "anyType{}". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append('{');
        for (Property property : properties)
            sb.append(property.name).append('=').append(property.value).append("; ");
        return sb.append('}').toString();
    }
}
