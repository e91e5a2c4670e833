package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Working replacement for Facebook's app events (outside code; its server can't be had): keeps
 * each logged event in {@link #events} in place of sending it. A purchase is the event
 * "fb_mobile_purchase" with its amount and currency.
 */
public class AppEventsLogger {
    public static final List<Bundle> events = Collections.synchronizedList(new ArrayList<Bundle>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, new Bundle());
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = new Bundle(parameters);
        event.putString("_eventName", eventName);
        events.add(event);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle purchase = new Bundle();
        purchase.putString("_valueToSum", purchaseAmount.toPlainString());
        purchase.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase", purchase);
    }
}
