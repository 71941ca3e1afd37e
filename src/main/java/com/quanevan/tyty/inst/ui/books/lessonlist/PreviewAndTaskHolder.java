/*
 * Looks up every view of area_g1_task_item once in the constructor, assigning several views to two
 * fields each. It also stores the row's task, its index, its SElement and an uploading flag.
 * Binding, the name click and the uploading toast can each be reached under two method names, and
 * each second name only forwards to the first.
 */
package com.quanevan.tyty.inst.ui.books.lessonlist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.service.media.model.SElement;
import com.quanevan.tyty.common.model.bookview.BookViewTask;
import com.quanevan.tyty.common.ui.base.ViewHolderBase;
import com.quanevan.tyty.inst.R;

import app.common.ToastUtils;
import resources.ResourceUtil;

/**
 * 任务列表的一行：标题、序号、任务名、类型标签、分享、状态与进度、视频和相关按钮、锁定遮罩。
 * 预览页（PreviewAndDoTaskActivity）和今日任务页（TodayTaskSubview）各用一套名字，
 * 同一个视图在两套名字下是同一个对象。
 */
public class PreviewAndTaskHolder extends ViewHolderBase {
    public TextView titleText;
    public View titleDivider;
    public View titleLayout;
    public TextView indexText;
    public TextView nameText;
    public TextView taskTitleText;
    public View lockIcon;
    public View lockLayout;
    public ImageView dLockView;
    public ImageView flagIcon;
    public TextView actionButton;
    public TextView doTaskButton;
    public View typeTagLayout;
    public TextView typeText;
    public TextView typeTagText;
    public View leftBg;
    public View typeTagLeft;
    public View rightBg;
    public View typeTagRight;
    public View shareButton;
    public View shareMoreButton;
    public TextView shareText;
    public View shareIcon;
    public View shareArrow;
    public View shareArea;
    public View viewShareButton;
    /** 红点：由列表放进 badgeContainer 的第 0 位。 */
    public TextView badgeView;
    public TextView dotView;
    public ViewGroup badgeContainer;
    public ViewGroup dotContainer;
    public ImageView statusIcon;
    public ImageView doneIcon;
    public TextView durationText;
    public TextView reviewStatusText;
    public TextView dateText;
    public TextView timeLimitText;
    public View infoLayout;
    public View timeLayout;
    public View progressLayout;
    public View statusLayout;
    public TextView progressText;
    public TextView statusText;
    public ImageView progressIcon;
    public View itemRoot;
    public View maskView;
    public View videoButton;
    public View relatedButton;

    private int taskIndex;
    private BookViewTask task;
    private SElement element;
    /** 这一行的作品是否还在上传。 */
    private boolean uploading;

    /**
     * The layout id and viewType go to ViewHolderBase; every findViewById runs here, once per
     * holder, so binding does no view lookups.
     */
    public PreviewAndTaskHolder(ViewGroup parent, int viewType) {
        super(R.layout.area_g1_task_item, parent, viewType);
        titleText = (TextView) itemView.findViewById(R.id.g1_task_title);
        // A chained assignment gives both fields the same view, so hiding titleDivider also hides
        // titleLayout.
        titleDivider = titleLayout = itemView.findViewById(R.id.g1_task_title_layout);
        indexText = (TextView) itemView.findViewById(R.id.g1_task_index);
        // A single TextView under two names; setOnDetailClick sets its click listener, so a
        // listener set under either name replaces the other.
        nameText = taskTitleText = (TextView) itemView.findViewById(R.id.g1_task_name);
        lockIcon = lockLayout = itemView.findViewById(R.id.g1_task_lock_layout);
        // These casts throw ClassCastException if the layout's view at that id is not an ImageView
        // or TextView.
        dLockView = flagIcon = (ImageView) itemView.findViewById(R.id.g1_task_lock_icon);
        actionButton = doTaskButton = (TextView) itemView.findViewById(R.id.g1_task_action);
        typeTagLayout = itemView.findViewById(R.id.g1_task_type_layout);
        typeText = typeTagText = (TextView) itemView.findViewById(R.id.g1_task_type);
        leftBg = typeTagLeft = itemView.findViewById(R.id.g1_task_type_left);
        rightBg = typeTagRight = itemView.findViewById(R.id.g1_task_type_right);
        shareButton = shareMoreButton = itemView.findViewById(R.id.g1_task_share_button);
        shareText = (TextView) itemView.findViewById(R.id.g1_task_share_text);
        shareIcon = shareArrow = itemView.findViewById(R.id.g1_task_share_icon);
        shareArea = viewShareButton = itemView.findViewById(R.id.g1_task_share_area);
        // badgeView and dotView are not looked up here; they stay null until assigned from
        // outside.
        badgeContainer = dotContainer = (ViewGroup) itemView.findViewById(R.id.g1_task_badge_container);
        statusIcon = doneIcon = (ImageView) itemView.findViewById(R.id.g1_task_status_icon);
        durationText = reviewStatusText = (TextView) itemView.findViewById(R.id.g1_task_duration);
        dateText = timeLimitText = (TextView) itemView.findViewById(R.id.g1_task_date);
        infoLayout = timeLayout = itemView.findViewById(R.id.g1_task_info_layout);
        progressLayout = statusLayout = itemView.findViewById(R.id.g1_task_progress_layout);
        progressText = statusText = (TextView) itemView.findViewById(R.id.g1_task_progress_text);
        // progressIcon, videoButton and relatedButton each have only one name.
        progressIcon = (ImageView) itemView.findViewById(R.id.g1_task_progress_icon);
        // itemRoot is the mask view, not the holder's itemView.
        itemRoot = maskView = itemView.findViewById(R.id.g1_task_mask);
        videoButton = itemView.findViewById(R.id.g1_task_video);
        relatedButton = itemView.findViewById(R.id.g1_task_related);
    }

    /** 这一行显示的任务和它在列表里的位置。 */
    public void bindTask(int taskIndex, BookViewTask task) {
        // Stored only; the holder's views are not changed by binding.
        this.taskIndex = taskIndex;
        this.task = task;
    }

    public void setItem(int taskIndex, BookViewTask task) {
        bindTask(taskIndex, task);
    }

    /** 这一行任务的元素；作品不在上传中，按钮保持原来的文字。 */
    public void bindElement(SElement element, Activity activity) {
        this.element = element;
        // Every bind clears the flag, so isUploading reports false after any bindElement or
        // bindUpload.
        this.uploading = false;
    }

    public void bindUpload(SElement element, Activity activity) {
        // Same as bindElement under the other naming.
        bindElement(element, activity);
    }

    /** 点任务名时执行。 */
    public void setOnDetailClick(Runnable action) {
        // A null action removes the name view's click listener.
        nameText.setOnClickListener(action == null ? null : v -> action.run());
    }

    public void setOnStartListener(Runnable action) {
        // Start and detail clicks are one listener on the name view, so the later call wins.
        setOnDetailClick(action);
    }

    public boolean isUploading() {
        return uploading;
    }

    /** 上传还没结束：提示稍候。 */
    public void retryUpload(Activity activity) {
        // Shows the g1_work_uploading message as a toast and starts nothing.
        ToastUtils.show(activity, ResourceUtil.getString(R.string.g1_work_uploading));
    }

    public void showUploadingTip(Activity activity) {
        // Same as retryUpload under the other naming.
        retryUpload(activity);
    }
}
