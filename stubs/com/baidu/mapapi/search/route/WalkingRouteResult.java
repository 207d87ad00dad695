// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.route): a walking route answer.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
