package com.renvafen.utils;

import android.support.annotation.Nullable;

/**
 * 字符串操作工具
 */
public class StringUtils {
    /**
     * 判断文本是否为空
     *
     * @param editable 目标文本
     * @return 为空返回true
     */
    public static boolean isEmpty(@Nullable CharSequence editable) {
        // Null counts as empty. Whitespace-only text does not.
        return editable == null || editable.length() == 0;
    }
}
