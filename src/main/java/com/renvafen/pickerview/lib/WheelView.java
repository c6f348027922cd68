package com.renvafen.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.renvafen.pickerview.adapter.ArrayWheelAdapter;

/**
 * 滚轮: a vertical wheel over the adapter's items; currentItem is the selected index.
 */
public class WheelView extends NumberPicker {
    private ArrayWheelAdapter<?> adapter;
    private boolean cyclic = true;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        String[] labels = new String[Math.max(adapter.getItemsCount(), 1)];
        for (int i = 0; i < adapter.getItemsCount(); i++) labels[i] = String.valueOf(adapter.getItem(i));
        if (adapter.getItemsCount() == 0) labels[0] = "";
        int current = Math.min(getValue(), labels.length - 1);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(current);
        setWrapSelectorWheel(cyclic);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }
}
