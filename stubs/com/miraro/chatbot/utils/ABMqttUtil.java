package com.miraro.chatbot.utils;

/** Stand-in for the support-chat SDK's MQTT helper (outside code): the address it connects from. */
public class ABMqttUtil {
    public static String netIp = "";
}
