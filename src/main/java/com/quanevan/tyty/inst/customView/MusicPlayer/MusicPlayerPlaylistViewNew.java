/*
 * Shows a music playlist panel with two lists: the user's own listening list, drawn by `adapter`
 * from `playlist.getNormalItems()`, and, in playlist mode, a paged recent-learning list, drawn by
 * `recentAdapter` from `playlist.getTabulatedItems()`. The playlist's tab-mode flag decides which
 * list holds the highlighted, playing row. A small state machine in `operateState` switches row
 * taps between playing and selecting. `selectedItems` is shared by row taps, select-all, the
 * delete dialogs and the add-to-playlist flow. The playlist object calls back through
 * `MusicPlaylistCallback` to redraw the lists and drive the player. The host must call
 * `setPlaylistMode`, `setViewsMarkChangeSkin`, `setPlayer`, `setPlayerViewInterface`,
 * `setMusicPlayerView` and `setActivity` before `setPlaylist`, since `setPlaylist` reads
 * `inPlaylistMode` and the handlers use these fields without null checks.
 */
package com.quanevan.tyty.inst.customView.MusicPlayer;

import speed.SpeedDialog;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanevan.common.UI.ListEmptyView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.ePlayerStatus;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.EmptyTipUtils;
import com.quanevan.tyty.inst.customView.MusicPlayer.adapter.MusicRvAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.autolayout.AutoConstraintLayout;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;

import app.common.ToastUtils;
import app.music.playlist.LocalPlaylist;
import app.music.playlist.MusicPlaylistCallback;
import app.music.playlist.PlayerControl;
import app.music.playlist.PlaylistController;
import app.music.playlist.PlaylistPlayer;
import dialog.ConfirmDialog;
import dialog.TipDialog;

import app.paging.PagedLoader;

import playerview.PlayerViewInterface;
import listener.DoneChecker;

import callback.FinishCallback;
import callback.Finishable;

import refresh.RefreshEvent;

import device.PadFlags;

import tracking.ClickTracker;

import theme.ThemeHelper;

import resources.ResourceUtil;

import net.NetworkGuard;
import util.ResponseChecker;
import time.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflated from XML; all child views are looked up in `onFinishInflate`, so no view field is
 * usable straight after construction.
 */
public class MusicPlayerPlaylistViewNew extends AutoConstraintLayout implements MusicPlaylistCallback {
    final String logTag = "MusicPlayerPlaylistViewNew";

    private TextView titleView;

    private RecyclerView recyclerView;

    //播放列表的名字布局
    private ViewGroup nameContainer;

    private TextView editButton; //编辑按钮
    private View deleteIcon;  //删除按钮

    /**
     * Only `toggleSelectAll` and `exitEditMode` change this flag; row taps update `allCheckbox`
     * instead. The next select-all tap therefore flips this flag, not the checkbox's current
     * state.
     */
    private boolean allSelected;//是否全选 点击全选按钮/取消全选按钮 后可能改变的值
    private CheckBox allCheckbox; //和全选的文字绑定的checkbox，点击全选按钮会改变它的值
    private AutoLinearLayout addButton; //加入播放列表
    private AutoLinearLayout selectAllButton;//全选按钮
    private TextView completeButton; //完成按钮
    private TextView tvCheckAll;
    private TextView tvAdd;

    private TextView tvRecentLearningTitle;
    private TextView tvRecentLearningTab;
    private TextView tvMyListeningTab;
    private ImageView ivRecentLearning;
    private ImageView ivMyListening;
    private AutoFrameLayout leftRecentLearning;
    private AutoFrameLayout leftMyListening;
    private RecyclerView recentRecyclerView;
    private SmartRefreshLayout recentRefreshLayout;

    private BaseActivity activity;

    private MusicPlayViewNew musicPlayView;
    private PlayerControl player;
    private PlayerViewInterface playerViewInterface;
    private PlaylistPlayer playlist;

    private AutoConstraintLayout rightLayout;
    private AutoLinearLayout layoutRecentLearning;


    //状态  编辑状态和加入列表状态
    public static enum OperateState {
        NULL,
        EDIT,
        ADDTOPLAYLIST
    }

    /**
     * `NULL` means a row tap plays or pauses that row; `EDIT` and `ADDTOPLAYLIST` make a row tap
     * toggle its selection instead.
     */
    private OperateState operateState = OperateState.NULL;

    public OperateState getCurrentOperateState() {
        return this.operateState;
    }

    //数据 勾选的项
    private final List<PlaylistItem> selectedItems = new ArrayList<>();

    /**
     * Handed to `adapter` when it is built and again in `setTaskCountListener`, so a checker set
     * after inflation still reaches the adapter.
     */
    private DoneChecker taskCountListener;
    private MusicRvAdapter adapter;
    private ListEmptyView emptyView;
    private MusicRvAdapter recentAdapter;
    private ListEmptyView recentEmptyView;
    private ThemeHelper skinSetter;

    /**
     * Created only in `setPlaylist` while in playlist mode; its `offset` and `pageSize` are the
     * arguments `getRecentLearningData` passes to `loadItems`.
     */
    private PagedLoader<PlaylistItem> recentPager;
    private SpeedDialog speedDialog;
    /**
     * Last playback rate applied through `applySpeed`; stays 1.0 until a rate is applied to a
     * `MusicPlayerPresenter`.
     */
    private float speed = 1.0f;

    // 是否显示「左侧两个tab」这部分
    private boolean inPlaylistMode;
    private AutoLinearLayout leftTab;
    private AutoLinearLayout leftLayout;
    /**
     * Set the first time `refreshRecentList` runs in playlist mode; once true, `refreshPlaylist`
     * no longer switches to the recent tab on its own.
     */
    private boolean recentEmptyShown;
    /**
     * Set by `refreshPlaylist` just before it switches to the recent tab; the load callback in
     * `getRecentLearningData` consumes it once to start playback.
     */
    boolean pendingRecentLoad;
    /**
     * Captured before `removeItems` so the finish callbacks can restart playback if the removal
     * left the player stopped.
     */
    private boolean wasPlayingBeforeEdit;

    /**
     * Called from `onFinishInflate`. `playlist` is normally still null here, so `initAdapter` may
     * skip `setCheckable`, and `setPlaylist` sets it later.
     */
    private void initViews() {
        recyclerView = this.findViewById(R.id.rv_music);

        nameContainer = this.findViewById(R.id.playlist_name);
        titleView = this.findViewById(R.id.tv_name);
        editButton = this.findViewById(R.id.playlist_edit);
        tvAdd = this.findViewById(R.id.tv_add);
        addButton = this.findViewById(R.id.playlist_add_btn_new);
        allCheckbox = this.findViewById(R.id.all_checkbox);
        tvCheckAll = this.findViewById(R.id.tv_check_all);
        deleteIcon = this.findViewById(R.id.iv_delete);

        leftTab = findViewById(R.id.left_tab);
        layoutRecentLearning = findViewById(R.id.layout_recent_learning);
        leftRecentLearning = findViewById(R.id.left_recent_learning);
        ivRecentLearning = findViewById(R.id.left_iv_recent_learning);
        tvRecentLearningTab = findViewById(R.id.left_tv_recent_learning);
        leftMyListening = findViewById(R.id.left_my_listening);
        ivMyListening = findViewById(R.id.left_iv_my_listening);
        tvRecentLearningTitle = findViewById(R.id.tv_recent_learnin);
        tvMyListeningTab = findViewById(R.id.left_tv_my_listening);
        recentRecyclerView = findViewById(R.id.rv_recent_learning);
        recentRefreshLayout = findViewById(R.id.srl_recent_learning);
        leftLayout = findViewById(R.id.left);
        rightLayout = findViewById(R.id.right);

        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                // A tap with nothing selected does nothing; otherwise `showDeleteDialog` picks
                // between partial delete and clear-all.
                if (selectedItems != null && selectedItems.size() > 0) {
                    showDeleteDialog();
                }
            }
        });
        selectAllButton = this.findViewById(R.id.playlist_select_all);
        completeButton = this.findViewById(R.id.complete_or_confirm);

        // Only dims the add button when the user cannot add; the button stays clickable, and
        // `onAddClick` checks `canAdd` again before opening the add screen.
        updateAddButtonAlpha();

        initAdapter();

        // These are the same images the my-listening handler sets, so that tab appears active when
        // the panel first opens.
        if (PadFlags.isPad) {
            ResourceUtil.setImage(ivRecentLearning, R.drawable.ls_listening_tab_recent_learning_d_pad);
            ResourceUtil.setImage(ivMyListening, R.drawable.ls_listening_tab_my_listening_list_s_pad);
        } else {
            ResourceUtil.setImage(ivRecentLearning, R.drawable.ls_listening_tab_recent_learning_d);
            ResourceUtil.setImage(ivMyListening, R.drawable.ls_listening_tab_my_listening_list_s);
        }

        // Switches to the recent-learning list: the right-hand toolbar and the own list are
        // hidden, and the playlist's auto-play flag is turned on.
        leftRecentLearning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                rightLayout.setVisibility(GONE);
                layoutRecentLearning.setVisibility(VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // `setPlaylist` and `updateItemDuration` read this flag to tell which list is on
                // screen.
                playlist.setAutoPlay(true);
                if (PadFlags.isPad) {
                    ResourceUtil.setImage(ivRecentLearning, R.drawable.ls_listening_tab_recent_learning_s_pad);
                    ResourceUtil.setImage(ivMyListening, R.drawable.ls_listening_tab_my_listening_list_d_pad);
                } else {
                    ResourceUtil.setImage(ivRecentLearning, R.drawable.ls_listening_tab_recent_learning_s);
                    ResourceUtil.setImage(ivMyListening, R.drawable.ls_listening_tab_my_listening_list_d);
                }
                ResourceUtil.setTextColor(tvRecentLearningTab, R.color.ls_color_theme);
                ResourceUtil.setTextColor(tvMyListeningTab, R.color.ls_color_black);

                // Re-applies the highlight so only the list matching the playlist's tab mode marks
                // the current index.
                updateSelectionState();

                // Loads only when the recent list is empty, so switching tabs back and forth keeps
                // pages already loaded. `refreshPlaylist` relies on this call to trigger the first
                // load.
                if (playlist.getTabulatedItems().isEmpty()) {
                    recentPager.refresh();//加载最近学习数据
                }
            }
        });

        // Switches back to the own listening list and turns auto-play off; the images and colours
        // mirror the recent-tab handler.
        leftMyListening.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                rightLayout.setVisibility(VISIBLE);
                layoutRecentLearning.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
                playlist.setAutoPlay(false);

                if (PadFlags.isPad) {
                    ResourceUtil.setImage(ivRecentLearning, R.drawable.ls_listening_tab_recent_learning_d_pad);
                    ResourceUtil.setImage(ivMyListening, R.drawable.ls_listening_tab_my_listening_list_s_pad);
                } else {
                    ResourceUtil.setImage(ivRecentLearning, R.drawable.ls_listening_tab_recent_learning_d);
                    ResourceUtil.setImage(ivMyListening, R.drawable.ls_listening_tab_my_listening_list_s);
                }
                ResourceUtil.setTextColor(tvRecentLearningTab, R.color.ls_color_black);
                ResourceUtil.setTextColor(tvMyListeningTab, R.color.ls_color_theme);
                // When a recent item is playing, its tabulated selection is cleared. The cast
                // requires `playlist` to be a `PlaylistController` on this path.
                if (playlist.hasRecentPlaying()) {
                    ((PlaylistController) playlist).setTabulatedItem(null);
                }

                updateSelectionState();

            }
        });
    }

    public MusicPlayerPlaylistViewNew(Context context) {
        this(context, null);
    }

    public MusicPlayerPlaylistViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only calls the parent; view lookup waits for `onFinishInflate`, because children do not
     * exist yet.
     */
    public MusicPlayerPlaylistViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Opacity 1 when the user may add and 0.5 otherwise; it runs once during `initViews`.
     */
    private void updateAddButtonAlpha() {
        if (AppContext.user.canAdd()) {
            addButton.setAlpha(1f);
        } else {
            addButton.setAlpha(0.5f);
        }
    }

    /**
     * `initViews` must run before `bindClickListeners`, because the listeners are attached to
     * fields that `initViews` fills.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindClickListeners();
    }


    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        addButton.setOnClickListener(this::onAddClick);
        editButton.setOnClickListener(this::onEditClick);
        selectAllButton.setOnClickListener(this::onSelectAllClick);
        completeButton.setOnClickListener(this::onCompleteClick);
    }

    /**
     * 初始化RecyclerView的Adapter
     */
    private void initAdapter() {
        // The guard keeps a single adapter and layout manager even if this is called again.
        if (adapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new MusicRvAdapter();
            // When `playlist` is null, checkability is left as the adapter's default until
            // `setPlaylist` sets it.
            if (playlist != null) {
                adapter.setCheckable(!playlist.isLocked());
            }
            adapter.setDoneChecker(taskCountListener);
            recyclerView.setAdapter(adapter);

            // With no item animator, the frequent `notifyItemChanged` calls for durations and
            // highlights redraw rows in place, without change animations.
            recyclerView.setItemAnimator(null);

            adapter.setOnItemClickListener(this::onPlaylistItemClick);
        }
    }

    /**
     * 点击添加按钮
     */
    private void onAddClick(View view) {
        ClickTracker.onClick(view);
        // Without a network the tap is ignored completely.
        if (!NetworkGuard.isAvailable()) return;

        // When batch adding is possible, the checkbox is cleared and the view enters add mode.
        // Otherwise, while the playlist is loading and the user can add, the add-music screen is
        // opened.
        if (playlist.canAddToPlaylist()) {
            setAllSelectedChecked(false);
            enterAddToPlaylistMode();
        } else if (playlist != null && playlist.isLoading()) {
            if (AppContext.user.canAdd()) {
                com.quanevan.tyty.inst.app.ApiRequests.instance.navigator.openAddMusic();
            }
        }
    }

    /**
     * 点击编辑按钮
     */
    private void onEditClick(View view) {
        ClickTracker.onClick(view);
        // An empty or missing playlist shows a toast and stays in the `NULL` state, so edit mode
        // is never entered with nothing to select.
        if (playlist == null || playlist.getItemCount() == 0) {
            ToastUtils.show(getContext(), ResourceUtil.getString(R.string.message_tst_no_content_oh));
            return;
        }
        setAllSelectedChecked(false);
        enterEditMode();
    }

    /**
     * 点击全选按钮
     */
    private void onSelectAllClick(View view) {
        ClickTracker.onClick(view);
        toggleSelectAll();
    }

    /**
     * 切换全选状态
     */
    private void toggleSelectAll() {
        // Flips the flag, marks every normal item, syncs the checkbox, then redraws the whole
        // list, since every row's `select` may have changed.
        allSelected = !allSelected;
        selectAllItems(allSelected);
        setAllSelectedChecked(allSelected);
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击完成按钮
     */
    private void onCompleteClick(View view) {
        ClickTracker.onClick(view);
        if (operateState == OperateState.EDIT) {
            exitEditMode();
        } else {
            // In add mode each selected row is copied into a new `PlaylistItem`. For example, a
            // row with `lessonId` "L1" and `bookTitle` "B" becomes an item with `contentId` "L1"
            // and `sourceTitle` "B".
            List<PlaylistItem> toAdd = new ArrayList<>();
            for (PlaylistItem item : selectedItems) {
                PlaylistItem PlaylistItem = new PlaylistItem();
                PlaylistItem.contentId = item.lessonId;
                PlaylistItem.contentType = item.contentType;
                PlaylistItem.sourceTitle = item.bookTitle;
                toAdd.add(PlaylistItem);
            }
            // Edit state is left only in `onAddFinished`, so the selection stays on screen until
            // the result arrives.
            playlist.setPlaylists(null, toAdd, this::onAddFinished);
        }
    }

    /**
     * 添加完成后的回调
     */
    private void onAddFinished(boolean success) {
        // The toast wording depends on tab mode and shows only on success; edit state is left
        // either way.
        if (success) {
            ToastUtils.showRes(getActivity(), playlist.isTabMode() ? R.string.description_happy_listening_recent_learning_add_tip : R.string.description_happy_listening_add_success);
        }
        exitEditMode();
    }

    /**
     * 播放列表项点击事件
     */
    private void onPlaylistItemClick(BaseQuickAdapter adapter, View view, int pos) {
        // In either selection state a tap toggles the row's flag and its membership in
        // `selectedItems`. Rows marked `isOldData` ignore taps. The checkbox is then recomputed
        // from all normal items.
        if (operateState != OperateState.NULL) {
            PlaylistItem clicked = this.adapter.getData().get(pos);
            if (!clicked.isOldData) {
                clicked.select = !clicked.select;
                if (clicked.select) {
                    selectedItems.add(clicked);
                } else {
                    selectedItems.remove(clicked);
                }
                allCheckbox.setChecked(isAllSelected());
                this.adapter.notifyItemChanged(pos);
            }
        } else {

            // `player.getPosition()` is shared by both lists, so tab mode tells them apart. If
            // position 3 of the own list is playing and the user taps 3, playback toggles; tapping
            // 5 leaves tab mode and seeks to 5.
            if (pos == player.getPosition() && !playlist.isTabMode()) {
                playerViewInterface.togglePlay();
                this.adapter.selectPosition(pos);
            } else {
                playlist.setTabMode(false);
                player.seekTo(pos);
                this.adapter.selectPosition(pos);
            }
        }
    }

    /**
     * Mirror of `onPlaylistItemClick` for the recent list: the same index only toggles play when
     * tab mode is already on; otherwise tab mode is turned on and the player seeks there.
     */
    private void onRecentItemClick(BaseQuickAdapter quickAdapter, View view, int i) {
        if (i == player.getPosition() && playlist.isTabMode()) {
            playerViewInterface.togglePlay();
            recentAdapter.selectPosition(i);
        } else {
            playlist.setTabMode(true);
            player.seekTo(i);
            recentAdapter.selectPosition(i);
        }
    }

    /**
     * 判断是否全选
     */
    private boolean isAllSelected() {
        // Returns true for an empty list. Select-all sets `select` on `isOldData` rows as well,
        // while row taps never do, so with such rows present only select-all makes this true.
        for (int i = 0; i < playlist.getNormalItems().size(); i++) {
            if (!playlist.getNormalItems().get(i).select) {
                return false;
            }
        }
        return true;
    }

    /**
     * 选中/取消所有项
     */
    private void selectAllItems(boolean selected) {
        // The list is rebuilt from scratch. Every item's flag follows `selected`, but `isOldData`
        // items are never added to `selectedItems`.
        selectedItems.clear();
        for (int i = 0; i < playlist.getNormalItems().size(); i++) {
            PlaylistItem item = playlist.getNormalItems().get(i);
            if (selected && !item.isOldData) {
                selectedItems.add(item);
            }
            item.select = selected;
        }
    }

    /**
     * 清空所有项
     */
    private void onClearAllClick(View view) {
        // Reached from the clear-all confirm dialog; it removes whatever is in `selectedItems`,
        // which select-all has filled.
        wasPlayingBeforeEdit = player.getStatus() == ePlayerStatus.Playing;
        playlist.removeItems(selectedItems, this::onClearAllFinished);
    }

    /**
     * 清空所有项完成回调
     */
    private void onClearAllFinished(boolean success) {
        if (success) {
            if (operateState == OperateState.EDIT) {
                exitEditMode();
                allCheckbox.setChecked(false);
                // If the removal stopped playback that was running, playing restarts at the
                // playlist's current normal index. This happens only while still in `EDIT` after a
                // successful removal.
                if (wasPlayingBeforeEdit && player.getStatus() == ePlayerStatus.Stop) {
                    player.seekTo(playlist.getNormalIndex());
                }
            }
        }

    }

    /**
     * 删除所有选中项
     */
    private void onDeleteSelectedClick(View view) {
        ClickTracker.onClick(view);
        // The play state is recorded before removal, because `removeItems` may stop the player
        // before the callback runs.
        wasPlayingBeforeEdit = player.getStatus() == ePlayerStatus.Playing;
        playlist.removeItems(selectedItems, this::onDeleteFinished);
    }

    /**
     * 删除所有选中项完成回调
     */
    private void onDeleteFinished(boolean success) {
        if (success) {
            if (operateState == OperateState.EDIT) {
                // Edit mode is left only when the all checkbox was checked; otherwise the user
                // stays in edit mode to delete more.
                if (allCheckbox.isChecked()) {
                    exitEditMode();
                }
                allCheckbox.setChecked(false);
                if (wasPlayingBeforeEdit && player.getStatus() == ePlayerStatus.Stop) {
                    player.seekTo(playlist.getNormalIndex());
                }
            }
        }

    }

    /**
     * 更新选中状态
     */
    private void updateSelectionState() {
        // The same index highlights the list that owns playback, and -1 clears the highlight in
        // the other list.
        if (playlist.isTabMode()) {
            recentAdapter.selectPosition(playlist.getNormalIndex());
            adapter.selectPosition(-1);
        } else {
            adapter.selectPosition(playlist.getNormalIndex());
            recentAdapter.selectPosition(-1);
        }
    }

    /**
     * 清空所有选择
     */
    private void clearSelection() {
        // Clears both `selectedItems` and each normal item's flag; it leaves the recent list
        // untouched.
        selectedItems.clear();
        for (PlaylistItem item : playlist.getNormalItems()) {
            item.select = false;
        }
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog() {
        // A partial selection gets a dialog naming the items. A checked all box gets a clear-list
        // confirmation routed to `onClearAllClick`.
        if (!allCheckbox.isChecked()) {
            StringBuilder builder = new StringBuilder();
            // At most three names are listed. With five selected the text is 《A》《B》《C》..., and
            // with exactly three no ellipsis is added. Rows marked `isOldData` show `lessonTitle`
            // followed by `bookTitle` instead of `musicName`.
            for (int i = 0; i < selectedItems.size(); i++) {
                PlaylistItem item1 = selectedItems.get(i);
                if (!item1.isOldData) {
                    builder.append("《");
                    builder.append(item1.musicName);
                    builder.append("》");
                } else {
                    builder.append("《");
                    builder.append(item1.lessonTitle);
                    builder.append(item1.bookTitle);
                    builder.append("》");
                }
                if (i == 2 && selectedItems.size() > 3) {
                    builder.append("...");
                    break;
                }
            }
            String content = String.format(ResourceUtil.getString(R.string.message_tst_del_music), builder);
            new TipDialog.Builder(getActivity())
                    .setTitle(ResourceUtil.getString(com.quanevan.tyty.common.R.string.title_t_shi))
                    .setMessage(content)
                    .setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickTracker.onClick(v);
                        }
                    })
                    .setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), this::onDeleteSelectedClick)
                    .create()
                    .show();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setTitleText(ResourceUtil.getString(R.string.title_qkmed));
            confirmDialog.setMessageText(ResourceUtil.getString(R.string.message_alt_clear_listen_list));
            confirmDialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
            confirmDialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding), this::onClearAllClick);
            confirmDialog.show();
        }
    }

    /**
     * 进入加入播放列表模式
     */
    private void enterAddToPlaylistMode() {
        // `operateState` must be set before `setButtonVisibility`, since that method reads it to
        // hide the delete icon in add mode.
        nameContainer.setVisibility(GONE);
        operateState = OperateState.ADDTOPLAYLIST;
        skinSetter.markText(completeButton, R.string.button_w_cheng);
        setButtonVisibility(false, false, false, true, true, false);
        adapter.setOperateState(operateState);
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // In playlist mode the tab column is swapped for the plain left layout, so tabs cannot be
        // switched while editing.
        if (inPlaylistMode) {
            leftTab.setVisibility(GONE);
            leftLayout.setVisibility(VISIBLE);
        }
        nameContainer.setVisibility(GONE);
        operateState = OperateState.EDIT;
        skinSetter.markText(completeButton, R.string.button_w_cheng);
        setButtonVisibility(false, false, false, true, true, false);
        adapter.setOperateState(operateState);
    }

    /**
     * 退出编辑模式，恢复普通状态
     */
    public void exitEditMode() {
        // Restores the normal state: selection and the select-all flag are cleared, the name row
        // is back, the add label follows `canAddToPlaylist`, and the edit button shows only when
        // batch add is not possible.
        if (inPlaylistMode) {
            leftTab.setVisibility(VISIBLE);
            leftLayout.setVisibility(GONE);
        }
        clearSelection();
        allSelected = false;
        operateState = OperateState.NULL;
        nameContainer.setVisibility(View.VISIBLE);
        if (playlist.canAddToPlaylist()) {
            skinSetter.markText(tvAdd, R.string.description_happy_listening_batch_add);
        } else {
            skinSetter.markText(tvAdd, R.string.description_t_jia);
        }
        titleView.setText(playlist.getTitle());
        setButtonVisibility(false, true, !playlist.canAddToPlaylist(), false, false, false);
        // The adapter receives the playing index and the `NULL` state together, so rows drop their
        // checkboxes and re-highlight the current item.
        adapter.updateSelection(playlist.getNormalIndex(), operateState);
    }

    /**
     * Must be called before `setPlaylist`, which builds the recent pager and adapter only when
     * this flag is true.
     */
    public void setPlaylistMode(boolean inPlaylistMode) {
        this.inPlaylistMode = inPlaylistMode;
        leftTab.setVisibility(inPlaylistMode ? VISIBLE : GONE);
        leftLayout.setVisibility(inPlaylistMode ? GONE : VISIBLE);
    }

    /**
     * 统一设置按钮显示状态
     */
    private void setButtonVisibility(boolean delete, boolean add, boolean edit, boolean selectAll, boolean complete, boolean stopPlaying) {
        // Every caller here passes `delete` as false. The delete icon is therefore hidden only in
        // the `ADDTOPLAYLIST` state and shown otherwise.
        addButton.setVisibility(add ? VISIBLE : GONE);
        editButton.setVisibility(edit ? VISIBLE : GONE);
        selectAllButton.setVisibility(selectAll ? VISIBLE : GONE);
        completeButton.setVisibility(complete ? VISIBLE : GONE);
        if (operateState == OperateState.ADDTOPLAYLIST) {
            deleteIcon.setVisibility(GONE);
        } else {
            deleteIcon.setVisibility(delete && selectAll ? GONE : VISIBLE);
        }
    }

    /**
     * 速度对话框相关
     */
    public void showSpeedDialog(Finishable callback) {
        // The dialog is built once, and its lambda captures the callback from that first call;
        // later calls only show it again if it is hidden.
        if (speedDialog == null) {
            speedDialog = new SpeedDialog(activity, selectedSpeed -> applySpeed(callback, selectedSpeed));
        }
        if (!speedDialog.isShowing()) {
            speedDialog.show();
        }
    }

    private void applySpeed(Finishable callback, float selectedSpeed) {
        // The rate is applied only when the player is a `MusicPlayerPresenter`, together with the
        // current item's audio path or null. Otherwise `speed` and the callback are left
        // untouched.
        if (player instanceof MusicPlayerPresenter) {
            PlaylistItem playingPlaylistItem = playlist.getNormalItem();
            ((MusicPlayerPresenter) player).setPlaybackRate(selectedSpeed, playingPlaylistItem != null ? playingPlaylistItem.audioPath : null);
            speed = selectedSpeed;
            if (callback != null) callback.onFinish();
        }
    }

    /**
     * Returns the last rate stored by `applySpeed` as a float.
     */
    public float getSpeedString() {
        return speed;
    }


    /**
     * 设置播放列表
     */
    public void setPlaylist(PlaylistPlayer playlist1) {
        // A null argument only clears the reference. Otherwise the title, checkability, theme and
        // listener are set, and the recent-list machinery is built once in playlist mode.
        this.playlist = playlist1;
        if (playlist1 != null) {
            if (playlist1 instanceof LocalPlaylist) {
                if (titleView.getMaxWidth() == 0) {
                    ViewGroup right = findViewById(R.id.right);
                    // Posted so widths are measured first. The title may span the view width minus
                    // the right panel and a device-dependent 56 or 40; for example 1000 - 300 - 56
                    // gives 644.
                    right.post(new Runnable() {
                        @Override
                        public void run() {
                            int maxWidth = getWidth() - right.getWidth() - AppContext.app.screen.getSize().byDevice(56, 40);
                            titleView.setMaxWidth(maxWidth);
                        }
                    });
                }
            }
            titleView.setText(playlist.getTitle());
            adapter.setThemeHelper(skinSetter);
            adapter.setCheckable(!playlist.isLocked());
            playlist.setListener(this);

            // Refresh and load-more both call `getRecentLearningData`, which reads the pager's
            // current offset, so the pager alone decides which page is fetched.
            if (inPlaylistMode && recentPager == null) {
                recentPager = new PagedLoader<>(recentRefreshLayout, null, true, false, false, 39, new PagedLoader.PagedLoaderListener() {
                    @Override
                    public void onRefresh(RefreshEvent event) {
                        getRecentLearningData();
                    }

                    @Override
                    public void onLoadMore(RefreshEvent event) {
                        getRecentLearningData();
                    }
                });
            }

            // Gives the controller this view's pager only when it has none, so an existing pager
            // is kept.
            if (playlist instanceof PlaylistController && ((PlaylistController) playlist).getPager() == null) {
                ((PlaylistController) playlist).setPager(recentPager);
            }
            // Built once over the tabulated list; later data changes arrive through
            // `refreshRecentList`.
            if (inPlaylistMode && recentAdapter == null) {
                recentAdapter = new MusicRvAdapter(playlist.getTabulatedItems());
                recentAdapter.setThemeHelper(skinSetter);
                recentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recentRecyclerView.setAdapter(recentAdapter);
                recentRecyclerView.setItemAnimator(null);
                recentAdapter.setOnItemClickListener(this::onRecentItemClick);
            }
            // The auto-play flag, which the tab handlers set, decides which list is visible when a
            // playlist is attached.
            if (playlist.isAutoPlay()) {
                layoutRecentLearning.setVisibility(VISIBLE);
                recyclerView.setVisibility(GONE);
            } else {
                layoutRecentLearning.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
            }

        }
    }

    private void getRecentLearningData() {
        // The callback ignores `success`. It acts only when `pendingRecentLoad` is set: it picks a
        // tabulated item if nothing is current, turns tab mode on and starts playback.
        playlist.loadItems(recentPager.offset, recentPager.pageSize, false, new FinishCallback() {
            @Override
            public void onFinish(boolean success) {
                if (pendingRecentLoad) {
                    pendingRecentLoad = false;
                    if (playlist.getNormalItem() == null && !playlist.getTabulatedItems().isEmpty()) {
                        ((PlaylistController) playlist).selectTabulatedItem();
                    }
                    playlist.setTabMode(true);
                    playCurrentItem();
                }
            }
        });
    }

    public void updateItemDuration(PlaylistItem item, int durationInMilliSec) {

        //优化一次性刷新所有数据 只刷新修改的item

        MusicRvAdapter dkAdapter = adapter;
        // The recent adapter is searched only when the recent list is active and in tab mode;
        // otherwise the own list is searched.
        if (playlist.isAutoPlay() && playlist.isTabMode()) {
            dkAdapter = recentAdapter;
        }
        int changeIdx = -1;
        // Matching is by `lessonId` when the item has one, else by `contentId`. Rows lacking that
        // key are skipped, and only the first match is updated, on both the row and the passed
        // item.
        for (int i = 0; i < dkAdapter.getData().size(); i++) {
            if (item.lessonId != null) {
                if (dkAdapter.getData().get(i).lessonId == null) {
                    continue;
                }
                if (item.lessonId.equals(dkAdapter.getData().get(i).lessonId)) {
                    changeIdx = i;
                    dkAdapter.getData().get(i).setDuration(TimeFormatter.formatDuration(durationInMilliSec));
                    item.setDuration(TimeFormatter.formatDuration(durationInMilliSec));
                    break;
                }
            } else if (item.contentId != null) {
                if (dkAdapter.getData().get(i).contentId == null) {
                    continue;
                }
                if (item.contentId.equals(dkAdapter.getData().get(i).contentId)) {
                    changeIdx = i;
                    dkAdapter.getData().get(i).setDuration(TimeFormatter.formatDuration(durationInMilliSec));
                    item.setDuration(TimeFormatter.formatDuration(durationInMilliSec));
                    break;
                }
            }
        }

        // The redraw is posted to whichever list is visible; if neither is visible, no row is
        // redrawn, though the data has already changed.
        if (changeIdx != -1) {
            if (recyclerView.getVisibility() == VISIBLE) {
                int finalChangeIdx = changeIdx;
                MusicRvAdapter finalDkAdapter = dkAdapter;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        finalDkAdapter.notifyItemChanged(finalChangeIdx);
                    }
                });
            } else if (recentRecyclerView.getVisibility() == VISIBLE) {
                int finalChangeIdx = changeIdx;
                MusicRvAdapter finalDkAdapter = dkAdapter;

                recentRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        finalDkAdapter.notifyItemChanged(finalChangeIdx);
                    }
                });
            }
        }
    }

    public void refreshItemAt(int index) {
        // Indexes at or beyond the data size are ignored.
        if (adapter != null && adapter.getData().size() > index)
            adapter.notifyItemChanged(index);
    }

    public void refreshCurrentItem() {
        // Highlights the current index in the list matching tab mode, without clearing the other
        // list as `updateSelectionState` does.
        if (playlist.isTabMode()) {
            recentAdapter.selectPosition(playlist.getNormalIndex());
        } else {
            adapter.selectPosition(playlist.getNormalIndex());
        }
    }

    public void refreshPlaceholderText() {
        // Rebuilds the same texts `refreshRecentList` first set. In attainment style the header
        // prefix is empty and only the highlighted keyword part remains.
        if (recentEmptyView != null) {
            String header2 = EmptyTipUtils.getSubHeader();
            SpannableString header = ResponseChecker.highlight(AppContext.config.isAttainmentStyle() ? "" : EmptyTipUtils.getHeaderPrefix(), ResourceUtil.getColor(com.quanevan.tyty.common.R.color.text_stress_color), EmptyTipUtils.getHeaderKeyword());
            recentEmptyView.setHeader2(header2);
            recentEmptyView.setHeader(header);
        }

        if (emptyView != null) {
            emptyView.setHeader(ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_musicplayer_placeholder));
        }
    }

    /**
     * Posted so the visible range reflects the latest layout. The list scrolls only when the index
     * lies outside that range; with rows 4 to 10 visible and index 15, row 15 is scrolled to the
     * top.
     */
    public void scrollToCurrentItem() {
        if (playlist.isTabMode()) {
            recentRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recentRecyclerView.getLayoutManager());

                    if (linearLayoutManager != null) {
                        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                        int idx = playlist.getNormalIndex();
                        if (idx < firstVisibleItemPosition || idx > lastVisibleItemPosition) {
                            linearLayoutManager.scrollToPositionWithOffset(idx, 0);
                        }
                    }
                }
            });
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                    if (linearLayoutManager != null) {
                        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                        int idx = playlist.getNormalIndex();
                        if (idx < firstVisibleItemPosition || idx > lastVisibleItemPosition) {
                            linearLayoutManager.scrollToPositionWithOffset(idx, 0);
                        }
                    }
                }
            });
        }
    }

    public void showBatchAddButton() {
        // Shows the add button with the batch label and hides edit, without changing
        // `operateState`.
        addButton.setVisibility(VISIBLE);
        skinSetter.markText(tvAdd, R.string.description_happy_listening_batch_add);
        editButton.setVisibility(GONE);
    }

    public void setAllSelectedChecked(boolean checked) {
        allCheckbox.setChecked(checked);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setMusicPlayerView(MusicPlayViewNew musicPlayView) {
        this.musicPlayView = musicPlayView;
    }

    public void setPlayer(PlayerControl player) {
        this.player = player;
    }

    public void setPlayerViewInterface(PlayerViewInterface playerViewInterface) {
        this.playerViewInterface = playerViewInterface;
    }

    /**
     * Registers each label with the theme helper. The complete button starts with the edit label,
     * and both enter methods relabel it.
     */
    public void setViewsMarkChangeSkin(@NonNull ThemeHelper skinSetter) {

        this.skinSetter = skinSetter;

        skinSetter.markText(tvAdd, R.string.description_t_jia);
        skinSetter.markText(titleView, R.string.description_wdtd);
        skinSetter.markText(editButton, R.string.button_b_ji_bian);
        skinSetter.markText(tvCheckAll, R.string.button_all_selected);
        skinSetter.markText(completeButton, R.string.button_b_ji_bian);

        skinSetter.markText(tvRecentLearningTab, R.string.title_zjxx);
        skinSetter.markText(tvMyListeningTab, R.string.description_wdtd);
        skinSetter.markText(tvRecentLearningTitle, R.string.description_happy_listening_recent_learning_tip);

    }

    /**
     * stopPlayback 停止播放
     */
    @Override
    public void stopPlayback() {
        // Playlist callback: stops the player directly.
        player.stop();
    }

    @Override
    public void pausePlayback() {

        // Playlist callback that only resets the play view's progress display; the player itself
        // is not touched here.
        musicPlayView.resetProgress();
    }
    @Override
    public void refreshTitle() {
        musicPlayView.setMusicTitle();
    }
    @Override
    public void playCurrentItem() {
        // Seeks to the playlist's current normal index; `getRecentLearningData` also calls it
        // after the first recent load.
        player.seekTo(playlist.getNormalIndex());
    }
    @Override
    public void refreshRecentList(boolean changeDataset) {
        // Runs only in playlist mode. The empty view is built once, the highlight is cleared when
        // no tabulated item is chosen, and `changeDataset` chooses between swapping in the list
        // and redrawing it.
        if (inPlaylistMode) {
            recentEmptyShown = true;
            if (recentAdapter.getEmptyView() == null) {
                recentEmptyView = new ListEmptyView(getActivity());
                recentEmptyView.setImage(R.drawable.ls_word_default_teaching_material_icon);
                String header2 = EmptyTipUtils.getSubHeader();
                SpannableString header = ResponseChecker.highlight(AppContext.config.isAttainmentStyle() ? "" : EmptyTipUtils.getHeaderPrefix(), ResourceUtil.getColor(com.quanevan.tyty.common.R.color.text_stress_color), EmptyTipUtils.getHeaderKeyword());
                recentEmptyView.setHeader2(header2);
                recentEmptyView.setHeader(header);
                recentAdapter.setEmptyView(recentEmptyView);
            }
            if (playlist instanceof PlaylistController && ((PlaylistController) playlist).getTabulatedItem() == null) {
                recentAdapter.selectPosition(-1);
            }
            if (changeDataset) {
                recentAdapter.setNewData(playlist.getTabulatedItems());
            } else {
                recentAdapter.notifyDataSetChanged();
            }
            updateSelectionState();
        }
    }

    @Override
    public void refreshPlaylist() {
        // Clears the shared selection list, but items keep their `select` flags. The own list is
        // highlighted only outside tab mode.
        selectedItems.clear();
        if (!playlist.isTabMode()) {
            adapter.setSelectedPosition(playlist.getNormalIndex(), false);
        }
        // The placeholder view is created once and reused on later refreshes.
        if (adapter.getEmptyView() == null) {
            emptyView = new ListEmptyView(getActivity());
            emptyView.setImage(R.drawable.ls_word_default_teaching_material_icon);
            emptyView.setHeader(ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_musicplayer_placeholder));
            adapter.setEmptyView(emptyView);
        }
        LSLogUtils.d(logTag + "mPlaylist.allItems().size()=" + playlist.getNormalItems().size());
        adapter.setNewData(playlist.getNormalItems());
        //把选中项滚动到可见区域
        scrollToCurrentItem();

        // The first time the own list is empty in playlist mode, the flag is set before the
        // simulated tab click, because that click may start a load whose callback reads it to
        // begin playback.
        if (inPlaylistMode && playlist.getNormalItems().isEmpty() && !recentEmptyShown) {
            pendingRecentLoad = true;
            leftRecentLearning.callOnClick();
        }
    }

    @Override
    public void resetTitleAndPanel() {
        musicPlayView.setMusicTitle();
        playerViewInterface.refreshPanel();
    }

    /**
     * Stored for `initAdapter` and passed straight to an adapter that already exists.
     */
    public void setTaskCountListener(DoneChecker checker) {
        this.taskCountListener = checker;
        if (adapter != null) {
            adapter.setDoneChecker(checker);
        }
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void onPlaybackIdle() {

    }

    public enum ESpeedPosition {
        TOP, BOTTOM
    }

    ;

    public void setPlayingItem(int idx) {
    }
}
