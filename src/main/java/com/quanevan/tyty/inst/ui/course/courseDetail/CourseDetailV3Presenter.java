package com.quanevan.tyty.inst.ui.course.courseDetail;

import com.quanevan.common.UI.base.BasePresenter;

/**
 * 课程详情界面的 presenter。
 */
public class CourseDetailV3Presenter extends BasePresenter<CourseDetailView> {
}
