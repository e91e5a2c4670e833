package com.adjust.sdk;

/**
 * Replacement for Adjust's LogLevel (outside code).
 */
public enum LogLevel {
    VERBOSE, INFO
}
