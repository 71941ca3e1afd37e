/*
 * Holder of one user's progress flags for one lesson; UserLessonExtraRow stores the whole object
 * as JSON, and lessonId also fills the table's key.
 */
package com.quanevan.tyty.common.provider.table;

/**
 * 一个用户学一篇课文的进度：读过、录过、练过、配过音等，以及锁定状态。
 */
public class UserLessonExtra {
    public String lessonId;
    public boolean isReaded;
    public boolean isRecorded;
    public boolean isExercised;
    public boolean isdubbinged;
    public boolean isPractised;
    public boolean isListened;
    public boolean isReadWorded;
    public boolean isWordExercised;
    public boolean isVideoed;
    public boolean isLocked;
    public boolean isRelatedLock;
    public boolean hasRelated;
    public boolean hasGuideReading;
    public String agcId;
}
