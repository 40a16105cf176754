/*
 * Reads device details used to identify the user and to pick a language: the wlan0 MAC address
 * from sysfs, the telephony device id with a fallback to the build id, and the language of the
 * preferred locale.
 */
package com.mitebex.playerpro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;

public class DeviceInfo {

    public static String getWlanMacAddress() {
        String macSerial = null;
        String str = "";

        try {
            // Runs cat as a separate process and takes the first line of its output, trimmed; if
            // there is no output or an IOException occurs, the result stays null.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String deviceId;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any exception, including one from a null TelephonyManager or a missing permission,
            // falls back to Build.ID.
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            deviceId = Build.ID;
        }
        Logger.debug("device id " + deviceId);

        return deviceId;
    }

    public static String getLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API level N on, the first entry of the user's locale list is used, which is the
            // preferred language.
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String lang;
        if (!TextUtils.isEmpty(locale.getLanguage())) {
            lang = locale.getLanguage();
        } else {
            lang = "en";
        }
        return lang;
    }
}
