package com.appsflyer;

import java.util.Map;

/**
 * Replacement for AppsFlyer's AppsFlyerConversionListener (outside code).
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
