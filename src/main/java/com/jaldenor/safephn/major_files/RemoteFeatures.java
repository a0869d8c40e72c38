package com.jaldenor.safephn.major_files;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Applies a profile's details to the phone.
 */
public class RemoteFeatures {

    /**
     * Turns Wi-Fi, Bluetooth and mobile data on (1) or off (0) as the profile says and sets the
     * ringer to its phone mode. Each setting is tried on its own: one the platform refuses this
     * app (a newer Android, a missing permission) is skipped and the rest still apply.
     */
    public static void setControls(Context context, ProfileInformation profile) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(profile.getIsWifiEnable() == 1);
        } catch (Exception e) {
            CatLog.e("RemoteFeatures", "Wifi :" + e.toString());
        }
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (profile.getIsBluetoothEnable() == 1) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        } catch (Exception e) {
            CatLog.e("RemoteFeatures", "Bluetooth :" + e.toString());
        }
        try {
            // Only system or carrier apps may switch mobile data; elsewhere this throws and is
            // skipped.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            TelephonyManager.class.getMethod("setDataEnabled", boolean.class)
                    .invoke(telephonyManager, profile.getIsMobileDataEnable() == 1);
        } catch (Exception e) {
            CatLog.e("RemoteFeatures", "Mobile data :" + e.toString());
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (CommanVar.SILENT.equals(profile.getPhoneMode())) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (CommanVar.VIBRATE.equals(profile.getPhoneMode())) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else if (CommanVar.NORMAL.equals(profile.getPhoneMode())) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        } catch (Exception e) {
            CatLog.e("RemoteFeatures", "Phone mode :" + e.toString());
        }
    }
}
