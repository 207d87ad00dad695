// Stand-in for ksoap2 (org.ksoap2.transport.HttpTransportSE): posts a SOAP envelope over HTTP with
// HttpURLConnection and reads the answer into it. The system property "ksoap2.endpoint" (for example
// http://127.0.0.1:8123), read at each call, replaces the scheme, host and port of the service URL,
// keeping its path, so runs and tests point the app's fixed service hosts at this machine.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;

    private final String url;
    /** Set by the app; the stand-in keeps no dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** The service URL, with scheme, host and port replaced by the ksoap2.endpoint setting if set. */
    String targetUrl() throws IOException {
        String endpoint = System.getProperty("ksoap2.endpoint");
        if (endpoint == null || endpoint.length() == 0) {
            return url;
        }
        URL given = new URL(url);
        String file = given.getFile();
        while (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        return endpoint + file;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.writeRequest().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(targetUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
            connection.setRequestProperty("Content-Length", String.valueOf(request.length));
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] response = in == null ? new byte[0] : readAll(in);
            // A SOAP fault comes with status 500; any other failure status has no envelope to read.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // This stub throws a plain IOException, unlike ksoap2, which throws
                // HttpResponseException, which also carries the status.
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.parseResponse(new ByteArrayInputStream(response));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }
}
