// Stand-in for the Baidu search SDK's DrivingRouteLine: a driving route, a RouteLine of DrivingSteps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    /** One step of the route: where it begins (its entrance) and what the driver does. */
    public static class DrivingStep extends RouteStep {

        private final RouteNode entrance;
        private final String instructions;

        DrivingStep(RouteNode entrance, String instructions) {
            this.entrance = entrance;
            this.instructions = instructions;
        }

        public RouteNode getEntrace() {
            return entrance;
        }

        public String getInstructions() {
            return instructions;
        }
    }

    DrivingRouteLine(List<DrivingStep> steps, int distance, RouteNode starting, RouteNode terminal) {
        setSteps(steps);
        setDistance(distance);
        setStarting(starting);
        setTerminal(terminal);
    }
}
