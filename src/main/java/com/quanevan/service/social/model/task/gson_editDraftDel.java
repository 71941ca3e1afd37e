/*
 * Wraps a DraftDelDaysArgu in a field named DraftDelDaysArgu; the no-argument constructor leaves
 * that field null.
 */
package com.quanevan.service.social.model.task;

public class gson_editDraftDel {
    DraftDelDaysArgu DraftDelDaysArgu;

    public gson_editDraftDel(DraftDelDaysArgu DraftDelDaysArgu) {
        this.DraftDelDaysArgu = DraftDelDaysArgu;
    }

    public gson_editDraftDel() {
    }
}
