// Stand-in for the Baidu search SDK's RouteLine: a planned route, its steps, length (metres), start and terminal.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

    private List<T> steps;
    private int distance;
    private RouteNode starting;
    private RouteNode terminal;

    public RouteLine() {
    }

    public List<T> getAllStep() {
        return steps;
    }

    /** Length of the route in metres. */
    public int getDistance() {
        return distance;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    protected void setSteps(List<T> steps) {
        this.steps = steps;
    }

    protected void setDistance(int distance) {
        this.distance = distance;
    }

    protected void setStarting(RouteNode starting) {
        this.starting = starting;
    }

    protected void setTerminal(RouteNode terminal) {
        this.terminal = terminal;
    }
}
