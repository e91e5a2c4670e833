/*
 * Lists the supported analytics providers. Each constant carries a numeric id, a lowercase name
 * equal to its own, and a class name string; for example, appsflyer holds 2, "appsflyer" and
 * "ShareAppsflyer".
 */
package com.weltara.sdk.analytics.base;

public enum AnalyticsType {
    adjust(1, "adjust", "ShareAdjust"),
    appsflyer(2, "appsflyer", "ShareAppsflyer"),
    facebookads(3, "facebookads", "ShareFacebookAds"),
    firebase(4, "firebase", "ShareFirebaseAnalytics");

    private int mType;
    private String mName;
    private String mClazzName;

    AnalyticsType(int type, String name, String clazzName) {
        mType = type;
        mName = name;
        mClazzName = clazzName;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getClazzName() {
        return mClazzName;
    }
}
