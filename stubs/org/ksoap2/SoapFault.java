// Stand-in for ksoap2 (org.ksoap2.SoapFault): a fault the SOAP server answered with.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        // This stub's message is the code and text; ksoap2's getMessage gives only faultstring.
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
