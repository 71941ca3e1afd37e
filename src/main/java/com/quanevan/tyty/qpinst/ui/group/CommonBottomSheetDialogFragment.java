/*
 * A bottom sheet of text rows, one per ItemData, with a cancel row after them. The rows are built
 * in code rather than from a layout. Options come from the constructor or updateItems and survive
 * recreation through onSaveInstanceState and onCreate as two parallel string lists. Tapping a row
 * dismisses the sheet first and then reports the row's action to a listener. That listener is the
 * one set directly, or else the parent fragment, or else the activity.
 */
package com.quanevan.tyty.qpinst.ui.group;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceUtil;

/**
 * 从底部弹出的选项表：一行一个选项，最后是“取消”。点一个选项就关闭并告诉监听者它的动作。
 */
public class CommonBottomSheetDialogFragment extends DialogFragment {
    /** 选项对应的动作 */
    public enum eItemActionType {
        TAKE_PHOTO,
        LOCAL_PHOTO
    }

    /** One option: its text and its action. */
    public static class ItemData {
        public String title;
        public eItemActionType actionType;

        public ItemData(String title, eItemActionType actionType) {
            this.title = title;
            this.actionType = actionType;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(eItemActionType actionType);
    }

    private static final String KEY_ITEM_TITLES = "item_titles";
    private static final String KEY_ITEM_ACTIONS = "item_actions";

    /**
     * This list is the single source for the rows. bindItems rebuilds every row from it each time
     * it runs.
     */
    private final List<ItemData> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * This field is non-null only between onCreateView and onDestroyView. It tells updateItems
     * whether there are rows to rebuild.
     */
    private LinearLayout itemContainer;

    /** For the fragment manager; the options come from the other constructor. */
    public CommonBottomSheetDialogFragment() {
    }

    /** context: the screen the sheet is shown on. */
    public CommonBottomSheetDialogFragment(Context context, List<ItemData> items) {
        // A null list leaves the sheet with only the cancel row.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Replaces the options, also while the sheet is shown. */
    public void updateItems(List<ItemData> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Before the view exists, the new list is only stored, and onCreateView binds it later.
        if (itemContainer != null) {
            bindItems();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the saved lists replace whatever the no-argument constructor left,
        // which is an empty list.
        if (savedInstanceState != null) {
            ArrayList<String> titles = savedInstanceState.getStringArrayList(KEY_ITEM_TITLES);
            ArrayList<String> actions = savedInstanceState.getStringArrayList(KEY_ITEM_ACTIONS);
            if (titles != null && actions != null) {
                items.clear();
                // Pairs are taken up to the shorter list. For example, 3 titles and 2 actions
                // restore 2 items.
                for (int i = 0; i < titles.size() && i < actions.size(); i++) {
                    String action = actions.get(i);
                    // A null action name restores as a null action. An unknown name makes valueOf
                    // throw IllegalArgumentException.
                    items.add(new ItemData(titles.get(i), action != null ? eItemActionType.valueOf(action) : null));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> actions = new ArrayList<>();
        for (ItemData item : items) {
            titles.add(item.title);
            // A null action is saved as a null entry so that the two lists keep the same length
            // and order.
            actions.add(item.actionType != null ? item.actionType.name() : null);
        }
        outState.putStringArrayList(KEY_ITEM_TITLES, titles);
        outState.putStringArrayList(KEY_ITEM_ACTIONS, actions);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed before the dialog shows content, so the sheet has no title
        // area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(ContextCompat.getColor(context, R.color.ls_color_white));
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        sheet.addView(itemContainer);
        // Cancel is added after the item container, so it stays last even when updateItems
        // rebuilds the container.
        sheet.addView(createRow(context, ResourceUtil.getString(R.string.button_q_xiao), v -> dismiss()));
        bindItems();
        return sheet;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A transparent window background, together with the MATCH_PARENT width below, lets
            // the white sheet span the bottom edge without the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing this field makes a later updateItems store the items without touching views
        // that are gone.
        itemContainer = null;
        super.onDestroyView();
    }

    private void bindItems() {
        // Old rows are removed first, so repeated binds replace the rows rather than adding to
        // them.
        itemContainer.removeAllViews();
        for (ItemData item : items) {
            itemContainer.addView(createRow(itemContainer.getContext(), item.title, v -> onItemClick(item)));
        }
    }

    private void onItemClick(ItemData item) {
        OnItemClickListener listener = onItemClickListener;
        // The parent fragment is checked before the activity and only when no listener was set.
        // For example, with no listener set and a parent that does not implement the interface,
        // the activity is used if it implements it.
        if (listener == null && getParentFragment() instanceof OnItemClickListener) {
            listener = (OnItemClickListener) getParentFragment();
        } else if (listener == null && getActivity() instanceof OnItemClickListener) {
            listener = (OnItemClickListener) getActivity();
        }
        // Dismissal happens before the callback, so the sheet closes even if no listener is found.
        dismiss();
        if (listener != null) {
            listener.onItemClick(item.actionType);
        }
    }

    private static TextView createRow(Context context, String text, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(ContextCompat.getColor(context, R.color.ls_color_black));
        // The row height is 52dp converted to pixels. At density 2.0 that is 104 px, and at 2.625
        // it is 136.5, which rounds to 137 px.
        int height = Math.round(52 * context.getResources().getDisplayMetrics().density);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        row.setOnClickListener(listener);
        return row;
    }
}
