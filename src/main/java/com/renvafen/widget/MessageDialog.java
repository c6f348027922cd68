/*
 * Builds a confirmation dialog in code with a title, a message and negative and positive buttons.
 * builder creates the view tree and the dialog, and build, create and init are aliases for it. The
 * setters fill in content, each under several alias names, and show displays the result. The title
 * and both buttons start hidden and appear only when set. Every setter uses views that builder
 * creates, so builder must come first. A button click runs the given listener and then dismisses
 * the dialog.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认弹窗: optional title, a message, a negative and a positive button; a click runs its listener and dismisses.
 */
public class MessageDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public MessageDialog builder() {
        // 16 dp in pixels, used for the outer padding and the space above and below the message,
        // e.g. 48 px at density 3.0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        // The views reuse framework ids (title, message, button1, button2) so that they can be
        // looked up by id.
        titleView.setId(android.R.id.title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(17);
        // Hidden until setTitle is called. An empty title string still makes it visible.
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.DKGRAY);
        // The message has no top or bottom padding of its own beyond this, and it is always shown,
        // even when empty.
        messageView.setPadding(0, pad, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        negativeButton.setId(android.R.id.button2);
        // Both buttons start GONE, so a button that is never set takes no room in the row.
        negativeButton.setVisibility(View.GONE);
        positiveButton = new Button(context);
        positiveButton.setId(android.R.id.button1);
        positiveButton.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row equally between the visible buttons. If only one is
        // set, that one fills the whole row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(negativeButton, lp);
        // The params are copied so the two buttons do not share one LayoutParams object.
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(lp));
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        // Calling builder again creates new views and a new dialog, so values from earlier setter
        // calls are lost.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return this;
    }

    public MessageDialog build() {
        return builder();
    }

    public MessageDialog create() {
        return builder();
    }

    public MessageDialog init() {
        return builder();
    }

    public MessageDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog title(String title) {
        return setTitle(title);
    }

    public MessageDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public MessageDialog setMsg(String message) {
        return setMessage(message);
    }

    public MessageDialog setContent(String message) {
        return setMessage(message);
    }

    public MessageDialog message(String message) {
        return setMessage(message);
    }

    public MessageDialog content(String message) {
        return setMessage(message);
    }

    public MessageDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
        return this;
    }

    public MessageDialog negative(String text, View.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public MessageDialog negativeButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public MessageDialog cancel(String text, View.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public MessageDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
        return this;
    }

    public MessageDialog positive(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public MessageDialog positiveButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public MessageDialog confirm(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    /**
     * Registers the listener on the dialog that the last builder call created.
     */
    public MessageDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * The button labels and visibility are set here; the given listener is wrapped so that it
     * always runs before the dismiss.
     */
    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed: the click then only dismisses the dialog.
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
    }
}
