/*
 * Holds the views of one cell, inflated from area_g1_image_cell by ViewHolderBase and looked up
 * once here. Binding code can then set the image, the video icon and the two marks directly.
 */
package com.quanevan.tyty.inst.ui.opw.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanevan.tyty.common.ui.base.ViewHolderBase;
import com.quanevan.tyty.inst.R;

/**
 * 点评里学员作品的一格：图片（视频带播放图标），右上角是否带上它的勾。
 */
public class SmartRemarkContentImageCell extends ViewHolderBase {
    public ImageView imageView;
    public View videoIcon;
    public View selectedMark;
    public View unselectedMark;

    /**
     * Each field is null if the layout lacks its id, and nothing here sets which mark or icon is
     * visible.
     */
    public SmartRemarkContentImageCell(ViewGroup parent, int viewType) {
        super(R.layout.area_g1_image_cell, parent, viewType);
        imageView = (ImageView) itemView.findViewById(R.id.g1_cell_image);
        videoIcon = itemView.findViewById(R.id.g1_cell_video_icon);
        selectedMark = itemView.findViewById(R.id.g1_cell_selected);
        unselectedMark = itemView.findViewById(R.id.g1_cell_unselected);
    }
}
