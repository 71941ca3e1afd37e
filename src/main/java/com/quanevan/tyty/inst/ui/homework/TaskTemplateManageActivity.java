/*
 * A screen that lists homework templates, optionally limited to one collection, and applies one
 * action chosen by actionType. It first fetches the templates and keeps only non-collection
 * entries in items, in the same order as the adapter rows. For add, delete and move, the checked
 * rows are turned into ids and sent off. Delete counts finished requests in pending, add finishes
 * on the first success, and move finishes through the collection dialog. For sort, rows are
 * rearranged locally. On confirm, each template is sent to the bottom one after another through
 * sortNext, and the screen finishes with RESULT_OK after the last one succeeds.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.WorkcellsResponse;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.social.model.ePubDorredexTypeEnum;
import com.quanevan.service.social.model.eSearchScope;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionMoveDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.header.HeaderTitleBar;
import ranking.RankingDialog;
import resources.ResourceUtil;

/**
 * 管理作业模板：添加、删除、移动或排序（actionType），可限在一个模板合集里。
 * 勾选模板后按“确定”：添加是把它们放进这个合集，删除是删掉它们，移动是选一个合集移过去；做完以 RESULT_OK 返回。
 * 排序不勾选：长按一个模板拿起它、再点一行放到那里，或点一行输入新序号；“确定”把这个顺序存到服务器。
 */
public class TaskTemplateManageActivity extends ViewBaseActivity {
    /**
     * Parallel to the adapter: index i here is row i on screen. Every reorder must update both
     * together.
     */
    private final List<SDorredex> items = new ArrayList<>();
    private ListView list;
    private TaskTemplateManagePresenter.EActionType actionType;
    private eDorredexType dorredexType;
    private eDorredexSource source;
    private String collectionId;
    /**
     * For delete, the number of requests still awaited. For sort, the index of the next template
     * to send.
     */
    private int pending;
    private ArrayAdapter<String> adapter;
    /**
     * The row picked up by a long press in sort mode, or -1 when none is held.
     */
    private int moving = -1;

    public static void startForAction(BaseActivity activity, eDorredexType dorredexType, eDorredexSource source,
                                      TaskTemplateManagePresenter.EActionType actionType, String collectionId,
                                      String collectionTitle, String title, ActivityHost.ActivityResultCallback callback) {
        // The extras are read back as strings in onCreate. The callback receives the RESULT_OK set
        // by finishDone.
        activity.startForResult(ScreenLauncher.intent(activity, TaskTemplateManageActivity.class, "dorredexType", dorredexType,
                "source", source, "actionType", actionType, "collectionId", collectionId,
                "collectionTitle", collectionTitle, "title", title), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf needs each of actionType, dorredexType and source to be present and to name a
        // constant. A missing or unknown value throws, and onCreate fails.
        actionType = TaskTemplateManagePresenter.EActionType.valueOf(getIntent().getStringExtra("actionType"));
        dorredexType = eDorredexType.valueOf(getIntent().getStringExtra("dorredexType"));
        source = eDorredexSource.valueOf(getIntent().getStringExtra("source"));
        collectionId = getIntent().getStringExtra("collectionId");
        String headerTitle = getIntent().getStringExtra("collectionTitle");
        // The collection title is used as the header when present; otherwise the plain title extra
        // is used.
        HeaderTitleBar header = new HeaderTitleBar(TextUtils.isEmpty(headerTitle) ? getIntent().getStringExtra("title") : headerTitle);
        setHeaderBar(header);
        header.addTextButton(R.string.button_q_ding).setOnClickListener(v -> confirm());
        list = new ListView(this);
        list.setId(android.R.id.list);
        // Single choice in sort mode shows the picked-up row. Multiple choice lets the other
        // actions tick several templates.
        list.setChoiceMode(actionType == TaskTemplateManagePresenter.EActionType.SORT ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        if (actionType == TaskTemplateManagePresenter.EActionType.SORT) {
            // Returning true from pickUp consumes the long press, so a normal click does not
            // follow it.
            list.setOnItemLongClickListener((parent, view, position, id) -> pickUp(position));
            list.setOnItemClickListener((parent, view, position, id) -> onSortTap(position));
        }
        getContentContainer().addView(list);
        // Adding lists the templates outside the collection; the other actions, those in it (or at the top level).
        String inside = actionType == TaskTemplateManagePresenter.EActionType.ADD ? null : collectionId;
        if (dorredexType == eDorredexType.plan) {
            // Plan templates and other types go to separate search calls. Both report to
            // onTemplates.
            ServiceHub.socialService.searchPlanTemplates(null, eSearchScope.onlyTemplate, inside, source, 0, 100, this::onTemplates);
        } else {
            ServiceHub.socialService.searchDorredexTemplates(null, eSearchScope.onlyTemplate, inside, source, 0, 100, this::onTemplates);
        }
    }

    private void onTemplates(WorkcellsResponse response, Exception e) {
        // On an error or a null list the screen stays empty, and confirm then finds nothing
        // ticked.
        if (!ResponseChecker.check(this, response, e) || response.workcells == null) {
            return;
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        for (SDorredex item : response.workcells) {
            // Collection entries are dropped, so every row is a template and its position indexes
            // items directly.
            if (item.pubDorredexType != ePubDorredexTypeEnum.dorredexCollection) {
                items.add(item);
                adapter.add(item.title);
            }
        }
        list.setAdapter(adapter);
    }

    private boolean pickUp(int position) {
        // The row stays checked until the next tap drops it through moveTo.
        moving = position;
        list.setItemChecked(position, true);
        return true;
    }

    /** With a template picked up, the tapped row is where it goes; else the tapped row's new 序号 is asked. */
    private void onSortTap(int position) {
        // If row 1 was picked up and row 3 is then tapped, the template at 1 moves to 3 and
        // nothing is asked.
        if (moving >= 0) {
            moveTo(moving, position);
            return;
        }
        // Without a picked-up row, the dialog shows the tapped row's current number, position + 1,
        // and asks for a new one.
        new InputDialog(this, ResourceUtil.getString(R.string.button_p_xu), "",
                String.format(ResourceUtil.getString(R.string.message_dia_show_current_num_input_new_num_enq_d), position + 1),
                input -> onIndexEntered(position, input)).show();
    }

    private void onIndexEntered(int position, String input) {
        try {
            // The entered number counts from 1 and is clamped to the list size. With 5 items, "9"
            // moves the row to index 4, the end, and "2" moves it to index 1. Input of "0", a
            // negative number or non-digits falls through to the toast.
            int index = Integer.parseInt(input.trim());
            if (index > 0) {
                moveTo(position, Math.min(index, items.size()) - 1);
                return;
            }
        } catch (NumberFormatException e) {
            // not a number: told so below
        }
        showToast(ResourceUtil.getString(R.string.message_tst_input_right_serial_num));
    }

    /**
     * Clears the pick-up state first, so a later tap starts fresh.
     */
    private void moveTo(int from, int to) {
        moving = -1;
        list.clearChoices();
        // Remove then insert at the target index. For [A, B, C, D] with from 0 and to 2, the list
        // becomes [B, C, D], then [B, C, A, D].
        items.add(to, items.remove(from));
        // The adapter is refilled from items so the rows match the new order.
        adapter.clear();
        for (SDorredex item : items) {
            adapter.add(item.title);
        }
    }

    /** Each template goes to the bottom in the order shown, one after the other, so that order is the one stored. */
    private void sortNext() {
        // Runs until every template has been sent. Each success calls the next step, so the
        // requests go out strictly one at a time. A failed request stops the chain, and the screen
        // stays open.
        if (pending >= items.size()) {
            finishDone();
            return;
        }
        // Sending each template to the bottom in list order leaves the last one sent at the very
        // bottom. The stored order therefore ends up equal to the order shown.
        SDorredex item = items.get(pending++);
        ResponseCallback<ServiceResponse> next = (response, e) -> {
            if (ResponseChecker.check(this, response, e)) {
                sortNext();
            }
        };
        // A null collectionId means the templates are sorted at the top level. Otherwise they are
        // sorted inside that collection.
        if (collectionId == null) {
            ServiceHub.socialService.sortExternalDorredex(item, RankingDialog.SORT_BOTTOM, next);
        } else {
            ServiceHub.socialService.sortInsideDorredex(collectionId, item, RankingDialog.SORT_BOTTOM, next);
        }
    }

    private void confirm() {
        if (actionType == TaskTemplateManagePresenter.EActionType.SORT) {
            // Restarts from the first template, so a second confirm sends the whole list again.
            pending = 0;
            sortNext();
            return;
        }
        List<String> ids = new ArrayList<>();
        // Checked positions are row indexes, which match items because of the filtering done in
        // onTemplates.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (checked.get(i)) {
                ids.add(items.get(i).dorredexId);
            }
        }
        // Add, delete and move all need at least one ticked template.
        if (ids.isEmpty()) {
            showToast(ResourceUtil.getString(R.string.title_choose_template_please));
            return;
        }
        switch (actionType) {
            case ADD:
                // A single request covers all ids. pending is still 0, so its first successful
                // onDone drops it below zero and finishes.
                ServiceHub.social.moveToCollection(collectionId, ids, this::onDone);
                break;
            case DELETE:
                // One delete request per id. The screen finishes only once all of them have
                // succeeded; any failure keeps the count above zero.
                pending = ids.size();
                for (String id : ids) {
                    ServiceHub.socialService.deleteDorredex(DeleteDorredexRequest.of(id), this::onDone);
                }
                break;
            case MOVE:
                CollectionMoveDialog dialog = new CollectionMoveDialog(this, collectionId, ids, dorredexType, source);
                dialog.setTitle(ResourceUtil.getString(R.string.title_t_shi));
                // Move finishes only when the dialog reports the move through its callback.
                dialog.setMoveCallback(this::finishDone);
                dialog.show();
                break;
        }
    }

    private void onDone(ServiceResponse response, Exception e) {
        // The decrement happens only on success. With three deletes, the third success takes
        // pending from 1 to 0 and finishes.
        if (ResponseChecker.check(this, response, e) && --pending <= 0) {
            finishDone();
        }
    }

    private void finishDone() {
        setResult(RESULT_OK);
        finish();
    }
}
