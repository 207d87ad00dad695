package com.ixdetec.bqmmplugin.rc.sop.api.client;

import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResponse2;

public interface ResponseCallback {
    void onSuccess(ApiResponse2 response);

    void onError(Throwable e);
}
