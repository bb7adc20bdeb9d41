package com.braletor.common.eaglegooglemap.view;

import com.braletor.common.eaglegooglemap.view.delegates.GoogleMapDelegate;
import com.braletor.common.eaglegooglemap.view.delegates.IMapDelegate;

/**
 * Both overloads return a GoogleMapDelegate for every input, including BAIDU_MAP and unknown ints.
 * The int form compares against ordinals, so 0 means GOOGLE_MAP.
 */
public class MapSelector {
	public static final String KEY_MAP_TYPE = "map_type";  
	public enum MAP_TYPE {
		GOOGLE_MAP, BAIDU_MAP
	}

	public static IMapDelegate createMapDelegate(MAP_TYPE type) {
		if (type == MAP_TYPE.GOOGLE_MAP) {
			return new GoogleMapDelegate();
		}
		return new GoogleMapDelegate();
	}

	public static IMapDelegate createMapDelegate(int type) {
		if (type == MAP_TYPE.GOOGLE_MAP.ordinal()) {
			return new GoogleMapDelegate();
		}
		return new GoogleMapDelegate();
	}
}
