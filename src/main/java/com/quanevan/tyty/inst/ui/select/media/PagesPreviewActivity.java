/*
 * Shows a lesson's pages in a zoomable picture pager or a list pager, lets the user check
 * point-read items on each page, and returns the edited list to the caller. start packs the
 * assets, starting index, point-read flag and resource URL into the intent, and onCreate unpacks
 * them with the same keys. initViews wires the views, then waits for the page image downloads
 * before it builds both pagers. Both pagers report page changes to this activity, which keeps
 * currentIndex, the page indicator and the check-all label in step. Quick select enters a
 * full-screen mode in which two taps choose a range of items across pages, and the save button
 * returns the list with RESULT_OK.
 */
package com.quanevan.tyty.inst.ui.select.media;

import app.common.FinishTracker;
import app.common.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import pager.SkinManager;
import pager.SpeedDialog;

import adapters.ItemAdapter;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.downloader.eDownloadQuene;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SPagePointRead;
import com.quanevan.service.media.model.SPointReadItem;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.adapter.ImageViewPagerAdapter;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.PhotoViewPager;
import com.quanevan.tyty.common.model.bookview.ApiRequests;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.NoScrollViewInterceptPager;
import com.zhy.autolayout.AutoConstraintLayout;
import com.zhy.autolayout.AutoLinearLayout;

import download.DownloadResult;

import callback.FinishCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import download.DownloadCallback;

import resource.DownloadItem;

import dialog.ConfirmDialog;

import tracking.ClickTracker;

import pointread.PointReadClickListener;

import uikit.ColorUtil;
import resources.ResourceUtil;

import net.NetworkGuard;

public class PagesPreviewActivity extends BaseActivity implements ItemAdapter<LessonAssets>, ViewPager.OnPageChangeListener {
    /**
     * Page index into lessonAssets, shared by both pagers, the indicator, the check-all button and
     * the point-read click handlers. It comes from the launch intent and is then set only by
     * onPageSelected.
     */
    private int currentIndex = 0;
    private List<LessonAssets> lessonAssets;
    /**
     * Starts as pic, but applyModeViews replaces it with the mode saved for the user, if one was
     * saved.
     */
    private eMode viewMode = eMode.pic;

    private AutoConstraintLayout topButtonsLayout;
    private PhotoViewPager photoPager;
    private NoScrollViewInterceptPager listPager;
    private ImageViewPagerAdapter pagerAdapter;
    private ColorFiltImageView backButton;
    private TextView numText;
    private TextView totalText;
    private ImageView checkedIcon;
    private ColorFiltButton checkAllButton;
    private ColorFiltButton quickSelectButton;

    private AutoLinearLayout numBgLayout;
    private AutoLinearLayout pageNumLayout;
    private AutoLinearLayout previousLayout;
    private AutoLinearLayout nextLayout;
    private TextView pageNumText;

    private AutoLinearLayout pictureTab;
    private AutoLinearLayout listTab;

    private ImageView listIcon;
    private ImageView pictureIcon;
    private TextView pictureLabel;
    private TextView listLabel;

    /**
     * True while quick select waits for its start and end taps. setFullScreen2 copies it to every
     * asset and hides the top buttons while it is set.
     */
    private boolean fullScreen = false;
    /**
     * Holds the first tap of a quick-select range between taps, so it has zero or one entry when
     * handleRangeSelect starts and is emptied after the second tap.
     */
    private List<SPointReadItem> pendingItems = new ArrayList<>();
    /**
     * When false, the picture pager gets no point-read click listener or checked-state provider,
     * and the photo-page refresh calls are skipped.
     */
    private boolean customPointRead;


    @Override
    public void onItemClick(int n, View view) {

    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup container) {
        // Each cell is inflated without attaching it to the container, so the caller decides where
        // it goes.
        View view = inflater.inflate(R.layout.cell_page_preview, container, false);

        return view;
    }

    @Override
    public void bindItemView(int n, View view, LessonAssets lessonAssets) {

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo_preview);
        // A page whose photo URL is empty or null gets the default book drawable instead of a load
        // attempt.
        String contentUrl = lessonAssets.getContentUtil().getPhotoUrl();
        if (!TextUtils.isEmpty(contentUrl)) {
            AppContext.imageLoader.displayImage(contentUrl, imageView, R.drawable.ls_book_default);
        } else {
            AppContext.imageLoader.displayDefault(imageView, R.drawable.ls_book_default, false);
        }
    }


    private enum eMode {
        pic, list
    }

    private void returnResult() {
        // The whole list goes back, so check states changed on any page reach the caller under the
        // same "lessonAssetsList" key that start uses.
        Intent res = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("lessonAssetsList", (Serializable) lessonAssets);
        res.putExtras(bundle);
        setResult(RESULT_OK, res);
        finish();
    }

    /**
     * Builds one entry per asset in list order, so entry i always belongs to page i.
     */
    private ArrayList<SPagePointRead> getPageReadingPositions() {
        ArrayList<SPagePointRead> pagePointReadList = new ArrayList<>();
        if (lessonAssets != null) {
            for (int i = 0; i < lessonAssets.size(); i++) {
                SPagePointRead pagePointRead = lessonAssets.get(i).getPointRead();
                // Null point-read data is still added to the list, so pages without it keep their
                // position; only non-null entries get the checkbox flag.
                if (pagePointRead != null)
                    pagePointRead.showCheckbox = true;
                pagePointReadList.add(pagePointRead);
            }
        }

        return pagePointReadList;
    }

    /**
     * One download URL per asset, in list order, so the picture pager's page i matches
     * lessonAssets page i.
     */
    private ArrayList<DownloadItem> initAllPhotoUrls() {
        ArrayList<String> photoList = new ArrayList<>();
        if (lessonAssets != null) {
            for (int i = 0; i < lessonAssets.size(); i++) {
                photoList.add(lessonAssets.get(i).getContentUtil().getDownLoadUrl());
            }
        }
        return ApiRequests.toDownloadItems(photoList);
    }

    /**
     * Starts a download for each asset that has a photo URL and reports to callback through the
     * FinishTracker. If lessonAssets is null, the callback gets false at once and nothing is
     * downloaded.
     */
    private void initAllPhotoData(FinishCallback callback) {
        if (lessonAssets != null) {
            FinishTracker finishTracker = new FinishTracker("initAllPhotoData");
            for (int i = 0; i < lessonAssets.size(); i++) {
                LessonAssets lessonAsset = lessonAssets.get(i);
                if (lessonAsset != null && lessonAsset.getContentUtil() != null && !TextUtils.isEmpty(lessonAsset.getContentUtil().getPhotoUrl())) {
                    // Each waiting callback is created before its download starts, so the tracker
                    // counts it before setPendingCallback is attached after the loop.
                    FinishCallback finishCallback = finishTracker.newWaiting("waitPhotoUrl");

                    String imgOssUrl = lessonAsset.getContentUtil().getPhotoUrl();

                    // OSS image URLs get a resize query sized to the display. For a 1080 by 1920
                    // photo size the stored URL ends in
                    // "?x-oss-process=image/resize,w_1080,h_1920"; other URLs are left as they
                    // are.
                    if (AppContext.env.oss.isOssUrl(imgOssUrl)) {
                        imgOssUrl = String.format("%s%s", imgOssUrl,
                                String.format("?x-oss-process=image/resize,w_%d,h_%d", AppContext.display.photoSize.width,
                                        AppContext.display.photoSize.height));
                        lessonAsset.getContentUtil().setOssPhotoUrl(imgOssUrl);
                    }

                    // The download uses getDownLoadUrl, not the resized photo URL built above. A
                    // failed download is passed on as false, and its photo URL is logged.
                    AppContext.downloader.download(lessonAsset.getContentUtil().getDownLoadUrl(),
                            false, eDownloadQuene.priority, null, null, new DownloadCallback<DownloadResult>() {
                                @Override
                                public void onResult(boolean success, DownloadResult result) {
                                    finishCallback.onFinish(success);
                                    if (!success) {
                                        LSLogUtils.d("%s -> initAllPhotoData onFinish: waitPhotoUrl", lessonAsset.getContentUtil().getPhotoUrl());
                                    }
                                }
                            });
                }
            }
            finishTracker.setPendingCallback(callback);
        } else {
            if (callback != null) {
                callback.onFinish(false);
            }
        }
    }

    /**
     * Restores the saved view mode and styles the tabs and pagers to match. It runs only once the
     * photo data is ready, so the pager visibility set in the layout holds until then.
     */
    private void applyModeViews() {
        // The saved value is written by setViewMode as the enum constant's name. eMode.valueOf
        // throws IllegalArgumentException for any string that is not "pic" or "list".
        if (AppContext.userPrefs.getStringWithUserId("mCurrentItemNumTag") != null
                && !"".equals(AppContext.userPrefs.getStringWithUserId("mCurrentItemNumTag"))) {
            this.viewMode = eMode.valueOf(AppContext.userPrefs.getStringWithUserId("mCurrentItemNumTag"));
        }

        // Highlights the chosen tab and greys the other. Only the chosen mode's pager is visible,
        // with the number badge for pictures and the page counter for the list.
        if (this.viewMode == eMode.pic) {
            ResourceUtil.setBackgroundRes(this.pictureTab, R.drawable.bg_circle_white_nosize);
            this.pictureIcon.setImageResource(R.drawable.icon_select_pages_select_picture);
            this.listIcon.setImageResource(R.drawable.icon_select_pages_unselect_list);
            ColorUtil.setTextColor(this.pictureLabel, R.color.ls_color_black);
            ColorUtil.setTextColor(this.listLabel, R.color.ls_color_light);
            this.listTab.setBackground(null);

            photoPager.setVisibility(View.VISIBLE);
            this.numBgLayout.setVisibility(View.VISIBLE);
            pageNumLayout.setVisibility(View.GONE);
            listPager.setVisibility(View.GONE);
        } else if (this.viewMode == eMode.list) {
            ResourceUtil.setBackgroundRes(this.listTab, R.drawable.bg_circle_white_nosize);
            this.pictureIcon.setImageResource(R.drawable.icon_select_pages_unselect_picture);
            this.listIcon.setImageResource(R.drawable.icon_select_pages_select_list);
            ColorUtil.setTextColor(this.pictureLabel, R.color.ls_color_light);
            ColorUtil.setTextColor(this.listLabel, R.color.ls_color_black);

            this.pictureTab.setBackground(null);

            photoPager.setVisibility(View.GONE);
            this.numBgLayout.setVisibility(View.GONE);
            pageNumLayout.setVisibility(View.VISIBLE);
            listPager.setVisibility(View.VISIBLE);
        }
    }

    private SelectLessonListener listAdapter;
    private ColorFiltButton btnSaveFill;

    /**
     * Expects lessonAssets to be non-null and currentIndex to be a valid index into it, since the
     * check-all label is read from that page before the pagers exist.
     */
    private void initViews() {
        topButtonsLayout = findViewById(R.id.top_btns_layout);
        photoPager = findViewById(R.id.pages_preview_view_page);
        listPager = findViewById(R.id.pages_preview_view_page_list);
        backButton = findViewById(R.id.iv_back);
        numText = findViewById(R.id.tv_num);
        totalText = findViewById(R.id.tv_total);
        checkedIcon = findViewById(R.id.iv_checked);
        checkAllButton = findViewById(R.id.cfb_checked_all);
        quickSelectButton = findViewById(R.id.cfb_quick_select);
        // Starts disabled and is turned on only by the scan below.
        quickSelectButton.setCanClickable(false);
        // Quick select is only usable when at least one page has point-read items
        if (lessonAssets != null) {
            for(LessonAssets lessonAsset:lessonAssets){
                if(null != lessonAsset
                        && null != lessonAsset.getPointRead()
                        && null != lessonAsset.getPointRead().getItems()
                        && !lessonAsset.getPointRead().getItems().isEmpty() ){
                    quickSelectButton.setCanClickable(true);
                    break;
                }
            }
        }

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                finish();
            }
        });
        // Save is the only route that returns a result; the back arrow finishes without one.
        this.btnSaveFill = (ColorFiltButton) this.findView(R.id.btn_save);
        this.btnSaveFill.setBackground(ResourceUtil.getDrawable(R.drawable.bg_button_common_auxiliary_color_transparent));
        this.btnSaveFill.setTextColor(ResourceUtil.getColor(R.color.ls_top_right_button_text_color));
        this.btnSaveFill.setOnClickListener((v) -> this.onSaveClick(v));

        this.pictureTab = (AutoLinearLayout) this.findView(R.id.select_picture_tab);
        this.listIcon = (ImageView) this.findView(R.id.image_in_list);
        this.pictureIcon = (ImageView) this.findView(R.id.image_in_picture);
        this.pictureLabel = (TextView) this.findView(R.id.tv_in_picture);
        this.listLabel = (TextView) this.findView(R.id.tv_in_list);
        this.pictureTab.setOnClickListener((v) -> this.onPictureTabClick(v));

        this.listTab = (AutoLinearLayout) this.findView(R.id.select_list_tab);
        this.listTab.setOnClickListener((v) -> this.onListTabClick(v));

        this.numBgLayout = (AutoLinearLayout) this.findView(R.id.layout_num_bg);
        this.pageNumLayout = (AutoLinearLayout) this.findView(R.id.all_page_num);
        this.previousLayout = (AutoLinearLayout) this.findView(R.id.all_previous);
        this.nextLayout = (AutoLinearLayout) this.findView(R.id.all_next);
        this.pageNumText = (TextView) this.findView(R.id.tv_page_num);

        final PagesPreviewActivity activity = this;

        // The loading view stays up until the download callback runs, on success or failure.
        this.showLoading();
        this.initAllPhotoData(new FinishCallback() {
            @Override
            public void onFinish(boolean success) {
                // The mode is applied even when loading failed, but the pagers and their listeners
                // are only created on success.
                activity.applyModeViews();
                if (success) {
                    pagerAdapter = new ImageViewPagerAdapter(getActivity(), new SkinManager() {
                        @Override
                        public boolean intercept(int pageStart, int pointReadEnd) {
                            return false;
                        }
                    }, initAllPhotoUrls(), getPageReadingPositions());
                    hideLoading();

                    // With custom point read on, a tap on a point-read item either feeds quick
                    // select or toggles the item on the current page. The check-all label is
                    // refreshed either way, because one tap can complete or break a full page.
                    if (customPointRead) {
                        pagerAdapter.setOnPointReadClickListener(new PointReadClickListener() {
                            @Override
                            public boolean onPointReadClick(SPointReadItem item) {
                                LessonAssets assets = lessonAssets.get(currentIndex);
                                if (fullScreen) {
                                    handleRangeSelect(item);
                                    updateCheckAllText(assets.isAllChecked());
                                    // Returning true in quick-select mode reports the tap as
                                    // handled whatever handleRangeSelect did with it.
                                    return true;

                                } else {
                                    boolean result = assets.onClickPointReadItem(item);
                                    updateCheckAllText(assets.isAllChecked());

                                    return result;
                                }
                            }
                        });
                        pagerAdapter.setItemCheckedProvider(new SpeedDialog() {
                            @Override
                            public boolean isItemChecked(int position, int pageStartIndex) {
                                // position picks the page and pageStartIndex is used as an index
                                // into that page's item list. A page with null point-read data
                                // would fail here.
                                LessonAssets assets = lessonAssets.get(position);

                                SPointReadItem item = assets.getPointRead().getItems().get(pageStartIndex);

                                return assets.hasCheckPointReadItem(item);
                            }
                        });
                        pagerAdapter.refreshPointRead(true, false);
                    }

                    // The activity listens before the adapter and current item are set, so moving
                    // to currentIndex also runs onPageSelected.
                    photoPager.addOnPageChangeListener(activity);
                    photoPager.setAdapter(pagerAdapter);
                    photoPager.setCurrentItem(currentIndex);
                    if (customPointRead) {
                        // Page views are looked up by their position used as the view tag, so only
                        // a page the pager has already created is refreshed.
                        pagerAdapter.refreshPage((RelativeLayout) photoPager.findViewWithTag(currentIndex));
                    }

                    // Call watching and the list pager are set up only when there is at least one
                    // page.
                    if (lessonAssets != null && lessonAssets.size() > 0) {
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // The listener is created on every Android version because the Android 12
                        // callback forwards to it.
                        callStateListener = new CallStateListener();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // The main executor delivers call-state changes on the main thread,
                            // where stopPlaying is called.
                            telephonyManager.registerTelephonyCallback(getActivity().getMainExecutor(), telephonyCallback = new CallStateCallback());
                        } else {
                            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }

                        // The list pager gets its own point-read data list built from the same
                        // assets, plus the whole-resource URL passed in at launch.
                        listAdapter = new SelectLessonListener(getActivity(), listPager, resourceUrl, getPageReadingPositions());
                        // Registering the activity on the list pager too means a swipe in either
                        // mode moves currentIndex.
                        listAdapter.getViewPager().addOnPageChangeListener(activity);
                        listAdapter.setOnPointReadClickListener(new PointReadClickListener() {
                            @Override
                            public boolean onPointReadClick(SPointReadItem item) {
                                LessonAssets assets = lessonAssets.get(currentIndex);
                                if (fullScreen) {
                                    handleRangeSelect(item);
                                    updateCheckAllText(assets.isAllChecked());
                                    return true;
                                } else {
                                    boolean result = assets.onClickPointReadItem(item);
                                    updateCheckAllText(assets.isAllChecked());
                                    return result;
                                }
                            }
                        });
                        listAdapter.setData(lessonAssets);
                        listAdapter.getViewPager().setCurrentItem(currentIndex);
                    }
                } else {
                    hideLoading();
                }
            }
        });

        // Runs at once, before the downloads finish, because it only reads the asset's check
        // state.
        updateCheckAllText(lessonAssets.get(currentIndex).isAllChecked());
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                LessonAssets assets = lessonAssets.get(currentIndex);
                // Flips every item on the current page together, then redraws that photo page and
                // the list so both modes show the new state.
                assets.setAllChecked(!assets.isAllChecked());                //全部 选中/取消选中
                updateCheckAllText(assets.isAllChecked());
                if (customPointRead && pagerAdapter != null) {
                    pagerAdapter.refreshPage((RelativeLayout) photoPager.findViewWithTag(currentIndex));
                }
                if (listAdapter != null) {
                    listAdapter.getListAdapter().refresh();
                }
            }
        });

        updatePageIndicator();
        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                // Steps the list pager back one page and does nothing on the first page or before
                // the list adapter exists.
                if (listAdapter != null) {
                    int index = listAdapter.getViewPager().getCurrentItem();
                    if( index > 0){
                        listAdapter.getViewPager().setCurrentItem(index - 1);
                    }
                }
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                if (listAdapter != null) {
                    int index = listAdapter.getViewPager().getCurrentItem() + 1;
                    // The bound is the adapter's page count, so on the last page, for example
                    // index 4 of 5, the tap does nothing.
                    if(index < listAdapter.getViewPager().getAdapter().getCount() ){
                        listAdapter.getViewPager().setCurrentItem(index);
                    }
                }
            }
        });


        quickSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                // Without a network the tap is ignored with no message.
                if (!NetworkGuard.isAvailable()) {
                    return;
                }

                if(lessonAssets != null){
                    // Set when any page already has selected items. In that case the user must
                    // confirm before every page's selections are cleared and quick select starts;
                    // cancel keeps them.
                    boolean clean = false;
                    for(LessonAssets assets:lessonAssets){
                        if(assets != null &&
                                assets.getSelectItems()!= null &&
                                !assets.getSelectItems().isEmpty()){
                            clean = true;
                            break;
                        }
                    }

                    // Existing selections are cleared only after the user confirms
                    if(clean){
                        ConfirmDialog cf = new ConfirmDialog(getActivity());
                        cf.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
                        cf.setMessageText(ResourceUtil.getString(R.string.description_quickSelect_cleantip));
                        cf.setMessageGravity(3);
                        cf.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null);
                        cf.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), (v1)->{
                            for(LessonAssets assets:lessonAssets){
                                assets.clearSelectItems();
                            }
                            beginSelecting();
                        });
                        cf.show();
                        return;
                    }
                    beginSelecting();
                }
            }
        });
    }

    /**
     * Enters quick-select mode, redraws both pagers so they show the mode, asks for the start
     * sentence, and stops list playback so taps select rather than play.
     */
    private void beginSelecting(){
        setFullScreen2(true);
        clearSelection();
        ToastUtils.show(this.getActivity(), ("1." + ResourceUtil.getString(R.string.description_pleaseselect_startsentence)));
        if (listAdapter != null) {
            listAdapter.stopPlaying();
        }
    }

    /**
     * Every asset gets the flag, not only the current page, because a range can span pages.
     */
    private void setFullScreen2(boolean b) {
        fullScreen = b;
        for (int i = 0; i < lessonAssets.size(); i++) {
            lessonAssets.get(i).setFullScreen(fullScreen);
        }

        if (this.fullScreen) {
            topButtonsLayout.setVisibility(View.GONE);
        } else {
            topButtonsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The label offers the opposite action: deselect all when the page is fully checked, select
     * all otherwise.
     */
    private void updateCheckAllText(boolean allChecked) {
        if (allChecked) {
            checkAllButton.setText(ResourceUtil.getString(R.string.button_deselect_all));
        } else {
            checkAllButton.setText(ResourceUtil.getString(R.string.button_all_selected));
        }
    }

    /**
     * Shows a 1-based position; currentIndex 2 of 5 pages reads "3" and "5" in the badge and "3/5"
     * in the counter. Previous is hidden on the first page and next on the last, so a single page
     * hides both. INVISIBLE keeps their space in the layout.
     */
    public void updatePageIndicator() {
        numText.setText(String.valueOf(currentIndex + 1));
        totalText.setText(String.valueOf(lessonAssets.size()));
        pageNumText.setText((currentIndex + 1) + "/" + lessonAssets.size());
        if (currentIndex == 0) {
            previousLayout.setVisibility(View.INVISIBLE);
        } else {
            previousLayout.setVisibility(View.VISIBLE);
        }
        if (currentIndex + 1 == lessonAssets.size()) {
            nextLayout.setVisibility(View.INVISIBLE);
        } else {
            nextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_preview);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing extras leave currentIndex at 0 and lessonAssets null, which initViews does
            // not allow.
            currentIndex = bundle.getInt("mCurrentItemNum");
            lessonAssets = (List<LessonAssets>) bundle.getSerializable("lessonAssetsList");
            customPointRead = bundle.getBoolean("key_CustomPointRead");
            resourceUrl = bundle.getString("key_WholeResourceUrl");
        }
        initViews();
    }

    // In quick-select mode the first tap marks the start sentence and the second the end;
    // every item from start to end, across pages, gets selected.
    private void handleRangeSelect(SPointReadItem item) {
        // Taps outside quick-select mode are ignored.
        if (!fullScreen) {
            return;
        }
        if (pendingItems.size() == 0) {
            pendingItems.add(item);
            ToastUtils.show(this.getActivity(), ("2." + ResourceUtil.getString(R.string.description_pleaseselect_offsentence)));

        } else if (pendingItems.size() == 1) {
            pendingItems.add(item);
            SPointReadItem pointReadItemStart = pendingItems.get(0);
            SPointReadItem pointReadItemEnd = pendingItems.get(1);

            // Orders the two taps by their start field, so tapping the end first still works. On
            // equal starts the second tap becomes the start.
            if (pointReadItemEnd.start > pointReadItemStart.start) {
                pointReadItemStart = pendingItems.get(0);
                pointReadItemEnd = pendingItems.get(1);
            } else {
                pointReadItemStart = pendingItems.get(1);
                pointReadItemEnd = pendingItems.get(0);
            }

            // find is true between the start and end items and findEnd stops the scan. For
            // example, with A(10) and B(20) on page 0 and C(30) on page 1, tapping C then A gives
            // start A and end C. Page 0 is cleared and A and B are passed on, then page 1 is
            // cleared, C is passed on and the scan stops.
            boolean find = false;
            boolean findEnd = false;
            for (LessonAssets lessonAssets1 : lessonAssets) {
                // Every page visited is cleared before its items are scanned. Pages after the one
                // holding the end item are never visited and keep what they had. If the start item
                // is never matched, every page ends cleared and nothing is selected.
                lessonAssets1.clearSelectItems();
                if (lessonAssets1.getPointRead() != null && lessonAssets1.getPointRead().getItems() != null) {
                    for (SPointReadItem itemItem : lessonAssets1.getPointRead().getItems()) {
                        if (itemItem.equalsItem(pointReadItemStart)) {
                            find = true;
                        }

                        if (find) {
                            // The start and end items are included, because the check comes after
                            // the start match and before the end match.
                            lessonAssets1.onClickPointReadItem(itemItem);
                        }

                        if (itemItem.equalsItem(pointReadItemEnd)) {
                            findEnd = true;
                            find = false;
                            break;
                        }
                    }
                }
                if (findEnd) {
                    break;
                }
            }
            clearSelection();

            pendingItems.clear();
            // One range per quick select: after the second tap the mode ends and the top buttons
            // return.
            setFullScreen2(false);
        }
    }

    private CallStateListener callStateListener;

    /**
     * Stops playback and unregisters call watching in the same branch used to register it.
     * telephonyManager stays null if the pagers were never built, so there is nothing to undo
     * then.
     */
    @Override
    protected void onDestroy() {
        if (listAdapter != null) {
            listAdapter.stopPlaying();
            listAdapter.setCallback(null);
            listAdapter = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (telephonyManager != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
        } else {
            if (telephonyManager != null) {
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Called by either pager when it settles on a page. It refreshes the indicator and the
     * check-all label for the new page and stops playback left over from the previous page.
     */
    @Override
    public void onPageSelected(int arg0) {
        currentIndex = arg0;
        updatePageIndicator();
        updateCheckAllText(lessonAssets.get(currentIndex).isAllChecked());
        // pagerAdapter is created before the pagers report pages, so it exists here when custom
        // point read is on.
        if (customPointRead) {
            pagerAdapter.refreshPointRead(true, false);
        }

        if (listAdapter != null) {
            listAdapter.stopPlaying();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Launches through the host so the callback gets the result of returnResult. The bundle keys
     * must match the ones onCreate and returnResult read.
     */
    public static void start(BaseActivity sourceActivity, List<LessonAssets> lessonAssets, boolean customPointRead, int curIndex, String resourceUrl, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(sourceActivity, PagesPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lessonAssetsList", (Serializable) lessonAssets);
        bundle.putInt("mCurrentItemNum", curIndex);
        bundle.putBoolean("key_CustomPointRead", customPointRead);
        bundle.putString("key_WholeResourceUrl", resourceUrl);
        intent.putExtras(bundle);
        sourceActivity.getActivityHost().launch(intent, callback);
    }

    private void onSaveClick(View v) {
        ClickTracker.onClick(v);
        this.returnResult();
    }

    /**
     * Switches mode first, then restyles the tabs the same way applyModeViews does for pic, and
     * stops playback because the list pager is being hidden.
     */
    private void onPictureTabClick(View v) {
        ClickTracker.onClick(v);
        setViewMode(eMode.pic);

        ResourceUtil.setBackgroundRes(this.pictureTab, R.drawable.bg_circle_white_nosize);
        this.pictureIcon.setImageResource(R.drawable.icon_select_pages_select_picture);
        this.listIcon.setImageResource(R.drawable.icon_select_pages_unselect_list);
        ColorUtil.setTextColor(this.pictureLabel, R.color.ls_color_black);
        ColorUtil.setTextColor(this.listLabel, R.color.ls_color_light);
        this.listTab.setBackground(null);
        if (listAdapter != null) {
            listAdapter.stopPlaying();
        }
    }

    /**
     * Restyles the tabs for list mode after switching. Playback is not stopped here, since the
     * list pager is the one that plays.
     */
    private void onListTabClick(View v) {
        ClickTracker.onClick(v);
        setViewMode(eMode.list);
        ResourceUtil.setBackgroundRes(this.listTab, R.drawable.bg_circle_white_nosize);
        this.pictureIcon.setImageResource(R.drawable.icon_select_pages_unselect_picture);
        this.listIcon.setImageResource(R.drawable.icon_select_pages_select_list);
        ColorUtil.setTextColor(this.pictureLabel, R.color.ls_color_light);
        ColorUtil.setTextColor(this.listLabel, R.color.ls_color_black);

        this.pictureTab.setBackground(null);
    }

    /**
     * Redraws the list pager and, with custom point read on, every picture page currently attached
     * to the pager, so check marks match the assets.
     */
    private void clearSelection() {
        if (listAdapter != null) {
            listAdapter.getListAdapter().refresh();
        }
        if (customPointRead && pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                pagerAdapter.refreshPage((RelativeLayout) photoPager.findViewWithTag(i));
            }
        }
    }

    /**
     * Saves the new mode for this user so applyModeViews restores it next time. It moves the pager
     * that becomes visible to currentIndex without animation, so both modes show the same page.
     */
    private void setViewMode(final eMode newViewMode) {
        this.viewMode = newViewMode;
        AppContext.userPrefs.saveStringWithUserId("mCurrentItemNumTag", this.viewMode.toString());
        if (this.viewMode == eMode.pic) {
            clearSelection();
            photoPager.setCurrentItem(currentIndex, false);
            photoPager.setVisibility(View.VISIBLE);
            this.numBgLayout.setVisibility(View.VISIBLE);
            pageNumLayout.setVisibility(View.GONE);
            listPager.setVisibility(View.GONE);
        } else if (this.viewMode == eMode.list) {
            clearSelection();
            if (listAdapter != null) {
                listAdapter.getViewPager().setCurrentItem(currentIndex, false);
            }
            photoPager.setVisibility(View.GONE);
            this.numBgLayout.setVisibility(View.GONE);
            pageNumLayout.setVisibility(View.VISIBLE);
            listPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        if (listAdapter != null) {
            listAdapter.stopPlaying();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // The back key is swallowed; the page is left through the back or save buttons
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Stops playback when a call comes in
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (listAdapter != null) {
                        listAdapter.stopPlaying();
                    }
            }
        }
    }

    // The same stop, for the call-state callbacks of Android 12 and later
    class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            // Forwards to the pre-12 listener, so both Android versions share one handling path.
            callStateListener.onCallStateChanged(state, null);
        }
    }

    private TelephonyManager telephonyManager;
    private TelephonyCallback telephonyCallback;
    /**
     * The whole-resource URL from the launch intent, used only when the list pager is built.
     */
    private String resourceUrl;
}
