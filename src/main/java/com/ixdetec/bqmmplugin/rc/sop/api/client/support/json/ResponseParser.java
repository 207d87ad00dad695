package com.ixdetec.bqmmplugin.rc.sop.api.client.support.json;

import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the envelope of an emoji service reply: code and message; the body is kept for the typed
 * parsers.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    /**
     * Returns null for an empty body; throws when the body is not a JSON object.
     */
    public static RawApiResponse parse(String body) throws JSONException {
        // An empty body yields null rather than a response, so callers must check for null before
        // reading the code.
        if (body == null || body.length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject(body);
        RawApiResponse resp = new RawApiResponse();
        // isNull is true both for a missing key and for a JSON null, so either case leaves the
        // code null instead of throwing.
        if (!json.isNull("code")) {
            resp.setCode(json.getInt("code"));
        }
        if (!json.isNull("message")) {
            resp.setMessage(json.getString("message"));
        }
        resp.setBody(body);
        // data gets the full body as well; readers pick the "data" member out of it themselves.
        resp.setData(body);
        return resp;
    }
}
