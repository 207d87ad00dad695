package com.ixdetec.bqmmplugin.rc.sop.api.client;

/**
 * Raw HTTP result handed over by {@link HttpClient2}: the reply body, or the transport error.
 */
interface ResponseHandler {
    /**
     * body may be empty; PlatformGetResponseHandler reports an empty reply as an error.
     */
    void onResponse(String body);

    void onError(Throwable e);
}
