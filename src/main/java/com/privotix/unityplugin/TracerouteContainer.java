/*
 * Holds one traceroute hop (TTL, replying address and up to three reply times) and formats it as a
 * tab-separated line for Unity.
 */
package com.privotix.unityplugin;

import java.util.ArrayList;

public class TracerouteContainer
{
    private int ttl = 0;
    private String ip  = "";
    /**
     * "*" stays for each probe that produced no time.
     */
    private String elapsedtime1 = "*";
    private String elapsedtime2 = "*";
    private String elapsedtime3 = "*";

    public TracerouteContainer(int inTtl, String inIp, ArrayList<String> inTimes)
    {
    	if (inIp != null && !inIp.isEmpty())
    	{
    		ip = inIp;
    	}
    	else
    	{
    		// A missing address is shown as "*", the same as a lost probe.
    		ip = "*";
    	}
        ttl = inTtl;

        int timesCount = inTimes.size();
        if (timesCount > 0) elapsedtime1 = inTimes.get(0);
        if (timesCount > 1) elapsedtime2 = inTimes.get(1);
        if (timesCount > 2) elapsedtime3 = inTimes.get(2);
    }

    public String getIp()
    {
        return  ip;
    }

    @Override
    public String toString() {
        return ttl + " \t" + ip + " \t" + elapsedtime1 + " \t" + elapsedtime2 + " \t" + elapsedtime3;
    }
}
