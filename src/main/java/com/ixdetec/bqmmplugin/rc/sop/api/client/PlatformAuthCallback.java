/*
 * Once the platform registration request answers, ignores the reply body and calls
 * fetchPlatformToken again with the same id, key and callback. Transport errors go to that
 * callback.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.client;

class PlatformAuthCallback implements ResponseHandler {

    final ThirdPartyGrantCallback parent;

    PlatformAuthCallback(ThirdPartyGrantCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(String body) {
        this.parent.client.fetchPlatformToken(this.parent.platformId, this.parent.nKey, this.parent.callback);
    }

    @Override
    public void onError(Throwable e) {
        this.parent.callback.onError(e);
    }
}
