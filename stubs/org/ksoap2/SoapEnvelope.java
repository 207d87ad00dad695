// Stand-in for ksoap2 (org.ksoap2.SoapEnvelope): the request and response bodies. The app asks only
// for SOAP 1.2 (VER12), so that is the version written and sent.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The envelope namespace of SOAP 1.2. */
    public final String env = "http://www.w3.org/2003/05/soap-envelope";
    /** The request body, usually a SoapObject. */
    public Object bodyOut;
    /** The response body after a call: a SoapObject, or the SoapFault the server sent. */
    public Object bodyIn;

    /**
     * This stub ignores the version and always writes SOAP 1.2, unlike ksoap2, which picks the
     * SOAP 1.1 or 1.2 namespaces from it.
     */
    public SoapEnvelope(int version) {
    }
}
