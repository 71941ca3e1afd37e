package com.quanevan.tyty.common.tools;

/**
 * Told when the user switches the subject (学科) the app shows.
 */
public interface SubjectSwitchCallback {

    void onSubjectChanged(Subject subject);

    /** The subject switched to. */
    class Subject {
        public final String id;
        public final String name;

        public Subject(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
