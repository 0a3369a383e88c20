// Stand-in for the Baidu search SDK's WalkingRouteResult (the stand-in plans driving routes only).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {

    WalkingRouteResult() {
    }
}
