package com.miraro.chatbot.utils;

/** Stand-in for the support-chat SDK's helpers (outside code). */
public class CommonUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
