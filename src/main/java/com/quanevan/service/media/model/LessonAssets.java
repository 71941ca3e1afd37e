/*
 * Selectable copy of a lesson page that adds selection state to the copied page fields, kept in
 * two parts: the whole-page flag checked and the list of chosen point-read item ids. Each mutator
 * updates both, so hasChecked agrees with the list, and a page without point-read items is
 * selected only through checked. isAllChecked compares the list with the page's items, and
 * copyData takes over a selection made on another copy.
 */
package com.quanevan.service.media.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 选页面布置作业时的一页：整页选中，或只选其中的部分点读区域（selectItems 是区域 id）。
 */
public class LessonAssets extends SLessonAssets {
    /**
     * Whole-page flag; on a page without point-read items it is the only record of selection.
     */
    private boolean checked;
    /**
     * Ids of chosen point-read items; it starts empty and is never null, because every setter
     * replaces it with a new list or clears it.
     */
    private List<String> selectItems = new ArrayList<>();
    private boolean fullScreen;

    public LessonAssets(SLessonAssets assets) {
        // Only page fields are copied; the new object starts unchecked with an empty selection.
        copyFields(assets);
    }

    private void copyFields(SLessonAssets assets) {
        contentIndex = assets.contentIndex;
        content = assets.content;
        pointRead = assets.pointRead;
    }

    /** 取另一份（如预览页返回的）页面及其选择。 */
    public void copyData(SLessonAssets assets) {
        // The id list is copied so the two objects never share selection; a plain SLessonAssets
        // brings page fields only and leaves the current selection as it was.
        copyFields(assets);
        if (assets instanceof LessonAssets) {
            LessonAssets other = (LessonAssets) assets;
            checked = other.checked;
            selectItems = new ArrayList<>(other.selectItems);
        }
    }

    private List<SPointReadItem> pointReadItems() {
        // A fresh empty list stands in for a missing page or item list, so callers can loop
        // without null checks, and adding to it never changes the page.
        return pointRead != null && pointRead.items != null ? pointRead.items : new ArrayList<>();
    }

    /** 这一页选中了（整页或部分区域）。 */
    public boolean hasChecked() {
        return checked || !selectItems.isEmpty();
    }

    /** 整页选中：有点读区域的页要所有区域都选中。 */
    public boolean isAllChecked() {
        List<SPointReadItem> items = pointReadItems();
        if (items.isEmpty()) {
            // No items, including an empty list, means the flag alone decides.
            return checked;
        }
        // Example: items a and b with selectItems [a] gives false, while [a, b] or [b, a, c] gives
        // true; extra ids do not matter.
        for (SPointReadItem item : items) {
            if (!selectItems.contains(item.id)) {
                return false;
            }
        }
        return true;
    }

    /** 选中或取消整页：所有点读区域一起选中或取消。 */
    public void setAllChecked(boolean allChecked) {
        checked = allChecked;
        // Cleared first so that unchecking drops every id and rechecking adds no duplicates.
        selectItems.clear();
        if (allChecked) {
            for (SPointReadItem item : pointReadItems()) {
                selectItems.add(item.id);
            }
        }
    }

    public List<String> getSelectItems() {
        return selectItems;
    }

    public void setSelectItems(List<String> items) {
        selectItems = items != null ? new ArrayList<>(items) : new ArrayList<>();
        // checked follows whether any id is chosen, so passing null or an empty list unchecks the
        // page.
        checked = !selectItems.isEmpty();
    }

    public void clearSelectItems() {
        selectItems.clear();
        checked = false;
    }

    public boolean hasCheckPointReadItem(SPointReadItem item) {
        return item != null && selectItems.contains(item.id);
    }

    /** 点一个点读区域：选中或取消它。返回 true 表示已处理。 */
    public boolean onClickPointReadItem(SPointReadItem item) {
        if (item == null) {
            return false;
        }
        // remove returns false when the id was absent, so one call toggles: from [a], clicking a
        // gives [] and clicking b gives [a, b].
        if (!selectItems.remove(item.id)) {
            selectItems.add(item.id);
        }
        // Keeps checked in step with the list after the toggle.
        checked = !selectItems.isEmpty();
        return true;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
