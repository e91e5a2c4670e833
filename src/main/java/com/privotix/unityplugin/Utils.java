/*
 * Static helpers for the Unity side: emulator and root checks, Bluetooth audio state, JSON to Java
 * collection conversion and copying an asset to a file. CheckEmulator runs the three emulator
 * checks in order and stops at the first hit. The JSON helpers call each other recursively, and
 * CopyAsset leaves the byte copy to copyFile.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.weltara.sdk.SDKReportClient;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Utils {
	private static final boolean mDebug = false;
	private static final String TAG = "Utils";
	
    /**
     * True if any build property has a value typical of an emulator image, e.g. BRAND "generic" or
     * HARDWARE "goldfish"; context is not used.
     */
    public static boolean CheckEmulatorBuild(Context context)
    {
        String BOARD = Build.BOARD;
        String BOOTLOADER = Build.BOOTLOADER;
        String BRAND = Build.BRAND;
        String DEVICE = Build.DEVICE;
        String HARDWARE = Build.HARDWARE;
        String MODEL = Build.MODEL;
        String PRODUCT = Build.PRODUCT;
        String SERIAL = Build.SERIAL;

        // From Android 8 every app reads the serial as "unknown", so it only counts below that.
        return "unknown".equals(BOARD) || "unknown".equals(BOOTLOADER) || "generic".equals(BRAND) || "generic".equals(DEVICE) ||  "sdk".equals(MODEL) || "sdk".equals(PRODUCT) || "goldfish".equals(HARDWARE) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && "unknown".equals(SERIAL));
    }

    /**
     * Reads /proc/cpuinfo by running cat and looks for "intel" or "amd". Lines are joined without
     * separators before the lower-case search. If cat cannot start or be read, str stays "" and
     * the result is false.
     */
    public static boolean CheckCpuInfo()
    {
        String path = "/proc/cpuinfo";
        String  str = "";
        try
        {
        	String[] args = {"/system/bin/cat", path};  
        	ProcessBuilder cmd = new ProcessBuilder(args);  
        	Process process = cmd.start();  
        	StringBuffer sb = new StringBuffer();  
        	String readLine = "";  
        	BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));  
        	while ((readLine = responseReader.readLine()) != null) 
        	{  
                sb.append(readLine);  
            }
            responseReader.close();
            str = sb.toString().toLowerCase();
        }
        catch(IOException ex)
        {

        }

        return str.contains("intel") || str.contains("amd");
    }

    /**
     * True as soon as one of the three paths exists.
     */
    public static boolean CheckEmulatorFiles()
    {
        String[] paths = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace","/system/bin/qemu-props"};

        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            if (new File(path).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each check has its own try, so one that throws counts as a miss and the next still runs:
     * build properties, then files, then the cpuinfo process.
     */
    public static boolean CheckEmulator()
    {
        try
        {
        	if (CheckEmulatorBuild(UnityPlayer.currentActivity)) {
        		return true;
        	}
        }
        catch (Throwable ex)
        {
        	
        }
        
        try
        {
	        if (CheckEmulatorFiles()) {
	        	return true;
	        }
        }
        catch (Throwable ex)
        {
        	
        }
    	
        try
        {
	        if (CheckCpuInfo()) {
	        	return true;
	        }
        }
        catch (Throwable ex)
        {
        	
        }
        
        return false;
    }

    /**
     * Returns -2 with no adapter, -1 when it is off and -3 if isEnabled throws. Otherwise it
     * returns the state of the first connected or connecting profile (STATE_CONNECTING 1,
     * STATE_CONNECTED 2), or 0.
     */
    @SuppressLint("NewApi")
    public static int GetBluetoothState()
    {
        int zRet = 0;

        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

        if (ba == null)
        {
            zRet = -2;
        }
        else
        {
            try
            {
                if (ba.isEnabled() == false)
                {
                    zRet = -1;
                }
                else
                {
                    int state = 0;

                    try
                    {
                        // Profiles are tried as A2DP, then HEADSET, then HEALTH; an exception here
                        // leaves the result at 0.
                        state = ba.getProfileConnectionState(BluetoothProfile.A2DP);
                        if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_CONNECTING)
                        {
                            zRet = state;
                        }
                        else
                        {
                            state = ba.getProfileConnectionState(BluetoothProfile.HEADSET);
                            if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_CONNECTING)
                            {
                                zRet = state;
                            }
                            else
                            {
                                state = ba.getProfileConnectionState(BluetoothProfile.HEALTH);
                                if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_CONNECTING)
                                {
                                    zRet = state;
                                }
                                else
                                {
                                    zRet = 0;
                                }
                            }
                        }
                    }
                    catch (Throwable ex)
                    {

                    }
                }
            }
            catch (Throwable ex)
            {
                zRet = -3;
            }
        }

        return zRet;
    }


    /**
     * JSONObject.NULL gives an empty map instead of a conversion.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Nested objects become maps and arrays become lists, so the result holds only Map, List and
     * leaf values.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Same recursion for arrays, keeping element order.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }


    /**
     * True only if su exists in /system/bin or /system/xbin and its listing shows it executable.
     */
    public static boolean isRoot()
    {
		if ((new File("/system/bin/su").exists() && isExecutable("/system/bin/su")) ||
			(new File("/system/xbin/su").exists() && isExecutable("/system/xbin/su")))
		{
			return true;
		}

		return false;
    }

    private static boolean isExecutable(String filePath) { 
        Process p = null;  
        try{  
            // Runs ls -l and reads only the first line, which is also logged at info level.
            p = Runtime.getRuntime().exec("ls -l " + filePath);  
            // get the output line   
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));  
            String outLine = stdInput.readLine();  
            Log.i(TAG, String.valueOf(outLine));
            // -rwsr-xr-x   
            if (outLine != null && outLine.length() >= 4) {  
                // Index 3 is the owner execute slot of the mode string, e.g. "-rwxr-xr-x" has 'x'
                // there; 's' also counts as executable.
                char flag = outLine.charAt(3);  
                if (flag == 's' || flag == 'x')  
                    return true;  
            }  
            return false;  
        }catch (IOException e){  
            e.printStackTrace();  
            return false;  
        }finally{  
            if(p != null) {  
                p.destroy();  
            }  
        }  
    } 
    
    /**
     * Copies an asset to toPath/fileName, creating toPath if needed. Errors are printed and sent
     * with SDKReportClient.SendError, and a failed directory step does not stop the copy attempt.
     * Returns true only when the copy and both closes succeed.
     */
    public static boolean CopyAsset(AssetManager assetManager, String fromAssetPath, String toPath, String fileName)
    {
        InputStream in = null;

        String path = toPath + "/"+ fileName;

        try {
        	File dir = new File(toPath);
        	
        	if (!dir.exists()){
        		dir.mkdirs();
        	}

		} catch (Exception e) {
			e.printStackTrace();
			
			SDKReportClient.SendError("CopyAsset Exception 1:" + e.toString());
		}
        
        try {
        	in = assetManager.open(fromAssetPath);
        	File file = new File(path);
        	// FileOutputStream truncates an existing file, so an earlier copy is overwritten.
        	file.createNewFile();
        	OutputStream out = new FileOutputStream(path);
        	copyFile(in, out);
        	in.close();
        	out.close();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            
            SDKReportClient.SendError("CopyAsset Exception 2:" + e.toString());
        }
        
        return false;
    }
    
    /**
     * Copies in 1 KB chunks until read returns -1, then flushes; closing both streams is left to
     * the caller.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
        
        out.flush();
    }
}
