/*
 * Body for creating or changing a plan or serial assignment. The two checks combine dorredexType
 * with the model string, so only a serial assignment can be normal or custom.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;
import java.util.List;

/**
 * 创建或修改作业（计划作业、连续作业）时提交的内容。
 * 连续作业的 dorredexModel 是 "normal"（按书的进度）或 "custom"（自定义每天的任务）。
 */
public class SDorredexArgu implements Serializable {
    /**
     * Model strings are compared case-insensitively, so "CUSTOM" also matches.
     */
    private static final String MODEL_NORMAL = "normal";
    private static final String MODEL_CUSTOM = "custom";

    public String dorredexId;
    public eDorredexType dorredexType;
    public String dorredexModel;
    public String title;
    public String desc;
    public String remark;
    public String snapshotUrl;
    /** 作业天数 */
    public int duration;
    /** 标题是否是默认的“未命名”标题 */
    public boolean hasModifyTitle;
    public String shareId;
    public String draftId;
    public List<STaskSetting> taskSettings;
    /** 有任务的天数 */
    public int validDays;
    public ePubDorredexTypeEnum pubDorredexType;
    public String collectionId;

    /** 自定义的连续作业 */
    public boolean checkIsCustom() {
        // Needs both the serial type and the custom model. A plan type with model "custom" gives
        // false, and a null model gives false because equalsIgnoreCase returns false for null.
        return dorredexType == eDorredexType.serial && MODEL_CUSTOM.equalsIgnoreCase(dorredexModel);
    }

    /** 按进度的连续作业 */
    public boolean checkIsNormal() {
        return dorredexType == eDorredexType.serial && MODEL_NORMAL.equalsIgnoreCase(dorredexModel);
    }
}
