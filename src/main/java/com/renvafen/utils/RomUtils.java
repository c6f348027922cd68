package com.renvafen.utils;

import android.os.Build;

public class RomUtils {
    /**
     * Vendor ROMs (MIUI, EMUI, Flyme, ColorOS, FuntouchOS) by the device maker.
     */
    public static boolean isCustomRom() {
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return m.contains("xiaomi") || m.contains("huawei") || m.contains("honor") || m.contains("meizu")
                || m.contains("oppo") || m.contains("vivo");
    }
}
