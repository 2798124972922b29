/*
 * Holds asset paths for the map style JSON files and the Mapbox access token that WzManager passes
 * to the Mapbox SDK.
 */
package com.wz.location.map.util;

public class Constants {

    public static final String MAP_STYLE_GRAY_WHITE = "asset://gray_white_style.json";

    public static final String MAP_STYLE_LIGHT_BLUE = "asset://light_blue_style.json";

    public static final String MAP_STYLE_DARK_BLUE = "asset://dark_blue_style.json";

    public static final String MAP_STYLE_DEFAULT = "asset://default_style.json";

    /**
     * Mapbox access token.
     */
    public static final String MAPBOX_KEY = "YOUR_MAPBOX_ACCESS_TOKEN";
}
