package com.quanevan.tyty.inst.ui.course.courseDetail;

import com.quanevan.common.UI.base.BaseView;

/**
 * 课程详情界面，如它的 presenter 所见。
 */
public interface CourseDetailView extends BaseView {
}
