/*
 * Collects a popup menu's options and settings in a builder. When shown, the builder turns them
 * into an LSSheetMenu inside a rounded ScrollView, in a PopupWindow dropped below the anchor and
 * aligned to its end. The builder stays in use after showing: it keeps the window and menu view so
 * that selection changes reach an open menu, and it drops both when the window is dismissed. With
 * a SheetMenuControllerView anchor, build and show hand the builder to that view, which pops it on
 * click; any other anchor pops at once.
 */
package com.quanevan.tyty.common.customView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 锚点旁弹出的选项菜单。用 SheetMenuBuilder 加好选项、设好样式，attach 到一个视图后 show。
 * 锚点是 SheetMenuControllerView 时，show/build 把菜单交给它：点它时弹出（若正在处理它的点击则立刻弹出）。
 */
public class SheetMenuHelper {

    /** 拼一个弹出菜单。宽高以 dp 计，偏移以像素计。 */
    public static class SheetMenuBuilder {
        /**
         * One option as added; its position in items is its index for selection and clicks.
         */
        private static class Item {
            final String title;
            final View.OnClickListener listener;

            Item(String title, View.OnClickListener listener) {
                this.title = title;
                this.listener = listener;
            }
        }

        private final List<Item> items = new ArrayList<>();
        private LSSheetMenu.Style style = LSSheetMenu.Style.itemStyle;
        /**
         * 0 or less means wrap content; popup caps any other value at the screen width minus 16
         * dp.
         */
        private int widthDp;
        /**
         * 0 or less means no cap, so the window wraps the menu's full height.
         */
        private int maxHeightDp;
        /**
         * Pixels, passed straight to showAsDropDown as the vertical offset.
         */
        private int offsetY;
        private String title;
        private boolean cancelable = true;
        private boolean outsideDismiss = true;
        private boolean closeOnSelect = true;
        private boolean showCancel;
        private boolean showCheck = true;
        private boolean checkable;
        /**
         * -1 means nothing is selected. When checkedTitle is set, popup lets a matching title
         * override this index.
         */
        private int selectedIndex = -1;
        private String checkedTitle;
        private int backgroundColor = Color.WHITE;
        private View.OnClickListener listener;
        private PopupWindow.OnDismissListener dismissListener;
        private Context context;
        private View anchor;
        /**
         * Non-null only while the menu is shown: popup sets this and menuView together, and
         * onDismissed clears both together.
         */
        private PopupWindow popup;
        private LSSheetMenu menuView;

        // ---- 选项 ----

        public SheetMenuBuilder addItem(String title, View.OnClickListener listener) {
            items.add(new Item(title, listener));
            return this;
        }

        /** checked：这一项是当前选中的。 */
        public SheetMenuBuilder addItem(String title, boolean checked, View.OnClickListener listener) {
            if (checked) {
                // The index this item is about to take, so when several items are added as
                // checked, the last one wins.
                selectedIndex = items.size();
            }
            return addItem(title, listener);
        }

        public SheetMenuBuilder addAction(String title, View.OnClickListener listener) {
            return addItem(title, listener);
        }

        /** 去掉全部选项和选中状态。 */
        public SheetMenuBuilder clear() {
            // Options and selection are cleared, but any open window keeps the rows it was built
            // with until the next popup.
            items.clear();
            selectedIndex = -1;
            checkedTitle = null;
            return this;
        }

        public SheetMenuBuilder clearItems() {
            return clear();
        }

        /** 点任一选项时（在该选项自己的处理之后）都告诉 listener。 */
        public SheetMenuBuilder setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        // ---- 样式 ----

        public SheetMenuBuilder setStyle(LSSheetMenu.Style style) {
            this.style = style;
            return this;
        }

        /** 菜单宽度（dp）；0 或负数为按内容。 */
        public SheetMenuBuilder setWidth(int widthDp) {
            this.widthDp = widthDp;
            return this;
        }

        public SheetMenuBuilder setItemWidth(int widthDp) {
            return setWidth(widthDp);
        }

        /** 菜单最大高度（dp），超出时可滚动；0 为不限。 */
        public SheetMenuBuilder setHeight(int heightDp) {
            this.maxHeightDp = heightDp;
            return this;
        }

        /** 菜单与锚点之间的竖直距离（像素）。 */
        public SheetMenuBuilder setPadding(int offsetPx) {
            this.offsetY = offsetPx;
            return this;
        }

        public SheetMenuBuilder setMarginTop(int offsetPx) {
            return setPadding(offsetPx);
        }

        public SheetMenuBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SheetMenuBuilder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** 返回键能否关掉菜单。 */
        public SheetMenuBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** 点菜单外面能否关掉菜单。 */
        public SheetMenuBuilder setOutsideDismiss(boolean outsideDismiss) {
            this.outsideDismiss = outsideDismiss;
            return this;
        }

        /** 点选项后是否关掉菜单。 */
        public SheetMenuBuilder setCloseOnSelect(boolean closeOnSelect) {
            this.closeOnSelect = closeOnSelect;
            return this;
        }

        /** 是否有“取消”行。 */
        public SheetMenuBuilder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public SheetMenuBuilder setCancelVisible(boolean visible) {
            return setShowCancel(visible);
        }

        /** 是否高亮选中的项。 */
        public SheetMenuBuilder setShowCheck(boolean showCheck) {
            this.showCheck = showCheck;
            return this;
        }

        /** 点选项时它成为选中的项。 */
        public SheetMenuBuilder setCheckable(boolean checkable) {
            this.checkable = checkable;
            return this;
        }

        /** 标题为 title 的项是选中的（选项可以之后再加）。 */
        public SheetMenuBuilder setCheckedItem(String title) {
            checkedTitle = title;
            return this;
        }

        /** 第 index 项是选中的；菜单正在显示时立刻更新。 */
        public SheetMenuBuilder setSelectedIndex(int index) {
            // Clears checkedTitle so that popup does not override this index. On an open menu
            // setChecked applies the change at once, and -1 clears the highlight.
            selectedIndex = index;
            checkedTitle = null;
            if (menuView != null) {
                menuView.setChecked(index);
            }
            return this;
        }

        public SheetMenuBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public SheetMenuBuilder setOnDismiss(PopupWindow.OnDismissListener listener) {
            return setOnDismissListener(listener);
        }

        // ---- 锚点与显示 ----

        /** 菜单所在的页面和它弹在旁边的视图。 */
        public SheetMenuBuilder attach(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
            return this;
        }

        public SheetMenuBuilder anchorTo(Context context, View anchor) {
            return attach(context, anchor);
        }

        public SheetMenuBuilder setAnchor(Context context, View anchor) {
            return attach(context, anchor);
        }

        /** 锚点是 SheetMenuControllerView 时把菜单交给它（点它时弹出）。 */
        public SheetMenuBuilder build() {
            // Only binds: nothing pops until the controller is clicked. Other anchors are left
            // alone.
            if (anchor instanceof SheetMenuControllerView) {
                ((SheetMenuControllerView) anchor).bindMenu(this);
            }
            return this;
        }

        /** 显示菜单（锚点是 SheetMenuControllerView 时见类说明）。 */
        public SheetMenuBuilder show() {
            if (anchor instanceof SheetMenuControllerView) {
                SheetMenuControllerView controller = (SheetMenuControllerView) anchor;
                controller.bindMenu(this);
                // A show from inside the controller's own click pops now. Otherwise the controller
                // pops the menu on its next click.
                if (controller.isHandlingClick()) {
                    popup();
                }
            } else {
                popup();
            }
            return this;
        }

        public SheetMenuBuilder showMenu() {
            return show();
        }

        public SheetMenuBuilder showAsList() {
            return show();
        }

        public SheetMenuBuilder show(Context context, View anchor) {
            return attach(context, anchor).show();
        }

        public SheetMenuBuilder showAt(Context context, View anchor) {
            return show(context, anchor);
        }

        /** 显示并选中第 index 项。 */
        public SheetMenuBuilder showWithSelection(int index) {
            setSelectedIndex(index);
            return show();
        }

        public SheetMenuBuilder showSelected(int index) {
            return showWithSelection(index);
        }

        /** 显示并选中第 index 项，菜单最高 maxHeightDp。 */
        public SheetMenuBuilder showSelected(int index, int maxHeightDp) {
            // The height cap stays on the builder, so later shows keep it.
            setHeight(maxHeightDp);
            return showWithSelection(index);
        }

        /** 现在就在锚点旁弹出。 */
        void popup() {
            // Prefers the attached context and falls back to the anchor's, unwrapping it to an
            // Activity. With no anchor, no activity, a finishing activity or an anchor not yet in
            // a window, the call quietly does nothing.
            Activity activity = activityOf(context != null ? context : anchor == null ? null : anchor.getContext());
            if (anchor == null || activity == null || activity.isFinishing() || anchor.getWindowToken() == null) {
                return;
            }
            // One window per builder: calling popup again while it is open does nothing.
            if (popup != null && popup.isShowing()) {
                return;
            }
            // A fresh view is built for each show, so options or settings changed since the last
            // show appear.
            LSSheetMenu menu = new LSSheetMenu(activity, style);
            menu.setShowCheck(showCheck);
            menu.setTitle(title);
            int checked = selectedIndex;
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                Item item = items.get(i);
                // A matching checkedTitle overrides selectedIndex. With duplicate titles the last
                // match is used, because the loop keeps going.
                if (checkedTitle != null && TextUtils.equals(checkedTitle, item.title)) {
                    checked = i;
                }
                // The lambda captures the position, so a click maps back to its entry in items.
                menu.addItem(item.title, v -> onItemClick(index, v));
            }
            if (showCancel) {
                // The cancel row only dismisses. It is not in items, so neither an item listener
                // nor the shared listener runs.
                menu.addCancel(v -> dismiss());
            }
            menu.setChecked(checked);

            float density = activity.getResources().getDisplayMetrics().density;
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // Example at density 3 on a 1080 px screen: the cap is 1080 - 48 = 1032. widthDp 300
            // gives 900 px, which stays; widthDp 400 gives 1200 px, which is cut to 1032.
            int width = widthDp > 0 ? Math.min(Math.round(widthDp * density), screenWidth - Math.round(16 * density))
                    : ViewGroup.LayoutParams.WRAP_CONTENT;

            ScrollView content = new ScrollView(activity);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(backgroundColor);
            bg.setCornerRadius(6 * density);
            content.setBackground(bg);
            content.addView(menu);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The menu is measured on its own at the window's width (or at most the screen width)
            // with unbounded height. The window gets a fixed height only when the menu is taller
            // than the cap, which lets the ScrollView scroll; otherwise it wraps.
            if (maxHeightDp > 0) {
                int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
                menu.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int max = Math.round(maxHeightDp * density);
                if (menu.getMeasuredHeight() > max) {
                    height = max;
                }
            }

            PopupWindow window = new PopupWindow(content, width, height);
            // Transparent, so only the ScrollView's rounded background and the elevation shadow
            // show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setElevation(8 * density);
            // When focusable, the popup takes key events, so the back key closes it; otherwise
            // keys stay with the page.
            window.setFocusable(cancelable);
            window.setOutsideTouchable(outsideDismiss);
            window.setOnDismissListener(this::onDismissed);
            popup = window;
            menuView = menu;
            // The controller flips its arrow and, during its click, records the show so that
            // performClick does not pop again.
            if (anchor instanceof SheetMenuControllerView) {
                ((SheetMenuControllerView) anchor).onMenuShown();
            }
            // Drops below the anchor with its end edge aligned to the anchor's end, offsetY pixels
            // down.
            window.showAsDropDown(anchor, 0, offsetY, Gravity.END);
        }

        private void onItemClick(int index, View view) {
            // Order: the selection is updated, then the window is dismissed, then the item's
            // listener runs, then the shared listener. Listeners therefore run after onDismissed,
            // and with closeOnSelect off the open menu shows the new highlight.
            if (checkable) {
                setSelectedIndex(index);
            }
            if (closeOnSelect) {
                dismiss();
            }
            Item item = items.get(index);
            if (item.listener != null) {
                item.listener.onClick(view);
            }
            if (listener != null) {
                listener.onClick(view);
            }
        }

        private void dismiss() {
            if (popup != null) {
                popup.dismiss();
            }
        }

        private void onDismissed() {
            // Clearing these stops setSelectedIndex from touching a closed view and lets the next
            // popup build a new window.
            popup = null;
            menuView = null;
            if (anchor instanceof SheetMenuControllerView) {
                ((SheetMenuControllerView) anchor).onMenuDismissed();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }

        private static Activity activityOf(Context context) {
            // Walks down getBaseContext through the wrappers. A chain with no Activity, such as
            // the application context, ends in null, and popup then returns.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }

    /** 与 SheetMenuBuilder 相同。 */
    public static class Builder extends SheetMenuBuilder {
    }
}
