package com.quanevan.tyty.inst.ui.group;

import java.math.BigDecimal;

import callback.FinishCallback;

/**
 * 编辑弹框的提交：操作（如加、减）、数值和备注；处理完用 done 告诉弹框是否成功（成功才关）。
 */
public interface EditCallback<T> {
    void onSubmit(T operation, BigDecimal value, String subject, FinishCallback done);
}
