/*
 * Reads three string resources on each call, for the heading's prefix, its keyword and the line
 * under it; callers join and style them.
 */
package com.quanevan.tyty.inst.Utils;

import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * “最近学习”列表为空时的提示：标题是前缀加高亮的关键词，下面一行是说明。
 */
public class EmptyTipUtils {
    public static String getHeaderPrefix() {
        return ResourceUtil.getString(R.string.area_g2_recent_empty_prefix);
    }

    public static String getHeaderKeyword() {
        return ResourceUtil.getString(R.string.title_zjxx);
    }

    public static String getSubHeader() {
        return ResourceUtil.getString(R.string.area_g2_recent_empty_sub);
    }
}
