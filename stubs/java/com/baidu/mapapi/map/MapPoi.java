// Stand-in for the Baidu map SDK's MapPoi: a place label tapped on the map (the app only receives the type).
package com.baidu.mapapi.map;

public final class MapPoi {

    MapPoi() {
    }
}
