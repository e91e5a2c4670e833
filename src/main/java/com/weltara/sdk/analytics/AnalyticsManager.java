/*
 * Routes analytics work between app code, provider classes loaded by reflection and native
 * libraries. A lazily created singleton keeps a registry of providers keyed by type name. The
 * typed init resolves a provider class from an AnalyticsType, configures it, and registers it only
 * after the provider's own init succeeds. Events that name a type go to that registered provider,
 * while plain named events and app start-up go to native methods. Provider callbacks return
 * through one shared listener, which passes them to app listeners and, when enabled, to native
 * code.
 */
package com.weltara.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weltara.sdk.analytics.base.AnalyticsBase;
import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;
import com.weltara.sdk.tools.ActivityUtil;
import com.weltara.sdk.tools.ContextUtil;
import com.weltara.sdk.tools.JsonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsManager {

    private static final String  TAG               = "AnalyticsManager";

    /**
     * Gates most error logging. It is handed to each provider's setDebug only when that provider
     * is initialized, so a later change does not reach providers already registered.
     */
    private boolean              mDebug            = false;
    /**
     * Filled lazily with the application context on the first typed init, then passed to every
     * provider's init.
     */
    private Context              mContext          = null;
    /**
     * The single forwarding listener built by initListener and shared by all providers that expose
     * setListener.
     */
    private IAnalyticsListener   mAnalyticsListener = null;

    /**
     * Registry of initialized providers keyed by AnalyticsType.getName(). An entry is added only
     * after the provider's init call returns, and nothing in this class removes entries.
     */
    private Map<String, AnalyticsBase>    mAnalytics          = null;
    /**
     * App listeners, created on the first addListener call; callbacks reach them in insertion
     * order.
     */
    private List<IAnalyticsListener>      mAnalyticsListeners = null;

    /**
     * While false, which is the default, provider callbacks are not forwarded to native code.
     */
    private boolean              mIsNativeListen = false;

    /**
     * Creates the instance on the first call and returns the same one afterwards. Because the
     * constructor loads a native library, the first call pays that cost.
     */
    public static AnalyticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
        }
        return mInstance;
    }

    private AnalyticsManager() {
        try {
            // A load failure is always logged, even with debug off. Native calls made later then
            // fail, and each call site catches that failure.
            System.loadLibrary("MufSDK");
        } catch(Throwable t) {
            Log.e(TAG, "loadLibrary, MufSDK, Throwable: " + t.toString());
        }
        if (mAnalytics == null) {
            mAnalytics = new HashMap<>();
        }
    }

    public void setDebug(boolean value) {
        mDebug = value;
    }

    /**
     * Ignores null listeners and listeners already registered (compared with equals), so one
     * listener is not added twice.
     */
    public void addListener(IAnalyticsListener listener) {
        if (listener == null) {
            return;
        }
        if (mAnalyticsListeners == null) {
            mAnalyticsListeners = new ArrayList<>();
        } else {
            if (mAnalyticsListeners.contains(listener)) {
                return;
            }
        }
        try {
            mAnalyticsListeners.add(listener);
        } catch(Throwable t) {
            if (mDebug) {
                Log.e(TAG, "addListener, Throwable: " + t.toString());
            }
        }
    }
    /**
     * Removing a null or never-added listener does nothing; removal also compares with equals.
     */
    public void removeListener(IAnalyticsListener listener) {
        if (listener == null) {
            return;
        }
        if (mAnalyticsListeners == null) {
            return;
        }
        try {
            mAnalyticsListeners.remove(listener);
        } catch(Throwable t) {
            if (mDebug) {
                Log.e(TAG, "removeListener, Throwable: " + t.toString());
            }
        }
    }
    /**
     * Must be set to true for provider callbacks to reach nativeOnEventCallback.
     */
    public void setNativeListen(boolean value) {
        mIsNativeListen = value;
    }
    /**
     * Null arguments become empty strings before they reach native code. The activity is recorded
     * first, so it is set even if the library load or the native init fails; both failures are
     * caught and logged only in debug mode.
     */
    public void initApp(final Activity activity, String livePName, String mufWorkspace) {
        if (livePName == null) {
            livePName = "";
        }
        if (mufWorkspace == null) {
            mufWorkspace = "";
        }
        ActivityUtil.getInstance().setCurrentActivity(activity);

        try {
            System.loadLibrary("MufAnalytics");
            nativeInitApp(livePName, mufWorkspace);
        } catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG, "initApp, Throwable: " + t.toString());
            }
        }
    }

    /**
     * The type string is lowercased and matched against AnalyticsType constant names with
     * Enum.valueOf, so an input of "Foo" looks up a constant named foo. An unknown name, or
     * parameters that are not a JSON object, throws inside the try, and the call only logs.
     */
    public void init(String analyticsType, String parametersJsonStr) {
        if (analyticsType == null || analyticsType.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "init, analyticsType is null or empty");
            }
            return;
        }
        if (parametersJsonStr == null || parametersJsonStr.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "init, parametersJsonStr is null or empty");
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(parametersJsonStr);
            HashMap<String, Object> parametersMap = JsonUtil.jsonToHashMap(jsonObject);
            AnalyticsType type = Enum.valueOf(AnalyticsType.class, analyticsType.toLowerCase());
            init(type, parametersMap);
        } catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG, "init, Throwable: " + t.toString());
            }
        }
    }
    /**
     * Resolves and registers one provider. A repeat call for a type that is already registered
     * returns early, so its parameters are ignored. Any exception during lookup, creation or the
     * provider's init leaves the type unregistered, so a later call can try again.
     */
    public void init(AnalyticsType analyticsType, HashMap<String, Object> parameters) {
        if (analyticsType == null) {
            if (mDebug) {
                Log.e(TAG, "init, analyticsType is null");
            }
            return;
        }
        if (parameters == null || parameters.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "init, parameters is null or empty");
            }
            return;
        }
        if (mContext == null) {
            mContext = ContextUtil.getApplicationContext();
        }
        String type = analyticsType.getName();
        if (mAnalytics.containsKey(type)) {
            if (mDebug) {
                Log.w(TAG, "init, type: " + type + " is inited");
            }
            return;
        }

        String clazzName = analyticsType.getClazzName();
        try {
            // The class is looked up as com.weltara.sdk.analytics.<type>.<clazzName>, so the package
            // must match the enum name exactly.
            Class<?> clazz = Class.forName("com.weltara.sdk.analytics." + type + "." + clazzName);
            Object analytics = null;
            // getDeclaredMethod throws when the method is absent, so a provider class without its
            // own static getInstance fails here and is not registered. For this static call, the
            // receiver argument is ignored.
            Method getInstance = clazz.getDeclaredMethod("getInstance");
            if (getInstance != null) {
                analytics = getInstance.invoke(clazz);
            }
            // If getInstance returns null, the code falls back to the public no-argument
            // constructor.
            if (analytics == null) {
                analytics = clazz.newInstance();
            }
            // setDebug and setListener are optional. Each is looked up among public methods,
            // including inherited ones, and a failure here is logged without stopping
            // registration.
            try {
                Method setDebug = clazz.getMethod("setDebug", boolean.class);
                if (setDebug != null) {
                    setDebug.invoke(analytics, mDebug);
                }
            } catch (Throwable t) {
                if (mDebug) {
                    Log.e(TAG, "init, setDebug, Throwable: " + t.toString());
                }
            }
            try {
                Method setListener = clazz.getMethod("setListener", new Class[]{IAnalyticsListener.class});
                if (setListener != null) {
                    // The shared listener is built only once some provider accepts a listener.
                    initListener();
                    setListener.invoke(analytics, mAnalyticsListener);
                }
            } catch (Throwable t) {
                if (mDebug) {
                    Log.e(TAG, "init, setListener, Throwable: " + t.toString());
                }
            }
            // init must be declared on the provider class itself, with exactly the parameters
            // (Context, HashMap).
            Method init = clazz.getDeclaredMethod("init", new Class<?>[]{Context.class, HashMap.class});
            init.invoke(analytics, mContext, parameters);
            // The cast runs after init. A class that is not an AnalyticsBase has therefore already
            // been initialized, then throws here and stays unregistered.
            mAnalytics.put(type, (AnalyticsBase) analytics);
        } catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG, "init, can not init: " + type + ", from: " + clazzName + ", Throwable: " + t.toString());
            }
        }
    }

    /**
     * Parses the JSON once and hands the same map to every registered provider. An exception from
     * one provider is swallowed silently so the rest still receive the map, while invalid JSON
     * skips all of them.
     */
    public void setUserinfo(String userInfoJsonStr) {
        if (userInfoJsonStr == null || userInfoJsonStr.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "setUserinfo, parameters is null or empty");
            }
            return;
        }

        if (mAnalytics == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(userInfoJsonStr);
            HashMap<String, Object> userInfo = JsonUtil.jsonToHashMap(jsonObject);
            Iterator<AnalyticsBase> iter = mAnalytics.values().iterator();
            while(iter.hasNext()) {
                AnalyticsBase base = iter.next();
                if (base == null) {
                    continue;
                }
                try {
                    base.setUserinfo(userInfo);
                } catch (Throwable t) {
                }
            }
        } catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG, "setUserinfo, Throwable: " + t.toString());
            }
        }
    }

    /**
     * Returns true only when a registry key equals the lowercased input. Keys come from getName(),
     * so a match needs those names to be lowercase.
     */
    public boolean isAvailable(String analyticsType) {
        if (analyticsType == null || analyticsType.isEmpty()) {
            return false;
        }

        String type = analyticsType.toLowerCase();
        if (mAnalytics.containsKey(type)) {
            return true;
        }
        return false;
    }

    /**
     * Named events skip the providers entirely and go to native code. Unlike most checks in this
     * class, the empty-name error is logged even when debug is off.
     */
    public void trackEvent(String sEventName) {
        if (sEventName == null || sEventName.isEmpty()) {
            Log.e(TAG, "trackEvent 1, eventName is null or empty");
            return;
        }
        trackEvent(sEventName, null);
    }
    public void trackEvent(String sEventName, String sNameValues) {
        if (sEventName == null || sEventName.isEmpty()) {
            Log.e(TAG, "trackEvent 2, eventName is null or empty");
            return;
        }
        // A missing value string becomes an empty JSON object, so native code always receives a
        // string.
        if (sNameValues == null || sNameValues.isEmpty()) {
            sNameValues = "{}";
        }

        try {
            nativeTrackEvent(sEventName, sNameValues);
        } catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, nativeTrackEvent, Throwable: " + t.toString());
            }
        }
    }

    /**
     * Typed event path for a single registered provider. JSON that cannot be parsed is logged, and
     * the event still goes out with null parameters: "not json" reaches the provider as
     * trackEvent(token, null).
     */
    public void trackEvent(String analyticsType, String eventToken, String parametersJsonStr) {
        if (analyticsType == null || analyticsType.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, analyticsType is null or empty");
            }
            return;
        }
        if (eventToken == null || eventToken.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, eventToken is null or empty");
            }
            return;
        }

        if (parametersJsonStr == null || parametersJsonStr.isEmpty()) {
            parametersJsonStr = "{}";
        }

        HashMap<String, Object> parametersMap = null;
        try {
            JSONObject jsonObject = new JSONObject(parametersJsonStr);
            parametersMap = JsonUtil.jsonToHashMap(jsonObject);
        } catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, Throwable: " + t.toString());
            }
        }

        try {
            trackEvent(analyticsType, eventToken, parametersMap);
        } catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, Throwable: " + t.toString());
            }
        }
    }

    /**
     * Lowercases the type for the registry lookup. An unregistered type is dropped without any
     * log, and provider exceptions are caught here.
     */
    private void trackEvent(String analyticsType, String eventToken, HashMap<String, Object> parameters) {
        if (analyticsType == null || analyticsType.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, analyticsType is null or empty");
            }
            return;
        }
        if (eventToken == null || eventToken.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, eventToken is null or empty");
            }
            return;
        }
        try {
            String type = analyticsType.toLowerCase();
            AnalyticsBase base = mAnalytics.get(type);
            if (base != null) {
                base.trackEvent(eventToken, parameters);
            }
        } catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, Throwable: " + t.toString());
            }
        }
    }

    /**
     * Offers a broadcast to every type in AnalyticsType, not only registered ones, so it may
     * create provider instances whose init never runs. Provider classes that cannot be found, or
     * that lack a public onReceive(Context, Intent), are logged in debug mode and skipped.
     */
    public void onReceive(Context context, Intent intent) {
        for (AnalyticsType at : AnalyticsType.values()) {
            String type = at.getName();
            String clazzName = at.getClazzName();
            try {
                Class<?> clazz = Class.forName("com.weltara.sdk.analytics." + type + "." + clazzName);
                Object analytics = null;
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                if (getInstance != null) {
                    analytics = getInstance.invoke(clazz);
                }
                if (analytics == null) {
                    analytics = clazz.newInstance();
                }
                try {
                    Method onReceive = clazz.getMethod("onReceive", new Class<?>[]{Context.class, Intent.class});
                    if (onReceive != null) {
                        onReceive.invoke(analytics, context, intent);
                    }
                } catch (Throwable t) {
                    if (mDebug) {
                        Log.e(TAG, "onReceive, Throwable: " + t.toString());
                    }
                }
            } catch (Throwable t) {
                if (mDebug) {
                    Log.e(TAG, "onReceive, Throwable: " + t.toString());
                }
            }
        }
    }

    public void onApplicationPause(boolean isPaused) {
        if (isPaused) {
            pause();
        } else {
            resume();
        }
    }
    /**
     * Calls destroy only. The registry keeps its entries, so a later init for the same type still
     * returns early as already registered.
     */
    public void onApplicationQuit() {
        destroy();
    }
    /**
     * resume, pause and destroy do not catch provider exceptions. One provider that throws stops
     * the loop, and the exception reaches the caller.
     */
    public void resume() {
        if (mAnalytics == null) {
            return;
        }
        Iterator<AnalyticsBase> iter = mAnalytics.values().iterator();
        while(iter.hasNext()) {
            AnalyticsBase base = iter.next();
            if (base == null) {
                continue;
            }
            base.resume();
        }
    }
    public void pause() {
        if (mAnalytics == null) {
            return;
        }
        Iterator<AnalyticsBase> iter = mAnalytics.values().iterator();
        while(iter.hasNext()) {
            AnalyticsBase base = iter.next();
            if (base == null) {
                continue;
            }
            base.pause();
        }
    }
    public void destroy() {
        if (mAnalytics == null) {
            return;
        }
        Iterator<AnalyticsBase> iter = mAnalytics.values().iterator();
        while(iter.hasNext()) {
            AnalyticsBase base = iter.next();
            if (base == null) {
                continue;
            }
            base.destroy();
        }
    }

    /**
     * Builds the shared forwarder once. Each of its five callbacks turns a null or empty payload
     * into "{}". It then passes the payload to app listeners by index, with a separate catch for
     * each so one failing listener does not block the rest. Finally it forwards the payload to
     * nativeOnEvent, tagged with the provider name and the callback name.
     */
    private void initListener() {
        if (mAnalyticsListener == null) {
            mAnalyticsListener = new IAnalyticsListener() {
                @Override
                public void onSessionSuccess(AnalyticsType analytics, String someJsonStr) {
                    if (someJsonStr == null || someJsonStr.isEmpty()) {
                        someJsonStr = "{}";
                    }
                    if (mAnalyticsListeners != null) {
                        for (int i=0; i<mAnalyticsListeners.size(); i++) {
                            try {
                                mAnalyticsListeners.get(i).onSessionSuccess(analytics, someJsonStr);
                            } catch (Throwable t) {
                                if (mDebug) {
                                    Log.e(TAG, "onSessionSuccess, Throwable: " + t.toString());
                                }
                            }
                        }
                    }
                    nativeOnEvent(analytics.getName(), "onSessionSuccess", someJsonStr);
                }
                @Override
                public void onSessionFailure(AnalyticsType analytics, String someJsonStr) {
                    if (someJsonStr == null || someJsonStr.isEmpty()) {
                        someJsonStr = "{}";
                    }
                    if (mAnalyticsListeners != null) {
                        for (int i=0; i<mAnalyticsListeners.size(); i++) {
                            try {
                                mAnalyticsListeners.get(i).onSessionFailure(analytics, someJsonStr);
                            } catch (Throwable t) {
                                if (mDebug) {
                                    Log.e(TAG, "onSessionFailure, Throwable: " + t.toString());
                                }
                            }
                        }
                    }
                    nativeOnEvent(analytics.getName(), "onSessionFailure", someJsonStr);
                }
                @Override
                public void onEventSuccess(AnalyticsType analytics, String someJsonStr) {
                    if (someJsonStr == null || someJsonStr.isEmpty()) {
                        someJsonStr = "{}";
                    }
                    if (mAnalyticsListeners != null) {
                        for (int i=0; i<mAnalyticsListeners.size(); i++) {
                            try {
                                mAnalyticsListeners.get(i).onEventSuccess(analytics, someJsonStr);
                            } catch (Throwable t) {
                                if (mDebug) {
                                    Log.e(TAG, "onEventSuccess, Throwable: " + t.toString());
                                }
                            }
                        }
                    }
                    nativeOnEvent(analytics.getName(), "onEventSuccess", someJsonStr);
                }
                @Override
                public void onEventFailure(AnalyticsType analytics, String someJsonStr) {
                    if (someJsonStr == null || someJsonStr.isEmpty()) {
                        someJsonStr = "{}";
                    }
                    if (mAnalyticsListeners != null) {
                        for (int i=0; i<mAnalyticsListeners.size(); i++) {
                            try {
                                mAnalyticsListeners.get(i).onEventFailure(analytics, someJsonStr);
                            } catch (Throwable t) {
                                if (mDebug) {
                                    Log.e(TAG, "onEventFailure, Throwable: " + t.toString());
                                }
                            }
                        }
                    }
                    nativeOnEvent(analytics.getName(), "onEventFailure", someJsonStr);
                }
                @Override
                public void onAttributionChanged(AnalyticsType analytics, String someJsonStr) {
                    if (someJsonStr == null || someJsonStr.isEmpty()) {
                        someJsonStr = "{}";
                    }
                    if (mAnalyticsListeners != null) {
                        for (int i=0; i<mAnalyticsListeners.size(); i++) {
                            try {
                                mAnalyticsListeners.get(i).onAttributionChanged(analytics, someJsonStr);
                            } catch (Throwable t) {
                                if (mDebug) {
                                    Log.e(TAG, "onAttributionChanged, Throwable: " + t.toString());
                                }
                            }
                        }
                    }
                    nativeOnEvent(analytics.getName(), "onAttributionChanged", someJsonStr);
                }
            };
        }
    }

    /**
     * Drops the callback unless native listening is on and both names are non-empty. A failing
     * native call, such as an unlinked method, is caught and logged only in debug mode.
     */
    private void nativeOnEvent(String analyticsName, String event, String someJsonStr) {
        if (!mIsNativeListen) {
            return;
        }
        if (analyticsName == null || analyticsName.isEmpty()) {
            return;
        }
        if (event == null || event.isEmpty()) {
            return;
        }
        if (someJsonStr == null || someJsonStr.isEmpty()) {
            someJsonStr = "{}";
        }
        try {
            nativeOnEventCallback(analyticsName, event, someJsonStr);
        } catch (Throwable t) {
            if (mDebug) {
                Log.e(TAG, "nativeOnEvent, Throwable: " + t.toString());
            }
        }
    }

    /**
     * Implemented in native code. Calling any of these before a library that defines them is
     * loaded throws UnsatisfiedLinkError, which every call site catches.
     */
    private static native void nativeInitApp(String sLivePName, String sMufWorkspace);
    private native static void nativeTrackEvent(String sEventName, String sNameValues);
    private native static void nativeOnEventCallback(String analyticsName, String event, String someJsonStr);

    private static AnalyticsManager mInstance = null;
}
