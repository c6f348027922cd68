/*
 * Adapts sizes to a design resolution: setCustomDensity stores screen and design dimensions,
 * derives an averaged ratio, and overwrites the density in the application's and activity's
 * DisplayMetrics, plus a reflected copy on some Resources subclasses. The scale methods then
 * convert design-space sizes from those stored values, returning the input unchanged when it is
 * under 2 or before setCustomDensity has run with positive design dimensions.
 */
package com.renvafen.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class ScreenAdapter {
    // 设备的宽
    private static int screenWidth = 0;
    // 设备的高
    private static int screenHeight = 0;
    // 设计图的宽
    private static int designWidth = 0;
    // 设计图的高
    private static int designHeight = 0;
    // 两个比例取平均为密度比例
    private static double densityRatio = 0;

    /**
     * Multiplies by the averaged ratio; with 1.4396, 100 becomes 143.
     */
    public static int scale(int px) {
        if (px < 2 || designWidth < 1 || designHeight < 1) {
            return px;
        }
        return (int) (px * densityRatio);
    }
    /** 适配Miui */
    private static DisplayMetrics getMiuiMetrics(Resources res) {
        // For Resources subclasses named MiuiResources or XResources, the private mTmpMetrics
        // field is read by reflection so its density can be changed too; other classes or a
        // missing field give null.
        if ("MiuiResources".equals(res.getClass().getSimpleName())
                || "XResources".equals(res.getClass().getSimpleName())) {
            try {
                Field field = Resources.class.getDeclaredField("mTmpMetrics");
                field.setAccessible(true);
                return (DisplayMetrics) field.get(res);
            } catch (Exception e) {
                LogUtils.logError("该机型未使用mTmpMetrics");
            }
        }
        return null;
    }
    /**
     * 适配方法
     *
     * @param activity 上下文
     * @param designWidth 设计图或效果图的宽度
     * @param designHeight 设计图或效果图的高度
     */
    public static void setCustomDensity(Activity activity, int designWidth, int designHeight) {
        if (activity == null || designWidth < 1 || designHeight < 1) {
            return;
        }
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int screenHeight = ScreenUtils.getRealScreenHeight(activity);
        // On screens at least twice as tall as wide, the height follows the design aspect: 1080 x
        // 2340 with a 750 x 1334 design gives 1080 * 1334 / 750 = 1920.
        if ((float) screenHeight / screenWidth >= 2.0f) {
            screenHeight = (int) ((float) screenWidth * designHeight / designWidth);
        }
        ScreenAdapter.screenWidth = screenWidth;
        ScreenAdapter.screenHeight = screenHeight;
        ScreenAdapter.designWidth = designWidth;
        ScreenAdapter.designHeight = designHeight;
        densityRatio = ((double) ScreenAdapter.screenWidth / ScreenAdapter.designWidth + (double) ScreenAdapter.screenHeight / ScreenAdapter.designHeight) / 2.0d;
        // For that 1080-wide screen and 750-wide design, density becomes 1080 * 2 / 750 = 2.88.
        float targetDensity = screenWidth * 2f / designWidth;

        DisplayMetrics appDisplayMetrics = activity.getApplication()
                .getResources()
                .getDisplayMetrics();
        appDisplayMetrics.density = targetDensity;

        DisplayMetrics activityDisplayMetrics = activity.getResources()
                .getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;

        // 兼容MIUI
        DisplayMetrics miuiAppDisplayMetrics = getMiuiMetrics(activity.getResources());
        if (miuiAppDisplayMetrics != null) {
            miuiAppDisplayMetrics.density = targetDensity;
        }
    }
    /**
     * 宽度适配
     */
    public static int scaleWidth(int size) {
        if (size < 2 || designWidth < 1 || designHeight < 1) {
            return size;
        }
        // Integer math truncates: 100 on a 1080-wide screen against a 750 design gives 144.
        return screenWidth * size / designWidth;
    }

    /**
     * 高度适配
     */
    public static int scaleHeight(int size) {
        if (size < 2 || designWidth < 1 || designHeight < 1) {
            return size;
        }
        return screenHeight * size / designHeight;
    }

    /**
     * 宽高适配 平均
     */
    public static int scaleAverage(int size) {
        if (size < 2 || designWidth < 1 || designHeight < 1) {
            return size;
        }
        // Averages the two truncated scalings: (144 + 143) / 2 = 143 for the example above.
        return (screenWidth * size / designWidth + screenHeight * size / designHeight) / 2;
    }
}
