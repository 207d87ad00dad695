package com.ixdetec.bqmmplugin.rc.sop.api.client;

/**
 * Raw HTTP result handed over by {@link HttpTransport}: the reply body, or the transport error.
 */
interface ResponseHandler {
    /**
     * Called on the main thread for both outcomes.
     */
    void onResponse(String body);

    void onError(Throwable e);
}
