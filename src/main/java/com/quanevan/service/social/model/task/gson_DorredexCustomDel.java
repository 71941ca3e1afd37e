package com.quanevan.service.social.model.task;

public class gson_DorredexCustomDel {
    /**
     * The wrapper key comes from this field name, DorredexDelDaysArgu, not from its type.
     */
    OperationDaysArgu DorredexDelDaysArgu;

    public gson_DorredexCustomDel(OperationDaysArgu DorredexDelDaysArgu) {
        this.DorredexDelDaysArgu = DorredexDelDaysArgu;
    }

    public gson_DorredexCustomDel() {
    }
}
