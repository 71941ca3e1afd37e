/*
 * A serializable flag that LessonRecordActivity.start puts in the intent as the "params" extra.
 */
package com.quanevan.tyty.inst.ui.manage;

import java.io.Serializable;

/**
 * 上课记录界面怎么打开：oldPage 为 true 时用只列记录的旧版页面。
 */
public class LessonRecordParams implements Serializable {
    public boolean oldPage;

    public void setOldPage(boolean oldPage) {
        this.oldPage = oldPage;
    }
}
