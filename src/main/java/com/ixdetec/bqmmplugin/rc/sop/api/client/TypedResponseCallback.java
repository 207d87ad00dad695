package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;

/**
 * Typed result of an emoji service request: the parsed reply, or the error that stopped it.
 */
public interface TypedResponseCallback<T> {
    /**
     * A response can still carry a non-success code; check getCode.
     */
    void onSuccess(ApiResponse<T> response);

    void onError(Throwable e);
}
