/*
 * A presenter that only carries its Parameter, a Serializable set of flags plus a lecture id for
 * the book-selection screen. Seven of the eleven flags default to true, so a fresh Parameter shows
 * those entries. hasSelfmade, hasSelfDubbing, removeSchoolBookItem and fromTeachFlow default to
 * false.
 */
package com.quanevan.tyty.inst.ui.select.media.iPresenter;

import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.common.UI.base.BaseView;

import java.io.Serializable;

/**
 * 选书界面的 presenter：parameter 说明列出哪些书源、是否从上课流程来。
 */
public class SelectBookPresenter extends BasePresenter<BaseView> {
    /**
     * Public and mutable; screens read and change the flags directly.
     */
    public Parameter parameter;

    public SelectBookPresenter(Parameter parameter) {
        this.parameter = parameter;
    }

    /** 选书界面显示哪些入口。 */
    public static class Parameter implements Serializable {
        public boolean hasSelfmade;
        public boolean hasClassLesson = true;
        public boolean hasSelfDubbing;
        /**
         * Negative sense: true removes the school-book entry, unlike the has flags.
         */
        public boolean removeSchoolBookItem;
        public boolean hasNGbook = true;
        public boolean hasAmuseLearnBook = true;
        public boolean hasLoveWithWord = true;
        public boolean hasBigCat = true;
        public boolean HaiMaKnight = true;
        public boolean hasAttainment = true;
        /** 从上课流程（TeachFlowActivity）来选课节的教材。 */
        public boolean fromTeachFlow;
        /** 上课流程里的课节 id。 */
        public String lectureId;
    }
}
