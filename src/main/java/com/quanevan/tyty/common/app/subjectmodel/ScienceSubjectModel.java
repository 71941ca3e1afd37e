/*
 * Science subject: no dubbing or background music, solutions are on, and examination papers are
 * reported as available.
 */
package com.quanevan.tyty.common.app.subjectmodel;

/**
 * 科学：作品是实验和讲解，没有配音；有试卷。
 */
public class ScienceSubjectModel extends SubjectModel {

    public ScienceSubjectModel() {
        super(KEY_SCIENCE);
        hasDubbing = false;
        hasSolutions = true;
        hasWorkBGM = false;
    }

    @Override
    public boolean hasExaminationPaper() {
        return true;
    }
}
