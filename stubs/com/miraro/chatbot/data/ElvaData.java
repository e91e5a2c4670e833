package com.miraro.chatbot.data;

/** Stand-in for the support-chat SDK's data holder (outside code): the user's language. */
public class ElvaData {
    private static final ElvaData sInstance = new ElvaData();

    public String userLanguage;

    public static ElvaData getInstance() {
        return sInstance;
    }

    public String getUserLanguage() {
        return userLanguage;
    }
}
