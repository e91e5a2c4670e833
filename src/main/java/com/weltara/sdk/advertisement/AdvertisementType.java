/*
 * Lists each ad network by the key used in AdvertisementManager's maps and the simple name of its
 * class in this package; each key equals its constant name, so valueOf can map a key back to its
 * constant.
 */
package com.weltara.sdk.advertisement;

public enum AdvertisementType {
    google("google"        , "AdMob"                   ),
    facebook("facebook"    , "ShareFBAudienceNetwork"  ),
    ironSource("ironSource", "ShareIronSource"         ),
    unityAds("unityAds"    , "ShareUnityAds"           );


    private String name = "";
    private String clazzName = "";

    AdvertisementType(String name, String clazzName) {
        this.name      = name;
        this.clazzName = clazzName;
    }

    public String getName() {
        return name;
    }

    public String getClazzName() {
        return clazzName;
    }
}
