// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search.route): a transit route answer.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
