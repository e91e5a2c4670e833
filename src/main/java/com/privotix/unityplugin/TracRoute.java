/*
 * Runs a hop-by-hop route trace to a host by calling the system ping once per TTL and reports each
 * hop to a Unity object. StartTrac launches an AsyncTask for TTL 1. Each task pings in
 * doInBackground, parses the replying address and reply times into a TracerouteContainer, sends it
 * to UnityMessageObj as "OnTraceRtInfo" and stores it in the static traces list. On the main
 * thread, onPostExecute compares that hop with the target address taken from the first ping. It
 * then either starts the task for the next TTL or sends "OnTraceFinished". The shared ttl field,
 * the static task list and the stop flag link the chain of tasks.
 */
package com.privotix.unityplugin;

import android.os.AsyncTask;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TracRoute
{
	private static String TAG = "TracRoute";
	
    final private static String PING = "PING";
    final private static String ICMP_SEQ = "icmp_seq";
    final private static String UNREACHABLE_PING = "100%";
    final private static String EXCEED_PING = "exceed";
    final private static String TIME_PING = "time=";
    private static final String PARENTHESE_OPEN_PING = "(";
    private static final String PARENTHESE_CLOSE_PING = ")";
    final private static String FROM_PING = "From";
    private static final String SMALL_FROM_PING = "from";


    /**
     * Hops of the running trace in order; static, so every instance shares it, and StopTrac
     * empties it.
     */
    private static List<TracerouteContainer> traces = new ArrayList<TracerouteContainer>();
    
    private final int MAX_TTL = 30;
    /**
     * Current hop TTL, read by launchPing and by doInBackground when it builds the hop;
     * onPostExecute changes it before chaining the next task.
     */
    private int ttl = 1;
    
    /**
     * Target address parsed from the header of the TTL 1 ping; a hop with this address means the
     * target itself answered.
     */
    private String ipToPing;
    
    /**
     * Started tasks that have not finished yet, kept so StopTrac can cancel them.
     */
    private static List<ExecuteTracerouteAsyncTask> listTask = new ArrayList<ExecuteTracerouteAsyncTask>();
    /**
     * Name of the Unity GameObject that receives every message; set it before StartTrac.
     */
    public String UnityMessageObj = "";
    /**
     * Cancels any earlier trace, clears the stop flag and restarts at TTL 1; inMaxTtl caps the
     * hops probed. If execute throws, the task is cancelled and never added to listTask.
     */
    public void StartTrac(String inUrl, int inMaxTtl)
    {
    	StopTrac(true);
    	isStopAllTask = false;
    	ttl = 1;
    	
    	ExecuteTracerouteAsyncTask task = new ExecuteTracerouteAsyncTask(inMaxTtl,inUrl);
        try
        {
            task.execute();
            listTask.add(task);
        }
        catch (Throwable t)
        {
            task.stopTask(true);
        }
    }
    
    /**
     * Set by StopTrac and cleared by StartTrac; onPostExecute checks it before chaining another
     * hop task.
     */
    private static boolean isStopAllTask = false;

    /**
     * inState is passed to AsyncTask.cancel as mayInterruptIfRunning; clearing traces also drops
     * the hops recorded so far.
     */
    public void StopTrac(boolean inState)
    {
    	isStopAllTask = true;

    	for (int i = 0; i < listTask.size(); ++i)
    	{
    		listTask.get(i).stopTask(inState);
    	}

    	listTask.clear();
        traces.clear();
    }
    
    /**
     * One hop of the trace: pings with the current ttl and, once done, starts the task for the
     * next hop.
     */
    private class ExecuteTracerouteAsyncTask extends AsyncTask<Void, Void, String>
    {
    	private String url;
    	private int maxTtl;
    	private boolean isTaskStop = false;
    	
    	public ExecuteTracerouteAsyncTask(int inMaxTtl,String inUrl)
    	{
    		maxTtl = inMaxTtl;
    		url = inUrl;
    	}

        @Override
        protected String doInBackground(Void... params) {
            String pingOutput = "";
            // If launchPing fails, pingOutput stays empty; the catch sends an "Exception:" info
            // line and then OnTraceFinished, and onPostExecute sees the empty result and starts no
            // further hop.
            try
            {
                pingOutput = launchPing(url);
                TracerouteContainer traceInfo = new TracerouteContainer(ttl,parseIpFromPing(pingOutput), parseTimeFromPing(pingOutput));
                String traceStr = traceInfo.toString();

                UnityPlayer.UnitySendMessage(UnityMessageObj, "OnTraceRtInfo",traceStr);

                traces.add(traceInfo);
            }
            catch (Throwable ex)
            {
            	if (Utile.isDebug())
            	{
                	Utile.LogError(TAG,"doInBackground, Throwable: " + ex.toString());
            	}

                UnityPlayer.UnitySendMessage(UnityMessageObj, "OnTraceRtInfo",
                        "Exception: " + ex.toString());
                showResultInLog();
            }

            return pingOutput;
        }

        /**
         * Launch ping.
         *
         * @param addressIP the address ip
         * @return the string
         * @throws IOException             Signals that an I/O exception has occurred.
         * @throws IllegalArgumentException the illegal argument exception
         */
        private String launchPing(String addressIP) throws IOException {

            // Start time for the elapsed time that is appended to replies carrying none.
            long ping = System.nanoTime();
            // A leading "-" is rejected so ping cannot read the address as an option.
            if (addressIP == null || addressIP.isEmpty() || addressIP.startsWith("-"))
                throw new IllegalArgumentException();

            // "-c 3" sends three probes and "-t" sets their TTL, so the router that many hops away
            // answers from its own address.
            String[] ttl_command = {"ping", "-c", "3", "-t", String.valueOf(ttl), addressIP};

            Process process = Runtime.getRuntime().exec(ttl_command);


            // get the data returned from the pingOuput
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader buffer = new BufferedReader(reader);

            // receive data
            String line = "";

            StringBuilder pingOutput = new StringBuilder();
            // parsing the return parameter
            while ((line = buffer.readLine()) != null)
            {
                pingOutput.append(line);
                // hop replies without a time get the elapsed time appended
                if (((line.contains(FROM_PING)) || (line.contains(SMALL_FROM_PING))) && !line.contains(TIME_PING) ) {
                    // Milliseconds since launchPing began, e.g. 2,500,000 ns gives 2.5; the
                    // trailing space lets parseTimeFromPing find where the value ends.
                    float timeSpent = ((System.nanoTime() - ping) / (float) 1000000);
                    pingOutput.append(" ");
                    pingOutput.append(TIME_PING);
                    pingOutput.append(timeSpent);
                    pingOutput.append(" ");
                }

                pingOutput.append("\n");

            }
            // close buffer
            try
            {
                buffer.close();
            }
            catch (Throwable  e)
            {
            	if (Utile.isDebug())
                {
                    Utile.LogError(TAG,"launchPing, close BufferedReader Throwable: " + e.toString());
                }
            }

            // close reader
            try
            {
                reader.close();
            }
            catch (Throwable  e)
            {
            	if (Utile.isDebug())
                {
            		Utile.LogError(TAG,"launchPing, destroy InputStreamReader Throwable: " + e.toString());
                }
            }
            // destroy the process
            if (process != null)
            {
                try
                {
                    process.destroy();
                }
                catch (Throwable  ex)
                {
                	if (Utile.isDebug())
                    {
                    	Utile.LogError(TAG,"launchPing, destroy process Throwable: " + ex.toString());
                    }
                }
            }

            String returnStatus = pingOutput.toString();

            // No output at all counts as failure, which doInBackground turns into an error report.
            if (returnStatus.equals(""))
                throw  new IllegalArgumentException();

            // The target address is read once, from the first hop's output, and kept for the whole
            // chain.
            if (ttl == 1) {
                ipToPing = parseIpToPingFromPing(returnStatus);
            }

            return  returnStatus;
        }
        
        /**
         * Also sets isTaskStop, which onPostExecute checks before chaining; AsyncTask skips
         * onPostExecute for a task cancelled before it finishes.
         */
        public void stopTask(boolean inState)
        {
            super.cancel(inState);
        	isTaskStop = true;
        }
        
        @Override
        protected void onPostExecute(String ret)
        {
            // Empty output means doInBackground failed and has already sent OnTraceFinished, so
            // the chain ends here.
            if(ret == null || ret.isEmpty())        {
            	return;
            }
            
            // No hop was recorded, e.g. after StopTrac cleared the list, so nothing is compared or
            // chained.
            if (traces.size() == 0) {
                return;
            }

            int lastPosition = traces.size()-1;
            if (traces.get(lastPosition).getIp().equals(ipToPing)) {
                // target reached
                if (ttl < maxTtl) {
                	ttl = maxTtl;
                    traces.remove(lastPosition);

                    if (!isTaskStop && !isStopAllTask)
                    {
                        ExecuteTracerouteAsyncTask task = new ExecuteTracerouteAsyncTask(maxTtl,url);
                        try
                        {
                            task.execute();
                            listTask.add(task);
                        }
                        catch (Throwable t)
                        {
                            task.stopTask(true);
                        }
                    }
                } else {
                    showResultInLog();
                }
            } else {

                // Otherwise step to the next hop; once ttl has reached maxTtl the trace ends.
                if (ttl < maxTtl){
                    ttl++;
                    if (!isTaskStop && !isStopAllTask)
                    {
                        ExecuteTracerouteAsyncTask task = new ExecuteTracerouteAsyncTask(maxTtl,url);
                        try
                        {
                            task.execute();
                            listTask.add(task);
                        }
                        catch (Throwable t)
                        {
                            task.stopTask(true);
                        }
                    }
                } else {
                    showResultInLog();
                }
            }
            
            // After chaining, the finished task flags itself stopped and leaves listTask, so
            // StopTrac no longer touches it.
            super.onPostExecute(ret);
            stopTask(true);
            listTask.remove(this);
        }
    }

    /**
     * Sends only the end signal; the hop lines were already sent to Unity one by one.
     */
    private void showResultInLog() {
        UnityPlayer.UnitySendMessage(UnityMessageObj, "OnTraceFinished","");
    }

    /**
     * Parses the ip from ping.
     *
     * @param pingResult the ping result
     * @return the string
     */
    private static String parseIpFromPing (String pingResult) {
        String ipPing = "";

        try {
            // Lower-casing lets one search for "from" match both "From" and "from" reply lines.
            pingResult = pingResult.toLowerCase();

            if (pingResult.contains(SMALL_FROM_PING)) {
                ipPing = pingResult.substring(pingResult.indexOf(SMALL_FROM_PING) + 5);
                int start;
                int end;
                if (ipPing.contains(PARENTHESE_OPEN_PING)) {
                    start = ipPing.indexOf(PARENTHESE_OPEN_PING) + 1;
                    end = ipPing.indexOf(PARENTHESE_CLOSE_PING);
                    ipPing = ipPing.substring(start, end);
                } else {
                    int end2 = ipPing.indexOf("\n");
                    ipPing = ipPing.substring(0, end2);

                    if (ipPing.contains(":")) {
                        end2 = ipPing.indexOf(":");
                    } else {
                        // Without a colon, the address ends at the first space.
                        end2 = ipPing.indexOf(" ");
                    }

                    ipPing = ipPing.substring(0, end2);
                }
            }

        }
        catch (Throwable e)
        {
        	// On a parse error the value built so far is returned; an empty one is shown as "*" by
        	// TracerouteContainer.
        	if (Utile.isDebug())
            {
            	Utile.LogError(TAG,"parseIpFromPing, Throwable: " + e.toString());
            }
        }

        return ipPing;
    }

    // Takes the target ip from the PING header line
    private static String parseIpToPingFromPing (String pingResult) {
        //PING 8.8.8.8 (8.8.8.8) 56(84) bytes of data.

        String ipPing = "";

        try
        {
            // Checks the upper-case header on the raw output and takes the first parenthesised
            // text in it; without parentheses, substring throws and "" is returned.
            if (pingResult.contains(PING)) {

                int start = pingResult.indexOf(PARENTHESE_OPEN_PING) + 1;
                int end = pingResult.indexOf(PARENTHESE_CLOSE_PING);

                ipPing = pingResult.substring(start, end);
            }
        }
        catch (Throwable e)
        {
        	if (Utile.isDebug())
            {
            	Utile.LogError(TAG,"parseIpToPingFromPing, Throwable: " + e.toString());
            }
        }
        return ipPing;
    }

    /**
     * Collects every "time=" value in output order, both real reply times and those launchPing
     * appended; e.g. "time=10.2 ms" gives "10.2". Each match consumes the input up to its space.
     * If no space follows a value, indexOf gives -1, substring throws and the times found so far
     * are returned.
     */
    private static ArrayList<String> parseTimeFromPing(String inPingResult)
    {
        ArrayList<String> results = new ArrayList<String>();
        String pingResult = inPingResult;

        try
        {
            while (true) {
                int start = pingResult.indexOf(TIME_PING);

                if (start < 0) {
                    break;
                }

                start += (TIME_PING.length());
                pingResult = pingResult.substring(start);
                int end = pingResult.indexOf(" ");

                String buff = pingResult.substring(end + 1);

                pingResult = pingResult.substring(0, end);

                results.add(pingResult);

                pingResult = buff;
            }
        }
        catch (Throwable e)
        {
        	if (Utile.isDebug())
            {
            	Utile.LogError(TAG,"parseTimeFromPing, Throwable: " + e.toString());
            }
        }

        return results;
    }
}
