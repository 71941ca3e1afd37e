/*
 * Renders one lecture as a schedule card: setSLectureData fills the texts from an SLecture and
 * then picks either an ongoing or a normal visual style. The constructor inflates the layout into
 * this view and caches each child in a field, so the card must be built through a constructor
 * before data is bound. The two style methods restyle the same views (text colors, backgrounds,
 * the time icon, the top strip). Each style controls one of the two reservation tag images, so the
 * style applied last decides which tag can show. Binding ends by passing the item container and
 * the open button to LectureTypeFormatter.
 */
package com.quanevan.tyty.inst.activity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.eLectureStatus;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.customView.ColorFilterTextView;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.ScheduleUtils;
import com.zhy.autolayout.AutoCardView;

import imageloader.GlideLoader;
import lecture.LectureTypeFormatter;
import resources.ResourceUtil;
import util.NicknameUtils;

public class SingleScheduleView extends RelativeLayout {
    private TextView stateText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView courseNameText;
    private TextView classNameText;
    private ColorFilterTextView openText;
    private ViewGroup itemContainer;
    private ImageView timeIcon;
    private TextView timeLineText;
    private ViewGroup topBackground;
    private ImageView tagImage;
    private ImageView whiteTagImage;
    private ImageView progressImage;
    private AutoCardView cardView;
    private TextView courseTypeText;

    public SingleScheduleView(Context context) {
        this(context, null);
    }

    public SingleScheduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing this as the root attaches the inflated layout as children, which is what lets
        // the findViewById calls below resolve.
        inflate(context, R.layout.single_schedule_view_layout, this);
        cardView = findViewById(R.id.s_ac_type);
        courseTypeText = findViewById(R.id.tv_s_course_type);
        progressImage = findViewById(R.id.iv_course_progress);
        stateText = findViewById(R.id.tv_s_state);
        startTimeText = findViewById(R.id.tv_start_time);
        endTimeText = findViewById(R.id.tv_end_time);
        courseNameText = findViewById(R.id.tv_s_course_name);
        classNameText = findViewById(R.id.tv_s_class_name);
        openText = findViewById(R.id.cf_tv_open);
        itemContainer = findViewById(R.id.acl_s_parent);
        timeIcon = findViewById(R.id.iv_time);
        timeLineText = findViewById(R.id.tv_time_line);
        topBackground = findViewById(R.id.top_kuang_bg);
        tagImage = findViewById(R.id.iv_tag);
        whiteTagImage = findViewById(R.id.iv_tag_white);
    }

    /**
     * 应用正在上课中的样式
     */
    private void applyOngoingStyle(SLecture lecture) {
        // 显示进度图标，隐藏预约标签
        progressImage.setVisibility(VISIBLE);
        // The plain tag is hidden here and only the white tag can appear, through
        // setTagRecordVisiable, so at most one tag image is visible after this style.
        tagImage.setVisibility(GONE);

        // 设置预约标签
        setTagRecordVisiable(lecture);

        // 加载进度图标
        GlideLoader.with(getContext()).load(R.drawable.ls_main_page_today_course_progress).into(progressImage);

        // 设置文字颜色
        ResourceUtil.setTextColor(courseTypeText, R.color.ls_main_page_course_start);
        // Each text field gets a color here because the normal style sets different colors on the
        // same views; a card restyled from normal to ongoing would otherwise keep the old colors.
        ResourceUtil.setTextColor(openText, R.color.ls_main_page_course_start);
        ResourceUtil.setTextColor(startTimeText, R.color.ls_color_white);
        ResourceUtil.setTextColor(endTimeText, R.color.ls_color_white);
        ResourceUtil.setTextColor(timeLineText, R.color.ls_color_white);
        ResourceUtil.setTextColor(courseNameText, R.color.ls_color_white);
        ResourceUtil.setTextColor(classNameText, R.color.ls_color_8_alpha_white);
        ResourceUtil.setTextColor(stateText, R.color.ls_color_white);

        // 设置背景
        ResourceUtil.setBackground(itemContainer, R.drawable.ls_main_page_today_course_item_bg_large);
        ResourceUtil.setBackground(openText, R.drawable.bg_main_page_course_start);
        cardView.setCardBackgroundColor(ResourceUtil.getColor(R.color.ls_color_white));

        // 设置时间图标
        timeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ls_today_schedule_time_icon_going));

        // 设置顶部背景
        topBackground.setBackground(ResourceUtil.getDrawable(R.drawable.bg_round_10dp_t20_white));
    }

    /**
     * 应用普通样式
     */
    private void applyNormalStyle(SLecture lecture) {
        // 隐藏进度图标和白色预约标签
        progressImage.setVisibility(GONE);
        // This mirrors the ongoing case: the white tag is hidden and setTagVisiable decides the
        // plain tag.
        whiteTagImage.setVisibility(GONE);

        // 设置预约标签
        setTagVisiable(lecture);

        // 设置文字颜色
        ResourceUtil.setTextColor(courseTypeText, R.color.ls_color_theme_blue);
        ResourceUtil.setTextColor(startTimeText, R.color.ls_new_color_main);
        ResourceUtil.setTextColor(endTimeText, R.color.ls_new_color_main);
        ResourceUtil.setTextColor(timeLineText, R.color.ls_new_color_main);
        ResourceUtil.setTextColor(courseNameText, R.color.ls_new_color_main);
        ResourceUtil.setTextColor(classNameText, R.color.ls_new_color_assist);
        ResourceUtil.setTextColor(stateText, R.color.ls_new_color_assist);

        // 设置背景
        ResourceUtil.setBackground(itemContainer, R.drawable.list_item_r20_white);

        // 设置开始按钮样式
        Object tag = openText.getTag(R.id.course_end);
        if (tag != null && tag instanceof Boolean && ((boolean) tag)) {
            ResourceUtil.setTextColor(openText, R.color.ls_color_course_place_text);
            ResourceUtil.setBackground(openText, R.drawable.transparent_bg);
        } else {
            ResourceUtil.setTextColor(openText, R.color.ls_color_theme_blue);
            ResourceUtil.setBackground(openText, R.drawable.bg_main_page_course_wait);
        }

        cardView.setCardBackgroundColor(ResourceUtil.getColor(R.color.ls_main_page_course_wait));

        // 设置时间图标
        timeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ls_today_schedule_time_icon));

        // 设置顶部背景
        topBackground.setBackground(ResourceUtil.getDrawable(R.drawable.bg_round_10dp_t20_dde8f7));
    }

    /**
     * This controls only whiteTagImage and is called from the ongoing style.
     */
    private void setTagRecordVisiable(SLecture lecture) {
        if (lecture.isReservationForTimeTable()) {
            whiteTagImage.setVisibility(VISIBLE);
        } else {
            whiteTagImage.setVisibility(GONE);
        }
    }

    /**
     * This controls only tagImage and is called from the normal style.
     */
    private void setTagVisiable(SLecture lecture) {
        if (lecture.isReservationForTimeTable()) {
            tagImage.setVisibility(VISIBLE);
        } else {
            tagImage.setVisibility(GONE);
        }
    }

    /**
     * The order of steps matters. The texts are set first, and the course_end tag is reset before
     * bindLectureState. The style is chosen after the state is bound so applyNormalStyle can read
     * the tag. The leave text comes after both, so it replaces any text bindLectureState gave
     * stateText.
     */
    public void setSLectureData(SLecture lecture) {
        // 设置预约学生或所在班级
        if (lecture.isReservationForTimeTable()) {
            // Only the first reservation student is shown. When the list is null or empty, the
            // text is cleared.
            if (lecture.getReservationStudents() != null && !lecture.getReservationStudents().isEmpty()) {
                classNameText.setText(ResourceUtil.getString(R.string.description_stu_sub) + NicknameUtils.getNickname((SUser) lecture.getReservationStudents().get(0)));
            } else {
                classNameText.setText("");
            }
        } else {
            // For example, a non-reservation lecture in group A shows the description_szbj string,
            // a colon, then A; a null groupName would print as null through string concatenation.
            classNameText.setText(ResourceUtil.getString(R.string.description_szbj) + ":" + lecture.groupName);
        }
        // 设置课程名称
        courseTypeText.setText(lecture.title);
        courseNameText.setText(lecture.title);

        // 设置时间
        ScheduleUtils.showTimeRange(startTimeText, endTimeText, lecture.startTime, lecture.endTime);
        
        // 设置课程类型
        courseTypeText.setText(CommonUtils.getLectureTypeName(lecture.lectureType));

        // 设置开始按钮状态
        openText.setTag(R.id.course_end, false);
        LectureTypeFormatter.bindLectureState(true, lecture, openText, stateText);

        // 根据课程状态设置样式
        boolean isOngoing = LectureTypeFormatter.isLectureOngoing(lecture);
        if (isOngoing) {
            applyOngoingStyle(lecture);
        } else {
            applyNormalStyle(lecture);
        }

        // 设置请假状态
        boolean isLeave = lecture.lectureUserStatus == eLectureStatus.leave;
        // Only the leave case overrides the state text; other user statuses keep whatever
        // bindLectureState set.
        if (isLeave) {
            stateText.setText(ResourceUtil.getString(R.string.description_already_leave));
        }

        // 绑定课程条目
        LectureTypeFormatter.bindItemView(itemContainer, lecture, getContext());

        // 绑定开始按钮
        LectureTypeFormatter.bindOpenButton(openText, lecture, getContext());
    }
}
