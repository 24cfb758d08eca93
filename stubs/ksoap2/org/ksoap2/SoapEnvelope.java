/*
 * Stand-in for the ksoap2 library (not served by any Maven registry), kept under stubs/ksoap2.
 * Written for this app from its callers; it holds only what the app uses.
 */
package org.ksoap2;

/**
 * A SOAP envelope of a given version. Only SOAP 1.1 is written and read.
 */
public class SoapEnvelope {
    /** SOAP 1.1 */
    public static final int VER11 = 110;

    public int version;

    /** The reply body after parsing: a SoapObject tree, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
