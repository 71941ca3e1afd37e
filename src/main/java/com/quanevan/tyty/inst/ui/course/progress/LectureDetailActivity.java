package com.quanevan.tyty.inst.ui.course.progress;

import android.content.Context;
import com.quanevan.service.social.model.course.eAssignType;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 一节课的详情（上课学员、课消）。
 */
public class LectureDetailActivity extends ExtrasActivity {

    public static void start(Context context, String groupId, long lectureId, eLectureType lectureType, eAssignType assignType,
                             String startDate, String endDate) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, LectureDetailActivity.class, "groupId", groupId,
                "lectureId", lectureId, "lectureType", lectureType, "assignType", assignType,
                "startDate", startDate, "endDate", endDate));
    }
}
