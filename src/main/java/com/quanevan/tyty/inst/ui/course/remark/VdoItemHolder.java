/*
 * Row holder for one remark template item, inflated by ViewHolderBase from the given layout and
 * parent. It finds the title and rating views once, so LectureRemarkDetailSubview can fill them
 * through these public fields.
 */
package com.quanevan.tyty.inst.ui.course.remark;

import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.tyty.common.customView.CustomRatingBar;
import com.quanevan.tyty.common.ui.base.ViewHolderBase;
import com.quanevan.tyty.inst.R;

/**
 * 点评模板里的一项课堂表现：名称和星级（布局里的 item_vdoing_title、item_vdoing_rating）。
 */
public class VdoItemHolder extends ViewHolderBase {
    public TextView titleText;
    public CustomRatingBar ratingBar;

    public VdoItemHolder(int layoutId, ViewGroup parent, int viewType) {
        super(layoutId, parent, viewType);
        titleText = (TextView) itemView.findViewById(R.id.item_vdoing_title);
        ratingBar = (CustomRatingBar) itemView.findViewById(R.id.item_vdoing_rating);
    }
}
