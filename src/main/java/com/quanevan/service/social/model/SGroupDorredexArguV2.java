/*
 * Body for giving an assignment to a whole class or to some of its students. Both setters replace
 * typeDatas with a list of one entry, so calling one after the other keeps only the last target.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 把作业布置给班级（或班级中的部分学员）时提交的内容
 */
public class SGroupDorredexArguV2 implements Serializable {
    /** 修改已布置的作业时是它的分享 id */
    public String shareId;
    /**
     * dorredexId is the assignment template to give, while shareId is used when changing one
     * already given.
     */
    public String dorredexId;
    public String title;
    public String desc;
    public String remark;
    public String snapshotUrl;
    public String startDate;
    public String endDate;
    /** 跟随任务开始时间推送 */
    public boolean timingPush;
    /** 作业内容是否改过（有草稿） */
    public boolean contentChanged;
    public boolean hasSupportLateTask;
    public boolean autoCheck;
    public boolean autoEvaluate;
    /** 布置给谁 */
    public List<TypeData> typeDatas;

    /** 布置给整个班级 */
    public void setSingleGroupTypeData(String groupId) {
        // Whole-class target: personalType is nonPersonal and userIds stays null.
        TypeData data = new TypeData();
        data.personalType = ePersonalType.nonPersonal;
        data.teamId = groupId;
        typeDatas = new ArrayList<>();
        typeDatas.add(data);
    }

    /** 布置给班级中的这些学员 */
    public void setUsersTypeDataFromGroup(List<String> userIds, String groupId) {
        // Copies the id list so later changes to the caller's list do not change this body. A null
        // list becomes an empty list rather than null.
        TypeData data = new TypeData();
        data.personalType = ePersonalType.personal;
        data.teamId = groupId;
        data.userIds = userIds != null ? new ArrayList<>(userIds) : new ArrayList<>();
        typeDatas = new ArrayList<>();
        typeDatas.add(data);
    }

    /**
     * 一个布置对象：整个班级，或班级中的部分学员
     */
    public static class TypeData implements Serializable {
        public ePersonalType personalType;
        public String teamId;
        public List<String> userIds;
    }
}
