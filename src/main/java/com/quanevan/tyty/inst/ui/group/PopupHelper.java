/*
 * Shows the filter popups for the member list header. The two entry points o and p open the same
 * status menu, built from every eQueryActiveType value, and report the chosen value's enum name as
 * a String. q builds a menu from every eSearchUserType value and reports the enum itself. Each
 * menu uses the array index as the item id, so the click listener maps an item straight back to
 * its value, and the entry that matches the current selection is shown ticked.
 */
package com.quanevan.tyty.inst.ui.group;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eQueryActiveType;
import com.quanevan.service.social.model.eSearchUserType;
import com.quanevan.tyty.inst.R;

import callback.ResultCallback;
import resources.ResourceUtil;

/**
 * 成员列表表头的筛选菜单：状态（全部、已激活、未激活）与搜索类型。选中的值（枚举名）交给回调。
 * 方法名沿用成员列表页的叫法。
 */
public class PopupHelper {
    /**
     * Context for every PopupMenu this helper builds; held for the helper's lifetime.
     */
    private final BaseActivity activity;

    public PopupHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /** 学员的状态筛选。 */
    public void o(View anchor, String current, ResultCallback<String> callback) {
        showActiveMenu(anchor, current, callback);
    }

    /** 老师的状态筛选。 */
    public void p(View anchor, String current, ResultCallback<String> callback) {
        showActiveMenu(anchor, current, callback);
    }

    /** 搜索类型。 */
    public void q(View anchor, eSearchUserType current, ResultCallback<eSearchUserType> callback) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        eSearchUserType[] types = eSearchUserType.values();
        for (int i = 0; i < types.length; i++) {
            // Item id and order are both the index i, which the listener uses to look the value up
            // in types; == is enough here because enum constants are singletons.
            menu.getMenu().add(Menu.NONE, i, i, ResourceUtil.getString(R.string.button_q_bu)).setCheckable(true).setChecked(types[i] == current);
        }
        menu.setOnMenuItemClickListener(item -> {
            callback.onResult(types[item.getItemId()]);
            return true;
        });
        menu.show();
    }

    private void showActiveMenu(View anchor, String current, ResultCallback<String> callback) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        eQueryActiveType[] types = eQueryActiveType.values();
        for (int i = 0; i < types.length; i++) {
            // Entries are matched by enum name, so a null or unknown current leaves every entry
            // unticked.
            menu.getMenu().add(Menu.NONE, i, i, label(types[i])).setCheckable(true).setChecked(types[i].name().equals(current));
        }
        menu.setOnMenuItemClickListener(item -> {
            callback.onResult(types[item.getItemId()].name());
            return true;
        });
        menu.show();
    }

    /**
     * active and inactive get their own labels; any other constant falls back to the shared
     * default string.
     */
    private static String label(eQueryActiveType type) {
        switch (type) {
            case active:
                return ResourceUtil.getString(R.string.g1_active);
            case inactive:
                return ResourceUtil.getString(R.string.g1_inactive);
            default:
                return ResourceUtil.getString(R.string.button_q_bu);
        }
    }
}
