/*
 * Schedules local notifications through AlarmManager and keeps a JSON record of each so they can
 * be cancelled or thinned later. createPushNotifacation turns the string parameters into intent
 * extras, keys a broadcast PendingIntent by the non-negative hash of the push name, and sets a
 * one-shot or daily alarm. addPush then stores hashCode, when, priority and name in a JSON array
 * held under one SharedPreferences key. The removal methods look up the same PendingIntent with
 * FLAG_NO_CREATE, cancel it and drop the matching records. All of this needs init to have run,
 * since mContext is set nowhere else; launch notification and extras are kept in memory and in a
 * file, and each getter consumes its value.
 */
package com.privotix.unityplugin;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.weltara.sdk.Utile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地消息推送管理器
 * 内部为单例模式, 使用本地管理器发送和删除本地推送
 **/

public class PushNotification {
    /**
     * Keeps alarms in AlarmManager and mirrors each one as a JSON record in the app's
     * "PushNotifacationManager" preferences so they can be listed and cancelled later, whichever
     * activity scheduled them.
     */
    static final String TAG                                 = "PushNotification";
    /**
     * Key of the one array inside the stored object; the saved string has the shape
     * {__PushNotifacation_JSON__: [{hashCode, when, priority, name}, ...]}.
     */
    static final String TAG_JSON                            = "__PushNotifacation_JSON__";
    static final String JSON_TAG_HASHCODE                   = "hashCode";
    static final String JSON_TAG_WHEN                       = "when";
    static final String JSON_TAG_PRIORITY                   = "priority";
    static final String JSON_TAG_NAME                       = "name";

    private static PushNotification mInstance = null;
    /**
     * Set only by init; preferences, alarms and the launch files are all reached through it, so
     * the public methods need init to have run.
     */
    private Context mContext = null; //Context
    /**
     * Stays null if the service lookup fails; createPushNotifacation retries the lookup, while the
     * removal methods just return when it is null.
     */
    private AlarmManager mAlarmManager = null;
    /**
     * Empty means not set in this process, so getLaunchNotification falls back to the file copy.
     */
    private String mLaunchNotification = ""; //通过推送通知, 启动程序时, 传入的通知信息
    private String mLaunchExtras = ""; //推送相关信息

    public static final String EXTRA_MESSAGE = "message";

    // singleton pattern
    private PushNotification() {
    }

    /**
     * Creates the single instance on the first call; later calls return that same object, so its
     * fields are shared by every caller.
     */
    public static PushNotification getInstance() {
        if (mInstance == null) {
            mInstance = new PushNotification();
        }
        return mInstance;
    }

    //从HashMap里面获取值
    private String getValueFromHashmap(HashMap<String, String> parameter, String key) {
        // A null map or a missing key gives an empty string rather than null, so the number
        // parsers below fall back to their defaults.
        String string = "";
        try {
            if (parameter != null && parameter.containsKey(key)) {
                string = parameter.get(key);
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "getValueFromHashmap, Throwable: " + t.toString());
            }
        }
        return string;
    }

    //初始化
    public void init(Context context) {
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "init, context: " + context);
        }
        // Kept even if the lookups below fail, so createPushNotifacation can retry the
        // AlarmManager lookup with it later.
        mContext = context;
        try {
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (mAlarmManager == null && Utile.isDebug()) {
                Utile.LogError(TAG, "init: AlarmManager is null");
            }
            //判断是否需要创建 Channel
            createNotificationChannel(context);
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "init, Throwable: " + t.toString());
            }
        }
    }

    //创建一条消息推送
    public void createPushNotifacation(HashMap<String, String> parameter) {
        // Retries the lookup init may have missed; if init never ran, mContext is null, the call
        // throws and the push is dropped.
        if (mAlarmManager == null) {
            try {
                mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            } catch (Throwable t) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "createPushNotifacation, Throwable: " + t.toString());
                }
                return;
            }
        }
        if (mAlarmManager == null) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "createPushNotifacation, error: AlarmManager is null");
            }
            return;
        }
        try {
            // The same helper picks the receiver when cancelling, and it has to give the same
            // component, since a PendingIntent only matches an Intent aimed at the same target.
            Intent alarmIntent = getAlarmReceiverClazz();
            if (alarmIntent == null) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "createPushNotifacation, alarmIntent is null");
                }
                return;
            }
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "createPushNotifacation, parameters: " + parameter.toString());
            }

            //根据传入的param, 设置本地消息的具体参数
            String name = getValueFromHashmap(parameter,"name");
            String title = getValueFromHashmap(parameter, "title");
            String body = getValueFromHashmap(parameter, "body");
            String priority = getValueFromHashmap(parameter, "priority");
            String delay = getValueFromHashmap(parameter, "delay");
            String repeat = getValueFromHashmap(parameter, "repeat");
            String sound = getValueFromHashmap(parameter, "sound");
            String badge = getValueFromHashmap(parameter, "badge");
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "createPushNotifacation, name: " + name);
                Utile.LogDebug(TAG, "createPushNotifacation, title: " + title);
                Utile.LogDebug(TAG, "createPushNotifacation, body: " + body);
                Utile.LogDebug(TAG, "createPushNotifacation, priority: " + priority);
                Utile.LogDebug(TAG, "createPushNotifacation, delay: " + delay);
                Utile.LogDebug(TAG, "createPushNotifacation, repeat: " + repeat);
                Utile.LogDebug(TAG, "createPushNotifacation, sound: " + sound);
                Utile.LogDebug(TAG, "createPushNotifacation, badge: " + badge);
            }
            //保存参数
            Bundle bundle = new Bundle();
            // Every value, delay and repeat included, goes to the receiver as a string extra,
            // empty where the caller left it out.
            bundle.putString("name", name);
            bundle.putString("title", title);
            bundle.putString("body", body);
            bundle.putString("priority", priority);
            bundle.putString("delay", delay);
            bundle.putString("repeat", repeat);
            bundle.putString("sound", sound);
            bundle.putString("badge", badge);
            alarmIntent.putExtras(bundle);
            // The request code comes from the name's hash, so the same name maps to the same
            // PendingIntent. FLAG_UPDATE_CURRENT gives an existing PendingIntent the new extras,
            // and a new alarm on it replaces the old schedule.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, stringHashCode(name), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            //计算触发时间, delay 单位为秒
            int delayInt = 0;
            try {
                // Delay is in seconds and may be fractional; the cast truncates, so "90.7" gives
                // 90. Anything unparseable leaves 0, which schedules the alarm for the current
                // time.
                delayInt = (int)Float.parseFloat(delay);
            } catch (Throwable t) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "createPushNotifacation, delay, Throwable: " + t.toString());
                }
            }

            Calendar calendar = Calendar.getInstance();
            // Wall-clock time plus the delay: a delay of "3600" at time T gives T + 3,600,000 ms
            // as the RTC_WAKEUP trigger.
            calendar.add(Calendar.SECOND, delayInt);
            long triggerTime = calendar.getTimeInMillis();

            // True only for "true" in any letter case; any other value, empty included, gives a
            // one-shot alarm.
            boolean isRepeat = Boolean.parseBoolean(repeat);

            int priorityInt = 0;
            try {
                // Priority may arrive as a decimal, so "2.9" becomes 2; if neither parse succeeds
                // it stays 0. Only removeTimecloseNotifacation reads it, to rank pushes.
                priorityInt = (int)Double.parseDouble(priority);
            } catch (Throwable t) {
                try {
                    priorityInt = Integer.parseInt(priority);
                } catch (Throwable t2) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "createPushNotifacation, priority, Throwable: " + t2.toString());
                    }
                }
            }

            //重复推送时按天间隔触发
            if (isRepeat) {
                // Repeats every 24 hours from the first trigger time; the single stored record
                // keeps only that first time.
                mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, alarmPendingIntent);
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmPendingIntent);
            }
            //记录到本地缓存
            addPush(name, triggerTime, priorityInt);
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "createPushNotifacation, Throwable: " + t.toString());
            }
        }
    }

    //字符串生成hash
    private int stringHashCode(String text) {
        // Request codes are made non-negative: a hash of -5 becomes 5. Integer.MIN_VALUE times -1
        // overflows to itself, so that one hash stays negative; names hashing to h and -h share a
        // code.
        int hashCode = text.hashCode();
        if (hashCode <= 0) {
            hashCode *= -1;
        }
        return hashCode;
    }

    //把推送数据变成string, 用于写入本地缓存
    private String pushDataToString(String name, long when, int priority) {
        // Returns an empty string on failure; addPush then fails to parse it and writes nothing.
        String data = "";
        JSONObject jsonData = null;
        try {
            int hashCode = stringHashCode(name);
            jsonData = new JSONObject();
            jsonData.put(JSON_TAG_HASHCODE, hashCode);
            jsonData.put(JSON_TAG_WHEN, when);
            jsonData.put(JSON_TAG_PRIORITY, priority);
            jsonData.put(JSON_TAG_NAME, name);
            data = jsonData.toString();
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "pushDataToString, Throwable: " + t.toString());
            }
        }
        return data;
    }

    //增加一条本地推送
    private void addPush(String name, long when, int priority) {
        try {
            int hashCode = stringHashCode(name);
            // File name and key are both PushNotifacationManager.TAG; every reader and writer in
            // this class uses that pair.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(PushNotifacationManager.TAG, Context.MODE_PRIVATE);
            String jsonString = sharedPreferences.getString(PushNotifacationManager.TAG, "");
            JSONObject jsonObject = null;
            try {
                // Missing or corrupt stored text starts a fresh object, so the rewrite below drops
                // whatever was there.
                jsonObject = new JSONObject(jsonString);
            } catch (Throwable t) {
                jsonObject = new JSONObject();
            }
            JSONArray array = null;
            try {
                if (jsonObject.has(TAG_JSON)) {
                    array = jsonObject.getJSONArray(TAG_JSON);
                } else {
                    array = new JSONArray();
                }
            } catch (Throwable t) {
                array = new JSONArray();
            }
            //add检测
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject childData = array.getJSONObject(i);
                    // The stored hashCode reads back as an Integer, so equals with the boxed int
                    // matches by value.
                    // A push added again under its name replaces its record with the new time and priority.
                    if (childData != null && childData.get(JSON_TAG_HASHCODE).equals(hashCode)) {
                        // Removing only the first match is enough because every add passes through
                        // this step, so the array holds one record per hash; the new record is
                        // appended, so a re-added push moves to the end.
                        array.remove(i);
                        break;
                    }
                }
            } else {
                array = new JSONArray();
            }
            JSONObject data = new JSONObject(pushDataToString(name, when, priority));
            array.put(data);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            JSONObject childJSON = new JSONObject();
            childJSON.put(TAG_JSON, array);
            editor.putString(PushNotifacationManager.TAG, childJSON.toString());
            // commit writes synchronously, so the record is on disk when addPush returns.
            editor.commit();
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "addPush, name: " + name + ", when: " + when + ", priority: " + priority);
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "addPush, Throwable: " + t.toString());
            }
        }
    }

    //内部函数, 删除消息
    private void removePush(int hashCode) {
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(PushNotifacationManager.TAG, Context.MODE_PRIVATE);
            String jsonString = sharedPreferences.getString(PushNotifacationManager.TAG, "");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Throwable t) {
                jsonObject = new JSONObject();
            }
            JSONArray array = null;
            try {
                if (jsonObject.has(TAG_JSON)) {
                    array = jsonObject.getJSONArray(TAG_JSON);
                } else {
                    array = new JSONArray(TAG_JSON);
                }
            } catch (Throwable t) {
                array = new JSONArray(TAG_JSON);
            }
            // Rebuilds the array with every record whose hash differs, so all records for the hash
            // are dropped, not just the first.
            JSONArray newArray = new JSONArray();
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject childData = array.getJSONObject(i);
                    if (childData != null
                            && !childData.get(JSON_TAG_HASHCODE).equals(hashCode)) {
                        newArray.put(childData);
                    }
                }
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            JSONObject childJSON = new JSONObject();
            childJSON.put(TAG_JSON, newArray);
            editor.putString(PushNotifacationManager.TAG, childJSON.toString());
            editor.commit();
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "removePush: " + hashCode);
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "removePush, Throwable: " + t.toString());
            }
        }
    }
    /**
     * Hashes the name with stringHashCode exactly as addPush does, so the keys match.
     */
    private void removePush(String name) {
        int hashCode = stringHashCode(name);
        removePush(hashCode);
    }

    //获得全部的推送数据
    private ArrayList<Integer> getAllPushes() {
        ArrayList<Integer> all = new ArrayList<Integer>();
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(PushNotifacationManager.TAG, Context.MODE_PRIVATE);
            String jsonString = sharedPreferences.getString(PushNotifacationManager.TAG, "");
            // Empty or unreadable stored text throws here and the catch returns an empty list; a
            // failure partway through returns the hashes read so far.
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray array = jsonObject.getJSONArray(TAG_JSON);
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject childJSONObject = array.getJSONObject(i);
                    if (childJSONObject != null) {
                        int hashCode = childJSONObject.getInt(JSON_TAG_HASHCODE);
                        all.add(hashCode);
                    }
                }
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "getAllPushes, Throwable: " + t.toString());
            }
        }
        return all;
    }

    //获取发送消息的Clazz
    private Intent getAlarmReceiverClazz() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O 以上使用 JobReceiver
            return new Intent(mContext, PushNotifacationJobReceiver.class);
        } else {
            return new Intent(mContext, PushNotifacationAlarmReceiver.class);
        }
    }

    /**
     * Takes a stored hash rather than a name; removeTimecloseNotifacation uses this form with
     * hashes read from the records.
     */
    public void removePushNotifacation(int hashCode) {

        if (mAlarmManager == null) {
            return;
        }
        Intent alarmIntent = getAlarmReceiverClazz();
        if (alarmIntent == null) {
            return;
        }
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "removePushNotifacation: " + hashCode);
        }
        try {
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
            // created just to be cancelled. Matching uses the request code and the intent's
            // target; the extras set at creation play no part.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, hashCode, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                mAlarmManager.cancel(pendingIntent);
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "removePushNotifacation, Throwable: " + t.toString());
            }
        }
        // The record is dropped even when no PendingIntent was found or cancel threw.
        removePush(hashCode);
    }

    public void removePushNotifacation(String name) {
        if (mAlarmManager == null) {
            return;
        }

        Intent alarmIntent = getAlarmReceiverClazz();

        if (alarmIntent == null) {
            return;
        }

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "removePushNotifacation: " + name);
        }

        try {
            int hashCode = stringHashCode(name);
            // Same lookup as the hash overload, with the hash computed from the name as
            // createPushNotifacation did.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, hashCode, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                mAlarmManager.cancel(pendingIntent);
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "removePushNotifacation, Throwable: " + t.toString());
            }
        }
        removePush(name);
    }

    public void refreshLocalNotifacationBadgeNumber() {
        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "refreshLocalNotifacationBadgeNumber, not implemented");
        }
    }

    // 删除触发时间过于接近的推送, 按优先级排序后保留靠前的一条
    public void removeTimecloseNotifacation(int expectSecond) {
        // Zero disables thinning. A negative window never matches, since an absolute interval
        // can't be at or below a negative limit.
        if (expectSecond == 0) {
            return;
        }
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "removeTimecloseNotifacation, second: " + expectSecond);
        }
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(PushNotifacationManager.TAG, Context.MODE_PRIVATE);
            String jsonString = sharedPreferences.getString(PushNotifacationManager.TAG, "");
            // With no stored records this throws and the catch ends the call with nothing removed.
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray array = jsonObject.getJSONArray(TAG_JSON);
            ArrayList<JSONObject> all = new ArrayList<JSONObject>();
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject childJSONObject = array.getJSONObject(i);
                    if (childJSONObject != null) {
                        all.add(childJSONObject);
                    }
                }
            }
            // Orders by priority ascending, so lower numbers rank first and are kept; a record
            // without a priority compares equal.
            class ByWeightComparator implements Comparator<JSONObject> {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        int aPriority = a.getInt(JSON_TAG_PRIORITY);
                        int bPriority = b.getInt(JSON_TAG_PRIORITY);
                        return Integer.valueOf(aPriority).compareTo(bPriority);
                    } catch (Throwable t) {
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "removeTimecloseNotifacation, Throwable: " + t.toString());
                        }
                        return 0;
                    }
                }
            }
            // Collections.sort is stable, so pushes with equal priority keep their stored order,
            // which is the order of their last addition.
            Collections.sort(all, new ByWeightComparator());

            ArrayList<JSONObject> deleted = new ArrayList<JSONObject>();
            // Each push marks every lower-ranked push inside the window, even when it is marked
            // itself. With a 60 s window and A (priority 0, time t), B (1, t+50 s), C (2, t+100
            // s): A marks B, B marks C, so only A stays although C is 100 s from A.
            for (int i = 0; i < all.size(); ++i) {
                for (int j = i + 1; j < all.size(); ++j) {
                    JSONObject iDict = all.get(i);
                    JSONObject jDict = all.get(j);
                    long iWhen = iDict.getLong(JSON_TAG_WHEN);
                    long jWhen = jDict.getLong(JSON_TAG_WHEN);
                    long intervalMilliSecond = Math.abs(iWhen - jWhen);
                    // The window is computed in int milliseconds, so it wraps for more than
                    // 2,147,483 seconds.
                    if (intervalMilliSecond <= expectSecond * 1000) {
                        boolean notQueued = true;
                        // Skips a push already queued, matching by hash, so each one is removed
                        // once.
                        for (int k = 0; k < deleted.size(); ++k) {
                            JSONObject kDict = deleted.get(k);
                            int kHashCode = kDict.getInt(JSON_TAG_HASHCODE);
                            int jHashCode = jDict.getInt(JSON_TAG_HASHCODE);
                            if (kHashCode == jHashCode) {
                                notQueued = false;
                            }
                        }

                        //已在删除列表中的不再重复添加
                        if (notQueued) {
                            deleted.add(jDict);
                        }
                    }
                }
            }
            //正式执行 Remove
            for (int i = 0; i < deleted.size(); ++i) {
                JSONObject kDict = deleted.get(i);
                int kHashCode = kDict.getInt(JSON_TAG_HASHCODE);
                // Each removal cancels the alarm and rewrites the preferences; if mAlarmManager is
                // null that call returns early and nothing is removed.
                removePushNotifacation(kHashCode);
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "removeTimecloseNotifacation, Throwable: " + t.toString());
            }
        }
    }

    // 取消全部已注册的推送, 并清空本地记录
    public void removeAllNotifacation() {
        // Without an AlarmManager the records are left in place as well.
        if (mAlarmManager == null) {
            return;
        }
        ArrayList<Integer> all = getAllPushes();
        // No records, or unreadable storage, ends the call here before the preferences are
        // cleared.
        if (all == null || all.size() == 0) {
            return;
        }
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "removeAllNotifacation, size: " + all.size());
        }
        for (int hashCode: all) {
            Intent alarmIntent = getAlarmReceiverClazz();
            if (alarmIntent == null) {
                return;
            }
            try {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, hashCode, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                if (pendingIntent != null) {
                    mAlarmManager.cancel(pendingIntent);
                }
            } catch (Throwable t) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "removeAllNotifacation, Throwable: " + t.toString());
                }
            }
        }
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(PushNotifacationManager.TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stores an empty string rather than an empty array; readers treat it as unparseable
            // and start from empty.
            editor.putString(PushNotifacationManager.TAG, "");
            editor.commit();
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "removeAllNotifacation, Throwable: " + t.toString());
            }
        }
    }

    //设置Launch时的参数信息
    public void setLaunchNotification(String value) {
        // null is stored as an empty string, which getLaunchNotification treats as not set.
        String tempValue = value == null ? "" : value;
        //同时写到本地文件
        Utile.writeToFile(mContext, "LaunchNotificationKey", tempValue);
        mLaunchNotification = tempValue;
    }

    //获取Launch时的数据信息
    public String getLaunchNotification() {
        String value = "";
        // The in-memory value wins; the file is the fallback after a restart, and it is blanked
        // on every read so the launch data is delivered once.
        if (mLaunchNotification == null || mLaunchNotification.isEmpty()) {
            value = Utile.readFromFile(mContext, "LaunchNotificationKey");
        } else {
            value = mLaunchNotification;
        }
        Utile.writeToFile(mContext, "LaunchNotificationKey", "");
        mLaunchNotification = "";
        return value;
    }

    public void setLaunchExtras(String value) {
        String tempValue = value == null ? "" : value;
        //同时写到本地文件
        Utile.writeToFile(mContext, "LaunchExtras", tempValue);
        mLaunchExtras = tempValue;
    }

    /**
     * Same consume-once rule as getLaunchNotification: memory first, then the file, and both are
     * blanked.
     */
    public String getLaunchExtras() {
        String value = "";
        if (mLaunchExtras == null || mLaunchExtras.isEmpty()) {
            value = Utile.readFromFile(mContext, "LaunchExtras");
        } else {
            value = mLaunchExtras;
        }
        Utile.writeToFile(mContext, "LaunchExtras", "");
        mLaunchExtras = "";
        return value;
    }

    private void createNotificationChannel (Context mContext) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String packageName = mContext.getPackageName();
                String notification_id = "notification_channelid";
                // Both strings are looked up by resource name at runtime; if one is missing
                // getIdentifier returns 0, getString throws and the catch skips creating the
                // channel.
                int channelIdResId = mContext.getResources().getIdentifier(notification_id, "string", packageName);
                String channelId = mContext.getResources().getString(channelIdResId);

                String app_name = "app_name";
                int channelNameResId = mContext.getResources().getIdentifier(app_name, "string", packageName);
                String channelName = mContext.getResources().getString(channelNameResId);

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Creating a channel whose id already exists doesn't add a second one, so repeated
                // init calls don't multiply channels.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "createNotificationChannel, Exception: " + e.toString());
            }
        }
    }
}
