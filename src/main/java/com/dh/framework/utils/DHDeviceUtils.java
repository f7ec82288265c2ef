/*
 * Reads device identity and a network address. GetPhoneIEMI tries the telephony id first, then
 * ANDROID_ID, and catches failures at each step. getDeviceMD5 hashes that result with
 * DHSecurityUtils. getLocalHostIp scans the network interfaces for an IPv4 address.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DHDeviceUtils {

    /**
     * The IMEI when the app may read it, else the ANDROID_ID; "" when neither is known.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String GetPhoneIEMI(Context context) {
        if (context == null) {
            return "";
        }
        String id = null;
        // Without the phone-state permission getDeviceId can throw SecurityException; any
        // exception falls through to the ANDROID_ID step.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            id = null;
        }
        if (DHTextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        return id == null ? "" : id;
    }

    /**
     * MD5 of the device id; "" when there is no device id.
     */
    public static String getDeviceMD5(Context context) {
        String id = GetPhoneIEMI(context);
        // Skipping the hash for "" keeps a missing id as "" rather than turning it into a fixed
        // 32-character hash.
        return DHTextUtils.isEmpty(id) ? "" : DHSecurityUtils.getMd5(id);
    }

    /**
     * The first IPv4 address of an interface that is not loopback; "" when there is none.
     */
    public static String getLocalHostIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when no interfaces can be found, so that case
            // ends at the final "".
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
