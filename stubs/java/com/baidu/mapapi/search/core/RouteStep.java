// Stand-in for the Baidu search SDK's RouteStep: base of the steps of a RouteLine.
package com.baidu.mapapi.search.core;

public class RouteStep {

    public RouteStep() {
    }
}
