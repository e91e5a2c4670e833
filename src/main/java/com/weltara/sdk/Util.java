package com.weltara.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Formatting and telephony helpers for the device parameters and the "Native" log.
 */
public class Util {

    /**
     * Formats with the US locale; a message without parameters is returned as it is, so a "%" in
     * it is never read as a format.
     */
    public static String formatString(String format, Object... params) {
        // Skipping String.format here matters: it would throw on a stray "%", as at the end of
        // "100%".
        if (params == null || params.length == 0) {
            return format;
        }
        // Locale.US keeps numbers the same on every device locale, e.g. 1.5 rather than 1,5.
        return String.format(Locale.US, format, params);
    }

    /**
     * The first three digits of the network operator, e.g. "310" of "310260"; "" when unknown.
     */
    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        // Anything shorter than three characters, including "", gives "" instead of throwing.
        return operator.length() < 3 ? "" : operator.substring(0, 3);
    }

    /**
     * The digits after the MCC, e.g. "260" of "310260"; "" when unknown.
     */
    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        // At least one digit must follow the MCC; the MNC has two or three digits, e.g. "01" of
        // "26201".
        return operator.length() < 4 ? "" : operator.substring(3);
    }

    /**
     * The TelephonyManager network type, or -1 when it can't be read (no telephony, or no
     * permission to read the phone state).
     */
    public static int getNetworkType(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getNetworkType();
        } catch (Throwable throwable) {
            return -1;
        }
    }

    private static String getNetworkOperator(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getNetworkOperator();
            // Never null, so getMcc and getMnc can call length() directly.
            return operator == null ? "" : operator;
        } catch (Throwable throwable) {
            return "";
        }
    }
}
