/*
 * Stand-in for the ksoap2 library (not served by any Maven registry), kept under stubs/ksoap2.
 * Written for this app from its callers; it holds only what the app uses.
 */
package org.ksoap2;

/**
 * An extra HTTP request header handed to a transport call.
 */
public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
