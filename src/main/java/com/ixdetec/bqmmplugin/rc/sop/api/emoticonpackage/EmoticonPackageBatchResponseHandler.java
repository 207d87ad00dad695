/*
 * Adapts the raw ResponseCallback used by AuthClient to a TypedResponseCallback. A parsed batch
 * with a data_list goes to onSuccess, while a JSON failure, a missing data_list or a transport
 * error goes to onError.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage;

import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import org.json.JSONException;

class EmoticonPackageBatchResponseHandler implements ResponseCallback {
    final EmoticonPackageBatchRequest loader;
    final TypedResponseCallback callback;
    EmoticonPackageBatchResponseHandler(EmoticonPackageBatchRequest loader, TypedResponseCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }
    @Override
    public void onSuccess(RawApiResponse r) {
        // Only JSONException is caught. Other runtime exceptions from parsing propagate out of
        // onSuccess instead of reaching the callback.
        try {
            ApiResponse<EmoticonPackage> response = loader.parseResponse(r);
            if(loader.isResponseValid(response))
                callback.onSuccess(response);
            else
                callback.onError( new Exception("response is empty or not right"));
        } catch (JSONException e) {
            callback.onError( e );
        }
    }
    @Override
    public void onError(Throwable e) {
        // Transport errors reach the caller unchanged.
        callback.onError(e);
    }
}
