// Stand-in for ksoap2 (org.ksoap2.serialization.SoapSerializationEnvelope): writes bodyOut (a SoapObject)
// as a SOAP request envelope and reads the response envelope into bodyIn. With dotNet set, as .NET
// web services expect, the parameters are written in the method's namespace. The response's body
// element becomes a SoapObject whose properties are its child elements: a SoapPrimitive for an
// element holding only text, a SoapObject for one holding elements, null for one marked i:nil. A
// Fault in the body becomes a SoapFault.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the response body, or null; throws the SoapFault the server sent. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        // Only the first property is returned, even when the body has several; ksoap2 returns a
        // Vector of all of them in that case.
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    /** The request envelope as XML text. */
    public String writeRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:v=\"").append(env).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            writeObject(sb, (SoapObject) bodyOut, true);
        }
        sb.append("</v:Body>");
        sb.append("</v:Envelope>");
        return sb.toString();
    }

    private void writeObject(StringBuilder sb, SoapObject object, boolean top) {
        String ns = object.getNamespace();
        if (top && !dotNet && ns != null) {
            sb.append("<n0:").append(object.getName()).append(" xmlns:n0=\"").append(escape(ns)).append("\">");
        } else {
            sb.append('<').append(object.getName());
            if (top && ns != null) {
                sb.append(" xmlns=\"").append(escape(ns)).append('"');
            }
            sb.append('>');
        }
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.propertyNames.get(i);
            Object value = object.propertyValues.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\" />");
            } else if (value instanceof SoapObject) {
                SoapObject child = (SoapObject) value;
                SoapObject named = new SoapObject(child.getNamespace(), name);
                named.propertyNames.addAll(child.propertyNames);
                named.propertyValues.addAll(child.propertyValues);
                writeObject(sb, named, false);
            } else {
                sb.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        if (top && !dotNet && ns != null) {
            sb.append("</n0:").append(object.getName()).append('>');
        } else {
            sb.append("</").append(object.getName()).append('>');
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads a response envelope into bodyIn (null when its body is empty). */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("Body".equals(parser.getName())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    if ("Fault".equals(parser.getName())) {
                        bodyIn = readFault(parser);
                    } else {
                        bodyIn = readObject(parser);
                    }
                }
                return;
            }
            // Every element before Body is skipped, the Header included; ksoap2 keeps the header's
            // elements in headerIn.
            skip(parser);
        }
    }

    /** Reads the element the parser is on into a SoapObject of its child elements. */
    private SoapObject readObject(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, readValue(parser));
            }
        }
        return object;
    }

    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        // Only i:nil="true" counts as nil here; ksoap2 also takes "1" for it.
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        SoapObject children = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (children == null) {
                    children = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                children.addProperty(childName, readValue(parser));
            }
        }
        if (children != null) {
            return children;
        }
        return nil ? null : new SoapPrimitive(namespace, name, text.toString());
    }

    /** Reads a SOAP 1.2 (Code/Value, Reason/Text) or 1.1 (faultcode, faultstring) fault. */
    private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String reason = null;
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("Value".equals(name) && code == null || "faultcode".equals(name)) {
                code = parser.nextText();
            } else if ("Text".equals(name) && reason == null || "faultstring".equals(name)) {
                reason = parser.nextText();
            }
        }
        // A plain SoapFault is returned for both fault forms; ksoap2 gives a SoapFault12, with
        // code, reason and detail, for a SOAP 1.2 envelope.
        return new SoapFault(code, reason);
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG: depth--; break;
                case XmlPullParser.START_TAG: depth++; break;
                default: break;
            }
        }
    }
}
