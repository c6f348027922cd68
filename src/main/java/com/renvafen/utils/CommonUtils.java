/*
 * Static helpers for inflating views, showing a network-unavailable dialog, loading images with
 * Glide, showing a custom centered toast and starting a phone call. The network dialog is guarded
 * by one static flag that the dialog's own dismiss listener clears, so the flag is shared across
 * every caller and context. Every Glide loader follows the same chain of URL, optional bitmap
 * transforms, placeholder, disk cache policy and target view. showToast builds its view through
 * inflate and, when notification permission is missing on some systems, routes the toast through a
 * reflective proxy of the system notification service before showing it.
 */
package com.renvafen.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.renvafen.base.R;
import com.renvafen.widget.MessageDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 公共用具
 */
public class CommonUtils {
    /**
     * Set after the dialog is shown and cleared only by its dismiss listener; while it is true,
     * further calls to showNetworkDialog do nothing.
     */
    private static boolean networkDialogShown = false;

    /**
     * The root is null, so the layout's root view is not attached and its layout_* attributes are
     * not resolved against any parent.
     */
    public static View inflate(Context context, @LayoutRes int resId) {
        return View.inflate(context, resId, null);
    }

    /**
     * 有网络未开启提示
     */
    public static void showNetworkDialog(final Context context) {
        if (!networkDialogShown) {
            new MessageDialog(context)
                    .builder()
                    .setTitle("提示").setMessage(context.getString(R.string.message_network_unavailable))
                    .setPositiveButton("去设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system settings screen, not a network-specific page.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            networkDialogShown = false;
                        }
                    })
                    .show();
            // Set after show() so a second call made before dismissal is ignored; the dismiss
            // listener resets it so the next call can show the dialog again.
            networkDialogShown = true;
        }
    }

    /**
     * 加载图片
     */
    public static void loadImage(Context context, ImageView imageView, String imgUrl, int placeholderRes) {
        // DiskCacheStrategy.SOURCE writes only the original downloaded data to disk, so the same
        // URL loaded with different transforms shares one disk entry.
        Glide.with(context)
                .load(imgUrl)
                .placeholder(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * 加载图片
     */
    public static void loadImageCropped(Context context, ImageView imageView, String imgUrl, int placeholderRes, int radius) {
        // The transforms run in the order given: the bitmap is center-cropped to the view first,
        // then rounded with radius, so the corners fall on the visible edges.
        Glide.with(context)
                .load(imgUrl)
                .bitmapTransform(new CenterCrop(context), new RoundTransformation(context, radius))
                .placeholder(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Same as loadImageCropped, but the four flags pick which corners RoundTransformation rounds.
     */
    public static void loadImageTransformed(Context context, ImageView imageView, String imgUrl, int placeholderRes, int radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        Glide.with(context)
                .load(imgUrl)
                .bitmapTransform(new CenterCrop(context), new RoundTransformation(context, radius, topLeft, topRight, bottomLeft, bottomRight))
                .placeholder(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * 加载图片 不缓存
     */
    public static void loadImageNoCache(Context context, ImageView imageView, String imgUrl, int placeholderRes) {
        // DiskCacheStrategy.NONE writes nothing to disk, so each load fetches the URL again unless
        // Glide's memory cache still holds it.
        Glide.with(context)
                .load(imgUrl)
                .placeholder(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * No CenterCrop runs before CircleCropTransformation here, unlike the rounded-corner loaders.
     */
    public static void loadCircleImage(Context context, ImageView imageView, String imgUrl, int placeholderRes) {
        Glide.with(context)
                .load(imgUrl)
                .bitmapTransform(new CircleCropTransformation(context))
                .placeholder(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void showToast(Context context, String message) {
        // A null message or context returns silently with no toast.
        if (message == null || context == null) return;
        // The toast and its view are built on the application context, so they do not hold a
        // reference to the calling Activity.
        Context applicationContext = context.getApplicationContext();
        View view = inflate(applicationContext, R.layout.layout_custom_toast_view);
        Toast toast = new Toast(applicationContext);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView textView = (TextView) view.findViewById(R.id.tv_toast);
        textView.setText(message);
        // The permission check runs only on API 19 and above; older versions always show directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //判断是否打开通知权限
            boolean hasPermission = DeviceUtils.hasNotificationPermission(context);
            if (hasPermission) {
                toast.show();
            } else {
                //通过反射代理系统 INotificationManager 接口，将 enqueueToast 的包名替换为 android
                if (!RomUtils.isCustomRom() && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    toast.show();
                    return;
                }
                // Toast.getService returns the notification service; the proxy forwards every call
                // to it and only rewrites the first argument of enqueueToast and enqueueToastEx.
                // Writing the proxy into the static Toast.sService field makes this toast and all
                // later ones in the process go through it. Any reflection failure is only printed,
                // and finally still shows the toast either way.
                try {
                    Method getService = Toast.class.getDeclaredMethod("getService");
                    getService.setAccessible(true);
                    final Object notificationService = getService.invoke(null);
                    Class iNotificationManagerClass = Class.forName("android.app.INotificationManager");
                    Object iNotificationManagerProxy = Proxy.newProxyInstance(
                            toast.getClass().getClassLoader(),
                            new Class[]{iNotificationManagerClass}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                    if ("enqueueToast".equals(method.getName()) ||
                                            "enqueueToastEx".equals(method.getName())) {
                                        args[0] = "android";
                                    }
                                    // Every other method, and the rewritten enqueue calls, reach
                                    // the real service unchanged.
                                    return method.invoke(notificationService, args);
                                }
                            });
                    Field serviceField = Toast.class.getDeclaredField("sService");
                    serviceField.setAccessible(true);
                    serviceField.set(null, iNotificationManagerProxy);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    toast.show();
                }
            }
        } else {
            toast.show();
        }
    }

    /**
     * ACTION_CALL dials at once with no confirmation screen and needs the CALL_PHONE permission;
     * phone is appended as is, so a null gives "tel:null".
     */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        //直接拨打电话
        context.startActivity(intent);
    }
}
