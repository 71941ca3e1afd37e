/*
 * Request argument that names a draft by id and lists the day indexes to delete from it; the
 * fields are package-private, so code in this package can also set them directly.
 */
package com.quanevan.service.social.model.task;

import java.util.List;

public class DraftDelDaysArgu {
    List<Integer> dayIndexes;
    String draftId;

    public List<Integer> getDayIndexes() {
        return dayIndexes;
    }

    public String getDraftId() {
        return draftId;
    }

    public void setDayIndexes(List<Integer> dayIndexes) {
        this.dayIndexes = dayIndexes;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }
}
