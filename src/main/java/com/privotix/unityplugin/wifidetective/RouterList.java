/*
 * Mutable holder wrapping a list of RouterInfo entries that starts empty.
 */
package com.privotix.unityplugin.wifidetective;

import java.util.ArrayList;
import java.util.List;

public class RouterList {
	public List<RouterInfo> mRouterList = new ArrayList<RouterInfo>();
}
