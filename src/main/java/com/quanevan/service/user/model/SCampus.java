/*
 * Campus with its server location and its subjects. getSubject scans courses in order and returns
 * the first subject whose instId matches.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户所在的一个校区，及其下的科目。
 */
public class SCampus implements Serializable {
    public String instId;
    public String title;
    public String domain;
    public String serverId;
    public List<SSubject> courses;

    /** 校区中机构 id 为 instId 的科目；没有时为 null。 */
    public SSubject getSubject(String instId) {
        // A null list or a null id returns null at once, so instId.equals is never called on null.
        if (courses == null || instId == null) {
            return null;
        }
        for (SSubject subject : courses) {
            // Null entries are skipped, and when ids are duplicated the first one in list order
            // wins.
            if (subject != null && instId.equals(subject.instId)) {
                return subject;
            }
        }
        return null;
    }
}
