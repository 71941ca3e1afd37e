package com.quanevan.tyty.inst.ui.select.media;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;

import java.util.HashMap;
import java.util.Map;

import lessoncell.LessonCellHolder;

/**
 * 选书界面，以及选课流程各界面之间共用的状态：从直播等入口进来时，来源界面的结果回调按来源
 * 类名放在一张表里（几个名字是同一张表），选完由 SelectContentActivity_H.finishToSource 交回。
 */
public class SelectBookActivity_H extends ExtrasActivity {
    /** 来源界面类名 → 它的结果回调。 */
    public static final Map<String, ActivityHost.ActivityResultCallback> finishListeners = new HashMap<>();
    public static final Map<String, ActivityHost.ActivityResultCallback> resultListeners = finishListeners;
    public static final Map<String, ActivityHost.ActivityResultCallback> pendingResultCallbacks = finishListeners;
    public static final Map<String, ActivityHost.ActivityResultCallback> callbackMap = finishListeners;

    /** 打开选课界面的来源界面类名。 */
    public static String sourceActivityName;
    public static String className = "";
    public static String CLASS_NAME = "";
    /** 选完是否还要把结果交回来源界面。 */
    public static boolean needResult;
    /** 还有结果没交出去。 */
    public static boolean resultPending;
    /** 选课界面被新的 Intent 带回前台过。 */
    public static boolean newIntentReceived;
    /** 回到选课界面时是否恢复之前的选择。 */
    public static boolean restoreSelection;

    /** 普通选课时，课文格子标题突出显示。 */
    public static boolean showsPrimaryInfo(eShowSelectType showSelectType, int styleFlag) {
        return showSelectType == null && styleFlag != LessonCellHolder.STYLE_PORTRAIT;
    }

    /** 选试卷、视频时，课文标题作次要信息显示。 */
    public static boolean showsSecondaryInfo(eShowSelectType showSelectType, int styleFlag) {
        return showSelectType != null;
    }
}
