// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.poi). There is no place-search service
// here: every search answers "no result" (RESULT_NOT_FOUND, no places) on the main thread after the
// call returns.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.SearchCallbacks;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final PoiResult result = new PoiResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        SearchCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }
}
