/*
 * Math subject: the constructor turns off recording, dubbing, background music and AGC speech and
 * turns on solutions, homework is simple, and read tasks get no video choice.
 */
package com.quanevan.tyty.common.app.subjectmodel;

/**
 * 数学：作业是题目，没有录音和配音作品，作品是解题讲解。
 */
public class MathSubjectModel extends SubjectModel {

    public MathSubjectModel() {
        super(KEY_MATH);
        hasRecordingWork = false;
        hasDubbing = false;
        hasSolutions = true;
        hasWorkBGM = false;
        hasAgcSpeech = false;
    }

    @Override
    public boolean isSimpleHomework() {
        return true;
    }

    @Override
    public boolean enableVideoSelectForReadTask() {
        return false;
    }
}
