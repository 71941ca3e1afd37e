/*
 * Binds a single-choice list of move targets, each with a title, an optional published note and a
 * mark when chosen. The choice itself is the checked flag on each item.
 */
package com.quanevan.tyty.inst.ui.homework.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.ePubDorredexTypeEnum;
import com.quanevan.tyty.inst.R;

import java.util.List;

import resources.ResourceUtil;

/**
 * 移动作业时选目标合集/文件夹的单选列表，勾选状态放在 SDorredex.checked。
 * markPublished 为 true 时，已发布的合集后面标“已发布”（这些不能选）。
 */
public class CollectionMoveDialogAdapter extends BaseQuickAdapter<SDorredex, BaseViewHolder> {
    private final boolean markPublished;

    public CollectionMoveDialogAdapter() {
        // No data and no published note.
        this(null, false);
    }

    public CollectionMoveDialogAdapter(List<SDorredex> data, boolean markPublished) {
        super(R.layout.area_g1_two_line_item, data);
        this.markPublished = markPublished;
    }

    @Override
    protected void convert(BaseViewHolder helper, SDorredex item) {
        // The entry for the top level (or the root folder) has no title of its own.
        helper.setText(R.id.g1_item_title, item.pubDorredexType == ePubDorredexTypeEnum.dorredexGroupMove
                ? ResourceUtil.getString(R.string.g1_move_to_root) : item.title);
        // The note appears only when markPublished was passed and the item is published; otherwise
        // it is blanked so recycled rows do not keep it.
        helper.setText(R.id.g1_item_subtitle, markPublished && item.hasPublishCollection ? ResourceUtil.getString(R.string.g1_published) : "");
        // The action column shows a mark only on checked items and is blank on all others.
        helper.setText(R.id.g1_item_action, item.checked ? "\u2713" : "");
    }
}
