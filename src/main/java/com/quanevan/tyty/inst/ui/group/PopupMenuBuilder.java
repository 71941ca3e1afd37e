/*
 * Collects labelled entries and then shows them as a PopupMenu anchored to a view. Each static
 * factory fixes an entry's label and whether it is ticked. add appends to the builder's list and
 * returns the builder for chaining, and show turns the list into menu items. The list position
 * doubles as the menu item id, which is how a click finds its entry's listener.
 */
package com.quanevan.tyty.inst.ui.group;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceUtil;

/**
 * 格子上的小菜单：一项项加上（打开、分享、预览、练习），再贴着一个视图弹出。
 */
public class PopupMenuBuilder {
    private final Activity activity;
    /**
     * Order here is menu order; indexes must stay in step with the item ids assigned in show.
     */
    private final List<Item> items = new ArrayList<>();

    /** 菜单的一项。 */
    public static class Item {
        final String label;
        final boolean checked;
        final View.OnClickListener listener;

        Item(String label, boolean checked, View.OnClickListener listener) {
            this.label = label;
            this.checked = checked;
            this.listener = listener;
        }
    }

    private PopupMenuBuilder(Activity activity) {
        this.activity = activity;
    }

    public static PopupMenuBuilder with(Activity activity) {
        return new PopupMenuBuilder(activity);
    }

    /**
     * Same as with; both return a fresh builder with an empty list.
     */
    public static PopupMenuBuilder create(Activity activity) {
        return with(activity);
    }

    /** “打开”。 */
    public static Item item(View.OnClickListener listener) {
        return new Item(ResourceUtil.getString(R.string.g1_menu_open), false, listener);
    }

    /** “分享”，checked 时带勾。 */
    public static Item checkItem(boolean checked, View.OnClickListener listener) {
        return new Item(ResourceUtil.getString(R.string.button_f_xiang), checked, listener);
    }

    /** “预览”。 */
    public static Item previewItem(View.OnClickListener listener) {
        return new Item(ResourceUtil.getString(R.string.button_y_lan), false, listener);
    }

    /** “练习”，checked 时带勾。 */
    public static Item practiceItem(boolean checked, View.OnClickListener listener) {
        return new Item(ResourceUtil.getString(R.string.description_practice), checked, listener);
    }

    public PopupMenuBuilder add(Item item) {
        items.add(item);
        return this;
    }

    public void show(View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            MenuItem menuItem = menu.getMenu().add(Menu.NONE, i, i, item.label);
            // Only ticked entries are made checkable, so unticked ones show no check box at all.
            if (item.checked) {
                menuItem.setCheckable(true).setChecked(true);
            }
        }
        menu.setOnMenuItemClickListener(menuItem -> {
            // The id was the list index when the item was added, so the third add has id 2. The
            // listener is handed the anchor view, not the menu item, and a null listener just lets
            // the menu close.
            Item item = items.get(menuItem.getItemId());
            if (item.listener != null) {
                item.listener.onClick(anchor);
            }
            return true;
        });
        menu.show();
    }

    /**
     * Alias for show.
     */
    public void showAt(View anchor) {
        show(anchor);
    }
}
