/*
 * Callbacks an adapter raises for session, event and attribution results, each tagged with the
 * reporting AnalyticsType and a message string.
 */
package com.weltara.sdk.analytics.base;

public interface IAnalyticsListener {
    void onSessionSuccess(AnalyticsType type, String message);

    void onSessionFailure(AnalyticsType type, String message);

    void onEventSuccess(AnalyticsType type, String message);

    void onEventFailure(AnalyticsType type, String message);

    void onAttributionChanged(AnalyticsType type, String message);
}
