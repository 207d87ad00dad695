/*
 * Receives the parsed reply of a signed request, or the failure that stopped it.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;

public interface ResponseCallback {
    void onSuccess(RawApiResponse response);

    void onError(Throwable e);
}
