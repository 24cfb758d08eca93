/*
 * Stand-in for the ksoap2 library (not served by any Maven registry), kept under stubs/ksoap2.
 * Written for this app from its callers; it holds only what the app uses.
 */
package org.ksoap2;

import org.kxml2.kdom.Node;

/**
 * A SOAP 1.1 Fault read from a reply body. detail is the parsed detail element, or null when the
 * fault has none.
 */
public class SoapFault {
    public String faultcode;
    public String faultstring;
    public Node detail;
}
