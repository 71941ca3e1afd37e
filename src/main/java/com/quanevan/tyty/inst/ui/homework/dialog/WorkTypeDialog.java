/*
 * Shows task types as a grid of tappable items arranged in rows and reports the chosen eTaskType
 * to a WorkTypeSelectListener. Callers add entries with addWorkType and may give row sizes through
 * setGroupSizes. Both must happen before onCreate, which builds the rows once from workTypes and
 * groupStarts. Without group sizes, rows hold three items each. Tapping an enabled item notifies
 * the listener and dismisses the dialog, and tapping the background dismisses it too.
 */
package com.quanevan.tyty.inst.ui.homework.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.CommonApp;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import app.schedule.BaseDialog;
import app.common.FastClickGuard;
import density.DensityUtils;
import tracking.ClickTracker;
import display.ActivityTracker;

public class WorkTypeDialog extends BaseDialog {

    private WorkTypeSelectListener selectListener;
    private List<WorkTypeEntry> workTypes = new ArrayList<>();
    /**
     * Index of the first item of each row, filled by setGroupSizes; null means fixed rows of
     * three.
     */
    private List<Integer> groupStarts;

    public WorkTypeDialog(@NonNull BaseActivity context) {
        super(context);
    }

    /**
     * Fast repeated taps are dropped, and disabled items only show a notice. The event is logged
     * only when a listener is set, but the dialog is dismissed either way.
     */
    private void onWorkTypeClicked(WorkTypeItem item, int position, View v) {
        ClickTracker.onClick(v);
        if (FastClickGuard.isFastClick(v))
            return;
        if (!item.getEnable()) {
            getBaseActivity().showToast(R.string.message_tst_functional_is_not_open);
            return;
        }

        if (selectListener != null) {
            selectListener.onWorkTypeSelected(workTypes.get(position).type);
            CommonApp.instance.eventLogger.logEvent(getBaseActivity(), workTypes.get(position).type.toString());
        }
        dismiss();
    }

    /**
     * Tells createRow whether a row already exists, so only the first row has no top margin.
     */
    private boolean anyRowCreated = false;

    /**
     * With groupStarts, a new row starts at the first item and again whenever i reaches the next
     * start; for example, starts [0,2,8] over ten items give rows of 2, 6 and 2. Without them, a
     * row starts every third item. Items get the smaller px_22 left margin when there are more
     * than 10.
     */
    private void addItemsToRows(ViewGroup containerView) {
        ViewGroup curRow = null;
        int currentNTh = 0;
        for (int i = 0; i < workTypes.size(); i++) {
            if (groupStarts != null) {
                // groupStarts.get(0) is never compared: the first row comes from currentNTh == 0,
                // after which currentNTh moves past it. So starts [0,0] still give a single row.
                if (currentNTh == 0 || (currentNTh < groupStarts.size() && i == groupStarts.get(currentNTh))) {
                    curRow = createRow();
                    containerView.addView(curRow);
                    currentNTh++;
                }
            } else {
                if (i % 3 == 0) {
                    curRow = createRow();
                    containerView.addView(curRow);
                }
            }

            final int position = i;
            final WorkTypeItem item = new WorkTypeItem(getBaseActivity());
            item.setImageResource(workTypes.get(position).imageResId);
            item.setTextView(workTypes.get(position).text);
            item.setEnable(workTypes.get(position).enabled);
            item.setNewTag(workTypes.get(position).showNewTag);
            // position is captured per item so each click maps back to its own entry.
            item.setOnClickListener(v -> onWorkTypeClicked(item, position, v));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = ActivityTracker.getDimenPx(getBaseActivity(), workTypes.size() > 10 ? R.dimen.px_22 : R.dimen.worktype_dialog_item_margin);
            item.setLayoutParams(lp);
            curRow.addView(item);
        }
    }

    private ViewGroup createRow() {
        LinearLayout result = new LinearLayout(getBaseActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right padding equals the item left margin, so each row has the same space on both
        // sides.
        result.setPadding(0, DensityUtils.toPx(10), ActivityTracker.getDimenPx(getBaseActivity(), workTypes.size() > 10 ? R.dimen.px_22 : R.dimen.worktype_dialog_item_margin), 0);

        // every row after the first gets a top margin
        if (anyRowCreated) {
            lp.topMargin = DensityUtils.toPx(20);
        }
        result.setGravity(Gravity.CENTER);
        result.setLayoutParams(lp);

        anyRowCreated = true;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clicks that reach the content root outside the items dismiss the dialog.
        findView(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                dismiss();
            }
        });
        setContentView(R.layout.dialog_work_type_select);
        ActivityTracker.attach(this);

        ViewGroup containerView = (ViewGroup) findView(R.id.dialog_work_type_select_container);
        addItemsToRows(containerView);
    }

    /**
     * Lecture entries are added only when AppContext.paidBooks reports an
     * oxfordInterestingReadingCourse item; every other type is added, in call order.
     */
    public void addWorkType(eTaskType type, String text, @DrawableRes int imageResId, boolean enabled, boolean showNewTag) {
        if (eTaskType.lecture == type) {
            if (AppContext.paidBooks.hasThisTypePaidBookV4Home(eMainItemActionType.oxfordInterestingReadingCourse)) {
                workTypes.add(new WorkTypeEntry(type, text, imageResId, enabled, showNewTag));
            }
        } else {
            workTypes.add(new WorkTypeEntry(type, text, imageResId, enabled, showNewTag));
        }
    }

    /**
     * Turns sizes into start indices by summing all earlier sizes, e.g. [1,6,6] becomes [0,1,7].
     * Only the starts are kept, so the last size doesn't limit its row; the final row takes
     * whatever items remain.
     */
    public void setGroupSizes(Integer[] groupSizes) {
        groupStarts = new ArrayList<>();
        groupStarts.add(0);
        for (int i = 1; i < groupSizes.length; i++) {
            int itemStart = 0;
            for (int j = 0; j < i; j++) {
                itemStart += groupSizes[j];
            }
            groupStarts.add(itemStart);
        }
    }

    /**
     * Picks a row width from the item count: 6 for more than 10 items, 5 for 9 or 10, and 4 for 7
     * or 8. Any remainder forms the first, shorter row, so 13 items give [1,6,6] and 9 give [4,5].
     * Up to 6 items, 4 gives [4], 6 gives [3,3], and other counts give n % 3 followed by rows of
     * 3, so 5 gives [2,3] and 3 gives [0,3].
     */
    public Integer[] calculateGroupSizes() {
        List<Integer> result = new ArrayList<>();
        if (workTypes.size() > 10) {
            int rows = workTypes.size() / 6 + (workTypes.size() % 6 == 0 ? 0 : 1);
            for (int i = 0; i < rows; i++) {
                if (i == 0) {
                    if (workTypes.size() % 6 == 0) {
                        result.add(6);
                    } else {
                        result.add(workTypes.size() % 6);
                    }
                } else {
                    result.add(6);
                }
            }
        } else if (workTypes.size() > 8) {
            int rows = workTypes.size() / 5 + (workTypes.size() % 5 == 0 ? 0 : 1);
            for (int i = 0; i < rows; i++) {
                if (i == 0) {
                    if (workTypes.size() % 5 == 0) {
                        result.add(5);
                    } else {
                        result.add(workTypes.size() % 5);
                    }
                } else {
                    result.add(5);
                }
            }
        } else if (workTypes.size() > 6) {
            int rows = workTypes.size() / 4 + (workTypes.size() % 4 == 0 ? 0 : 1);
            for (int i = 0; i < rows; i++) {
                if (i == 0) {
                    if (workTypes.size() % 4 == 0) {
                        result.add(4);
                    } else {
                        result.add(workTypes.size() % 4);
                    }
                } else {
                    result.add(4);
                }
            }
        } else {
            if (workTypes.size() == 4) {
                result.add(4);
            } else if (workTypes.size() == 6) {
                result.add(3);
                result.add(3);
            } else {
                result.add(workTypes.size() % 3);
                int rows = workTypes.size() / 3;
                for (int i = 0; i < rows; i++) {
                    result.add(3);
                }
            }
        }

        Integer[] groupSizes = new Integer[result.size()];
        result.toArray(groupSizes);
        return groupSizes;
    }

    public void setSelectListener(WorkTypeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface WorkTypeSelectListener {
        void onWorkTypeSelected(eTaskType type);
    }

    /**
     * Data for one grid item: imageResId is a drawable resource, enabled decides whether a tap
     * selects it, and showNewTag toggles the item's new tag.
     */
    public static class WorkTypeEntry {
        public eTaskType type;
        public String text;
        public int imageResId;
        public boolean enabled;
        public boolean showNewTag;

        public WorkTypeEntry(eTaskType type, String text, @DrawableRes int imageResId, boolean enabled, boolean showNewTag) {
            this.type = type;
            this.text = text;
            this.imageResId = imageResId;
            this.enabled = enabled;
            this.showNewTag = showNewTag;
        }
    }
}
