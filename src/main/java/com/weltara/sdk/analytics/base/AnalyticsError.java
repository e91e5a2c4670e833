/*
 * Holds a numeric error code and a description, both set in the constructor and only read
 * afterwards.
 */
package com.weltara.sdk.analytics.base;

public class AnalyticsError {
    private int mErrorCode = 0;
    private String mErrorDesc = "";

    public AnalyticsError(int code, String desc) {
        mErrorCode = code;
        mErrorDesc = desc;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDesc() {
        return mErrorDesc;
    }
}
