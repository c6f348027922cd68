/*
 * Static device queries: notification permission via a reflected AppOps check, external storage
 * state, and the current IPv4 address. The IP lookup branches on the active network type, walking
 * network interfaces on mobile data and reading the Wi-Fi connection info on Wi-Fi, where
 * ipToString turns the packed integer into dotted form.
 */
package com.renvafen.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtils {

    /**
     * checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection; any lookup or invocation
     * failure leaves the result false.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasNotificationPermission(Context context) {
        boolean flag = false;
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo application = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = application.uid;
        try {
            Class<?> clazz = AppOpsManager.class;
            Method checkOp = clazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPost = clazz.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the argument to get is ignored.
            int value = (int) opPost.get(Integer.class);
            int mode = (int) checkOp.invoke(manager, value, uid, pkg);
            flag = mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    /**
     * The packed address holds the first octet in its low byte: 0x0100A8C0 becomes 192.168.0.1.
     */
    private static String ipToString(int ipInfo) {
        return (ipInfo & 0xFF) + "." + (ipInfo >> 8 & 0xFF) + "." + (ipInfo >> 16 & 0xFF) + "." + (ipInfo >> 24 & 0xFF);
    }
    public static boolean isSdcardMounted() {
        String s = Environment.getExternalStorageState();
        return s.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getIpAddress(Context context) {
        String ip = null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // On mobile data the first non-loopback IPv4 address on any interface is returned; if
            // none exists or enumeration fails, ip stays null.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    for (; en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                                .hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()
                                    && (inetAddress instanceof Inet4Address)) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }

            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi reads the address from the current connection; any other connected network
                // type leaves ip null.
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                ip = ipToString(ipAddress);
            }
        } else {
            // No active network, or one not connected, gives null.
            return null;
        }
        return ip;
    }

}
