/*
 * Shows one page of homework templates for a dorredex type and source, and carries out the actions
 * offered on each row. initWithArguments must run first, because it sets the type, source,
 * read-only flag, presenter and a non-null dorredexHelper, and every later method reads them.
 * onCreate builds a PullRefreshController over this fragment. loadPage fetches pages from
 * ServiceHub.socialService using the current keyword, and bindItem fills each row. Row actions
 * call the service and then refresh the list, posting bus events 34, 49 or 145. Events 34 are also
 * handled by this page's own subscription. onDestroy releases the controller and drops the
 * subscription, and the null checks elsewhere rely on that.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import pullrefresh.PullRefreshController;
import app.paging.SpeedDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.ePubDorredexTypeEnum;
import com.quanevan.service.social.model.eSearchScope;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.model.ResponseFailure;
import com.quanevan.tyty.common.model.ResultListCallback;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.tools.DrawableUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionEditDialog;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionMoveDialog;

import app.holder.ItemViewHolder;

import java.util.List;

import events.Subscription;

import dialog.ConfirmDialog;
import app.common.ToastUtils;
import app.tabs.BaseGroupPage;

import app.tasksetting.SongNameDialogHelper;
import app.tasksetting.TaskSettingListener;
import app.tasksetting.TraceStatusPopup;
import app.tasksetting.TemplateListPresenter;

import callback.FinishCallback;
import tracking.ClickTracker;
import features.FeatureFlags;

import resources.ResourceUtil;

import app.tracking.ActivityTracker;

/**
 * List page for homework templates of one dorredex type and source. It pages search results, binds
 * each row and handles the per-row actions (assign, edit, share, copy, move, collect, delete),
 * depending on source, read-only mode and feature flags.
 */
public class HomeworkTemplateFragment extends BaseGroupPage implements UserSelectable<SDorredex>, TaskSettingListener {

    private String instId;
    private String headerText;
    /**
     * Picks the search call in loadPage, the presenter type and the header text: plan uses
     * plan-template search and TraceStatusPopup, and every other type uses dorredex-template
     * search and TemplateListPresenter.
     */
    public eDorredexType dorredexType;
    protected Subscription busSubscription;

    /**
     * Null until onCreate runs initList, and null again after onDestroy. Several callbacks check
     * for null, but setKeyword, refreshList and applyCopiedDorredex use it directly, so they need
     * a live page.
     */
    private PullRefreshController<SDorredex, ListView, ItemViewHolder> listAdapter;

    /**
     * A boxed Boolean that is set only in initWithArguments. bindItem and addInstMenuItems unbox
     * it, so rows must not bind before initWithArguments has run.
     */
    private Boolean readOnly;
    private eDorredexSource dorredexSource;

    private ColorFiltButton filterButton;
    private GroupContext dorredexHelper;
    /**
     * Search text passed to both search calls. Null means no search filter.
     */
    public String keyword;
    /**
     * Always equal to keyword != null, as kept by setKeyword. It picks the empty-state texts and
     * decides whether onUnlockClick starts a search or clears one.
     */
    private boolean hasKeyword;
    private SpeedDialog emptyView;
    private PullToRefreshListView listView;
    /**
     * Built in initWithArguments with this fragment as its TaskSettingListener, so confirmed
     * settings come back through onTaskSettingsConfirmed.
     */
    private SongNameDialogHelper listPresenter;

    public HomeworkTemplateFragment(BaseActivity context) {
        super(context);
    }

    /**
     * Stores all per-page state. It must run before onCreate, because the list, its rows and its
     * menus read these fields without checking them.
     */
    public void initWithArguments(String instId, eDorredexType dorredexType, eDorredexSource source, ColorFiltButton filterButton, GroupContext dorredexHelper, boolean readOnly) {
        this.instId = instId;
        this.dorredexType = dorredexType;
        this.dorredexSource = source;
        // This header text is appended to the load-failure message in loadPage.
        this.headerText = ResourceUtil.getString(dorredexType == eDorredexType.plan ? R.string.title_stzy : R.string.description_dklx);
        this.filterButton = filterButton;
        this.readOnly = readOnly;
        if (dorredexType == eDorredexType.plan) {
            this.listPresenter = new TraceStatusPopup(getHostActivity(), this);
        } else {
            this.listPresenter = new TemplateListPresenter(getHostActivity(), this);
        }

        this.dorredexHelper = dorredexHelper;
        // If no helper is passed in, a default from GroupContext.create() is used, so
        // dorredexHelper is never null after this call.
        if (dorredexHelper == null) {
            this.dorredexHelper = GroupContext.create();
        }
    }


    /**
     * Reloads from the first page rather than cancelling anything. TaskTemplateCollectionActivity
     * calls it when it returns.
     */
    public void cancelRefresh() {
        if (listAdapter != null) {
            listAdapter.reload();
        }
    }

    /**
     * Runs after each successful page load, so the empty view is set up before the controller can
     * show it. With a search active, it shows the no-result texts without a button. Otherwise it
     * shows the no-template title, and only the user's own source adds a create button.
     */
    public void showEmptyState() {

        if (hasKeyword) {
            emptyView.setTitle(R.string.description_sswjg);
            emptyView.setMessage(R.string.description_hggjcssb);
            emptyView.hideButton();

        } else {

            emptyView.setTitle(R.string.nodata_message_header_no_homework_module_yet);

            if (eDorredexSource.mine == dorredexSource) {
                emptyView.setButton(R.string.description_tocreat, v -> {
                    ClickTracker.onClick(v);

                    openCreateEditor(dorredexType);
                });
                emptyView.showButton();
            }
        }

    }

    /**
     * The editor gets the group id and name from dorredexHelper along with instId, so it depends
     * on the helper that initWithArguments set.
     */
    private void openCreateEditor(eDorredexType dorredexType) {
        EditTaskModelActivity_H.startCreate(getHostActivity(), dorredexType, dorredexHelper.getGroupId(), instId,dorredexHelper.getGroupName(),null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initList();

        // Event 34 with a false Boolean payload calls refreshCurrent, which keeps the loaded
        // pages. Any other payload, null included, reloads and scrolls to the top. For example,
        // collectTemplate posts 34 with null, so every subscribed page reloads and jumps to row 0.
        busSubscription = AppContext.instance.eventBus.subscribe(34, (d, b) -> {
            if (listAdapter != null) {

                if (b instanceof Boolean && !((Boolean) b)) {
                    listAdapter.refreshCurrent();
                } else {
                    listAdapter.reload();
                    listView.getRefreshableView().setSelection(0);
                }
            }
        });
    }

    private void initList() {
        // Content is created in pull-to-refresh list style, and the inner ListView carries the
        // divider.
        listView = (PullToRefreshListView) createContent(iRightBaseViewListener.eContentStyle.ePullToRefreshList);

        ListView lv = listView.getRefreshableView();
        lv.setDivider(ResourceUtil.getDrawable(R.color.ls_new_color_line));
        listView.setDividerHeight(1);
        ActivityTracker.attach(getHostActivity(), listView);

        // Pages are requested 20 rows at a time, so loadPage is called with count 20 and with
        // start moving forward as more pages load.
        listAdapter = new PullRefreshController<SDorredex, ListView, ItemViewHolder>(getHostActivity(), this, ItemViewHolder.factory(), listView, 20);

        emptyView = new SpeedDialog(getHostActivity(), true);
        emptyView.setCentered(true);

        // The empty view is attached before its icon is set, and showEmptyState later fills in its
        // title, message and button.
        listAdapter.setEmptyView(emptyView,true);
        emptyView.setIcon(R.drawable.ls_default_homework_icon);

        // Rows without a dorredexType ignore taps. The listener always returns false.
        listAdapter.setOnItemClickListener((pos, item) -> {
            if (item.dorredexType == null) {
                return false;
            }

            assignDorredex(item, getContentView());
            return false;
        });

        // Paging past the first page only happens with load-more enabled. Each row is then bound
        // through bindItem.
        listAdapter.enableLoadMore();
        listAdapter.setItemBinder(this::bindItem);
    }

    @Override
    public void loadPage(int start, int count, ResultListCallback<SDorredex> resultCallback) {
        // Both branches share the same callback logic and differ only in the search method. On
        // failure the response and exception go to the controller as a ResponseFailure, and no
        // rows are returned.
        if (dorredexType == eDorredexType.plan) {
            ServiceHub.socialService.searchPlanTemplates(keyword, eSearchScope.onlyTemplate, instId, dorredexSource, start, count, (d, e) -> {
                // The error text joins the generic get-failed message with headerText, for example
                // the plan title when dorredexType is plan.
                if (ResponseChecker.check(getHostActivity(), d, e, ResourceUtil.getString(R.string.message_tst_get) + headerText)) {
                    showEmptyState();
                    resultCallback.onResult(d.workcells, null);
                } else {
                    resultCallback.onResult(null, new ResponseFailure(d, e));
                }
            });
        } else {
            ServiceHub.socialService.searchDorredexTemplates(keyword,eSearchScope.onlyTemplate,instId,dorredexSource,start,count, (d, e) -> {
                if (ResponseChecker.check(getHostActivity(), d, e, ResourceUtil.getString(R.string.message_tst_get) + headerText)) {
                    showEmptyState();
                    resultCallback.onResult(d.workcells, null);
                } else {
                    resultCallback.onResult(null, new ResponseFailure(d, e));
                }
            });
        }
    }

    /**
     * List rows can be reused for other positions, so each branch below sets visibility, colours
     * and listeners one way or the other, instead of relying on defaults.
     */
    public void bindItem(int position, SDorredex item, ItemViewHolder vh) {

        // The template tag shows only for the user's own source and only on items with hasTemplate
        // set.
        vh.templateTag.setVisibility(item.hasTemplate && eDorredexSource.mine == dorredexSource ? View.VISIBLE : View.GONE);

        vh.itemLayout.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            assignDorredex(item, v);
        });

        // An empty or null remark shows as "-" after the remark label.
        String remarkStr = TextUtils.isEmpty(item.remark) ? "-" : item.remark;
        vh.remarkText.setText(String.format("%s%s", ResourceUtil.getString(R.string.description_b_zhu_sub), remarkStr));
        // The menu is made visible on every bind, because the block near the end can set it to
        // INVISIBLE for another item.
        vh.menuLayout.setVisibility(View.VISIBLE);

        vh.menuButton.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            showMenu(item, vh.menuButton);
        });

        // Rows with empty task content get a greyed assign button. Tapping it still calls
        // assignDorredex, which only shows a toast for them.
        if (dorredexHelper.isTaskContentEmpty(item)) {
            vh.assignButton.setBackground(DrawableUtils.roundRect(12, R.color.ls_my_profile_text_color12));
            vh.assignButton.setTextColor(ResourceUtil.getColor(R.color.ls_color_course_place_text));
        } else {
            vh.assignButton.setBackground(DrawableUtils.roundRect(12, R.color.ls_color_task_re_upload_bg));
            vh.assignButton.setTextColor(ResourceUtil.getColor(R.color.ls_color_theme));
        }

        vh.assignButton.setOnClickListener(v -> {
            ClickTracker.onClick(v);
            assignDorredex(item, v);
        });


        // Institution templates hide the edit button unless the template-admin flag is on. Every
        // other source shows it.
        if (dorredexSource == eDorredexSource.inst && !FeatureFlags.isInstTemplateAdmin()) {
            vh.editLayout.setVisibility(View.GONE);
        } else {
            vh.editLayout.setVisibility(View.VISIBLE);

            // Own items with hasTemplate get a greyed, unclickable edit button, and the old
            // listener is removed so a reused row cannot still open the editor.
            if (dorredexSource == eDorredexSource.mine && item.hasTemplate) {
                vh.editButton.setClickable(false);
                vh.editButton.setOnClickListener(null);
                vh.editButton.setBackground(DrawableUtils.roundRect(12, R.color.ls_my_profile_text_color12));
                vh.editButton.setTextColor(ResourceUtil.getColor(R.color.ls_color_course_place_text));
            } else {
                vh.editButton.setClickable(true);
                vh.editButton.setBackground(DrawableUtils.roundRect(12, R.color.ls_color_task_re_upload_bg));
                vh.editButton.setTextColor(ResourceUtil.getColor(R.color.ls_color_theme));

                vh.editButton.setOnClickListener(v -> {
                    ClickTracker.onClick(v);
                    // Collections open the collection edit dialog. Single templates open the full
                    // editor with the helper's group.
                    if (item.pubDorredexType == ePubDorredexTypeEnum.dorredexCollection) {
                        editCollection(item);
                        return;
                    }
                    EditTaskModelActivity_H.startEdit(getHostActivity(), item, dorredexHelper.getGroupId(), dorredexHelper.getGroupName(), null);
                });
            }
        }

        // This runs last, so it overrides the edit choice above. In read-only mode edit is hidden
        // and the menu stays visible. For a published collection outside read-only mode, both are
        // hidden, and the menu keeps its layout space because it is INVISIBLE.
        if (item.hasPublishCollection || readOnly) {
            vh.editLayout.setVisibility(View.GONE);
            if (readOnly) {
                vh.menuLayout.setVisibility(View.VISIBLE);
            } else {
                vh.menuLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Binding through the holder comes after all the per-source tweaks.
        vh.bind(position, item, false);
    }

    /**
     * Empty task content blocks assignment with a toast. Every other item goes to
     * dorredexHelper.assign.
     */
    private void assignDorredex(SDorredex item, View v) {
        // Collections open their own activity instead of being assigned, and its result callback
        // reloads this list.
        if (item.pubDorredexType == ePubDorredexTypeEnum.dorredexCollection) {
            TaskTemplateCollectionActivity.start(getHostActivity(), item, dorredexType, dorredexSource, dorredexHelper, (code, data) -> cancelRefresh());
        } else if (dorredexHelper.isTaskContentEmpty(item)) {
            ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.message_tst_edit_task_content_first));
        } else if (item.dorredexType == eDorredexType.serial && item.days != item.validDays) {
            dorredexHelper.assign(v, getHostActivity(), item);
        } else {
            dorredexHelper.assign(v, getHostActivity(), item);
        }
    }

    /**
     * Works as a toggle. With a search active, it clears the keyword, restores the search label
     * and reports false. Otherwise it asks for text, switches the label to cancel and reports
     * true. An empty entry still counts as a search, because hasKeyword only tests for null.
     */
    public void onUnlockClick(ColorFiltButton btn, FinishCallback finish) {
        if (hasKeyword) {
            ResourceUtil.setText(btn, R.string.button_s_suo);
            setKeyword(null);

            if (finish != null) {
                finish.onFinish(false);
            }
        } else {
            new InputDialog(getHostActivity(), ResourceUtil.getString(R.string.button_s_suo), "", ResourceUtil.getString(R.string.description_qsrzymc), t -> {
                ResourceUtil.setText(btn, R.string.button_q_xiao);
                setKeyword(t);

                if (finish != null) {
                    finish.onFinish(true);
                }
            }).show();
        }
    }

    /**
     * Each change of keyword restarts paging from the first page. It needs listAdapter, so it must
     * not run before onCreate or after onDestroy.
     */
    private void setKeyword(String contentText) {
        keyword = contentText;
        hasKeyword = keyword != null;
        listAdapter.reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Setting the field to null lets the null checks in pending callbacks skip list updates
        // after destruction.
        if (listAdapter != null) {
            listAdapter.release();
            listAdapter = null;
        }

        // Unsubscribing stops event 34 from reaching a released list.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // The filter button is optional, and when present its colour is reset on every visibility
        // change.
        if (filterButton == null) {
            return;
        }
        filterButton.resetColor();
    }

    @Override
    public void onTaskSettingSelected(STaskSetting taskSetting) {

    }

    /**
     * Confirmed task settings create a new untitled dorredex, save the settings onto it, then open
     * its editor.
     */
    @Override
    public void onTaskSettingsConfirmed(List<STaskSetting> taskSettings) {
        createUntitledDorredex(taskSettings);
    }

    /**
     * The progress dialog is shown twice in this chain. It is dismissed when the create call
     * returns, shown again while the settings are saved, and dismissed in openEditTask. If
     * creation succeeds but returns no dorredex, the chain stops without a message.
     */
    private void createUntitledDorredex(List<STaskSetting> taskSettings) {
        showProgressDialog();
        SDorredexArgu dorredexArgu = new SDorredexArgu();
        // The new dorredex starts with an empty description and the untitled title, and that title
        // is passed on to the editor as the task name.
        dorredexArgu.desc = "";
        dorredexArgu.title = ResourceUtil.getString(R.string.description_untitle_task);
        dorredexArgu.dorredexType = dorredexType;
        ServiceHub.socialService.createDorredex(dorredexArgu, (d, e) -> {
            dismissProgressDialog();
            if (ResponseChecker.checkAndToast(getHostActivity(), d, e, ResourceUtil.getString(R.string.tst_c_jian), true)) {
                if (d.dorredex != null) {
                    startEditTask(dorredexArgu.title, d.dorredex.dorredexId, taskSettings);
                }
            }
        });
    }

    /**
     * The editor opens from the save callback, so the settings are already stored when it starts.
     */
    private void startEditTask(String taskName, String dorredexId, List<STaskSetting> taskSetting) {
        showProgressDialog();
        EditTaskPresenter.saveTaskSettings(getHostActivity(), dorredexId, taskSetting, null, d -> {
            openEditTask(dorredexId, taskName, d);
        });
    }

    private void openEditTask(String dorredexId, String taskName, DorredexResponse response) {
        dismissProgressDialog();
        // The final true is passed to EditTaskActivity_H.start along with the helper, type, id and
        // task name.
        EditTaskActivity_H.start(getHostActivity(), dorredexHelper, dorredexType, dorredexId, taskName, true);
    }

    /**
     * Toggles the search through the filter button that was given to initWithArguments.
     */
    public void applyFilter(FinishCallback callback) {
        onUnlockClick(filterButton, callback);
    }

    /**
     * Returns false before onCreate, after onDestroy, and while nothing is loaded.
     */
    public boolean hasItems() {
        return listAdapter != null && listAdapter.getCount() > 0;
    }

    /**
     * Only the mine and inst sources add items, so any other source gets a menu with no items.
     */
    private void showMenu(SDorredex item, View v) {
        SheetMenuHelper.SheetMenuBuilder menuBuilder = new SheetMenuHelper.SheetMenuBuilder();

        if (dorredexSource == eDorredexSource.mine) {
            addMineMenuItems(item, menuBuilder);
        } else if (dorredexSource == eDorredexSource.inst) {
            addInstMenuItems(item, menuBuilder);
        }

        menuBuilder.setStyle(LSSheetMenu.Style.itemStyle);
        // Chinese gets width 200 and every other language gets 260.
        menuBuilder.setWidth(AppContext.settings.language == eLan.ch ? 200 : 260);
        menuBuilder.attach(getHostActivity(), v);
        menuBuilder.show();
    }

    private void addMineMenuItems(SDorredex item, SheetMenuHelper.SheetMenuBuilder menuBuilder) {
        // Share to school needs an item without a template and a build that is not the personal
        // edition. Copy needs only the first of these, and move and delete are always offered. For
        // example, an item with hasTemplate set shows only move and delete.
        if (!item.hasTemplate && !AppContext.isPersonalEdition()) {
            menuBuilder.addItem(ResourceUtil.getString(R.string.button_f_xiang), v -> {
                ClickTracker.onClick(v);
                if (dorredexHelper.isTaskContentEmpty(item)) {
                    ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.message_tst_edit_task_content_first));
                } else {
                    confirmShareToSchool(item);
                }
            });
        }

        if (!item.hasTemplate) {
            menuBuilder.addItem(ResourceUtil.getString(R.string.button_copy_template), v -> {
                ClickTracker.onClick(v);
                copyDorredex(item);
            });
        }

        menuBuilder.addItem(ResourceUtil.getString(R.string.menu_text_move), v -> {
            ClickTracker.onClick(v);
            showMoveDialog(item);
        });

        menuBuilder.addItem(ResourceUtil.getString(R.string.button_s_chu), v -> {
            ClickTracker.onClick(v);
            confirmDelete(item);
        });
    }

    /**
     * Read-only mode offers only copy, through copyDorredexForInst. Otherwise, collect needs the
     * collect flag, and move and delete need template-admin rights. Both are withheld from
     * published collections.
     */
    private void addInstMenuItems(SDorredex item, SheetMenuHelper.SheetMenuBuilder menuBuilder) {
        if (readOnly) {
            menuBuilder.addItem(ResourceUtil.getString(R.string.button_copy_template), v -> {
                ClickTracker.onClick(v);
                copyDorredexForInst(item);
            });
        } else {
            if (FeatureFlags.isCollectEnabled() && !item.hasPublishCollection) {
                menuBuilder.addItem(ResourceUtil.getString(R.string.button_s_cang), v -> {
                    ClickTracker.onClick(v);
                    confirmCollect(item.title, item.dorredexId);
                });
            }

            menuBuilder.addItem(ResourceUtil.getString(R.string.button_copy_template), v -> {
                ClickTracker.onClick(v);
                copyDorredex(item);
            });

            if (FeatureFlags.isInstTemplateAdmin() && !item.hasPublishCollection) {

                menuBuilder.addItem(ResourceUtil.getString(R.string.menu_text_move), v -> {
                    ClickTracker.onClick(v);
                    showMoveDialog(item);
                });

                menuBuilder.addItem(ResourceUtil.getString(R.string.button_s_chu), v -> {
                    ClickTracker.onClick(v);
                    // Collections go through the confirm dialog. Single workcells are deleted
                    // through dorredexHelper, which reports the outcome to onInstDorredexDeleted.
                    if (item.pubDorredexType == ePubDorredexTypeEnum.dorredexCollection) {
                        confirmDelete(item);
                    } else {
                        dorredexHelper.deleteDorredex(getHostActivity(), item, deleted -> onInstDorredexDeleted(deleted));
                    }
                });
            }
        }
    }

    /**
     * A false result does nothing. On success, refreshCurrent keeps the loaded position, unlike
     * the full reload in deleteDorredex, and event 49 is posted instead of 145.
     */
    private void onInstDorredexDeleted(boolean deleted) {
        if (deleted) {
            getHostActivity().setResult(Activity.RESULT_OK);
            if (listAdapter != null) {
                listAdapter.refreshCurrent();
            }
            AppContext.instance.eventBus.post(49, null);
        }
    }

    private void confirmDelete(SDorredex item) {
        ConfirmDialog confirmCustomDialog = new ConfirmDialog(getHostActivity());
        confirmCustomDialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
        // A single template's message includes its title, and a collection swaps in the fixed
        // folder-delete message.
        String str = String.format(ResourceUtil.getString(R.string.message_dig_delete_template_enq_s), item.title);
        str = item.pubDorredexType == ePubDorredexTypeEnum.dorredexCollection ? ResourceUtil.getString(R.string.message_delete_template_folder_confirm) : str;
        confirmCustomDialog.setMessageText(str);
        confirmCustomDialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
        // Deletion starts only from the confirm button. The cancel button just closes the dialog.
        confirmCustomDialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding), v -> deleteDorredex(item, v));
        confirmCustomDialog.show();
    }

    /**
     * Collections are deleted by collectionId and other items by dorredexId. On success the host
     * result becomes RESULT_OK, the list reloads from the start and event 145 is posted. On
     * failure only the progress dialog closes.
     */
    private void deleteDorredex(SDorredex item, View v) {
        showProgressDialog();
        if (item.pubDorredexType == ePubDorredexTypeEnum.dorredexCollection) {
            ServiceHub.socialService.deleteCollection(DeleteCollectionRequest.of(item.collectionId), (d, e) -> {
                dismissProgressDialog();
                if (ResponseChecker.checkAndToast(getHostActivity(), d, e, ResourceUtil.getString(R.string.message_tst_delete), true)) {
                    getHostActivity().setResult(Activity.RESULT_OK);
                    if (listAdapter != null) {
                        listAdapter.reload();
                    }
                    AppContext.instance.eventBus.post(145, null);
                }
            });
        } else {
            ServiceHub.socialService.deleteDorredex(DeleteDorredexRequest.of(item.dorredexId), (d, e) -> {
                dismissProgressDialog();
                if (ResponseChecker.checkAndToast(getHostActivity(), d, e, ResourceUtil.getString(R.string.message_tst_delete), true)) {
                    getHostActivity().setResult(Activity.RESULT_OK);
                    if (listAdapter != null) {
                        listAdapter.reload();
                    }
                    AppContext.instance.eventBus.post(145, null);
                }
            });
        }
    }

    private void confirmCollect(String title, String dorredexId) {
        // The title is formatted into the message, and only the dorredexId reaches
        // collectTemplate.
        ConfirmDialog.showConfirm(
                getHostActivity(),
                ResourceUtil.getString(R.string.title_collect_homework_model),
                String.format(
                        ResourceUtil.getString(R.string.message_confirm_favo_to_homework_find_to_setting_work_enq_s),
                        title
                ),
                ResourceUtil.getString(R.string.button_q_xiao),
                ResourceUtil.getString(R.string.button_q_ding),
                v -> collectTemplate(dorredexId, v)
        );
    }


    private void collectTemplate(String dorredexId, View v) {
        showProgressDialog();
        ServiceHub.socialService.collectDorredex(dorredexId, (d, e) -> {
            dismissProgressDialog();
            if (ResponseChecker.checkAndToast(getHostActivity(), d, e, ResourceUtil.getString(R.string.message_tst_collect), true)) {
                // Posting 34 with a null payload makes every subscribed page, this one included,
                // reload and scroll to the top.
                AppContext.instance.eventBus.post(34, null);
            }
        });
    }

    /** A template folder is edited in CollectionEditDialog (name, cover, remark). */
    private void editCollection(SDorredex item) {
        CollectionEditDialog dialog = new CollectionEditDialog(getHostActivity(), item.title, item.snapshotUrl, item.collectionId, item.remark);
        // Saving the folder refreshes this list and tells the other pages through refreshList.
        dialog.setSaveListener(argu -> refreshList());
        dialog.show();
    }

    private void showMoveDialog(SDorredex item) {
        // The dialog gets the institution, item id, type and source, so the move happens inside
        // it. This page only refreshes afterwards.
        CollectionMoveDialog collectionMoveDialog = new CollectionMoveDialog(getHostActivity(), instId, item.dorredexId, dorredexType, dorredexSource);
        collectionMoveDialog.setTitle(ResourceUtil.getString(R.string.title_t_shi));
        collectionMoveDialog.setMoveCallback(() -> {
            refreshList();
        });

        collectionMoveDialog.show();
    }

    /**
     * refreshCurrent keeps the position, but the event 34 posted next has a null payload. This
     * page's own subscription then reloads and scrolls to the top as well.
     */
    private void refreshList() {
        listAdapter.refreshCurrent();
        AppContext.instance.eventBus.post(34, null);
    }

    /**
     * The loading indicator stays up across both requests for own templates. It is hidden on every
     * outcome: after a failed first call, in the institution branch, or in applyCopiedDorredex.
     * Institution copies finish after one call, and choosing the second option sets result 1 and
     * finishes the host. For the user's own templates, the copy is then added to the institution
     * through copyTemplate.
     */
    private void copyDorredex(SDorredex item) {
        getHostActivity().showLoading();
        ServiceHub.socialService.copyDorredex(item.dorredexId, (data, e) -> {
            if (ResponseChecker.checkAndToast(getHostActivity(), data, e, ResourceUtil.getString(R.string.button_copy_template), false)) {
                if (dorredexSource == eDorredexSource.inst) {
                    getHostActivity().hideLoading();
                    AppContext.instance.eventBus.post(34, null);
                    // The first choice only closes the dialog. The second sets result 1 on the
                    // host and finishes it.
                    ConfirmDialog.showChoice(
                            getHostActivity(),
                            ResourceUtil.getString(R.string.title_qxdj),
                            ResourceUtil.getString(R.string.description_fzcg_qwck),
                            ResourceUtil.getString(R.string.button_not_yet_check),
                            v -> {
                            },
                            ResourceUtil.getString(R.string.button_ljqw),
                            v -> {
                                getHostActivity().setResult(1);
                                getHostActivity().finish();
                            }
                    );
                } else {
                    // The id of the new copy comes from data.dorredex, and the outcome of adding
                    // it to the institution arrives in applyCopiedDorredex.
                    copyTemplate(data.dorredex.dorredexId, instId, copied -> applyCopiedDorredex(item, data, copied));
                }

            } else {
                getHostActivity().hideLoading();
            }
        });
    }

    /**
     * Hides the loading indicator on both outcomes. On failure, onCopyTemplateDone has already
     * shown the toast.
     */
    private void applyCopiedDorredex(SDorredex item, DorredexResponse data, boolean copied) {
        getHostActivity().hideLoading();

        if (copied) {
            // The tapped row's item is rewritten in place to point at the copy before the editor
            // opens with it. The reload that follows rebuilds the row from the server.
            item.dorredexId = data.dorredex.dorredexId;
            item.title = data.dorredex.title;
            item.desc = data.dorredex.desc;
            item.snapshotUrl = data.dorredex.snapshotUrl;
            EditTaskModelActivity_H.startEditCopy(getHostActivity(), item, true, dorredexHelper.getGroupId(), dorredexHelper.getGroupName(),null);

            listAdapter.reload();
            AppContext.instance.eventBus.post(34, null);
        }
    }

    /**
     * The item's title is formatted into the confirm message, and sharing starts only when the
     * user confirms.
     */
    private void confirmShareToSchool(SDorredex item) {
        ConfirmDialog.showConfirm(
                getHostActivity(),
                ResourceUtil.getString(R.string.title_share_to_school_homework_enq),
                String.format(
                        ResourceUtil.getString(R.string.description_are_u_sure_share_it_as_school_homework_template),
                        item.title
                ),
                ResourceUtil.getString(R.string.button_q_xiao),
                ResourceUtil.getString(R.string.button_q_ding),
                v -> shareToSchool(item, v)
        );
    }

    /**
     * A successful share posts event 49 and shows a toast, but this list is not refreshed here.
     */
    private void onShareToSchoolDone(ApiResponseStatus d, Exception e) {
        if (ResponseChecker.checkAndToast(getHostActivity(), d, e, ResourceUtil.getString(R.string.message_zygx), true)) {
            AppContext.instance.eventBus.post(49, null);
        }
    }

    private void shareToSchool(SDorredex item, View v) {
        // No progress dialog is shown while the share request runs.
        ServiceHub.socialService.shareToSchool(item.dorredexId, (d, e) -> {
            onShareToSchoolDone(d, e);
        });
    }

    /**
     * Unlike copyDorredex, this path makes one request, never adds the copy to the institution and
     * leaves the host open. The second choice opens the template library with true.
     */
    private void copyDorredexForInst(SDorredex item) {
        getHostActivity().showLoading();
        ServiceHub.socialService.copyDorredex(item.dorredexId, (d, e) -> {
            // The indicator is hidden before the check, so it closes on both success and failure.
            getHostActivity().hideLoading();
            if (ResponseChecker.checkAndToast(getHostActivity(), d, e, ResourceUtil.getString(R.string.button_copy_template), false)) {
                AppContext.instance.eventBus.post(34, null);
                ConfirmDialog.showChoice(
                        getHostActivity(),
                        ResourceUtil.getString(R.string.title_qxdj),
                        ResourceUtil.getString(R.string.description_fzcg_qwck),
                        ResourceUtil.getString(R.string.button_not_yet_check),
                        v -> {
                        },
                        ResourceUtil.getString(R.string.button_ljqw),
                        v -> {
                            TaskTemplateLibraryActivity.startWithClockIn(getHostActivity(), true);
                        }
                );
            }

        });
    }

    /**
     * Adds the copied dorredex to the institution's templates. A non-null callback gets true on
     * success and false on failure.
     */
    private void copyTemplate(String dorredexId, String instId, FinishCallback callback) {
        // The single copied id is wrapped in a TemplateIdList for the institution add call.
        ServiceHub.socialService.addTemplatesToInst(instId, TemplateIdList.of(dorredexId), (d, e) -> {
            onCopyTemplateDone(callback, d, e);
        });
    }

    /**
     * A null callback is allowed. The toast from checkAndToast still shows, and only the callback
     * is skipped.
     */
    private void onCopyTemplateDone(FinishCallback callback, ApiResponseStatus d, Exception e) {
        if (ResponseChecker.checkAndToast(getHostActivity(), d, e, ResourceUtil.getString(R.string.button_copy_template), false)) {
            if (callback != null) {
                callback.onFinish(true);
            }
        } else if (callback != null) {
            callback.onFinish(false);
        }
    }


}
