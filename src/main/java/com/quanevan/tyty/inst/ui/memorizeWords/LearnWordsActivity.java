package com.quanevan.tyty.inst.ui.memorizeWords;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.DataStartAndEnd;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 背单词的学习界面（各种专项训练和按计划学习）。
 */
public class LearnWordsActivity extends ExtrasActivity {

    // 各种专项训练：按训练方式（mode）、所选的一组单词（tabIndex、range）从 startIndex 开始
    public static void startTjxyLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "tjxy", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startKcxyLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "kcxy", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startTyxyLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "tyxy", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startXcpxLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "xcpx", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startTkpxLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range, int startIndex) {
        open(activity, "tkpx", studyPlanId, tabIndex, range, startIndex, 0);
    }

    public static void startDcqhLearning(BaseActivity activity, String studyPlanId, int tabIndex, DataStartAndEnd range) {
        open(activity, "dcqh", studyPlanId, tabIndex, range, 0, 0);
    }

    /** 按学习计划学单词 */
    public static void startWordsLearning(BaseActivity activity, String studyPlanId, int startIndex, int count) {
        open(activity, "words", studyPlanId, 0, null, startIndex, count);
    }

    public static void startWordsLearningWithType(BaseActivity activity, String studyPlanId, int studyType, int startIndex, int count) {
        activity.startActivity(ScreenLauncher.intent(activity, LearnWordsActivity.class, "mode", "words",
                "studyPlanId", studyPlanId, "studyType", studyType, "startIndex", startIndex, "count", count));
    }

    private static void open(BaseActivity activity, String mode, String studyPlanId, int tabIndex, DataStartAndEnd range,
                             int startIndex, int count) {
        activity.startActivity(ScreenLauncher.intent(activity, LearnWordsActivity.class, "mode", mode,
                "studyPlanId", studyPlanId, "tabIndex", tabIndex, "range", range, "startIndex", startIndex, "count", count));
    }
}
