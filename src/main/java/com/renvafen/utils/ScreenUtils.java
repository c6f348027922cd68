/*
 * Reads screen size in pixels from the default display's DisplayMetrics via the WindowManager
 * system service, filling a new DisplayMetrics on each call. Each method returns 0 when the
 * service is unavailable. getScreenWidth and getScreenHeight use getMetrics, which can leave out
 * system decoration such as a navigation bar. getRealScreenHeight uses getRealMetrics where it
 * exists to report the full physical height.
 */
package com.renvafen.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {
    /**
     * 获取分辨率宽度
     *
     * @param context 上下文
     * @return 分辨率x轴宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics reports the area available to the app, which may be smaller than the physical
        // display.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文
     * @return 分辨率y轴高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }


    /**
     * 获取屏幕真实高度
     *
     * <p>
     * 状态栏高度 + ActionBar高度（如果有） + 内容高度 + 虚拟键高度（如果有）
     *
     * @param context 上下文
     * @return 屏幕真实高度
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager == null) {
            return 0;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();

        // getRealMetrics exists from API 17; below that the fallback gives the same value as
        // getScreenHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }


        return displayMetrics.heightPixels;
    }
}
