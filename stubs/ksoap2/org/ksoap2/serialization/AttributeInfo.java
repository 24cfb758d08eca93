/*
 * Stand-in for the ksoap2 library (not served by any Maven registry), kept under stubs/ksoap2.
 * Written for this app from its callers; it holds only what the app uses.
 */
package org.ksoap2.serialization;

/**
 * One XML attribute of a SoapObject. A name such as "xmlns:mpl" is written as given. namespace is
 * set only for attributes read from a reply.
 */
public class AttributeInfo {
    String namespace;
    String name;
    Object value;

    public AttributeInfo() {
    }

    AttributeInfo(String namespace, String name, Object value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
