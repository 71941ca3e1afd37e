/*
 * A fluent builder collects titles with their click listeners, the style, gravity, width in dp,
 * and the activity and anchor. show then builds an LSSheetMenuPort, wraps it in an
 * LSPopupContainerPort and pops it beside the anchor. Each row's click first dismisses the popup,
 * then runs the caller's listener if one was given. The returned SheetMenu only holds the
 * container, so callers can close the menu later.
 */
package com.quanevan.tyty.commonqp.customview.popupmenuview;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 锚点旁弹出的选项菜单，用 Builder 拼好再 show：点一个选项就关闭菜单并执行它。
 */
public class SheetMenu {
    private final LSPopupContainerPort container;

    private SheetMenu(LSPopupContainerPort container) {
        this.container = container;
    }

    public void dismiss() {
        container.dismiss();
    }

    public static class Builder {
        /**
         * titles and listeners are parallel lists: index i of each describes the same row, and
         * addItem keeps them in step.
         */
        private final List<String> titles = new ArrayList<>();
        private final List<View.OnClickListener> listeners = new ArrayList<>();
        private LSSheetMenuPort.Style style = LSSheetMenuPort.Style.itemStyle;
        private LSSheetMenuPort.PopwindowGravity gravity = LSSheetMenuPort.PopwindowGravity.Right;
        private int widthDp = 220;
        private Activity activity;
        private View anchor;

        public Builder addItem(String title, View.OnClickListener listener) {
            titles.add(title);
            listeners.add(listener);
            return this;
        }

        public Builder setStyle(LSSheetMenuPort.Style style) {
            this.style = style;
            return this;
        }

        /** The menu's width in dp. */
        public Builder setWidth(int widthDp) {
            this.widthDp = widthDp;
            return this;
        }

        public Builder setGravity(LSSheetMenuPort.PopwindowGravity gravity) {
            this.gravity = gravity;
            return this;
        }

        /** The screen the menu shows on, and the view it pops up beside. */
        public Builder attach(Activity activity, View anchor) {
            this.activity = activity;
            this.anchor = anchor;
            return this;
        }

        /** Shows the menu by the anchor; nothing shows before attach or on a closing screen. */
        public SheetMenu show(LSPopupContainerPort.eDirection direction) {
            // Returns null instead of throwing, so callers must null-check the result.
            if (activity == null || anchor == null || activity.isFinishing()) {
                return null;
            }
            LSSheetMenuPort menuView = new LSSheetMenuPort(activity, style, gravity);
            // The default of 220 dp at density 2 becomes 440 px.
            int width = Math.round(widthDp * activity.getResources().getDisplayMetrics().density);
            LSPopupContainerPort container = new LSPopupContainerPort(activity, menuView, width);
            SheetMenu menu = new SheetMenu(container);
            for (int i = 0; i < titles.size(); i++) {
                // Taken into a local so the lambda captures this row's own listener; a null
                // listener still gets a row, which just closes the menu.
                View.OnClickListener listener = listeners.get(i);
                menuView.addItem(titles.get(i), v -> {
                    menu.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                });
            }
            container.show(anchor, direction);
            return menu;
        }
    }
}
