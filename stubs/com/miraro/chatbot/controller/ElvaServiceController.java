package com.miraro.chatbot.controller;

/**
 * Stand-in for the support-chat SDK's controller (outside code): it holds the app, user and
 * device values that the SDK is given, for DeviceUtils to read.
 */
public class ElvaServiceController {
    private static final ElvaServiceController sInstance = new ElvaServiceController();

    /** Whether the user let the chat read the device's storage and battery. */
    public boolean permissionFlag = false;

    private final ManufacturerInfo mManufacturerInfo = new ManufacturerInfo();
    private final UserInfo mUserInfo = new UserInfo();
    private final DeviceInfo mDeviceInfo = new DeviceInfo();

    public static ElvaServiceController getInstance() {
        return sInstance;
    }

    public ManufacturerInfo getManufacturerInfo() {
        return mManufacturerInfo;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public static class ManufacturerInfo {
        public String hostAppName;
        public String hostPackageName;
        public String hostAppVersion;

        public String getHostAppName() {
            return hostAppName;
        }

        public String getHostPackageName() {
            return hostPackageName;
        }

        public String getHostAppVersion() {
            return hostAppVersion;
        }
    }

    public static class UserInfo {
        public String serverId;
        public String parseId;
        public String deviceToken;
        public String customData;

        public String getServerId() {
            return serverId;
        }

        public String getParseId() {
            return parseId;
        }

        public String getDeviceToken() {
            return deviceToken;
        }

        public String getCustomData() {
            return customData;
        }
    }

    public static class DeviceInfo {
        public String advertiseId;
        public String deviceId;

        public String getAdvertiseId() {
            return advertiseId;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }
}
