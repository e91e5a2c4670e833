package com.miraro.chatbot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.data.ElvaData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void thePhoneInfoHoldsTheChatsValuesAndTheDevicesOwn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElvaServiceController chat = ElvaServiceController.getInstance();
        chat.getManufacturerInfo().hostAppName = "Chaos Warfare";
        chat.getUserInfo().serverId = "s42";
        chat.getUserInfo().customData = "{\"vip\":3}";
        ElvaData.getInstance().userLanguage = "pt";
        // A level of 45 on a scale of 50 is the 90% that both Battery_Level assertions expect.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // Without the permission, storage sizes are left out of getPhoneInfo, while the battery
        // stays in it.
        chat.permissionFlag = false;
        JSONObject info = DeviceUtils.getPhoneInfo(activity);
        assertEquals("Chaos Warfare", info.getJSONObject("APPLICATION").getString("Name"));
        assertEquals("s42", info.getJSONObject("APPLICATION").getString("ServerId"));
        assertEquals("{\"vip\":3}", info.getString("CUSTOMDATA"));
        assertEquals("90%", info.getJSONObject("HARDWARE").getString("Battery_Level"));
        assertEquals("Charging", info.getJSONObject("HARDWARE").getString("Battery_Status"));
        // An unset device token is reported as "", not left out.
        assertEquals("", info.getJSONObject("OTHER").getString("DeviceToken"));
        assertFalse(info.getJSONObject("HARDWARE").has("Free_Space_Phone"));
        // The web info leaves the battery out without the user's permission.
        assertFalse(new JSONObject(DeviceUtils.getGameInfoPhoneInfoForWeb(activity)).getJSONObject("HARDWARE").has("Battery_Level"));

        chat.permissionFlag = true;
        // With the permission, storage sizes appear in gigabytes.
        assertTrue(DeviceUtils.getPhoneInfo(activity).getJSONObject("HARDWARE").getString("Total_Space_Phone").endsWith(" GB"));
        assertEquals("90%", new JSONObject(DeviceUtils.getGameInfoPhoneInfoForWeb(activity)).getJSONObject("HARDWARE").getString("Battery_Level"));
        JSONObject defaults = DeviceUtils.getPhoneDefaultInfo();
        // Country_Code takes the chat's user language set above, not the locale's country.
        assertEquals("pt", defaults.getJSONObject("OTHER").getString("Country_Code"));
        assertEquals(Build.MODEL, defaults.getJSONObject("HARDWARE").getString("Device_Model"));
    }
}
