package com.miraro.chatbot.utils;

/** Stand-in for the support-chat SDK's constants (outside code): its version. */
public class Constants {
    public static final String SDK_VERSION = "1.0";
    public static final String SDK_VERSION_DETAIL = "1.0.0";
}
