/*
 * Lists the supported crash providers, each with a numeric code, a lowercase name and the simple
 * name of its implementation class. CrashlyticsManager lowercases input to find a constant and
 * builds the provider class name from name and clazzName.
 */
package com.weltara.sdk.crashlytics.base;

public enum CrashlyticsType {
    bugly(0x1, "bugly", "ShareCrashlyticsBugly"),
    firebase(0x2, "firebase", "ShareCrashlyticsFirebase"),
    muf(0x3, "muf", "ShareCrashlyticsMuf")
    ;

    /**
     * mType: 类型
     * mName: 类型名称
     * mClazzName: 实现类名
     */
    private int mType;
    private String mName;
    private String mClazzName;

    /**
     * 初始化
     */
    CrashlyticsType(int type, String name, String clazzName) {
        this.mType = type;
        this.mName = name;
        this.mClazzName = clazzName;
    }

    public int getType() {
        return this.mType;
    }

    /**
     * Doubles as the sub-package name under com.weltara.sdk.crashlytics.
     */
    public String getName() {
        return this.mName;
    }

    public String getClazzName() {
        return this.mClazzName;
    }
}
