package com.renvafen.widget;

import android.content.Context;

/**
 * The same bottom sheet as {@link ActionSheet}, under the builder()/addSheetItem API.
 */
public class ActionSheetDialog extends ActionSheet {
    public ActionSheetDialog(Context context) {
        super(context);
    }

    public ActionSheetDialog builder() {
        build();
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, String color, OnItemClickListener listener) {
        addItem(text, color, listener);
        return this;
    }
}
