// Stand-in for ksoap2 (org.ksoap2.SoapEnvelope): the SOAP version and the request and response bodies.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The SOAP version, VER11 or VER12. */
    public final int version;
    /** The envelope namespace of that version. */
    public final String env;
    /** The request body, usually a SoapObject. */
    public Object bodyOut;
    /** The response body after a call: a SoapObject, or the SoapFault the server sent. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
        this.env = version == VER12 ? ENV2003 : ENV;
    }
}
