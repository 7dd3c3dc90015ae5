// Renderer stand-in for the Baidu map SDK's MapPoi (not served): the stand-in map shows no points
// of interest, so none is ever clicked.
package com.baidu.mapapi.map;

public class MapPoi {
}
