package com.ixdetec.bqmmplugin.rc.sop.api.models;

/**
 * Codes the emoji service answers with.
 */
public final class ResponseCode {
    public static final int SUCCESS = 0;
    public static final int TOKEN_INVALID = 401;
    /**
     * This one is a boxed Integer: compare it with equals, since == on two Integers holding 404
     * can be false.
     */
    public static final Integer PLATFORM_NOT_REGISTERED = 404;

    private ResponseCode() {
    }
}
