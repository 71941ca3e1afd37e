/*
 * Wraps a DorredexAddDaysArgu in a field of the same name, which becomes its key when serialized
 * by field name; the empty constructor leaves the field null.
 */
package com.quanevan.service.social.model.task;

public class gson_DorredexAddDaysArgu {
    DorredexAddDaysArgu DorredexAddDaysArgu;

    public gson_DorredexAddDaysArgu(DorredexAddDaysArgu DorredexAddDaysArgu) {
        this.DorredexAddDaysArgu = DorredexAddDaysArgu;
    }

    public gson_DorredexAddDaysArgu() {
    }
}
