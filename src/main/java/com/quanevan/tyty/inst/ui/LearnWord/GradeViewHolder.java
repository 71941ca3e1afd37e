/*
 * Inflates R.layout.area_g1_grade_item and exposes, as a, the TextView with id g1_grade_text for
 * the adapter to fill.
 */
package com.quanevan.tyty.inst.ui.LearnWord;

import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.tyty.common.ui.base.ViewHolderBase;
import com.quanevan.tyty.inst.R;

/**
 * 年级格子：a 是年级名，选中时高亮。
 */
public class GradeViewHolder extends ViewHolderBase {
    public TextView a;

    public GradeViewHolder(ViewGroup parent, int viewType) {
        super(R.layout.area_g1_grade_item, parent, viewType);
        a = (TextView) itemView.findViewById(R.id.g1_grade_text);
    }
}
