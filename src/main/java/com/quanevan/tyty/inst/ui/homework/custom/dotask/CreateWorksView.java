/*
 * Provides an Android subview for building or editing a multi-page work made of photo, writing,
 * audio or video pages, while the presenter holds the content. The presenter is created in the
 * constructor and must exist before onInitView, which looks up every widget that later methods
 * use. buildPageItems turns the presenter's pages, work-level audio or standalone video into
 * PageData entries, and ItemLoader calls createItemView and bindItem to draw each one. The add
 * button opens a type selector, and the chosen index starts a presenter action whose callback
 * updates needsRefresh and the host's buttons through PanelListener. selectMode, writeMode, busy
 * and the reused pageItems list are shared across these paths, so changes to one branch usually
 * affect the others.
 */
package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import callback.BiCallback;
import callback.FinishCallback;
import callback.ResultCallback;

import com.google.gson.Gson;
import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.service.social.model.SAgcAttach;
import com.quanevan.service.social.model.SAgcAudio;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SAgcVideo;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.SPageItem;
import com.quanevan.service.social.model.agc.eCoursewareContentType;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.eCreateAgcArouterType;
import com.quanevan.service.social.model.eWayCreationType;
import com.quanevan.service.user.model.SongModel;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.HackyViewPager;
import com.quanevan.tyty.common.customView.InputNameDialog;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.PageTurningPointActivty;
import com.quanevan.tyty.inst.customView.MedialSelector.SongLibraryManager;
import com.quanevan.tyty.inst.ui.common.tools.solvent.Question;
import com.quanevan.tyty.inst.ui.homework.GroupContext;
import com.quanevan.tyty.inst.ui.homework.components.SelectCreateAgcTypeView;
import com.quanevan.tyty.inst.ui.homework.custom.AudioPlayListener;
import com.quanevan.tyty.inst.ui.homework.custom.AudioProgressListener;
import com.quanevan.tyty.inst.ui.homework.custom.ContentHelper;
import com.quanevan.tyty.inst.ui.homework.custom.ExtraEditController;
import com.quanevan.tyty.inst.ui.homework.custom.SelectMediaDialog;
import com.quanevan.tyty.inst.ui.homework.custom.SongPickerDialog;
import com.quanevan.tyty.inst.ui.homework.custom.ViewSnapshot;
import com.quanevan.tyty.inst.ui.homework.custom.agc.iEditAgcController;
import com.quanevan.tyty.inst.ui.homework.custom.ePlayAudioActionType;
import com.quanevan.tyty.inst.ui.homework.custom.imageMode.PictureModeView;
import com.quanevan.tyty.inst.ui.homework.custom.textmode.HomeWorkTextModeView;
import com.zhy.autolayout.AutoConstraintLayout;
import com.zhy.autolayout.AutoFrameLayout;

import contract.ICreateWorksView;

import dialog.ConfirmDialog;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pager.ItemAdapter;
import pager.ItemLoader;
import pager.ViewFinder;

import popup.PageMenuPopup;

import resources.ResourceUtil;

import screen.ActivityTracker;

import ui.base.BaseSubview;

import tracking.ClickTracker;

import app.common.CacheFiles;
import app.common.FastClickGuard;
import app.common.PermissionHelper;
import app.common.ToastUtils;

/**
 * Serves as both the pager's item adapter and the view contract the presenter calls back through.
 * Most public methods forward to the presenter, and the rest keep widget visibility consistent
 * with the presenter's content.
 */
public class CreateWorksView extends BaseSubview<ICreateWorksView, CreateWorksPresenter> implements ItemAdapter<PageData>, ICreateWorksView {
    private HackyViewPager viewPager;
    private PageMenuPopup pageMenu;
    private SelectCreateAgcTypeView createTypeView;
    private View operateContainer;
    private View editContentContainer;
    private ItemLoader<PageData> pagerAdapter;
    private View pageLeftView;
    private View pageRightView;
    private TextView pageCurrentText;
    private TextView pageTotalText;
    private View toolsLayout;
    private ColorFiltImageView addButton;
    private TextView addAudioText;
    private AutoConstraintLayout addTextLayout;
    private AutoConstraintLayout editBoardLayout;
    private AutoConstraintLayout pictureFrameLayout;
    private AutoConstraintLayout addAudioLayout;
    private AutoConstraintLayout retryRecordLayout;
    private PictureModeView pictureModeView;

    /**
     * Holds the media mode the user last picked, or the one passed to the edit constructor, and is
     * null when neither applies. Item binding, write-mode checks, deletion and the song dialogs
     * all test this value before they fall back to the presenter's own state.
     */
    public SelectMediaDialog.eSelectMediaMode selectMode;
    private eAgcType agcType;
    private eCoursewareContentType coursewareType;
    /**
     * An empty key in practice mode makes the add button pass through ensureUploadDone before it
     * shows anything. With a key, the add button opens capture or the selector directly.
     */
    private String TaskKey;
    private String contentId;
    private String workId;
    /**
     * Only the edit constructor sets this flag to true. showSelectMediaDialog then picks the
     * work-mode title instead of the generic one.
     */
    private boolean materialMode;
    private boolean allowRecord;
    /**
     * Takes its value from the _showCourseButton argument. When it is set, both the add button and
     * updateTypeSelector use the local selector parameters.
     */
    private boolean localMode;
    private boolean practiceMode;
    /**
     * setAddButtonState reads this flag. When it is false, the add button stays hidden and cannot
     * be clicked, whatever the caller asks for.
     */
    boolean canAddContent = true;
    private boolean autoSave;
    private boolean newWork;
    private boolean paging;
    private boolean toolsEnabled = true;
    /**
     * onBusyStart sets this flag, and onBusyEnd and onOperationFinished clear it. While it is set,
     * page recording and playback of the record view are ignored.
     */
    private boolean busy = false;
    private eWayCreationType wayType = eWayCreationType.all;
    private eCreateAgcArouterType uploadRouterType = eCreateAgcArouterType.defaultUpload;
    boolean canEditAudio = true;
    public boolean submitting = false;

    private SongPickerDialog musicDialog;
    private SongPickerDialog audioListDialog;
    /**
     * Every call to buildPageItems clears and refills this single list and then returns it. A
     * reference taken from an earlier call therefore changes on the next rebuild.
     */
    private List<PageData> pageItems = new ArrayList<>();
    /**
     * Stays true while the work has no items. It is passed into the selector parameters so the
     * selector knows it is the first screen.
     */
    private boolean typeSelectorShown = true;
    /**
     * Starts true and is cleared in onInitView when existing non-write pages are loaded.
     * onDeleteConfirmed sets it again once the content becomes empty.
     */
    private boolean audioPending = true;
    private iEditAgcController editController;
    private PanelListener panelListener;
    private ExtraEditController extraController;
    private boolean writeMode;
    /**
     * Becomes true after the first successful media add and then stays true. updateContentState
     * resets it when the presenter reports zero items.
     */
    private boolean needsRefresh;

    /**
     * The Handler is bound to the looper of the thread that builds the view. loadSongs and
     * loadSongsAsync use it to show their dialogs after querying on a worker thread.
     */
    private Handler mainHandler = new Handler();
    private String homeWorkId;
    private String homeWorkTitle;
    private boolean videoOnly;
    boolean audioOnly;
    private boolean initialFlag;
    /**
     * dateValid and hasVideoPage are filled only by the edit constructor. Together they decide
     * whether the video actions in onSelectModeChosen first pass through ensureUploadDone.
     */
    private boolean dateValid;
    private boolean hasVideoPage;

    /**
     * The only reader is submitWork, which passes this list to saveCombined for the combined work
     * type.
     */
    private List<String> imagePaths; // combinedWork 暂存图片用

    public CreateWorksView(BaseActivity activity, boolean _material, boolean _allowRecord, boolean _showCourseButton, String _taskKey, boolean _practiceMode, List<SAgcAttach> attaches, SAgcContent offlineAgc, boolean readonly, String _homeWorkId, String _homeWorkTitle, boolean _videoOnly) {
	    // Delegates to the full create constructor with autoSave and audioOnly both set to false.
	    this(activity, _material, _allowRecord, _showCourseButton, _taskKey, _practiceMode, attaches, offlineAgc, readonly, false, _homeWorkId, _homeWorkTitle, _videoOnly, false);
    }
    /*
     * 作品创建
     */
    public CreateWorksView(BaseActivity activity, boolean _material, boolean _allowRecord, boolean _showCourseButton, String _taskKey, boolean _practiceMode, List<SAgcAttach> attaches, SAgcContent offlineAgc, boolean readonly, boolean _autoSave, String _homeWorkId, String _homeWorkTitle, boolean _videoOnly, boolean _audioOnly) {
        // Inflates the shared layout. The widgets are looked up later, in onInitView.
        super(activity, R.layout.subview_create_works);
        allowRecord = _allowRecord;
        localMode = _showCourseButton;
        TaskKey = _taskKey;
        practiceMode = _practiceMode;
        autoSave = _autoSave;
        // newWork is true only on this creation path. The edit constructors leave it false, which
        // changes how page points are edited and saved.
        newWork = true;

        homeWorkId = _homeWorkId;
        homeWorkTitle = _homeWorkTitle;
        videoOnly = _videoOnly;
        audioOnly = _audioOnly;

        // The presenter has to exist before onInitView runs, because nearly every step there reads
        // its pages or audio.
        presenter = CreateWorksPresenter.create(_material, allowRecord, _showCourseButton, attaches, offlineAgc, readonly);
    }

    /*
     * 修改传入模式
     */
    public CreateWorksView(BaseActivity activity, boolean _practiceMode, String _taskKey, SAgcContent offlineAgc, SelectMediaDialog.eSelectMediaMode selectType, boolean _initialFlag, eWayCreationType _wayType, eAgcType _agcType, String _contentId, String _workId, String _homeWorkId, String _homeWorkTitle, eCoursewareContentType _coursewareType) {
        super(activity, R.layout.subview_create_works);
        materialMode = true;
        practiceMode = _practiceMode;
        TaskKey = _taskKey;
        selectMode = selectType;

        // If checkCreatedDate throws, both dateValid and hasVideoPage keep their default value of
        // false. The video actions then call the presenter directly and skip the status check.
        try {
            if (offlineAgc != null && offlineAgc.createdDate != null) {
                dateValid = DateUtils.Companion.checkCreatedDate(offlineAgc.createdDate);
            } else {
                // When there is no content or no creation date, the date counts as valid.
                dateValid = true;
            }
            boolean firstPageVideo = offlineAgc != null && offlineAgc.pages != null && !offlineAgc.pages.isEmpty()
                    && offlineAgc.pages.get(0).hasPageVideo();
            // Marks the content as having video if it has a work-level video, or if its first page
            // contains a video item.
            hasVideoPage = (offlineAgc != null && offlineAgc.agcVideo != null) || firstPageVideo;
        } catch (ParseException e) {
            LSLogUtils.d(e);
        }
        initialFlag = _initialFlag;

        wayType = _wayType;
        agcType = _agcType;
        contentId = _contentId;
        coursewareType = _coursewareType;
        workId = _workId;
        homeWorkId = _homeWorkId;
        homeWorkTitle = _homeWorkTitle;

        // This is the editing presenter, fixed to the Agc content type and given the courseware
        // type passed in.
        presenter = CreateWorksPresenter.createForEdit(false, offlineAgc, eContentType.Agc, coursewareType);
    }

    /*
     * 修改传入模式
     */
    public CreateWorksView(BaseActivity activity, boolean _practiceMode, String _taskKey, SAgcContent offlineAgc, boolean _initialFlag, eWayCreationType _wayType, eAgcType _agcType, String _workId, String _homeWorkId, String _homeWorkTitle, eCoursewareContentType _coursewareType) {
        // Delegates with no select mode and no content id. Because selectMode is null here,
        // onInitView starts no recording, writing or song list.
        this(activity, _practiceMode, _taskKey, offlineAgc,null, _initialFlag, _wayType, _agcType, null, _workId, _homeWorkId, _homeWorkTitle, _coursewareType);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        operateContainer = findView(R.id.content_operate_container);
        // The extra-controller check runs after this one, so when both controllers are set, its
        // answer decides the final visibility.
        if (editController != null) {
            operateContainer.setVisibility(editController.isEditable() ? View.VISIBLE : View.GONE);
        }
        if (extraController != null) {
            operateContainer.setVisibility(extraController.isOperable() ? View.VISIBLE : View.GONE);
        }

        // In practice-only-video mode without a task key, video capture starts as soon as the view
        // is set up.
        if (AppContext.settings.isPracticeOnlyHasVideoMode() && practiceMode && TextUtils.isEmpty(TaskKey)) {
            presenter.captureVideo(homeWorkId, homeWorkTitle, videoOnly);
        }

        addButton = findView(R.id.content_add_btn);
        ResourceUtil.setImage(addButton, R.drawable.ls_agc_type_add);
        retryRecordLayout = findView(R.id.edit_retry_record);

        addAudioText = findView(R.id.tv_add_audio);

        toolsLayout = findView(R.id.layout_tools);

        // The click handler tries each case in order and stops at the first match: closing an open
        // selector, the extra controller, paint-only creation, practice mode, local mode, and
        // finally the normal media selector.
        addButton.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            // Clicks that arrive within 500 ms of the previous one on this view are dropped.
            if (FastClickGuard.isFastClick(view, 500L))
                return;

            // The close tag means the type selector is open. The click then hides the selector and
            // shows the edit area again, without starting any action.
            if (addButton.getTag() != null && addButton.getTag() instanceof String && "btn_state_close".equals((String)addButton.getTag())) {
                createTypeView.setVisibility(View.GONE);
                editContentContainer.setVisibility(View.VISIBLE);
                addButton.setTag("btn_state_add");
                ResourceUtil.setImage(addButton, R.drawable.ls_agc_type_add);
                panelListener.onTypesShown(false);
                return;
            }

            if (extraController != null) {
                extraController.onAddClick();
                return;
            }
            // Paint-only creation skips the selector and goes straight to the palette.
            // onPaletteTaken2 receives the result.
            if (eWayCreationType.isOnlyPaint(wayType)){
                presenter.openPalette(this::onPaletteTaken2);
                return;
            }

            // ensureUploadDone completes with true immediately in practice mode. The
            // empty-task-key path therefore always reaches onPracticeResult, and the only choice
            // left is video capture or the selector.
            if (practiceMode) {
                boolean hasVideoOnly = AppContext.settings.isPracticeOnlyHasVideoMode();
                if (TextUtils.isEmpty(TaskKey)) {
                    ensureUploadDone(isSuccess -> {
                        onPracticeResult(hasVideoOnly, isSuccess);
                    });
                } else {
                    if (hasVideoOnly) {
                        presenter.captureVideo(homeWorkId, homeWorkTitle, videoOnly);
                    } else {
                        showSelectMediaDialog();
                    }
                }
            } else {
                if (localMode) {
                    showLocalMediaDialog();
                } else {
                    showSelectMediaDialog();
                }
            }
        });

        retryRecordLayout.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            // Recording starts only if the audio permission is granted. A refusal does nothing.
            PermissionHelper.instance.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, isGranted -> onRecordPermission(isGranted));
        });

        pageRightView = findView(R.id.content_page_right);
        pageLeftView = findView(R.id.content_page_left);

        pageRightView.setOnClickListener(this::onNextPageClick);

        pageLeftView.setOnClickListener(this::onPrevPageClick);

        createTypeView = findView(R.id.layout_select_type);
        createTypeView.setItemListener(this::onSelectModeChosen);
        updateTypeSelector();

        viewPager = (HackyViewPager) findView(R.id.content_viewpager);
        // Swiping is turned off, so pages change only through the arrows, the page menu or
        // setCurrentItem calls.
        viewPager.setCanScroll(false);
        editContentContainer = findView(R.id.edit_content_container);
        ((View) findView(R.id.btn_delete)).setOnClickListener(this::onDeletePageClick);

        pageCurrentText = (TextView) findView(R.id.tv_page_current);
        pageTotalText = (TextView) findView(R.id.tv_page_total);
        View.OnClickListener onPageClick = this::onPageNumberClick;
        pageCurrentText.setOnClickListener(onPageClick);
        pageTotalText.setOnClickListener(onPageClick);

        // The loader calls back into this class through createItemView and bindItem for each page.
        pagerAdapter = new ItemLoader<>(getActivity(), this, viewPager);


        addAudioLayout = findView(R.id.edit_content_add_audio);
        addTextLayout = findView(R.id.edit_content_add_text);
        editBoardLayout = findView(R.id.edit_content_edit_board);
        pictureFrameLayout = findView(R.id.edit_content_picture_frame);
        // When picture frames are enabled, the pager gets its items only after the frames have
        // loaded, in onPictureFrameReady. Otherwise it gets them right away.
        if (AppContext.settings.hasPictureFrame()) {
            presenter.loadPictureFrames(this::onPictureFrameReady);
        } else {
            pagerAdapter.setItems(buildPageItems());
        }

        // This runs before the visibility checks below, so the selector and edit container already
        // match the item count.
        updateContentState();
        // The audio button is hidden once a recording with a URL exists.
        addAudioLayout.setVisibility(hasAudio() ? View.GONE : View.VISIBLE);
        // Existing non-video pages either switch the view to write mode and hide the tools, or
        // clear audioPending. A work with no pages, or a video work, keeps the tools hidden.
        if (presenter.getPageCount() != 0 && !isVideoWork()) {
            if (presenter.isWriteMode()) {
                writeMode = true;
                hideTools();
            } else {
                audioPending = false;
            }
        } else {
            setToolsVisibility(View.GONE, View.GONE);
        }
        updatePageIndicator(0);

        addAudioLayout.setOnClickListener(this::onAddAudioClick);

        addTextLayout.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            if (writeMode) {
                presenter.editText( false, null);
            } else {
                presenter.addText();
            }
        });
        editBoardLayout.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            presenter.openDrawingBoard();
        });
        pictureFrameLayout.setOnClickListener(view -> {
            ClickTracker.onClick(view);
            presenter.openPictureFrame();
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Switching pages stops any playback, so audio from one page does not keep playing
                // on another.
                presenter.stopAudio();
                // The paging flag is raised only by a sort in the page menu. The first page
                // selection after a sort therefore skips the menu's scroll sync, and disablePaging
                // clears the flag at the end of this handler.
                if (!paging && pageMenu != null) {
                    pageMenu.syncScroll();
                }
                setAudioSelected(presenter.hasAudio(arg0));
                updatePageIndicator(arg0);
                updatePageArrows(arg0);
                disablePaging();
            }
        });

        // A select mode passed to the edit constructor takes effect here. Audio clears the old
        // recording and records again, write starts the writing editor, and local_audio opens the
        // song list.
        if (selectMode == SelectMediaDialog.eSelectMediaMode.audio) {
            presenter.clearAudio();
            presenter.startRecord();
        } else if (selectMode == SelectMediaDialog.eSelectMediaMode.write) {
            presenter.startWriting(viewPager);
            writeMode = true;
        } else if (selectMode == SelectMediaDialog.eSelectMediaMode.local_audio) {
            openAudioList();
        }
    }

    private void enablePaging() {
        paging = true;
    }

    private void disablePaging() {
        paging = false;
    }

    /**
     * Practice mode completes with true immediately. Otherwise the result depends on the status
     * service, and a null status counts as failure with no toast.
     */
    private void ensureUploadDone(FinishCallback finishCallback) {
        if (practiceMode)
            finishCallback.onFinish(true);
        else
            ServiceHub.statusService.check((status, exception) -> {
                // code -2 blocks the action and carries the reason
                finishCallback.onFinish(status != null && status.code != -2);
                if (status != null && status.code == -2) {
                    ToastUtils.show(getActivity(), status.message);
                }
            });
    }

    /**
     * This listener is used without a null check in onPagePointResult, so it must be set before
     * the page-turning flow returns.
     */
    public void setPanelListener(PanelListener _panelListener) {
        this.panelListener = _panelListener;
    }

    @Override
    public ActivityHost getHost() {
        return baseActivity.getHost();
    }

    @Override
    public void updatePageIndicator(int position) {
        // A standalone video counts as exactly one page, whatever the page count is. For example,
        // with three pages and the pager at position 1, the labels read 2 and 3.
        int size = presenter.getVideo() != null ? 1 : presenter.getPageCount();
        if (size > 0) {
            pageCurrentText.setText(String.valueOf(position + 1));
            pageTotalText.setText(String.valueOf(size));
            pageCurrentText.setEnabled(true);
            pageTotalText.setEnabled(true);
        } else {
            // With no pages, both labels show 0 and are disabled, so tapping them cannot open the
            // page menu.
            pageCurrentText.setText("0");
            pageTotalText.setText("0");
            pageCurrentText.setEnabled(false);
            pageTotalText.setEnabled(false);
        }
    }

    @Override
    public void refreshPages() {
        updateContentState();
        if (pageMenu != null) {
            pageMenu.refresh();
        }
        if (presenter.getPageCount() == 0) {
            setToolsVisibility( View.INVISIBLE, View.GONE);
            onPagesEmpty( true);
        } else {
            updatePageIndicator(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onBusyStart() {
        busy = true;
        hideTools();
    }

    @Override
    public void onBusyEnd() {
        busy = false;
        showTools();
    }

    @Override
    public boolean isAudioSelected() {
        return addAudioLayout.isSelected();
    }

    @Override
    public void setAudioSelected(boolean inc) {
        // 录音
        addAudioLayout.setSelected(inc);

        if (!inc) {
            if (AppContext.settings.myMaterialLibrary != null) {// 老师配音
                addAudioText.setText(ResourceUtil.getString(R.string.button_l_yin));
            } else {
                addAudioText.setText(ResourceUtil.getString(R.string.button_y_yin));
            }
        }
    }

    @Override
    public void setMediaButtonEnabled(boolean canEdit) {
        if (panelListener != null) {
            panelListener.onMediaEnabled(canEdit);
        }
    }

    @Override
    public void onPagesEmpty(boolean inc) {
    }

    @Override
    public void setToolsVisibility(int tools, int pictureFrame) {
        AppContext.settings.hasPictureFrame();

        // In audio select mode, both the audio button and the tools are forced visible, whatever
        // visibility the caller asks for.
        if (selectMode == SelectMediaDialog.eSelectMediaMode.audio) {
            addAudioLayout.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.VISIBLE);
        } else {
            toolsLayout.setVisibility(tools);
        }
    }

    @Override
    public void setAudioAdded(boolean canEdit) {
        // Passing true hides the add-audio button. The selected state is then refreshed from the
        // current page's audio.
        addAudioLayout.setVisibility(canEdit ? View.GONE : View.VISIBLE);
        setAudioSelected(presenter.hasAudio(getCurrentPage()));
    }

    @Override
    public void onItemShown(int position, View bg) {

    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup group) {
        return getInflater().inflate(R.layout.layout_create_works_item, group, false);
    }

    @Override
    public void bindItem(int position, View item, PageData data) {
        AutoFrameLayout contentContainer = (AutoFrameLayout) item.findViewById(R.id.root_container);
        if (data.page != null && data.page.hasPageVideo()) {
            if (item.getTag() == null) {
                contentContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_dotask_item, null));
            }
            bindVideoPageItem(position, item, data.page);
        } else if (data.video != null) {
            if (item.getTag() == null) {
                contentContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_dotask_item, null));
            }
            bindVideoItem(position, item, data.video);
        } else if ((presenter.getAudio() != null && ((selectMode != null && selectMode == SelectMediaDialog.eSelectMediaMode.local_audio) || hasNoPhotos())) ) {
            if (item.getTag() == null) {
                contentContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_dotask_item, null));
            }
            bindAudioItem(item, presenter.getAudio().audioUrl, false);
        } else if (ContentHelper.isAudioPage(presenter.getPage(position))|| presenter.isAudioMode()) {
            if (item.getTag() == null) {
                contentContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_dotask_item, null));
            }
            // Uses the audio item of this page. Editing is allowed only when the presenter is in
            // audio mode.
            bindAudioItem(item, presenter.getAudioItem(data.page).contentUrl, presenter.isAudioMode());
        } else {
            if (presenter.isWriteMode()) {
                if (item.getTag() == null) {
                    contentContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.item_create_works_writing, null));
                }
                bindWritingView(item, data);
            } else {
                if (item.getTag() == null) {
                    contentContainer.addView(LayoutInflater.from(getActivity()).inflate(R.layout.item_create_picture_agc_view, null));
                }

                // The breakpoint string is passed only when work-level audio exists, which is
                // exactly when buildPageItems attaches the audio to each PageData.
                bindPictureItem(position, item, data.page, presenter.getAudio() != null ? data.audio.breakpoint : null);
            }
        }
    }

    public void updateTypeSelector() {
        // Local mode and music scores use fixed parameter sets. All other cases build the
        // parameters from the current flags, and any video makes the selector treat the work as
        // video.
        if (createTypeView != null) {
            SelectMediaDialog.Params parameter;
            if (localMode) {
                parameter = SelectMediaDialog.localParams();
            } else {
                if (agcType == eAgcType.music_score) {
                    parameter = SelectMediaDialog.musicScoreParams(false);
                } else {
                    parameter = new SelectMediaDialog.Params(typeSelectorShown, true, presenter.canAddAttachment(),
                            typeSelectorShown, audioPending, presenter.getVideo() != null || isVideoWork(),
                            writeMode, needsRefresh, false);
                }
            }
            createTypeView.setParameter(parameter);
        }
    }

    public void setSaveButtonEnabled(boolean canEdit) {
        if (panelListener != null) {
            panelListener.onSaveEnabled( canEdit);
        }
    }

    @Override
    public void notifyPagesChanged() {
        pagerAdapter.refresh();
    }

    @Override
    public void updatePageMenu() {
        if (pageMenu != null) {
            pageMenu.updateItems(buildPageItems());
        }
    }

    @Override
    public void refreshPageMenu() {
        // Writing input is saved first, so the page thumbnails in the menu show the latest text.
        if (pageMenu != null && pageMenu.isShowing()) {
            saveWritingInput();
            pageMenu.setData(buildPageItems(), presenter.getPages());
            pageMenu.setSelection(getCurrentPage());
        }
    }

    @Override
    public void hideTools() {
        toolsLayout.setVisibility(View.INVISIBLE);
    }

    public void showTools() {
        toolsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCurrentPage() {
        int currentItem = viewPager.getCurrentItem();
        // Clamps the pager position to the last item. For example, with 3 items and the pager at
        // 4, it returns 2, and with no items it returns -1. Each call also rebuilds the shared
        // pageItems list.
        return currentItem + 1 > buildPageItems().size() ? buildPageItems().size() - 1 : currentItem;
    }

    @Override
    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void clearSelectMode() {
        // Clearing the mode also hides the tools, so isWriteMode falls back to the presenter's
        // state.
        selectMode = null;
        toolsLayout.setVisibility(View.INVISIBLE);

    }

    public List<SContentPage> getPages() {
        return presenter.getPages();
    }

    public boolean isVideoWork() {
        // Counts as a video work only when the first item of the first page is a page video. Later
        // pages are not inspected.
        return presenter != null && presenter.getPages() != null && !presenter.getPages().isEmpty()
                && presenter.getPage(0).items != null && !presenter.getPage(0).items.isEmpty() &&
                presenter.getPage(0).items.get(0).fileType == eFileType.PageVideo;
    }

    public int getLoadedPageCount() {
        return pagerAdapter.getItems().size();
    }

    public String getContentId() {
        return presenter.getContentId();
    }

    public int getScore() {
        return presenter.getScore();
    }

    public int getWorkType() {
        return presenter.getWorkType();
    }


    public String getTitle() {
        return presenter.getTitle();
    }

    public boolean isReupload() {
        return presenter.isReupload();
    }

    public void addQuestion(Question question, ResultCallback<String> callback) {
        presenter.addQuestion(question, callback);
    }

    public void addCourseware(String coursewareId, ResultCallback<String> callback) {
        presenter.addCourseware(coursewareId, callback);
    }

    public void updateCourseware(String coursewareId, ResultCallback<String> callback) {
        presenter.updateCourseware(coursewareId, callback);
    }

    public void updateTextbook(String textbookId, String unitId, ResultCallback<String> callback) {
        presenter.updateTextbook(textbookId, unitId, callback);
    }

    public boolean isContentEmpty() {
        // Counts as empty only when there are no pages and no standalone video. Work-level audio
        // alone does not make the content non-empty here.
        return presenter.getPageCount() == 0 && presenter.getVideo() == null;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean hasAudio() {
        return presenter.getAudio() != null && !TextUtils.isEmpty(presenter.getAudio().audioUrl); // 当前录音
    }

    public boolean hasAudioPage() {
        // Returns true at the first page item that is an audio item with a URL. Null pages and
        // pages without items are skipped.
        for (SContentPage page : getPages()) {
            if (page != null && page.items != null && !page.items.isEmpty())
                for (SPageItem pageItem : page.items) {
                    if (pageItem.fileType == eFileType.PageAudio && pageItem.contentUrl != null)
                        return true;
                }
        }
        return false;
    }

    @Override
    public void setCanEditAudio(boolean canedit) {
        canEditAudio = canedit;
    }

    @Override
    public void saveMixedPhoto() {
        // Registers a one-time finish listener and then refreshes the pager so the current page is
        // bound again. When the picture view reports it has finished, the snapshot is saved with
        // the photoMix_ prefix, stored on the current page, and the listener removes itself so
        // later binds do not save again.
        pictureModeView = (PictureModeView) ViewFinder.find(pagerAdapter.getCurrentView(), R.id.picture_view);
        pictureModeView.setFinishListener(new FinishCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                String atPath = ViewSnapshot.save(ViewFinder.find(pagerAdapter.getCurrentView(), R.id.edit_pitcure_container), "photoMix_");
                presenter.setMixedPhoto(getCurrentPage(), atPath);
                updatePageMenu();
                pictureModeView.setFinishListener(null);
            }
        });
        pagerAdapter.refresh();
    }

    @Override
    public void onOperationFinished(boolean enableControl) {
        // Leaves the busy state, shows the operation area again and re-enables every bottom
        // button.
        busy = false;
        operateContainer.setVisibility(View.VISIBLE);
        setBottomButtonsEnabled(true);
    }

    private void setBottomButtonsEnabled(boolean enable) {
        editBoardLayout.setEnabled(enable);
        addTextLayout.setEnabled(enable);
        pictureFrameLayout.setEnabled(enable);
        addAudioLayout.setEnabled(enable);
        retryRecordLayout.setEnabled(enable);
        if (enable) {
            // When the buttons are re-enabled, the tools come back only if they are allowed and at
            // least one page exists.
            toolsLayout.setVisibility(toolsEnabled && presenter.getPageCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isPageHasVideo(int position) {
        // An index outside the page list counts as having no video instead of failing.
        if (position >= 0 && presenter.getPageCount() > position) {
            SContentPage page = presenter.getPage(position);
            return ContentHelper.hasVideo(page);
        } else {
            return false;
        }
    }

    private boolean isWriteMode() {
        // A non-null select mode takes priority. Any non-write mode returns false even when the
        // presenter itself is in write mode.
        if (selectMode != null) {
            return selectMode == SelectMediaDialog.eSelectMediaMode.write;
        } else {
            return presenter.isWriteMode();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base class tears the view down.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
    /*
        操作
     */

	private void onAttachResult(int pagesCount, boolean isSuccess) {
		// The pagesCount is the count captured before the action started, so onPagesAdded can tell
		// whether this was the first content.
		if (isSuccess) {
			onPagesAdded(pagesCount);
		}

		// needsRefresh only ever changes from false to true here. A failed add never clears it.
		if (!needsRefresh) {
			needsRefresh = isSuccess;
		}
	}

	private void onImageResult(int pagesCount, boolean isSuccess) {
		if (isSuccess) {
			onPagesAdded(pagesCount);
		}

		if (!needsRefresh) {
			needsRefresh = isSuccess;
		}
	}

	private void onAddAudioClick(View view) {
		ClickTracker.onClick(view);
		// Unlike the retry button, this path goes through onAudioRecorded, and both start
		// recording only when permission is granted.
		PermissionHelper.instance.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, isGranted -> onAudioRecorded(isGranted));

	}

	private void onRecordPermission(boolean isGranted) {
		if (isGranted)
			presenter.recordAudio();
	}

	private void onSaveResult(boolean success, String newID) {
		// A failed save, or one with no new id, is ignored silently.
		if (success && newID != null) {
			// A null workId means the work was not saved before, so this save created it.
			boolean isNew = workId == null;

			showToast( ResourceUtil.getString(R.string.message_tst_save_success));
			AppContext.system.notifier.post(27, newID, 500);

			AppContext.lessons.deleteLessonType(newID, eContentType.Agc);

			// A non-empty contentId means the work was opened from a courseware, and the new work
			// is linked back to it.
			if (!TextUtils.isEmpty(contentId)) {
				bindCourseware(newID, eContentType.Agc);
			}

			// New or re-uploaded works post a notification and report the save, and the screen
			// stays open. Plain edits of an existing work close the activity.
			if (isNew || isReupload()) {
				AppContext.system.notifier.post(83, newID, 500);
				AppContext.user.events.onWorkSaved(newID, getWorkType());
			} else {
				getActivity().finish();
			}
		}
	}

	private void onPhotoResult(int pagesCount, boolean isSuccess) {
		if (isSuccess) {
			onPagesAdded(pagesCount);
		}

		if (!needsRefresh) {
			needsRefresh = isSuccess;
		}
	}

	private void onVideoResult(boolean isSuccess) {
		if (isSuccess) {
			presenter.pickVideo(videoOnly);
		}
	}

	private void onSelectModeChosen(int position) {
		// The count is taken before the action runs. The callbacks report 0 only when the work was
		// empty, and onPagesAdded then enables media and disables audio.
		final int pagesCount = presenter.getPageCount();

		switch (position) {
			// The selector positions map to modes 0 through 7, 9 and 10. Any other index, 8
			// included, sets no mode and does nothing.
			case 0:
				selectMode = SelectMediaDialog.eSelectMediaMode.photo;
				presenter.pickPhoto(isSuccess -> onPhotoResult(pagesCount, isSuccess));
				break;
			case 1:
				selectMode = SelectMediaDialog.eSelectMediaMode.capture_photo;
				presenter.capturePhoto(isSuccess -> onImageResult(pagesCount, isSuccess));
				break;
			case 2:
				selectMode = SelectMediaDialog.eSelectMediaMode.pallete;
				presenter.openPalette(isSuccess -> onPaletteResult(pagesCount, isSuccess));
				break;
			case 3:
				selectMode = SelectMediaDialog.eSelectMediaMode.attach;
				presenter.pickAttachment(isSuccess -> onAttachResult(pagesCount, isSuccess));
				break;
			// Recording starts from an empty recording, and audio editing is locked until the
			// presenter re-enables it.
			case 4:
				selectMode = SelectMediaDialog.eSelectMediaMode.audio;
				presenter.clearAudio();
				setCanEditAudio( false);
				presenter.startRecord();
				break;
			case 5:
				selectMode = SelectMediaDialog.eSelectMediaMode.capture_video;
				// For example, an edit with a valid date and no existing video first checks the
				// status service, and capture starts only if that check passes. Otherwise capture
				// starts at once.
				if (dateValid && !hasVideoPage) {
					ensureUploadDone(isSuccess -> {
						onCaptureVideoResult(isSuccess);
					});
				} else {
					presenter.captureVideo(homeWorkId, homeWorkTitle, videoOnly);
				}
				break;
			case 6:
				selectMode = SelectMediaDialog.eSelectMediaMode.video;
				if (dateValid && !hasVideoPage) {
					ensureUploadDone(isSuccess -> {
						onVideoResult(isSuccess);
					});
				} else {
					presenter.pickVideo(videoOnly);
				}
				break;
			case 7:
				// The local writeMode flag is set together with the mode, so updateTypeSelector
				// and the add button see write mode immediately.
				selectMode = SelectMediaDialog.eSelectMediaMode.write;
				presenter.startWriting(viewPager);
				writeMode = true;
				break;
			case 9:
				selectMode = SelectMediaDialog.eSelectMediaMode.luzhi_video;
				presenter.recordVideo(videoOnly);
				break;
			case 10:
				selectMode = SelectMediaDialog.eSelectMediaMode.local_audio;
				// A single-audio work reopens its song list, and anything else loads the local
				// song picker.
				pickLocalAudio();
				break;
			default:
				break;
		}
	}

	private void showLocalMediaDialog() {
		// Replaces the selector's parameters with the local set before showing it.
		if (createTypeView != null) {
			SelectMediaDialog.Params parameter = SelectMediaDialog.localParams();
			createTypeView.setParameter(parameter);

			showTypeSelector();
		}
	}

	private void showSelectMediaDialog() {
		// In write mode, the add button starts a new writing page instead of opening the selector.
		if (writeMode) {
			presenter.startWriting(viewPager);
		} else {
			if (AppContext.settings.myMaterialLibrary != null) {
				// 老师选择资源库自作教程
				boolean enableAudio = presenter.isAudioMode();
				// The library's audio switch can disable audio even when the presenter is in audio
				// mode.
				if (!AppContext.settings.myMaterialLibrary.isAudioEnabled()) {
					enableAudio = false;
				}
				// Music scores get their own selector. Tutorials get the course-mode title, with
				// text allowed only when there is no video and no audio mode.
				if (agcType != null) {
					if (agcType == eAgcType.music_score) {
						showMusicScoreDialog();
						return;
					} else if (agcType == eAgcType.tutorial) {
						showCreateTypes( ResourceUtil.getString(R.string.title_select_course_mode),
								presenter.getVideo() != null,
								enableAudio,
								presenter.getVideo() == null && !presenter.isAudioMode(),
								newWork,
								false);
						return;
					}
				}
				// The title depends on material mode and on whether the user is a teacher.
				// Attachments are offered only for a new work whose settings allow them.
				showCreateTypes( materialMode ? ResourceUtil.getString(AppContext.user.isTeacher() ? R.string.title_select_creation_work_mode_tea : R.string.title_select_creation_work_mode) : ResourceUtil.getString(R.string.title_xztjzyms),
						presenter.getVideo() != null || isVideoWork(),
						enableAudio,
						!isVideoWork() && presenter.getVideo() == null && !presenter.isAudioMode(),
						presenter.allowAttachment() && newWork && AppContext.settings.hasAttaches(),
						true);
			} else {
				// 个人创建内容
				if (createTypeView != null) {
					// Personal creation uses the same flag-built parameters as updateTypeSelector,
					// except that attachment permission comes from allowAttachment.
					SelectMediaDialog.Params parameter = new SelectMediaDialog.Params(typeSelectorShown, true, presenter.allowAttachment(), typeSelectorShown, audioPending, presenter.getVideo() != null || isVideoWork(), writeMode, needsRefresh,false);
					createTypeView.setParameter(parameter);

					showTypeSelector();
				}
			}
		}
	}

	public void showCreateTypes(String strTitle, boolean bl_capture, boolean bl_showCourse, boolean bl_inputText, boolean bl_attachment, boolean bl_localCapture) {
		if (createTypeView == null)
			return;

		// With no pages, capture and text are forced on and the course option follows the
		// library's audio switch. The library is read without a null check, and the only caller
		// here reaches this point after confirming it is set.
		if (presenter.getPageCount() == 0) {
			bl_showCourse = AppContext.settings.myMaterialLibrary.isAudioEnabled();
			bl_capture = true;
			bl_inputText = true;

		}

		SelectMediaDialog.Params parameter = SelectMediaDialog.emptyParams();

		if (bl_capture)
			parameter.setCapture(true);

		if (bl_showCourse)
			parameter.setShowCourse( true);

		// Attachments are offered only together with text input. For example, an empty work with
		// bl_attachment true shows attachments, because the text option was forced on above.
		if (bl_inputText) {
			parameter.setInputText( true);

			if (bl_attachment)
				parameter.setAttachment( true);
		}

		createTypeView.setParameter(parameter);

		showTypeSelector();
	}

	private void showMusicScoreDialog() {
		if (createTypeView != null) {
			SelectMediaDialog.Params parameter = SelectMediaDialog.musicScoreParams(false);
			createTypeView.setParameter(parameter);

			showTypeSelector();
		}
	}

	private void showTypeSelector() {
		createTypeView.setVisibility(View.VISIBLE);

		// With no items there is nothing to return to, so the add button is hidden. Otherwise it
		// becomes the close toggle that the click handler checks for.
		if (presenter.getItemCount() == 0) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setTag("btn_state_close");
			ResourceUtil.setImage(addButton, R.drawable.ls_agc_type_close);
			addButton.setVisibility(View.VISIBLE);
		}
		editContentContainer.setVisibility(View.GONE);
		if (panelListener != null) {
			panelListener.onTypesShown(true);
		}
	}

	private void setAddButtonState(boolean inc) {
		// The button shows the add image and accepts clicks only when content may be added and the
		// caller allows it. Otherwise it is hidden with the grey image.
		if (canAddContent && inc) {
			addButton.setTag("btn_state_add");
			addButton.setVisibility(View.VISIBLE);
			ResourceUtil.setImage(addButton, R.drawable.ls_agc_type_add);
		} else {
			addButton.setVisibility(View.GONE);
			ResourceUtil.setImage(addButton, R.drawable.ls_dowork_add_grey_btn);
		}
		addButton.setClickable(canAddContent && inc);
	}

	private void setArrowVisibility(int left, int right) {
		GroupContext.setVisible(pageLeftView, left == View.VISIBLE);
		GroupContext.setVisible(pageRightView, right == View.VISIBLE);
	}

	private void updatePageArrows(int position) {
		// For example, with 3 pages, position 0 shows only the right arrow, 2 shows only the left
		// one, and 1 shows both. A standalone video counts as one page, so no arrows appear.
		int size = presenter.getVideo() != null ? 1 : presenter.getPageCount();
		if (size > 1) {
			if (position == 0) {
				setArrowVisibility(View.GONE, View.VISIBLE);
			} else if (position == presenter.getPageCount() - 1) {
				setArrowVisibility(View.VISIBLE, View.GONE);
			} else if (position > 0) {
				setArrowVisibility(View.VISIBLE, View.VISIBLE);
			}
		} else {
			setArrowVisibility(View.GONE, View.GONE);
		}
	}

	private int getTextSize() {
		return ActivityTracker.getDimension(getActivity(), R.dimen.text_content_normal_font);
	}

	private void onPagePointResult(int resultCode, Intent data){
		// Only an OK result carrying an audio object changes anything. The audio becomes the
		// work's audio, media and save are disabled, audio is enabled, and the pages are rebuilt.
		if (resultCode == Activity.RESULT_OK) {
			SAgcAudio selectedAudio = CommonUtils.readExtra(data, SAgcAudio.class);
			data.getStringExtra("KTextTitle");

			if (selectedAudio != null) {
				presenter.setAudio(selectedAudio);
				panelListener.onMediaEnabled(false);
				panelListener.onAudioEnabled(true);
				panelListener.onSaveEnabled(false);
				onAudioChanged();
			}
		}
	}

	private void onPageNumberClick(View view) {
		ClickTracker.onClick(view);
		showPageMenu();
	}

	private void onPrevPageClick(View view) {
		// Playback stops and writing is saved before the move, so the page being left keeps its
		// text.
		ClickTracker.onClick(view);
		presenter.stopAudio();
		saveWritingInput();
		viewPager.setCurrentItem(getCurrentPage() - 1);

	}

	private void onNextPageClick(View view) {
		ClickTracker.onClick(view);
		presenter.stopAudio();
		saveWritingInput();
		viewPager.setCurrentItem(getCurrentPage() + 1);

	}

	private void onDeletePageClick(View view) {
		ClickTracker.onClick(view);
		confirmDeletePage(getCurrentPage());
	}

	private void showPageMenu() {
		// The current page's writing is saved before the menu builds its thumbnails.
		saveWritingInput();

		// The popup is created once. Its audio flag is computed at creation and is not
		// recalculated when the menu is opened again.
		if (pageMenu == null) {
			pageMenu = new PageMenuPopup(getActivity(),
					buildPageItems(),
					selectMode == SelectMediaDialog.eSelectMediaMode.local_audio || selectMode == SelectMediaDialog.eSelectMediaMode.audio || presenter.isAudioMode() || hasNoPhotos());
			pageMenu.setListener(new PageMenuPopup.Listener() {
				@Override
				public void onPageClick(int position) {
					disablePaging();
					viewPager.setCurrentItem(position, true);
				}

				@Override
				public void onPagesSorted(int photoPagesCount, int selection, List<PageData> pageItems) {
					enablePaging();
					presenter.getPages().clear();
					for (PageData item : pageItems) {
						if (item.page != null) {
							presenter.getPages().add(item.page);
						}
					}

					pagerAdapter.setItems(buildPageItems());
					notifyPagesChanged();
					viewPager.setCurrentItem(selection);
				}

				@Override
				public void onAddClick() {
					// In write mode, the menu stays open while a new writing page is added.
					if (!presenter.isWriteMode()) {
						pageMenu.dismiss();
					}

					if (addButton.getTag() != null && addButton.getTag() instanceof String) {
						// When the selector is already open, adding from the menu does nothing.
						// Any other tag, or no tag, acts like a tap on the add button.
						if ("btn_state_close".equals((String)addButton.getTag())) {
							return;
						}

						addButton.performClick();
					} else {
						addButton.performClick();
					}
				}

				@Override
				public void onDeleteClick(int pageIndex) {
					confirmDeletePage(pageIndex);
				}

			});
		}

		pageMenu.setData(buildPageItems(), presenter.getPages());
		// The menu's add entry follows the add button's visibility, so both allow or block adding
		// together.
		pageMenu.setAddEnabled(addButton.getVisibility() == View.VISIBLE);
		pageMenu.setSelection(getCurrentPage());
		// An empty background combined with focusable and outside-touchable lets a tap outside the
		// popup close it.
		pageMenu.setBackgroundDrawable(new ColorDrawable());
		pageMenu.setFocusable(true);
		pageMenu.setOutsideTouchable(true);
		pageMenu.update();

		pageMenu.showAtLocation(getContentRoot(), Gravity.LEFT, 0, 0);
	}

	private void onPaletteResult(int pagesCount, boolean isSuccess) {
		if (isSuccess) {
			onPagesAdded(pagesCount);
		}

		if (!needsRefresh) {
			needsRefresh = isSuccess;
		}
	}

	private void onPaletteTaken2(boolean isPermissionGranted) {
		// Unlike the other result handlers, this one passes the page count after the palette step,
		// so the first-content branch of onPagesAdded runs only if the palette added nothing.
		if (isPermissionGranted) {
			onPagesAdded(presenter.getPageCount());
		}
	}

	private void onPracticeResult(boolean hasVideoOnly, boolean isSuccess) {
		// The practice check must succeed before anything opens. Video-only mode then goes to
		// capture, and any other mode goes to the selector.
		if (isSuccess) {
			if (hasVideoOnly) {
				presenter.captureVideo(homeWorkId, homeWorkTitle, videoOnly);
			} else {
				showSelectMediaDialog();
			}
		}
	}

	private void onCaptureVideoResult(boolean isSuccess) {
		if (isSuccess) {
			presenter.captureVideo(homeWorkId, homeWorkTitle, videoOnly);
		}
	}

	private SPageItem findPageItem(List<SPageItem> pageItems, eFileType fileType) {
		// Scans the whole list and returns the last match. For example, with two writing items it
		// returns the second, and with no match it returns null.
		SPageItem pageItem = null;
		for (SPageItem item : pageItems) {
			if (item.fileType == fileType) {
				pageItem = item;
			}
		}
		return pageItem;
	}

	private void setPhotoMixUrl(List<SPageItem> pageItems, String url) {
		// Updates the existing renderings item, or appends a new one when the page has none.
		SPageItem pageItem = findPageItem(pageItems, eFileType.PagePhotoRenderings);
		if (pageItem != null) {
			pageItem.contentUrl = url;
		} else {
			pageItem = new SPageItem();
			pageItem.contentUrl = url;
			pageItem.fileType = eFileType.PagePhotoRenderings;
			pageItems.add(pageItem);
		}
	}

	private void bindVideoItem(int position, View item, SAgcVideo data) {
		View playBtn = ViewFinder.find(item, R.id.edit_content_item_video_play);
		ImageView bgImage = (ImageView) ViewFinder.find(item, R.id.edit_content_item_bg);
		ImageView slateView = (ImageView) ViewFinder.find(item, R.id.edit_content_item_slate);
		ImageView audioImage = (ImageView) ViewFinder.find(item, R.id.edit_content_audio);
		View audioLoading = (View) ViewFinder.find(item, R.id.edit_content_audio_loading);
		View audioTextView = (View) ViewFinder.find(item, R.id.edit_content_audio_duration);
		TextView editTextView = (TextView) ViewFinder.find(item, R.id.edit_content_item_edittext);
		editTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		slateView.setEnabled(false);

		audioImage.setVisibility(View.GONE);
		audioLoading.setVisibility(View.GONE);
		audioTextView.setVisibility(View.GONE);
		editTextView.setVisibility(View.GONE);

		// A video with a URL shows its thumbnail and a play button and blocks adding. A video
		// without a URL hides the play button and allows adding.
		if (!TextUtils.isEmpty(data.getUrl())) {
			bgImage.setVisibility(View.VISIBLE);
			slateView.setVisibility(View.GONE);

			ContentHelper.loadThumbnail(data.thumbnailUrl, bgImage);

			playBtn.setVisibility(View.VISIBLE);
			playBtn.setOnClickListener(view -> onVideoClick(data, view));

			setAddButtonState( false);
		} else {
			playBtn.setVisibility(View.GONE);

			setAddButtonState( true);
		}
	}

	private void onVideoClick(SAgcVideo video, View view) {
		ClickTracker.onClick(view);
		ContentHelper.playVideo(getActivity(), video.getUrl(), video.isTranscodeDone());
	}

	private void bindVideoPageItem(int position, View item, SContentPage page) {
		View playBtn = ViewFinder.find(item, R.id.edit_content_item_video_play);
		ImageView bgImage = (ImageView) ViewFinder.find(item, R.id.edit_content_item_bg);
		ImageView slateView = (ImageView) ViewFinder.find(item, R.id.edit_content_item_slate);
		ImageView audioImage = (ImageView) ViewFinder.find(item, R.id.edit_content_audio);
		View audioLoading = (View) ViewFinder.find(item, R.id.edit_content_audio_loading);
		View audioTextView = (View) ViewFinder.find(item, R.id.edit_content_audio_duration);
		TextView editTextView = (TextView) ViewFinder.find(item, R.id.edit_content_item_edittext);
		editTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		slateView.setEnabled(false);

		// Assumes the first item of the page is its video, as buildPageItems does for video pages.
		SPageItem pageItem = page.items.get(0);

		audioImage.setVisibility(View.GONE);
		audioLoading.setVisibility(View.GONE);
		audioTextView.setVisibility(View.GONE);
		editTextView.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(pageItem.getUrl())) {
			bgImage.setVisibility(View.VISIBLE);
			slateView.setVisibility(View.GONE);

			ContentHelper.loadThumbnail(pageItem.thumbnailUrl, bgImage);

			playBtn.setVisibility(View.VISIBLE);
			playBtn.setOnClickListener(view -> onVideoPlayClick(pageItem, view));
			// Adding stays enabled until the number of pages equals the configured maximum for
			// homework videos.
			setAddButtonState( getPages().size() == AppContext.settings.homeWorkVideoMaxCount() ? false : true);
		} else {
			playBtn.setVisibility(View.GONE);

			setAddButtonState( true);
		}
	}

	private void onVideoPlayClick(SPageItem pageItem, View view) {
		ClickTracker.onClick(view);
		ContentHelper.playVideo(getActivity(), pageItem.getUrl(), pageItem.isTranscodeDone());
	}

	private void bindWritingView(View item, PageData data) {
		HomeWorkTextModeView textmodeView = (HomeWorkTextModeView) ViewFinder.find(item, R.id.writing_view);
		// Starts from an empty item, so a page without writing binds as blank text.
		SPageItem pageItem = new SPageItem();
		if (data.page != null && data.page.items != null && !data.page.items.isEmpty()) {
			SPageItem writingItem = findPageItem(data.page.items, eFileType.WritingText);
			if (writingItem != null) {
				pageItem = writingItem;
			}
		}
		WritingInput.InputResult initialInput;
		if (pageItem.content != null) {
			try {
				// The content is parsed as JSON first only to test that it is JSON. Plain-text
				// content throws and falls back to a blank input that uses the first text color.
				new JSONObject(pageItem.content);
				PositionText positionText = new Gson().fromJson(pageItem.content, PositionText.class);
				initialInput = new WritingInput.InputResult(positionText.text, null, positionText.perX, positionText.perY, positionText.getColorInt(), 1f);
			} catch (JSONException e) {
				// text 格式
				initialInput = new WritingInput.InputResult("", null, 0, 0, Color.parseColor(TextColors.colors[0]), 1f);
			}
		} else {
			initialInput = new WritingInput.InputResult("", null, 0, 0, Color.parseColor(TextColors.colors[0]), 1f);
		}
		textmodeView.setInfo(initialInput);
		// Every text edit marks the content as changed through the presenter.
		textmodeView.setOnTextChangeListener(this::onTextChanged);
		setAddButtonState( true);
	}

	private void onTextChanged(boolean isChanged) {
		notifyContentChanged();
	}

	@Override
	public void saveWritingInput() {
		// Writing is saved only when a current page exists, there is no standalone video, and the
		// view is in write mode.
		if (presenter.getCurrentIndex() == -1) {
			return;
		}
		if (presenter.getVideo() != null) {
			return;
		}
		if (!isWriteMode()) {
			return;
		}
		View view = pagerAdapter.getCurrentView().findViewById(R.id.writing_view);
		List<SPageItem> items = presenter.getCurrentPage().items;
		String text = null;
		String color = null;
		String backgroundUrl = null;
		SPageItem textItem;
		// The text, color and background stored on the page are passed to the view as its starting
		// values. Plain-text content leaves all three null.
		if (items != null && !items.isEmpty() && (textItem = findPageItem(items, eFileType.WritingText)) != null
				&& textItem.content != null) {
			try {
				new JSONObject(textItem.content);
				PositionText positionText = new Gson().fromJson(textItem.content, PositionText.class);
				text = positionText.text;
				color = positionText.getColor();
				backgroundUrl = textItem.contentUrl;
			} catch (JSONException e) {
				// text 格式: nothing to restore
			}
		}
		if (view instanceof HomeWorkTextModeView) {
			((HomeWorkTextModeView) view).requestResult(text, color, backgroundUrl, result -> onWritingResult(items, result));
		}
	}

	private void onWritingResult(List<SPageItem> pageItems, WritingInput.InputResult result) {
		// Stores the text as JSON position data, sets the rendered image on the renderings item,
		// creating it if needed, and updates any mix item. Then it pushes the items of the page
		// that is current when the callback runs.
		if (pageItems != null && !pageItems.isEmpty()) {
			SPageItem textItem = findPageItem(pageItems, eFileType.WritingText);
			if (textItem != null) {
				textItem.content = new Gson().toJson(new PositionText(result.text, result.x, result.y, result.color, result.scale));
			}
			setPhotoMixUrl(pageItems, result.imageUrl);
			SPageItem mixItem = findPageItem(pageItems, eFileType.PagePhotoMix);
			if (mixItem != null) {
				mixItem.contentUrl = result.imageUrl;
			}
			presenter.updatePageItems(presenter.getCurrentIndex(), presenter.getCurrentPage().items);
		}
	}

	private void bindAudioItem(View item, String url, boolean canEdit) {
		ImageView playBtn = (ImageView) ViewFinder.find(item, R.id.edit_content_item_video_play);
		ImageView bgImage = (ImageView) ViewFinder.find(item, R.id.edit_content_item_bg);
		bgImage.setVisibility(View.VISIBLE);
		setImageDrawableRes(bgImage, R.drawable.ls_agc_record_show_bg_img);

		ImageView audioImage = (ImageView) ViewFinder.find(item, R.id.edit_content_audio);
		ProgressBar audioLoading = (ProgressBar) ViewFinder.find(item, R.id.edit_content_audio_loading);

		playBtn.setVisibility(View.GONE);

		// A local file binds the player right away. A remote URL is downloaded first, with a
		// spinner shown meanwhile.
		if (!TextUtils.isEmpty(url)) {
			if (CacheFiles.isLocal(url)) {
				bindRecordView(item, url, selectMode != SelectMediaDialog.eSelectMediaMode.local_audio);
			} else {
				// The URL stored in the tag lets onAudioLoaded check that this view has not been
				// rebound to other audio before the download finished.
				audioImage.setTag(url);
				audioLoading.setVisibility(View.VISIBLE);
				ContentHelper.downloadAudio(url, (isAudioLoadFinish, filePath) -> onAudioLoaded(url, audioImage, audioLoading, item, isAudioLoadFinish, filePath));
			}
		}

		// Audio pages block adding and hide the text, board and frame tools. The tools stay
		// visible only when audio editing is allowed both globally and for this page.
		setAddButtonState( false);
		showView(addAudioLayout, canEditAudio && canEdit);
		setAudioSelected(!TextUtils.isEmpty(url));
		addTextLayout.setVisibility(View.GONE);
		editBoardLayout.setVisibility(View.GONE);
		pictureFrameLayout.setVisibility(View.GONE);
		toolsLayout.setVisibility(!canEditAudio || !canEdit ? View.INVISIBLE : View.VISIBLE);

	}

	private void onAudioLoaded(String url, ImageView audioImage, ProgressBar audioLoading, View item, Boolean isAudioLoadFinish, String filePath) {
		// A failed download leaves the spinner showing. A finished download binds only if the view
		// still shows the same URL, and it never shows the re-record control.
		if (isAudioLoadFinish) {
			if (url.equals(audioImage.getTag())) {
				audioLoading.setVisibility(View.GONE);
				bindRecordView(item, filePath, false);
			}
		}
	}

	private void bindPictureItem(int position, View target, SContentPage data, String times) {
		pictureModeView = (PictureModeView) ViewFinder.find(target, R.id.picture_view);
		pictureModeView.setActivity(getActivity());
		pictureModeView.setInputResultListener(new PictureModeView.InputResultListener() {
			@Override
			public void onRecord(ImageView controlImage, TextView touchText, String videoResult, int mixtureIndex, int mixtureGiftIndex, boolean giftIsShowing) {
				// A negative mixture index records the whole page. With only one page, a mix
				// recording is also treated as a page recording. Both page paths are ignored while
				// busy, and the mix recording with more pages is not.
				if (mixtureIndex < 0) {
					if (busy) {
						return;
					}
					presenter.recordPage(controlImage, touchText, videoResult);
				} else {
					if (presenter.getPageCount() == 1) {
						if (busy) {
							return;
						}
						presenter.recordPage(controlImage, touchText, videoResult);
					} else {
						presenter.recordMix(controlImage, touchText, videoResult, mixtureIndex, mixtureGiftIndex, giftIsShowing);
					}
				}
			}

			@Override
			public void onStop(ImageView controlImage, TextView touchText, String videoResult, int mixtureIndex, int mixtureGiftIndex, boolean giftIsShowing) {
				presenter.stopRecord();
			}

			@Override
			public void onTextMoved(String fromUri, String toUri, double offsetX, double offsetY, int viewWidth, float scale) {
				presenter.moveText(fromUri, toUri, offsetX, offsetY, viewWidth, scale);
			}

			@Override
			public void onPlay(ImageView giftImage, TextView textView, String giftUrl, int mixtureIndex, int mixtureGiftIndex) {
				// Playback follows the same split: a negative index plays the page, and any other
				// index plays that mix entry.
				if (mixtureIndex < 0) {
					presenter.playPage(giftImage, textView, giftUrl);
				} else {
					presenter.playMix(giftImage, textView, giftUrl, mixtureIndex, mixtureGiftIndex);
				}
			}
		});

		// With work-level audio the picture view binds with the audio URL and breakpoints. Without
		// it, the picture view binds with the page alone.
		if (presenter.getAudio() != null) {
			pictureModeView.bindWithAudio(position, data, presenter.getAudio().audioUrl, times);
		} else {
			pictureModeView.bindPage(data, presenter.getPage(position));
		}

		setAddButtonState( true);
	}

	private void bindRecordView(View item, String audioUrl, boolean showEdit) {
		View recordBg = ViewFinder.find(item, R.id.record_container);
		// The record area and re-record control start hidden. The record area is always shown
		// again, and re-record appears only when editing is allowed.
		recordBg.setVisibility(View.INVISIBLE);
		View reRecordView = (View) ViewFinder.find(item, R.id.all_re_record);
		reRecordView.setVisibility(View.INVISIBLE);
		ImageView refreshBtn = (ImageView) ViewFinder.find(item, R.id.iv_record_refresh);

		recordBg.setVisibility(View.VISIBLE);
		if (showEdit)
			reRecordView.setVisibility(View.VISIBLE);

		ColorFiltImageView playingAnim1 = (ColorFiltImageView) ViewFinder.find(item, R.id.iv_animation1);
		ColorFiltImageView playingAnim2 = (ColorFiltImageView) ViewFinder.find(item, R.id.iv_animation2);
		// Each animation image gets its own drawable, and both are started so they run together
		// when made visible.
		AnimationDrawable animationDrawable = (AnimationDrawable) ResourceUtil.getDrawable(R.drawable.animation_recordbar_record_playing);
		AnimationDrawable animationDrawable2 = (AnimationDrawable) ResourceUtil.getDrawable(R.drawable.animation_recordbar_record_playing);
		playingAnim1.setImageDrawable(animationDrawable);
		playingAnim2.setImageDrawable(animationDrawable2);
		animationDrawable.start();
		animationDrawable2.start();

		TextView timeSpan = (TextView) ViewFinder.find(item, R.id.tv_time);
		ImageView playBtn = (ImageView) ViewFinder.find(item, R.id.iv_play);
		TextView playText = (TextView) ViewFinder.find(item, R.id.tv_state);

		ResourceUtil.setText(playText, R.string.description_djbofly);

		// Each bind prepares the presenter's shared player with this URL and registers new play
		// and progress listeners on it for this view's widgets.
		presenter.prepareAudio(audioUrl);
		presenter.getAudioPlayer().setPlayListener(new AudioPlayListener() {
			@Override
			public void onStarted() {
				ResourceUtil.setImage(playBtn, R.drawable.ls_agc_record_pause);
				playingAnim1.setVisibility(View.VISIBLE);
				playingAnim2.setVisibility(View.VISIBLE);

				ResourceUtil.setTextColor(timeSpan, R.color.ls_color_black);
				ResourceUtil.setText(playText, R.string.description_record_djzt);
			}

			@Override
			public void onPaused(ePlayAudioActionType playAudioActionType) {
				ResourceUtil.setImage(playBtn, R.drawable.ls_agc_record_play);
				playingAnim1.setVisibility(View.INVISIBLE);
				playingAnim2.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onFinished() {
				ResourceUtil.setImage(playBtn, R.drawable.ls_agc_record_play);
				playingAnim1.setVisibility(View.INVISIBLE);
				playingAnim2.setVisibility(View.INVISIBLE);
				ResourceUtil.setTextColor(timeSpan, R.color.ls_color_black);
				ResourceUtil.setText(playText, R.string.description_djbofly);
			}

			@Override
			public void onMessage(String typeStr) {
			}
		});

		// Shows the total duration first. Progress updates then overwrite it with the current
		// position.
		timeSpan.setText(formatDuration(presenter.getAudioPlayer().getDuration()));
		presenter.getAudioPlayer().setProgressListener(new AudioProgressListener() {
			@Override
			public void onProgress(int duration) {
				timeSpan.setText(formatDuration(duration));
			}
		});

		playBtn.setOnClickListener(view -> onRecordPlayClick(timeSpan, playText, audioUrl, view));
		refreshBtn.setOnClickListener(view -> onRecordRefreshClick(view));
	}

	private void onRecordRefreshClick(View view) {
		ClickTracker.onClick(view);
		presenter.startRecord();
	}

	private void onRecordPlayClick(TextView timeSpan, TextView playText, String audioUrl, View view) {
		ClickTracker.onClick(view);
		if (busy)
			return;

		// When playback is paused before the end, the time turns red and the label changes to
		// continue. Otherwise the color resets, and playAudio runs in both cases.
		if (presenter.getAudioPlayer().isPaused() && presenter.getAudioPlayer().getPosition() < presenter.getAudioPlayer().getDuration()) {
			ResourceUtil.setTextColor(timeSpan, R.color.ls_new_color_red);
			ResourceUtil.setText(playText, R.string.description_record_djjxbf);
		} else {
			ResourceUtil.setTextColor(timeSpan, R.color.ls_color_black);
		}

		presenter.playAudio(audioUrl);
	}

	private String formatDuration(int milliSec) {
		// Rounds to whole seconds before splitting. For example, 125400 ms becomes 125 s and shows
		// 02:05. A value below -500 ms rounds to a negative number and shows 00:00.
		double value = Math.round(milliSec / 1000.0);
		if (value < 0) {
			return "00:00";
		} else {
			int minute = (int) (value / 60.0);
			int second = (int) (value % 60);
			return String.format("%02d:%02d", minute, second);
		}
	}

	public boolean checkTextInput() {
		// The check applies only in write mode with exactly one item. An empty text shows a toast
		// and stops submission.
		if (isWriteMode() && presenter.getItemCount() == 1) {
			View view = pagerAdapter.getCurrentView().findViewById(R.id.writing_view);
			if (view instanceof HomeWorkTextModeView) {
				if (((HomeWorkTextModeView) view).getEditText().isEmpty()) {
					ToastUtils.showRes(baseActivity, R.string.message_tst_text_description_can_not_be_empty);
					return false;
				}
			}
		}
		return true;
	}

	public void notifyContentChanged() {
		if (presenter != null) {
			presenter.notifyChanged();
		}
	}

	private List<PageData> buildPageItems() {
		pageItems.clear();
		// Work-level audio takes priority. It becomes one audio entry in local_audio mode or when
		// there are no photos, and otherwise one entry per page that each carries the audio. For
		// example, audio with 3 photo pages gives 3 entries.
		if (presenter.getAudio() != null) {
			if ((selectMode != null && selectMode == SelectMediaDialog.eSelectMediaMode.local_audio) || hasNoPhotos()) {
				pageItems.add(new PageData(null, null, presenter.getAudio()));
			} else {
				for (SContentPage page : presenter.getPages()) {
					pageItems.add(new PageData(null, page, presenter.getAudio()));
				}
			}

		} else if (presenter.getPageCount() > 0 && presenter.getPage(0).hasPageVideo()) {
			for (SContentPage page : presenter.getPages()) {
				pageItems.add(new PageData(null, page));
			}
		} else if (presenter.getVideo() != null) {
			pageItems.add(new PageData(presenter.getVideo(), null));
		} else {
			for (SContentPage page : presenter.getPages()) {
				pageItems.add(new PageData(null, page));
			}
		}
		return pageItems;
	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.stopAudio();
	}

	private void onPictureFrameReady(boolean isSuccess) {
		// The frames may fail to load, but the pages are shown either way.
		pagerAdapter.setItems(buildPageItems());
	}

	private boolean hasNoPhotos() {
		// Returns false at the first photo or mix item that has a URL. A work with no pages counts
		// as having no photos.
		for (SContentPage page : presenter.getPages()) {
			if (page != null && page.items != null && !page.items.isEmpty())
				for (SPageItem pageItem : page.items) {
					if (pageItem.fileType == eFileType.PagePhoto && pageItem.contentUrl != null) {
						return false;
					} else if (pageItem.fileType == eFileType.PagePhotoMix && pageItem.contentUrl != null) {
						return false;
					}
				}
		}
		return true;
	}

	private void confirmDeletePage(int index) {

		ConfirmDialog dialog = new ConfirmDialog(getActivity());
		dialog.setMessageText("确定删除？删除后无法撤回");
		dialog.setNegativeText(ResourceUtil.getString(R.string.button_q_xiao));
		dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), view -> onDeleteConfirmed(index, view));
		dialog.show();
	}

	private void onDeleteConfirmed(int index, View view) {
		// Whether the page held audio is checked before deletion, because the page is gone
		// afterward.
		boolean deletedAudioPage = index >= 0 && index < presenter.getPageCount() && ContentHelper.isAudioPage(presenter.getPage(index));
		presenter.deletePage(index);

		if (pageMenu != null) {
			// When the last item is deleted, the open menu closes. Otherwise its selection follows
			// the clamped current page.
			if (presenter.getItemCount() == 0) {
				if (pageMenu.isShowing()) {
					pageMenu.dismiss();
				}
			} else {
				pageMenu.setSelection(getCurrentPage());
			}
		}

		// Write and video modes keep their button states after a deletion.
		if (selectMode == SelectMediaDialog.eSelectMediaMode.write || selectMode == SelectMediaDialog.eSelectMediaMode.video || selectMode == SelectMediaDialog.eSelectMediaMode.capture_video) {

		} else if (isContentEmpty()) {
			audioPending = true;
			setAudioButtonEnabled(true);
			setMediaButtonEnabled(true);
			setSaveButtonEnabled(true);
			if (selectMode == SelectMediaDialog.eSelectMediaMode.local_audio) {
				clearSelectMode();
				presenter.removeAudio();
			}
			updateTypeSelector();
		} else if (presenter.getAudio() != null) {
			if (presenter.getPageCount() == 1) {
				setSaveButtonEnabled(true);
			}
		} else {
			// After an audio page is removed, or in audio mode, audio is enabled and media
			// disabled once no audio pages remain. In all other cases the opposite applies.
			if (deletedAudioPage || presenter.isAudioMode()) {
				if (!hasAudioPage()) {
					setMediaButtonEnabled(false);
					setAudioButtonEnabled(true);
				}
			} else {
				if (!hasAudioPage()) {
					setMediaButtonEnabled(true);
					setAudioButtonEnabled(false);
				}
			}
		}


	}

	@Override
	public void reloadPages() {
		// The index is read before the items are replaced, so the pager can return to the same
		// page.
		int currentPageIndex = getCurrentPage();
		pagerAdapter.setItems(buildPageItems());
		viewPager.setCurrentItem(currentPageIndex);
		updatePageIndicator(currentPageIndex);
	}

	@Override
	public void onAudioChanged() {
		// After an audio change, adding is allowed again and the items are rebuilt.
		setAddButtonState(true);
		refreshPages();
		reloadPages();
	}

	public void updateContentState() {
		updatePageArrows(getCurrentPage());
		// With zero items, the selector becomes the whole screen and the write and refresh flags
		// reset.
		if (presenter.getItemCount() == 0) {
			typeSelectorShown = true;
			writeMode = false;
			needsRefresh = false;
			addButton.setVisibility(View.GONE);
			createTypeView.setVisibility(View.VISIBLE);
			editContentContainer.setVisibility(View.GONE);
			if (panelListener != null) {
				panelListener.onTypesShown(true);
			}
		} else {
			// With content present, the selector is hidden and the host is told to disable its
			// type controls.
			typeSelectorShown = false;
			createTypeView.setVisibility(View.GONE);
			editContentContainer.setVisibility(View.VISIBLE);
			if (panelListener != null) {
				panelListener.onTypesEnabled(false);
				panelListener.onTypesShown(false);
			}
		}
		setAudioSelected(presenter.hasAudio(getCurrentPage()));
		// The return value is not used. The call refreshes the shared pageItems list.
		buildPageItems();
	}

    /*
        录音
     */

	private void onAudioRecorded(boolean isPermissionGranted) {
		// Recording starts only if the audio permission is granted.
		if (isPermissionGranted) {
			presenter.recordAudio();
		}
	}

	@Override
	public void setAudioButtonEnabled(boolean canEdit) {
		if (panelListener != null) {
			panelListener.onAudioEnabled(canEdit);
		}
	}

	private void showAudioListDialog(List<SongModel> songs){
		audioListDialog = new SongPickerDialog(getActivity(), songs);
		audioListDialog.setListener(new SongPickerDialog.Listener() {
			@Override
			public void onClose() {
				setAudioButtonEnabled( true);
				setMediaButtonEnabled( true);
				presenter.stopAudio();
				presenter.restoreAudio();
			}

			@Override
			public void onSongSelected(SongModel song) {
				// A song whose file no longer exists shows an error and then runs the cancel path,
				// which restores the previous audio.
				boolean existFile = new File(song.getFileUrl()).exists();
				if (existFile) {
					presenter.clearAudio();
					presenter.clearContent();
					// Picking a song here replaces both the audio and the page content with this
					// one local audio.
					presenter.setLocalAudio(song.getFileUrl(), false);
					setAudioButtonEnabled( true);
					setMediaButtonEnabled( false);
				} else {
					ToastUtils.showError(getActivity(), ResourceUtil.getString(R.string.description_audio_has_removed_or_delete));
                    onCancel();
				}
			}

			@Override
			public void onCancel() {
				setAudioButtonEnabled( true);
				setMediaButtonEnabled( true);
				presenter.stopAudio();
				presenter.restoreAudio();
			}
		});
		audioListDialog.show();
	}

	public void showAudioList( boolean isFirst) {
		// The first call queries songs on a worker thread. Later calls reopen the existing dialog
		// if it is not already showing.
		if (audioListDialog == null) {
			new Thread(() -> {
				loadSongs();
			}).start();
		} else if (!audioListDialog.isShowing()) {
			audioListDialog.show();
		}
	}

	public void pickLocalSong() {
		// The query runs on a worker thread, and the dialog is then shown through mainHandler.
		new Thread(()->{
			loadSongsAsync();
		}).start();
	}

	public void pickLocalAudio() {
		// Picking is ignored while another operation is running.
		if (isBusy()) {// 正在操作中，
			return;
		}

		if (isAudioWork()) {
			openAudioList();
		} else {
			pickLocalSong();
		}
	}

	public boolean isAudioWork() {
		// A single page with exactly one item decides by that item alone. Otherwise the select
		// mode decides.
		if (getPages().size() == 1) {
			SContentPage page = getPages().get(0);
			if (page.items != null && page.items.size() == 1) {
				return page.items.get(0).fileType == eFileType.PageAudio;
			}
		}
		return selectMode != null && (selectMode == SelectMediaDialog.eSelectMediaMode.local_audio || selectMode == SelectMediaDialog.eSelectMediaMode.audio);
	}

	public SongModel buildSongModel() {
		SongModel song;
		// Builds a song from the work audio, using the last breakpoint as its duration. It returns
		// null when there is no audio or the breakpoints cannot be split.
		if (presenter.getAudio() != null) {
			song = new SongModel();
			song.setFileUrl(presenter.getAudio().audioUrl);
			int[] mTimeDatas = CommonUtils.splitTimes(presenter.getAudio().breakpoint);
			if (mTimeDatas != null) {
				song.setDuration(mTimeDatas[mTimeDatas.length - 1]);
			} else {
				return null;
			}
		} else {
			return null;
		}

		return song;
	}

	public void trimBreakpoints() {
		// Keeps only the last breakpoint. For example, three page points collapse to the final
		// one.
		if (presenter.getAudio() != null) {
			int[] mTimeDatas = CommonUtils.splitTimes(presenter.getAudio().breakpoint);
			if (mTimeDatas != null) {
				presenter.getAudio().breakpoint = CommonUtils.joinTimes(new int[]{mTimeDatas[mTimeDatas.length - 1]});
			}
		}
	}

	public CreateWorksPresenter getPresenter() {
		return presenter;
	}

	public boolean isBreakpointsMatched(){
		// Requires one breakpoint per loaded pager item. For example, 3 breakpoints with 3 items
		// match, 2 with 3 do not, and no audio always matches.
		SAgcAudio audio = getAudio();
		if (audio != null) {
			int[] mTimeDatas = CommonUtils.splitTimes(getAudio().breakpoint);
			if (mTimeDatas != null) {
				if (mTimeDatas.length != getLoadedPageCount()) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public void openAudioList() {
		showAudioList( true);
	}

	private void showSongDialog(List<SongModel> songs) {

		musicDialog = new SongPickerDialog(getActivity(), songs);
		musicDialog.setListener(new SongPickerDialog.Listener() {
			@Override
			public void onClose() {
				presenter.stopAudio();
			}

			@Override
			public void onSongSelected(SongModel song) {
				boolean existFile = new File(song.getFileUrl()).exists();
				if (existFile) {
					if (collectContentUrls().size() == 1) {
							SAgcAudio audio = new SAgcAudio();
							audio.audioUrl = song.getFileUrl();
							audio.breakpoint = CommonUtils.joinTimes(new int[]{song.getDuration()});
							// A zero duration is replaced by the duration measured from the file,
							// divided by 1000 and rounded.
							if (Float.parseFloat(audio.breakpoint) == 0) {
								audio.breakpoint = String.valueOf(Math.round(CommonUtils.getAudioDuration(audio.audioUrl) / 1000f));
							}
							presenter.setAudio(audio);
							setAudioButtonEnabled(true);
							setMediaButtonEnabled(false);
							reloadPages();
							refreshPages();
					} else if (collectContentUrls().size() > 1){
						showPickedAudioDialog(song);
					}
					// In local_audio mode, or when an audio page exists, the song is also stored
					// as local audio. isFinish is false only in local_audio mode.
					if ((selectMode != null && selectMode == SelectMediaDialog.eSelectMediaMode.local_audio) || hasAudioPage()) {
						if (new File(song.getFileUrl()).exists()) {
							boolean isFinish = (selectMode != null && selectMode == SelectMediaDialog.eSelectMediaMode.local_audio) ? false : true;
							presenter.setLocalAudio(song.getFileUrl(), isFinish);
							setAudioButtonEnabled( true);
							setMediaButtonEnabled( false);
							reloadPages();
							refreshPages();
						}

					}
					// After any successful pick, the add-audio button hides and the content is
					// marked as changed.
					addAudioLayout.setVisibility(View.GONE);
					notifyContentChanged();
				} else {
					ToastUtils.showError(getActivity(), ResourceUtil.getString(R.string.description_audio_has_removed_or_delete));
				}
			}

            @Override
            public void onCancel() {
                // Cancelling in local_audio mode keeps media disabled and audio enabled. Playback
                // always stops.
                if (selectMode != null && selectMode == SelectMediaDialog.eSelectMediaMode.local_audio) {
                    setAudioButtonEnabled(true);
                    setMediaButtonEnabled(false);
                }
                presenter.stopAudio();
            }
        });
        musicDialog.show();
    }

	public void showPickedAudioDialog(SongModel song) {
		ConfirmDialog dialog = new ConfirmDialog(getActivity());
		dialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
		dialog.setMessageText(ResourceUtil.getString(R.string.description_select_local_audio_success_next_step));
		dialog.setCancelable(true);
		dialog.setNegativeButton(ResourceUtil.getString(R.string.button_re_add), view -> onReAddClick(view));
		dialog.setPositiveButton(ResourceUtil.getString(R.string.button_set_point_of_page_turning), view -> onSetPointClick(song, view));
		dialog.show();
	}

	private void onSetPointClick(SongModel song, View view) {
		// The file is checked again, because it may be deleted while the prompt is open.
		if (new File(song.getFileUrl()).exists()) {
			setPagePoints(song);
		} else {
			showWarning(ResourceUtil.getString(R.string.description_file_no_exist));
		}
	}

	/**
	 * 转页点
	 */
	public void editPagePoints() {
		// Does nothing when the work has no audio or its breakpoints cannot be read.
		SongModel music = buildSongModel();
		if (music != null) {
			PageTurningPointActivty.startForEdit(getActivity(), music, new Gson().toJson(collectContentUrls()), newWork, presenter.getAudio(), presenter.getTitle(), this::onAudioEditResult);
		}
	}
	private void onAudioEditResult(int resultCode, Intent data) {
		// A new work only refreshes its pages. An existing work is saved when it is a reupload or
		// the returned title differs. Otherwise it reports success and closes.
		if (resultCode == Activity.RESULT_OK) {
			SAgcAudio selectedAudio = CommonUtils.readExtra(data, SAgcAudio.class);
			String title = data.getStringExtra("KTextTitle");

			if (selectedAudio != null) {
				presenter.setAudio(selectedAudio);
				if (newWork) {
					onAudioChanged();
				} else {
					if (presenter.isReupload() || !title.equals(presenter.getTitle()))
						saveWork(title);
					else {
						showToast( ResourceUtil.getString(R.string.message_tst_save_success));
						AppContext.system.notifier.post(27, workId, 500);
						getActivity().finish();
					}
				}
			}
		}
	}
	@Override
	public void showPopup(PopupWindow popupWindow) {
		int[] location = new int[2];
		View view = getActivity().rootContainer;
		view.getLocationOnScreen(location);
		// The popup is anchored at the top of the activity's root container.
		popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);

	}

	public SAgcVideo getVideo() {
		return presenter != null ? presenter.getVideo() : null;
	}

	public void showRenameDialog( eAgcType type) {
		// A null type uses the generic label. Music scores and other types use their own labels,
		// and names are limited to 50 characters.
		String msg = type != null ? ResourceUtil.getString(type == eAgcType.music_score ? R.string.description_music : R.string.description_course) : ResourceUtil.getString(R.string.description_k_jian);

		InputNameDialog dialog = new InputNameDialog(getActivity(), ResourceUtil.getString(R.string.title_t_shi), getTitle(), AppContext.user.isTeacher() ? String.format(ResourceUtil.getString(R.string.description_pls_input_name), msg, 50) : ResourceUtil.getString(R.string.description_set_work_name_num_limit), name -> onRenameConfirmed(name));
		dialog.setMaxLength(50).setEmptyHint( ResourceUtil.getString(R.string.description_zpmcgcqkzz)).show();

	}

	private void onRenameConfirmed(String name) {
		// Saving happens only with work audio whose breakpoints parse. The breakpoints are trimmed
		// to the last value first.
		if (presenter.getAudio() != null) {
			int[] mTimeDatas = CommonUtils.splitTimes(presenter.getAudio().breakpoint);
			if (mTimeDatas != null) {
				presenter.getAudio().breakpoint = CommonUtils.joinTimes(new int[]{mTimeDatas[mTimeDatas.length - 1]});
				saveWork(name);
			}
		}
	}

	private List<String> collectContentUrls() {
		List<String> contentUrls = new ArrayList<>();
		for (SContentPage contentPage : presenter.getPages()) {
			SPageItem pageItem = presenter.findItem(contentPage, eFileType.PagePhotoMix);
			SPageItem contentItem = presenter.findItem(contentPage, eFileType.PagePhoto);
			// Prefers the mix image of each page and falls back to its photo. Pages with neither
			// are skipped, so the list can be shorter than the page count.
			if (!TextUtils.isEmpty(pageItem.contentUrl)) {
				contentUrls.add(pageItem.contentUrl);
			} else if (!TextUtils.isEmpty(contentItem.contentUrl)) {
				contentUrls.add(contentItem.contentUrl);
			}
		}

		return contentUrls;
	}

	private void loadSongs() {

		// Runs on a worker thread and hands the songs to the main thread through mainHandler.
		List<SongModel> songs = SongLibraryManager.getInstance().querySongs(getActivity());

		Log.d("zx",new Gson().toJson(songs));

		mainHandler.post(() -> {
			showAudioListDialog(songs);
		});
	}

	private void loadSongsAsync() {

		List<SongModel> songs = SongLibraryManager.getInstance().querySongs(getActivity());

        Log.d("zx", new Gson().toJson(songs));

		mainHandler.post(() -> {
			showSongDialog(songs);
		});
	}


	private void onReAddClick(View view) {
			pickLocalSong();
	}

	public void setPagePoints(SongModel songModel) {
		if (songModel != null) {
			// The course label shows music for music scores and course otherwise. It is used only
			// for the existing-work path.
			String course = agcType != null && agcType == eAgcType.music_score ? ResourceUtil.getString(R.string.description_music) : ResourceUtil.getString(R.string.description_course);

			// New works and extra-controller flows set the points and come back to
			// onPagePointResult. Existing works save immediately through onAudioPickResult.
			if (newWork || extraController != null) {
				PageTurningPointActivty.startForNew(getActivity(), songModel, new Gson().toJson(collectContentUrls()), true, this::onPagePointResult);
			} else {
				PageTurningPointActivty.startForCourse(getActivity(), songModel, new Gson().toJson(collectContentUrls()), course, presenter.getTitle(), this::onAudioPickResult);
            }

		}
	}

	private void onAudioPickResult(int resultCode, Intent data) {
		// An OK result with audio sets that audio and saves the work under the returned title.
		if (resultCode == Activity.RESULT_OK) {
			SAgcAudio selectedAudio = CommonUtils.readExtra(data, SAgcAudio.class);
			String title = data.getStringExtra("KTextTitle");

			if (selectedAudio != null) {
				presenter.setAudio(selectedAudio);
				saveWork(title);
			}
		}
	}

	public void submitTask(String title, String description, eAgcType agcType, String coursewareId, String taskId, boolean _autoSave, BiCallback<Boolean, String> callback) {
		// Empty content gets a toast and a false result, without reaching the presenter.
		if (isContentEmpty()) {
			ToastUtils.make(getActivity(), ResourceUtil.getString(R.string.message_tst_edit_task_content_first), Toast.LENGTH_SHORT).show();
			callback.call(Boolean.FALSE, null);
		} else {
			presenter.submitTask(title, description, agcType, coursewareId, taskId, _autoSave, callback);
		}
	}

	public void submitWork(String title, String description, eAgcType agcType, String coursewareId, boolean _autoSave, ResultCallback<String> callback) {
		if (isContentEmpty()) {
			ToastUtils.make(getActivity(), ResourceUtil.getString(R.string.message_tst_please_add_the_picture_first), Toast.LENGTH_SHORT).show();
			callback.onResult(false, null);
			return;
		}

		// Practice works, combined works and all others each go to a different presenter save.
		// Only combined works mark the view as submitting and pass the stored image paths.
		if (agcType == eAgcType.practice) {
			presenter.savePractice(title, description, agcType, coursewareId, _autoSave, callback);
		} else if (agcType == eAgcType.combined) {
			submitting =true;
			presenter.saveCombined(_autoSave, wayType, callback, eAgcType.combined, uploadRouterType, imagePaths);
		} else {
			presenter.saveAgc( _autoSave, wayType, callback, agcType);
		}
	}

	public void setImagePaths(List<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	public void submitCourseware(String title, eContentType contentType, eAgcType agcType, String coursewareId, ResultCallback<String> callback) {
		// Empty content fails at once with a toast and a false result.
		if (isContentEmpty()) {
			ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_please_add_the_picture_first));
			callback.onResult(false, null);
			return;
		}

		presenter.saveCourseware(title, contentType, agcType, coursewareId, callback);
	}

	public SAgcAudio getAudio() {
		return presenter != null ? presenter.getAudio() : null;
	}

	public void setUploadRouterType( eCreateAgcArouterType _uploadRouterType) {
		uploadRouterType = _uploadRouterType;
	}

	public void onPagesAdded(int pagesCount) {
		// A zero count means this add produced the first content, so media is enabled and audio
		// disabled.
		if (pagesCount == 0) {
			setAudioButtonEnabled(false);
			setMediaButtonEnabled(true);
		}
		notifyContentChanged();
	}

	public void finishWriting() {
		// Editing is finished only in write mode with a current page, and only when the current
		// view is a writing view.
		if (!isWriteMode()
				|| presenter.getCurrentIndex() == -1)
			return;

		View view = pagerAdapter.getCurrentView().findViewById(R.id.writing_view);
		if (view instanceof HomeWorkTextModeView) {
			((HomeWorkTextModeView) view).finishEdit();
		}
	}

	/**
	 * Lets the hosting panel follow the enabled and shown state of its own buttons, driven by this
	 * view.
	 */
	public interface PanelListener {
		void onAudioEnabled(boolean show);

		void onSaveEnabled(boolean show);

		void onMediaEnabled(boolean enabled);

		void onTypesEnabled(boolean show);

		void onTypesShown(boolean show);
	}

	private static void onSaveCallback(ApiResponseStatus apiResponseStatus, Exception e) {

	}

	private void saveWork(String title) {
		// Saves manually, not automatically, with the current creation way and type. onSaveResult
		// handles the outcome.
		presenter.saveWork(false, wayType, agcType, title, (success, newWorkID) -> {
			onSaveResult(success, newWorkID);
		});
	}

	public void bindCourseware(String contentId, eContentType contentType) {
		// The parameter shadows the field. The new content, given by the parameter, is added to
		// the courseware named by the field this.contentId.
		List<SCoursewares> coursewaresList = new ArrayList<>();
		SCoursewares coursewares = new SCoursewares();
		coursewares.contentId = contentId;
		coursewares.contentType = contentType;
		coursewaresList.add(coursewares);

		ServiceHub.coursewareService.add(this.contentId, coursewaresList, (status, e) -> onSaveCallback(status, e));

	}

}
