/*
 * Serializable list of one page's point-read items plus a display flag; LessonAssets reads the
 * items through its pointRead field.
 */
package com.quanevan.service.media.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一页的点读区域。
 */
public class SPagePointRead implements Serializable {
    public List<SPointReadItem> items;
    /** 显示时每个区域带一个勾选框 */
    public boolean showCheckbox;

    public List<SPointReadItem> getItems() {
        return items;
    }
}
