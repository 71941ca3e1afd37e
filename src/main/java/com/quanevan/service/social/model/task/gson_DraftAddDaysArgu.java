/*
 * Wraps a DraftAddDaysArgu in a field of the same name, which becomes its key under field-name
 * serialization.
 */
package com.quanevan.service.social.model.task;

public class gson_DraftAddDaysArgu {
    DraftAddDaysArgu DraftAddDaysArgu;

    public gson_DraftAddDaysArgu(DraftAddDaysArgu DraftAddDaysArgu) {
        this.DraftAddDaysArgu = DraftAddDaysArgu;
    }

    public gson_DraftAddDaysArgu() {
    }
}
