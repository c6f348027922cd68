/*
 * Holds a content view inflated from the subclass's layout id and a dialog that a subclass
 * supplies through setDialog. display applies the two stored cancel flags to that dialog, shows
 * it, then calls the onShow hook. setDialog must be called before display, which uses the dialog
 * without a null check, while dismiss tolerates a missing dialog.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 弹窗基类: the content view is inflated at once; a subclass builds {@link #dialog}, display() shows it.
 */
public abstract class BaseDialog {
    private final Context context;
    private final View view;
    private Dialog dialog;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public BaseDialog(Context context) {
        this.context = context;
        // getLayoutId runs inside the base constructor, before subclass fields are initialised, so
        // it must not read them.
        this.view = LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    public abstract int getLayoutId();

    public Context getContext() {
        return context;
    }

    public View getView() {
        return view;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Only stored here; the flag reaches the dialog at the next display call.
     */
    public BaseDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public BaseDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public void display() {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        onShow();
    }

    /**
     * Called right after show. It is empty by default for subclasses to override.
     */
    public void onShow() {
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public static class CustomDialog extends Dialog {
        public CustomDialog(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
