/*
 * Orders RouterInfo objects by ascending mStrength, so a sort puts the lowest strength first; any
 * other object type fails the cast.
 */
package com.privotix.unityplugin.wifidetective;

import java.util.Comparator;

public class RouterComparator implements Comparator<Object>{  
	  
    @Override  
    public int compare(Object arg0, Object arg1) {   
        return compare(((RouterInfo)arg0).mStrength, ((RouterInfo)arg1).mStrength);  
    }  
    private int  compare (Integer a, Integer b){  
    	int aa = a.intValue();
    	int bb = b.intValue();
    	return (aa<bb?-1:aa==bb?0:1);
    }
}
