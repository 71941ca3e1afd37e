package com.quanevan.tyty.common.app.subjectmodel;

import android.text.TextUtils;

import com.quanevan.tyty.common.app.AppContext;

import library.MaterialLibrary;

/**
 * What the current subject offers: its kinds of work, content and pages. The subject the user
 * chose (AppSettings.subjectModel) picks the model; the institution's content rights for it
 * (song library, material library, all content) are kept here too, as they change with it.
 */
public class SubjectModel {
    public static final String KEY_MATH = "math";
    public static final String KEY_SCIENCE = "science";
    public static final String KEY_ENGLISH = "english";
    public static final String KEY_CHINESE = "chinese";

    /** The subject's key. */
    public final String subjectModel;

    /** 新版自定义任务 */
    public boolean hasNewCustomTask = true;
    /** 录音作品 */
    public boolean hasRecordingWork = true;
    /** 配音 */
    public boolean hasDubbing = true;
    /** 解题（讲解）作品 */
    public boolean hasSolutions;
    /** 作业的背景音乐 */
    public boolean hasWorkBGM = true;
    /** AGC 课件的语音 */
    public boolean hasAgcSpeech = true;
    /** 自制内容 */
    public boolean hasSelfmade = true;
    /** 作品可以装裱（加相框） */
    public boolean hasPictureFrame = true;
    /** 练习只交视频 */
    public boolean practiceOnlyVideo;
    /** 作业可以带附件 */
    public boolean hasAttaches = true;
    /** 一份作业最多的视频数 */
    public int homeWorkVideoMaxCount = 9;
    /** 学员最多能创作的作品数 */
    public int maxCreatCount = 100;
    /** 直播课一节的学员上限 */
    public int liveStudentUpperLimit;

    // 机构在这个科目上的内容权限
    public boolean hasSongLibrary;
    public boolean hasAllContent;
    public MaterialLibrary myMaterialLibrary;

    protected SubjectModel(String key) {
        this.subjectModel = key;
    }

    /** The model of a subject key; unknown keys get the general one. */
    public static SubjectModel of(String key) {
        if (KEY_MATH.equals(key)) {
            return new MathSubjectModel();
        } else if (KEY_SCIENCE.equals(key)) {
            return new ScienceSubjectModel();
        }
        return new SubjectModel(key);
    }

    public boolean hasDubbing() {
        return hasDubbing;
    }

    /** 简化作业：只布置题目，不分作业类型 */
    public boolean isSimpleHomework() {
        return false;
    }

    public boolean hasExaminationPaper() {
        return false;
    }

    public boolean isHasAchievement() {
        return true;
    }

    public boolean isEnglishSubject() {
        return KEY_ENGLISH.equals(subjectModel);
    }

    public boolean isHasShowLessonTranslation() {
        return isEnglishSubject();
    }

    public boolean hasAiChinese() {
        return KEY_CHINESE.equals(subjectModel);
    }

    /** 西瓜风格（低龄）界面 */
    public boolean isWaterMelonStyle() {
        return false;
    }

    /** 素养课风格界面 */
    public boolean isAttainmentStyle() {
        return false;
    }

    public boolean hasSeriesCourses() {
        return AppContext.isSeriesCourseMode();
    }

    public boolean hasOrganizationSchema() {
        return !AppContext.environment.personalEdition;
    }

    public boolean hasReadContent() {
        return hasAllContent || myMaterialLibrary != null;
    }

    /** 阅读任务可以选视频课 */
    public boolean enableVideoSelectForReadTask() {
        return true;
    }

    /** Sales may switch subject when one is chosen and there is another to switch to. */
    public boolean canSwitchSubjectForSale(String key) {
        return !TextUtils.isEmpty(key) && AppContext.session.subjectCount() > 1;
    }
}
