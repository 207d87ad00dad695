package com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage;

import com.ixdetec.bqmmplugin.rc.sop.api.client.ApiCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.client.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.RawResponse;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import org.json.JSONException;

/**
 * Turns the raw response for a single package into a typed success or a failure.
 */
class EmoticonPackageResponseHandler implements ResponseCallback {
    final EmoticonPackageRequest loader;
    final ApiCallback callback;
    EmoticonPackageResponseHandler(EmoticonPackageRequest loader, ApiCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onSuccess(RawResponse r) {
        try {
            ApiResponse<EmoticonPackage> response = loader.parseResponse(r);
            // A package without a guid is reported as a failure, not as a successful empty result.
            if(loader.isResponseValid(response))
                callback.onSuccess( response);
            else
                callback.onFailure( new Exception("response is empty or not right"));
        } catch (JSONException e) {
            // Body parse errors are forwarded unchanged as the failure cause.
            callback.onFailure( e );
        }
    }

    @Override
    public void onError(Throwable e) {
        // Transport failures are passed on unchanged.
        callback.onFailure(e);
    }
}
