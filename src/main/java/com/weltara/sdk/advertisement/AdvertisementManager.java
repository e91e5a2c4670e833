/*
 * Forwards ad calls from the app to per-network ad classes, which it reaches only by reflection on
 * names from AdvertisementType, so a network whose class cannot be loaded is left out instead of
 * failing the build. SetDebug must run first: it loads each registered class, gets its singleton
 * through a static getInstance and stores it in mAvailableAd under the type name. Init and the
 * per-type calls look the type up there, rebuild the class name and invoke the same-named method
 * on the stored instance. The lifecycle calls loop over every stored instance. Errors are caught
 * and logged, mostly only while mDebug is true, so callers get false or nothing instead of an
 * exception.
 */
package com.weltara.sdk.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AdvertisementManager {
    /**
     * Created on the first getInstance call; the constructor is public, so other instances can
     * still be made with new.
     */
    private static AdvertisementManager instance = null;

    private final String TAG  = "AdvertismentManager";

    /**
     * Starts true, so failures before SetDebug runs are still logged; most log calls below check
     * it.
     */
    private boolean mDebug    = true;
    /**
     * Set by Init and passed to each network's init, and read nowhere else.
     */
    private Activity mActivity = null;

    // 광고 Type : 광고 Class 이름
    private HashMap<String, String> mMapAd = null;
    // 사용 가능한 광고 Type : 광고 Instance
    private HashMap<String, Object> mAvailableAd = null;

    public AdvertisementManager() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AdvertisementManager getInstance() {
        if (AdvertisementManager.instance == null) {
            AdvertisementManager.instance = new AdvertisementManager();
        }

        return AdvertisementManager.instance;
    }

    /**
     * Stores the flag, builds mMapAd once, then on every call reloads each registered class,
     * pushes the flag into its singleton and re-stores that singleton in mAvailableAd.
     */
    public void SetDebug(final boolean bDebug) {
        mDebug = bDebug;

        // Filled only on the first call and only with google and facebook, so ironSource and
        // unityAds never reach mAvailableAd although the enum lists them.
        if (null == mMapAd) {
            mMapAd = new HashMap<String, String>();

            mMapAd.put(AdvertisementType.google.getName(), AdvertisementType.google.getClazzName());
            mMapAd.put(AdvertisementType.facebook.getName(), AdvertisementType.facebook.getClazzName());
        }

        Set<String> set = mMapAd.keySet();

        Iterator<String> iterator  = set.iterator();
        String typeOfAdvertisement = "";
        while (iterator.hasNext()) {
            typeOfAdvertisement = iterator.next();

            try {
                // The class name comes from AdvertisementType, e.g. google resolves to
                // com.weltara.sdk.advertisement.AdMob. A ClassNotFoundException just leaves that type
                // out of mAvailableAd.
                Class cls = Class.forName("com.weltara.sdk.advertisement." + mMapAd.get(typeOfAdvertisement));
                // getDeclaredMethod finds getInstance only if that class declares it itself;
                // passing cls as the target works because invoking a static method ignores the
                // receiver.
                final Object clsObject = cls.getDeclaredMethod("getInstance").invoke(cls);
                // getMethod, unlike getDeclaredMethod, also finds a public setDebug that the class
                // inherits.
                cls.getMethod("setDebug", boolean.class).invoke(clsObject, bDebug);

                // Created on the first successful load, so the map stays null if every class
                // fails; the lifecycle methods test for that null.
                if (null == mAvailableAd) {
                    mAvailableAd = new HashMap<String, Object>();
                }

                // On a repeat SetDebug the new singleton replaces the entry under the same key.
                mAvailableAd.put(typeOfAdvertisement, clsObject);
            } catch(Exception exception) {
                // Logged whatever the flag, unlike the other methods.
                Log.e(TAG, "SetDebug, " + typeOfAdvertisement + ", Exception : " + exception);
            }
        }
    }

    /**
     * info maps a type name to the string passed as the second argument of that network's init,
     * for example "google" to its value.
     */
    public void Init(final Activity activity, final HashMap<String, String> info) {
        mActivity = activity;

        // mActivity is already stored, so a null info still records the activity.
        if (null == info) {
            return;
        }

        HashMap<String, String> hashMapAd = info;
        Set<String> set = hashMapAd.keySet();

        Iterator<String> iterator1 = set.iterator();
        String typeOfAdvertisement = "";
        while (iterator1.hasNext()) {
            typeOfAdvertisement = iterator1.next();

            // Keys that SetDebug did not register are skipped, and all keys are skipped if
            // SetDebug never ran.
            if (null == mAvailableAd || !mAvailableAd.containsKey(typeOfAdvertisement)) {
                continue;
            }

            try {
                final String program = hashMapAd.get(typeOfAdvertisement);

                // Keys here already passed the mAvailableAd check, and each stored name equals its
                // enum constant name, so "google" resolves to AdvertisementType.google and then to
                // the class AdMob.
                Class cls = Class.forName("com.weltara.sdk.advertisement." + AdvertisementType.valueOf(typeOfAdvertisement).getClazzName());
                // Needs init(Activity, String) declared in that class itself; an exception thrown
                // inside init arrives wrapped in InvocationTargetException and ends in the catch
                // below.
                cls.getDeclaredMethod("init", Activity.class, String.class).invoke(mAvailableAd.get(typeOfAdvertisement), mActivity, program);
            } catch (Throwable throwable) {
                if (mDebug) {
                    Log.e(TAG, "init, Throwable: " + throwable.toString());
                }
            }
        }
    }

    /**
     * Returns the network's isAvailable(adId); returns false when the type is unregistered, when
     * any reflection step fails, or when mAvailableAd is still null, since containsKey then throws
     * inside the try.
     */
    public boolean IsAvailable(final String type, final String adId) {
        try {
            if (!mAvailableAd.containsKey(type)) {
                if (mDebug) {
                    Log.d(TAG, "IsAvailable, advertisement type is not availabled");
                }

                return false;
            }

            Class cls = Class.forName("com.weltara.sdk.advertisement." + AdvertisementType.valueOf(type).getClazzName());
            // The result is unboxed at the return inside the try, so a null from the network ends
            // in the catch and the method returns false.
            Boolean result = (Boolean) cls.getDeclaredMethod("isAvailable", String.class).invoke(mAvailableAd.get(type), adId);

            return result;
        } catch(Exception exception) {
            if (mDebug) {
                Log.e(TAG, "IsAvailable, Exception: " + exception.toString());
            }
        }

        return false;
    }


    //Rewarded Video Ad

    public void LoadRewardedVideoAd(final String type, final String adId, final IRewardedVideoAdListener listener, final boolean bTestAd) {
        // Passes adId, listener and bTestAd unchanged to the network's loadRewardedVideoAd;
        // nothing is returned, so the outcome of the load does not come back from this call.
        try {
            if (!mAvailableAd.containsKey(type)) {
                if (mDebug) {
                    Log.d(TAG, "Load, advertisement type is not availabled");
                }

                return;
            }

            Class cls = Class.forName("com.weltara.sdk.advertisement." + AdvertisementType.valueOf(type).getClazzName());
            cls.getDeclaredMethod("loadRewardedVideoAd", String.class, IRewardedVideoAdListener.class, boolean.class).invoke(mAvailableAd.get(type), adId, listener, bTestAd);

        } catch(Exception exception) {
            if (mDebug) {
                Log.e(TAG, "Load, Exception: " + exception.toString());
            }
        }
    }

    /**
     * Forwards adId to showRewardedVideoAd on the stored network instance; an unregistered type
     * returns with only a debug log.
     */
    public void ShowRewardedVideoAd(final String type, final String adId) {
        try {
            if (!mAvailableAd.containsKey(type)) {
                if (mDebug) {
                    Log.d(TAG, "Show, advertisement type is not availabled");
                }

                return;
            }

            Class cls = Class.forName("com.weltara.sdk.advertisement." + AdvertisementType.valueOf(type).getClazzName());
            cls.getDeclaredMethod("showRewardedVideoAd", String.class).invoke(mAvailableAd.get(type), adId);
        } catch(Exception exception) {
            if (mDebug) {
                Log.e(TAG, "Show, Exception: " + exception.toString());
            }
        }
    }

    /**
     * Follows the pattern of IsAvailable but calls isLoadedRewardedVideoAd, and its log lines
     * reuse the IsAvailable prefix.
     */
    public boolean IsLoadedRewardedVideoAd(final String type, final String adId) {
        try {
            if (!mAvailableAd.containsKey(type)) {
                if (mDebug) {
                    Log.d(TAG, "IsAvailable, advertisement type is not availabled");
                }

                return false;
            }

            Class cls = Class.forName("com.weltara.sdk.advertisement." + AdvertisementType.valueOf(type).getClazzName());
            Boolean result =  (Boolean) cls.getDeclaredMethod("isLoadedRewardedVideoAd", String.class).invoke(mAvailableAd.get(type), adId);

            return result;
        } catch(Exception exception) {

            if (mDebug) {
                Log.e(TAG, "IsAvailable, Exception: " + exception.toString());
            }
        }

        return false;
    }

    /**
     * Calls resume() on every stored instance in HashMap order, which is unspecified; each type
     * has its own catch, so one failing network does not stop the rest.
     */
    public void Resume() {
        try {
            if (null == mAvailableAd) {
                return;
            }

            Set<String> set = mAvailableAd.keySet();

            Iterator<String> iterator = set.iterator();
            String typeOfAdvertisement = "";
            while (iterator.hasNext()) {
                typeOfAdvertisement = iterator.next();

                try {
                    Class cls = Class.forName("com.weltara.sdk.advertisement." + AdvertisementType.valueOf(typeOfAdvertisement).getClazzName());
                    cls.getDeclaredMethod("resume").invoke(mAvailableAd.get(typeOfAdvertisement));
                } catch (Throwable throwable) {
                    if (mDebug) {
                        Log.e(TAG, "Resume, advertisementType: " + typeOfAdvertisement + ", Throwable: " + throwable.toString());
                    }
                }
            }
        } catch (Exception exception) {
            if (mDebug) {
                Log.e(TAG, "Resume, Exception: " + exception.toString());
            }
        }
    }

    /**
     * Mirrors Resume with pause(): each stored instance gets its own try, and the order is
     * unspecified.
     */
    public void Pause() {
        try {
            if (null == mAvailableAd) {
                return;
            }

            Set<String> set = mAvailableAd.keySet();

            Iterator<String> iterator = set.iterator();
            String typeOfAdvertisement = "";
            while (iterator.hasNext()) {
                typeOfAdvertisement = iterator.next();

                try {
                    Class cls = Class.forName("com.weltara.sdk.advertisement." + AdvertisementType.valueOf(typeOfAdvertisement).getClazzName());
                    cls.getDeclaredMethod("pause").invoke(mAvailableAd.get(typeOfAdvertisement));
                } catch (Throwable throwable) {
                    if (mDebug) {
                        Log.e(TAG, "Pause, advertisementType: " + typeOfAdvertisement + ", Throwable: " + throwable.toString());
                    }
                }
            }
        } catch (Exception exception) {
            if (mDebug) {
                Log.e(TAG, "Pause, Exception: " + exception.toString());
            }
        }
    }

    /**
     * Calls destroy() on every stored instance but leaves the entries in mAvailableAd, so the same
     * objects are still registered afterwards.
     */
    public void Destroy() {
        try {
            if (null == mAvailableAd) {
                return;
            }

            Set<String> set = mAvailableAd.keySet();

            Iterator<String> iterator = set.iterator();
            String typeOfAdvertisement = "";
            while (iterator.hasNext()) {
                typeOfAdvertisement = iterator.next();

                try {
                    Class cls = Class.forName("com.weltara.sdk.advertisement." + AdvertisementType.valueOf(typeOfAdvertisement).getClazzName());
                    cls.getDeclaredMethod("destroy").invoke(mAvailableAd.get(typeOfAdvertisement));
                } catch (Throwable throwable) {
                    if (mDebug) {
                        Log.e(TAG, "Destroy, advertisementType: " + typeOfAdvertisement + ", Throwable: " + throwable.toString());
                    }
                }
            }
        } catch (Exception exception) {
            if (mDebug) {
                Log.e(TAG, "Destroy, Exception: " + exception.toString());
            }
        }
    }

    /**
     * Hands the request code, result code and Intent to every stored network without filtering, so
     * each instance receives the result of every request.
     */
    public void OnActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            if (null == mAvailableAd) {
                return;
            }

            Set<String> set = mAvailableAd.keySet();

            Iterator<String> iterator = set.iterator();
            String typeOfAdvertisement = "";
            while (iterator.hasNext()) {
                typeOfAdvertisement = iterator.next();

                try {
                    Class cls = Class.forName("com.weltara.sdk.advertisement." + AdvertisementType.valueOf(typeOfAdvertisement).getClazzName());
                    cls.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class).invoke(mAvailableAd.get(typeOfAdvertisement), requestCode, resultCode, data);
                } catch (Throwable throwable) {
                    if (mDebug) {
                        Log.e(TAG, "OnActivityResult, Throwable: " + throwable.toString());
                    }
                }
            }
        } catch (Exception exception) {
            if (mDebug) {
                Log.e(TAG, "Destroy, Exception: " + exception.toString());
            }
        }
    }
}
