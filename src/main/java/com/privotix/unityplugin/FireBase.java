/*
 * Wraps Firebase setup, Remote Config and Analytics for the Unity side. FireBaseInit first parses
 * the bundled google-services.json into mInitParameters. It then uses those values to initialize a
 * FirebaseApp only when none exists, and last obtains the Analytics instance that
 * FirebaseSetlogEvent needs. Remote Config defaults are collected through InitDefaultKeyValue and
 * handed over in InitRemoteConfig, and GetValue exposes the parsed settings.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.weltara.sdk.Utile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FireBase {
    static final String TAG = "FireBase";

    /**
     * Filled by init with ProjectId, ApiKey, ApplicationId, DatabaseUrl, GcmSenderId and
     * StorageBucket, and read by GetValue and by the FirebaseOptions builder.
     */
    private static HashMap<String, String>  mInitParameters = new HashMap<String, String>();
    private static FirebaseAnalytics        mFirebaseAnalytics = null;
    /**
     * Collects defaults from InitDefaultKeyValue; when a key is added twice, only the last value
     * is kept.
     */
    protected static HashMap<String, Object> mRemoteConfigDefaults = new HashMap<String, Object>();

    /**
     * Must run before InitRemoteConfig for this default to be handed over with the rest.
     */
    public static void InitDefaultKeyValue(String KEY, String value)
    {
        mRemoteConfigDefaults.put(KEY, value);
    }

    /**
     * Gives Remote Config the defaults collected so far, then fetches and activates the server's
     * values; until they arrive, the getters below answer the defaults.
     */
    public static void InitRemoteConfig(Activity Activity, String Name){
        try
        {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(mRemoteConfigDefaults);
            // Neither task is awaited, so this returns before the fetch completes, and failures
            // inside the tasks do not reach the catch below.
            remoteConfig.fetchAndActivate();

            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "InitRemoteConfig, name: " + Name + ", defaults: " + mRemoteConfigDefaults.toString());
            }
        }
        catch (Throwable ex)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "InitRemoteConfig, Throwable: " + ex.toString());
            }
        }
    }

    /**
     * Each getter reads the current Remote Config value for Key. That is the activated server
     * value if there is one, otherwise the default from mRemoteConfigDefaults, otherwise the
     * library's static default.
     */
    public static boolean GetRemoteConfigBoolValueByKey(String Key){
        return FirebaseRemoteConfig.getInstance().getBoolean(Key);
    }

    public static long GetRemoteConfigLongValueByKey(String Key){
        return FirebaseRemoteConfig.getInstance().getLong(Key);
    }

    public static String GetRemoteConfigStringValueByKey(String Key){
        return FirebaseRemoteConfig.getInstance().getString(Key);
    }

    public static void FireBaseInit(Context context) {
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "FireBaseInit, context: " + context);
        }
        // init comes first because it may create the FirebaseApp that
        // FirebaseAnalytics.getInstance relies on.
        init(context);

        initAnalytics(context);
    }

    /**
     * Maps 'body' to the event name, and 'type' and 'value' to string parameters, each empty when
     * missing. For {body: 'level_up', type: 'win'} it logs the event 'level_up' with type 'win'
     * and value ''. A value that is not a String throws ClassCastException, which is caught, and
     * then nothing is logged to Analytics.
     */
    public static void FirebaseSetlogEvent(HashMap<String, Object> parameters){
        if(mFirebaseAnalytics == null)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "FirebaseSetlogEvent, FirebaseAnalytics is null");
            }
            return;
        }

        try
        {
            String eventName = "";
            String type = "";
            String value = "";
            if (parameters.containsKey("body"))
            {
                eventName = (String)parameters.get("body");
            }
            if (parameters.containsKey("type"))
            {
                type = (String)parameters.get("type");
            }
            if (parameters.containsKey("value"))
            {
                value = (String)parameters.get("value");
            }

            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("value", value);
            mFirebaseAnalytics.logEvent(eventName, bundle);

            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "FirebaseSetlogEvent, parameters: " + parameters.toString());
            }
        }
        catch (Throwable ex)
        {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "FirebaseSetlogEvent, Throwable: " + ex.toString());
            }
        }
    }

    private static void initAnalytics(Context context)
    {
        try
        {
            // Stays null if this throws, and FirebaseSetlogEvent then returns without logging.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "initAnalytics");
            }
        }
        catch(Throwable ex)
        {
            if(Utile.isDebug())
            {
                Utile.LogError(TAG, "initAnalytics, Throwable: " + ex.toString());
            }
        }
    }

    /**
     * Returns the parsed setting for key, or an empty string for a null, empty or unknown key.
     * After a successful init, GetValue('ProjectId') gives the file's project_id.
     */
    public static String GetValue(String key){
        if (key != null && !key.isEmpty())
        {
            if(mInitParameters == null)
            {
                return "";
            }

            if(mInitParameters.containsKey(key))
            {
                return mInitParameters.get(key);
            }
        }

        return "";
    }

    private static void init(Context context){
        try
        {
            // The whole file is read into memory and decoded as ISO-8859-1 before JSON parsing.
            InputStream is = context.getResources().getAssets().open("google-services.json");

            //read
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while((len = is.read(buffer))!=-1){
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            String google_services = new String(outputStream.toByteArray(), "ISO-8859-1");

            JSONObject obj = new JSONObject(google_services);
            JSONObject project_info = obj.getJSONObject("project_info");
            JSONArray client = obj.getJSONArray("client");
            // Only the first client and its first API key are used.
            JSONObject client_info = client.getJSONObject(0);
            JSONArray api_key = client_info.getJSONArray("api_key");
            JSONObject api_key_info = api_key.getJSONObject(0);

            // A missing field throws JSONException, which leaves only the keys stored before it.
            // The FirebaseApp block below still runs. The database url is optional and may be absent.
            mInitParameters.put("ProjectId",project_info.getString("project_id"));
            mInitParameters.put("ApiKey",api_key_info.getString("current_key"));
            mInitParameters.put("ApplicationId",client_info.getJSONObject("client_info").getString("mobilesdk_app_id"));
            mInitParameters.put("DatabaseUrl",project_info.optString("firebase_url"));
            mInitParameters.put("GcmSenderId",project_info.getString("project_number"));
            mInitParameters.put("StorageBucket",project_info.getString("storage_bucket"));
            outputStream.close();
            is.close();

            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "init, parameters: " + mInitParameters.toString());
            }
        }
        catch (Throwable ex)
        {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "init, Throwable: " + ex.toString());
            }
        }

        // Runs even when parsing failed. If no FirebaseApp exists yet, one is built from whatever
        // keys were stored, and get() returns null for any key that is missing.
        try{
            List<FirebaseApp> apps = FirebaseApp.getApps(context);
            if(apps != null && !apps.isEmpty()){
                if (Utile.isDebug()) {
                    Utile.LogDebug(TAG, "init, FirebaseApp is initialized");
                }
            }else{
                if (Utile.isDebug()) {
                    Utile.LogWarn(TAG, "init, FirebaseApp is not initialized");
                }
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setApiKey(mInitParameters.get("ApiKey"));
                builder.setApplicationId(mInitParameters.get("ApplicationId"));
                builder.setDatabaseUrl(mInitParameters.get("DatabaseUrl"));
                builder.setGcmSenderId(mInitParameters.get("GcmSenderId"));
                builder.setStorageBucket(mInitParameters.get("StorageBucket"));
                FirebaseOptions options = builder.build();
                FirebaseApp.initializeApp(context, options);
            }
        }catch(Throwable ex){
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "init, Throwable: " + ex.toString());
            }
        }
    }

}
