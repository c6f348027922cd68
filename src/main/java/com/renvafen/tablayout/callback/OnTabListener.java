/*
 * Callback a tab strip invokes on a new tab selection or a repeat tap.
 */
package com.renvafen.tablayout.callback;

public interface OnTabListener {
    /**
     * 点击监听
     * */
    void onTabSelect(int position);

    /**
     * 重复点击
     * */
    void onTabReselect(int position);
}
