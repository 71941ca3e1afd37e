/*
 * Lets the user pick a target collection and moves one or more works into it. onCreate builds the
 * views and then requests the collection list, choosing the plan or serial request by work type.
 * The loaded list gets a root entry added and the current collection removed, then feeds the
 * adapter. Tapping an item records a single selection in selectedCollectionId and enables confirm.
 * Confirm sends moveToRoot or moveToCollection, and on success notifies the MoveCallback and
 * closes.
 */
package com.quanevan.tyty.inst.ui.homework.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.WorkcellsResponse;
import com.quanevan.service.social.model.ePubDorredexTypeEnum;
import com.quanevan.service.social.model.eSearchScope;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.adapter.CollectionMoveDialogAdapter;

import java.util.ArrayList;
import java.util.List;

import app.common.ToastUtils;
import app.schedule.DialogActivityBase;
import tracking.ClickTracker;
import resources.ResourceUtil;

public class CollectionMoveDialog extends DialogActivityBase {

    private String sourceCollectionId; // 当前所在的collectionId

    // 作品类型和来源
    private eDorredexType dorredexType;
    private eDorredexSource dorredexSource;

    // 当前要移动的作品的作品ID
    private List<String> dorredexIds;

    private TextView titleText;
    private TextView cancelText;
    private TextView confirmText;

    /**
     * Collection id of the tapped item, empty until something is chosen; the id "0" stands for the
     * root entry that showWorkcells adds.
     */
    private String selectedCollectionId;
    private RecyclerView recyclerView;
    private CollectionMoveDialogAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Host activity that shows and hides the progress indicator around each request and anchors
     * the move toasts.
     */
    private BaseActivity activity;
    /**
     * Invoked without a null check after every successful move, so setMoveCallback must be called
     * before the user can confirm.
     */
    private MoveCallback moveCallback;

    /**
     * Wraps the single id in a new one-element list so doMove can always send a list.
     */
    public CollectionMoveDialog(final BaseActivity activity, String srcCollectionId, String dorredexId,
                                eDorredexType dorredexType, eDorredexSource dorredexSource) {
        super(activity);

        this.activity = activity;

        this.sourceCollectionId = srcCollectionId;
        this.dorredexIds = new ArrayList<>();
        dorredexIds.add(dorredexId);

        this.dorredexType = dorredexType;
        this.dorredexSource = dorredexSource;
    }

    /**
     * Keeps the caller's list itself rather than a copy of it, so later changes the caller makes
     * to it are what doMove sends.
     */
    public CollectionMoveDialog(final BaseActivity activity, String srcCollectionId, List<String> dorredexIds,
                                eDorredexType dorredexType, eDorredexSource dorredexSource) {
        super(activity);

        this.activity = activity;

        this.sourceCollectionId = srcCollectionId;
        this.dorredexIds = dorredexIds;

        this.dorredexType = dorredexType;
        this.dorredexSource = dorredexSource;
    }

    /**
     * Builds the adapter data from the response. When sourceCollectionId is set, a root entry with
     * id "0" is put first, the response's collections are appended, and the first entry whose id
     * equals the source is dropped, so a work can't be moved to where it already is. For example,
     * with source "0" the loop matches the root entry at index 0 and removes it, leaving only the
     * collections.
     */
    private void showWorkcells(WorkcellsResponse response) {
        List workcells = new ArrayList<>();
        if (!TextUtils.isEmpty(sourceCollectionId)) {
            //添加一个标记到文件夹里面
            SDorredexArgu dorredex = new SDorredex();
            dorredex.pubDorredexType = ePubDorredexTypeEnum.dorredexGroupMove;
            dorredex.collectionId = "0";
            workcells.add(dorredex);
        }
        workcells.addAll(response.workcells);

        //如果和原来的集合一样就删除
        if (!TextUtils.isEmpty(sourceCollectionId)) {
            // Stops after the first match. Every element is cast to SDorredex, so
            // response.workcells has to hold only that type.
            for (int i = 0; i < workcells.size(); i++) {
                if (sourceCollectionId.equals(((SDorredex) workcells.get(i)).collectionId)) {
                    workcells.remove(i);
                    break;
                }
            }
        }

        // Replaces the adapter data; nothing is checked yet, so confirm stays disabled.
        adapter.setNewData(workcells);
    }

    /**
     * Scans all items and returns the last checked index, or -1 when none is checked;
     * onItemClicked keeps at most one item checked.
     */
    private int getCheckedIndex() {
        int index = -1;

        List<SDorredex> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).checked) {
                index = i;
            }
        }

        return index;
    }

    /**
     * When the type or source is missing it returns before showing progress, and the grid stays
     * empty. Plan and serial works each use their own request, both limited to collections, and
     * each hands its result to a matching callback that hides the progress.
     */
    private void loadWorkcells() {
        if (dorredexType == null || dorredexSource == null) {
            return;
        }

        activity.showProgress();

        //只能移动到收藏夹
        if (dorredexType == eDorredexType.plan) {
            ServiceHub.social.getPlanWorkcells("", eSearchScope.onlyCollection, "", dorredexSource, 0, Integer.MAX_VALUE,
                    (WorkcellsResponse lists, Exception ex) -> onPlanWorkcellsLoaded(lists, ex));
        } else if (dorredexType == eDorredexType.serial) {
            ServiceHub.social.getSerialWorkcells("", eSearchScope.onlyCollection, "", dorredexSource, 0, Integer.MAX_VALUE,
                    (WorkcellsResponse lists, Exception ex) -> onSerialWorkcellsLoaded(lists, ex));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFloatingWindow(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collection_homework_move);

        // The views must exist before loadWorkcells runs, because its callbacks write into the
        // adapter created here.
        initViews();

        loadWorkcells();

    }

    private void initViews() {
        titleText = (TextView) getView(R.id.mdialog_title_tv);
        cancelText = (TextView) getView(R.id.tv_cancel);
        confirmText = (TextView) getView(R.id.tv_que_ding);
        // Confirm starts disabled; only onItemClicked enables it, once a non-empty collection id
        // is chosen.
        setConfirmEnabled(false);

        recyclerView = (RecyclerView) getView(R.id.recycler_view);

        titleText.setText(ResourceUtil.getString(R.string.title_move_to));
        cancelText.setOnClickListener((View v) -> onCancelClicked(v));

        confirmText.setOnClickListener((View v) -> onConfirmClicked(v));

        // Four columns laid out vertically; the adapter starts with no data until the request
        // returns.
        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        adapter = new CollectionMoveDialogAdapter(null, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        this.adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) ->
                onItemClicked(adapter, view, position));
    }

    /**
     * Progress is hidden whatever the outcome; the grid is filled only when checkResponse accepts
     * the list, with R.string.description_hqsj as its message.
     */
    private void onPlanWorkcellsLoaded(WorkcellsResponse lists, Exception ex) {
        activity.hideProgress();

        if (ResponseChecker.checkResponse(lists, ex,
                ResourceUtil.getString(R.string.description_hqsj))) {
            showWorkcells(lists);
        }
    }

    /**
     * Same handling as the plan list, used as the callback for the serial request.
     */
    private void onSerialWorkcellsLoaded(WorkcellsResponse lists, Exception ex) {
        activity.hideProgress();

        if (ResponseChecker.checkResponse(lists, ex,
                ResourceUtil.getString(R.string.description_hqsj))) {
            showWorkcells(lists);
        }
    }

    private void onCancelClicked(View view) {
        ClickTracker.onClick(view);
        AppContext.clickSound.play();
        close();
    }

    /**
     * Moves only when some item is checked; doMove also re-checks that the selected id isn't
     * empty.
     */
    private void onConfirmClicked(View view) {
        ClickTracker.onClick(view);
        AppContext.clickSound.play();
        if (getCheckedIndex() >= 0) {
            doMove();
        }
    }

    /**
     * An item in a published collection can't be chosen: a toast is shown and the previous
     * selection is kept. Otherwise every item's checked flag is rewritten so exactly the tapped
     * one is set, and its id becomes selectedCollectionId.
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        List<SDorredex> data = this.adapter.getData();

        if (data.get(position).hasPublishCollection) {
            ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.message_cannot_choose_published_collection));
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            data.get(i).checked = position == i;
            if (data.get(i).checked) {
                selectedCollectionId = data.get(i).collectionId;
            }
        }
        this.adapter.notifyDataSetChanged();

        // An item with an empty id leaves confirm disabled even though it is drawn as checked.
        setConfirmEnabled(!TextUtils.isEmpty(selectedCollectionId));
    }

    /**
     * On success it shows a toast, tells the callback and closes; otherwise the dialog stays open
     * so the user can pick again.
     */
    private void onMoveToRootDone(ServiceResponse response, Exception ex) {
        activity.hideProgress();

        if (ResponseChecker.checkResult(activity, response, ex,
                ResourceUtil.getString(R.string.descrip_q_qiu))) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_move_success));

            moveCallback.onMoved();

            close();
        }
    }

    /**
     * Same outcome handling as onMoveToRootDone, for a move into a named collection.
     */
    private void onMoveToCollectionDone(ServiceResponse response, Exception ex) {
        activity.hideProgress();

        if (ResponseChecker.checkResult(activity, response, ex,
                ResourceUtil.getString(R.string.descrip_q_qiu))) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_move_success));

            moveCallback.onMoved();

            close();
        }
    }

    //移动到集合
    private void doMove() {
        //没有选择文件夹
        if (TextUtils.isEmpty(selectedCollectionId)) {
            return;
        }

        activity.showProgress();

        //移动到根目录
        if (TextUtils.equals(selectedCollectionId, "0")) {
            ServiceHub.social.moveToRoot(dorredexIds, (ServiceResponse result, Exception ex) -> onMoveToRootDone(result, ex));
        } else {
            ServiceHub.social.moveToCollection(selectedCollectionId, dorredexIds, (ServiceResponse result, Exception ex) -> onMoveToCollectionDone(result, ex));
        }
    }

    /**
     * A disabled confirm is drawn at half opacity so its state can be seen.
     */
    private void setConfirmEnabled(boolean enabled) {
        confirmText.setEnabled(enabled);
        confirmText.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Lets the host refresh after a move; it is called once per successful move, just before the
     * dialog closes.
     */
    public interface MoveCallback {
        void onMoved();
    }

    public void setMoveCallback(MoveCallback moveCallback) {
        this.moveCallback = moveCallback;
    }

}
