/*
 * Stand-in for Baidu's map SDK Marker (the map is a renderer): a marker overlay. The stand-in map
 * draws no overlays, and the app makes no marker.
 */
package com.baidu.mapapi.map;

public final class Marker {
}
