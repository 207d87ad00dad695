package com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage;

import com.ixdetec.bqmmplugin.rc.sop.api.client.TypedResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import org.json.JSONException;

/**
 * Turns the raw response for a single package into a typed success or a failure.
 */
class EmoticonPackageResponseHandler implements ResponseCallback {
    final EmoticonPackageRequest loader;
    final TypedResponseCallback callback;
    EmoticonPackageResponseHandler(EmoticonPackageRequest loader, TypedResponseCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onSuccess(RawApiResponse r) {
        try {
            ApiResponse<EmoticonPackage> response = loader.parseResponse(r);
            // A package without a guid is reported as a failure, not as a successful empty result.
            if(loader.isResponseValid(response))
                callback.onSuccess( response);
            else
                callback.onError( new Exception("response is empty or not right"));
        } catch (JSONException e) {
            // Body parse errors are forwarded unchanged as the failure cause.
            callback.onError( e );
        }
    }

    @Override
    public void onError(Throwable e) {
        // Transport failures are passed on unchanged.
        callback.onError(e);
    }
}
