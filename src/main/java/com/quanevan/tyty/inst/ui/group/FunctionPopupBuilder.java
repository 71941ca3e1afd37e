package com.quanevan.tyty.inst.ui.group;

import android.view.View;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * 课件格子的功能弹框：布局里有三项（func_option_1..3），各配一个点击；点击为 null 的项不显示。
 * 乐谱的第一项是“播放”。点任何一项后弹框关闭。
 */
public class FunctionPopupBuilder {

    public SongPopupDialog create(BaseActivity activity, int layoutId, int x, int y, int width, int height, boolean musicScore, eAgcType agcType,
                                  View.OnClickListener first, View.OnClickListener second, View.OnClickListener third) {
        SongPopupDialog dialog = new SongPopupDialog(activity, layoutId, x, y, width, height);
        TextView option1 = dialog.findViewById(R.id.func_option_1);
        if (musicScore && option1 != null) {
            option1.setText(ResourceUtil.getString(R.string.g1_func_play));
        }
        bind(dialog, option1, first);
        bind(dialog, dialog.findViewById(R.id.func_option_2), second);
        bind(dialog, dialog.findViewById(R.id.func_option_3), third);
        return dialog;
    }

    public SongPopupDialog build(BaseActivity activity, int layoutId, int x, int y, int width, int height, boolean musicScore, eAgcType agcType,
                                 View.OnClickListener first, View.OnClickListener second, View.OnClickListener third) {
        return create(activity, layoutId, x, y, width, height, musicScore, agcType, first, second, third);
    }

    private static void bind(SongPopupDialog dialog, View option, View.OnClickListener listener) {
        if (option == null) {
            return;
        }
        if (listener == null) {
            option.setVisibility(View.GONE);
            return;
        }
        option.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
    }
}
