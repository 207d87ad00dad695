package com.ixdetec.bqmmplugin.rc.sop.api.models;

/**
 * Raw reply of the emoji service: code and message read from the body, the body itself, and the
 * text of its "data" member.
 */
public class RawApiResponse {

    /**
     * Integer rather than int, so a reply without "code" keeps null; unboxing that null into an
     * int throws NullPointerException.
     */
    private Integer code;
    private String message;
    /**
     * ResponseParser sets both body and data to the same full reply text.
     */
    private String body;
    private String data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The whole body, which the token parsers read "data" from.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
