/*
 * Extended organization setting that says whether assignment audio may change playback speed and
 * be dragged to a new position; the value is fixed by the constructor.
 */
package com.quanevan.service.social.model;

/**
 * 机构扩展设置：作业音频允许调速和拖动进度
 */
public class AssignmentSpeedAndDragConfigInfo implements iConfigInfo {
    /**
     * True lets assignment audio change speed and be dragged to a new position.
     */
    public boolean assignmentNeedSpeedAndDrag;

    public AssignmentSpeedAndDragConfigInfo(boolean assignmentNeedSpeedAndDrag) {
        this.assignmentNeedSpeedAndDrag = assignmentNeedSpeedAndDrag;
    }
}
