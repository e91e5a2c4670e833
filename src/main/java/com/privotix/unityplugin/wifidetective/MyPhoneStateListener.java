/*
 * Turns each cellular signal-strength update into a bar level and sends a report to a Unity game
 * object. setUnityObject must run before updates arrive, because it supplies the TelephonyManager
 * used to read the network type and the target object and method names. The bar scale depends on
 * the network type: LTE gives 0–4 from ASU, the UMTS/HSPA group gives 1–5 from dBm, and any other
 * type gives 0–5 from ASU. The level is kept in static sPosition, so every instance shares it and
 * code elsewhere can read it.
 */
package com.privotix.unityplugin.wifidetective;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class MyPhoneStateListener extends PhoneStateListener {
	int signal;
	
	/**
	 * The last bar level computed. It is static, so it holds whichever update from any instance
	 * got furthest.
	 */
	public static int sPosition;
	private TelephonyManager telephonyManager;
	
	private static final String tag = "MyPhoneStateListener";
	/**
	 * Static, so a setUnityObject call on any instance retargets every instance.
	 */
	private static String mGameObjectName = null;
    private static String mStateCallbackName = null;
	
    public interface MyPhoneStateListenerListener{
        void onSignalStrengthsChanged( int signal);
    }
	
	/**
	 * Call this before registering for updates; until then telephonyManager is null, and each
	 * update fails into the catch.
	 */
	public void setUnityObject(Context context, String  mGameObjectName, String  mStateCallbackName)   {
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        this.mGameObjectName = mGameObjectName;
        this.mStateCallbackName = mStateCallbackName;
	}


	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		try{
			String signalStrengthString = signalStrength.toString();
			String[] signalStrengthStringArray = signalStrengthString.split(" ");
			// The LTE RSRP: before Android 10 the tenth space-separated token of the toString text,
			// which a shorter string or a non-number makes the catch skip; from 10 on, asked for.
			List<CellSignalStrengthLte> lteSignals = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? null
					: signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
			int lte = lteSignals == null ? Integer.parseInt(signalStrengthStringArray[9])
					: lteSignals.isEmpty() ? CellInfo.UNAVAILABLE : lteSignals.get(0).getRsrp();
			int asu = signalStrength.getGsmSignalStrength();
			// From Android 10 that holds only a GSM signal: the ASU is that of the GSM or WCDMA
			// signal's dBm, 99 when there is none.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				asu = 99;
				for (CellSignalStrength cell : signalStrength.getCellSignalStrengths())
					if (cell instanceof CellSignalStrengthGsm || cell instanceof CellSignalStrengthWcdma) asu = (cell.getDbm() + 113) / 2;
			}
			// On LTE that GSM value is unknown: the ASU is that of the LTE RSRP, 99 when there is none.
			if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
				asu = lte >= -140 && lte <= -43 ? (lte + 113) / 2 : 99;
			// Inverts the ASU scale. For example, asu 20 gives -113 + 40 = -73 dBm.
			int dbm =  -113 + 2 * asu;
			int iconLevel = 4;
			// For example, an RSRP of -100 gives asu (−100+113)/2 = 6, which is below 8, so level
			// 2.
			if(telephonyManager.getNetworkType()==TelephonyManager.NETWORK_TYPE_LTE) {
				if((asu <= 2) || (asu == 99)) iconLevel = 0;
				else if(asu <5) iconLevel = 1;
				else if(asu <8) iconLevel = 2;
				else if(asu <12) iconLevel = 3;
				else iconLevel = 4;
				sPosition = iconLevel;
				if(DeviceScanManager.isDebug())DeviceScanManager.LogDebug("NetWorkUtil", "iconLevel:"+iconLevel+":asu:"+asu+"=="+"lte:"+lte+"======Detail:"+signalStrengthString);
			}else if ((telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)||(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA)
					||(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA)||(telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA)) {
				// For example, asu 10 gives dbm -93, which is above -95, so level 3.
				if (dbm > -75)  sPosition = 5;
				else if (dbm > -85)  sPosition = 4;
				else if (dbm > -95)  sPosition = 3;
				else if (dbm > -100)  sPosition = 2;
				else   sPosition = 1;
				if(DeviceScanManager.isDebug())DeviceScanManager.LogDebug("NetWorkUtil", "dbm:"+dbm+"========sPosition:"+sPosition+"======Detail:"+signalStrengthString);
			}else {
				// Negative ASU and 99 both count as no signal. For example, asu 8 falls in the ">=
				// 8" step and gives level 4.
				if (!(asu >= 0 && asu < 99))  sPosition = 0;
				else if (asu >= 16) sPosition = 5;
				else if (asu >= 8) sPosition = 4;
				else if (asu >= 4) sPosition = 3;
				else if (asu >= 2) sPosition = 2;
				else sPosition = 1;
				if(DeviceScanManager.isDebug())DeviceScanManager.LogDebug("NetWorkUtil", "dbm:"+dbm+"========sPosition"+sPosition+"======Detail:"+signalStrengthString);
			}

			// Fields in order: level, raw toString text, network type code, LTE value, dBm, joined
			// by "|".
			String sendValue = sPosition+"|"+signalStrengthString+"|"+telephonyManager.getNetworkType()+"|"+lte+"|"+dbm;
			UnityPlayer.UnitySendMessage(mGameObjectName, mStateCallbackName, sendValue);
			super.onSignalStrengthsChanged(signalStrength);
		}catch (Throwable e) {
			if(DeviceScanManager.isDebug())DeviceScanManager.LogDebug(tag, "onSignalStrengthsChanged:" + e.getMessage());
		}
	}

}
