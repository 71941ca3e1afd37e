/*
 * Builds the pager pages for one piece of content and manages a drawing overlay and display image
 * for each page. setContent turns the content's pages, or its single video, or its single audio
 * into items and hands them to an ItemLoader, which calls createView and bindItem for each page.
 * bindItem picks a binder by page kind; only bindPageItem registers the page's container, attaches
 * a doodle view and loads images through refreshPhoto. Later calls look pages up by index in
 * containers, doodleViews, pagePaths and reviewPaths. The show* methods, updatePhotoPath,
 * isDoodleVisible and setZoom act only on the pager's current item. setContent must run before
 * setPageListener, because countPages reads content.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import adapter.ItemAdapter;
import adapter.ItemLoader;
import pager.ViewFinder;

import photo.PhotoTapListener;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.Utils.IndexArrary;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SPageItem;
import com.quanevan.tyty.common.activity.TxVideoPLayerActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.DoodleView;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.custom.dotask.ContentItem;
import com.zhy.autolayout.AutoLinearLayout;

import github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import image.ImageLoader;

import doodle.DoodleDefaults;

import resources.ResourceUtil;

import tracking.ClickTracker;

import density.DensityUtils;

import video.VideoCompletionCallback;

// 作品的图片页面、涂鸦逻辑
public class ContentPagerAdapter implements ItemAdapter<ContentItem> {

    /**
     * Used as the context for starting video playback from the play buttons.
     */
    private BaseActivity activity;
    /**
     * onSlateTapped calls this directly, so setClickListener is expected to run before the user
     * can tap a page.
     */
    private View.OnClickListener clickListener;

    /**
     * Its current item chooses the page that updateViews, updatePhotoPath, isDoodleVisible and
     * setZoom work on.
     */
    private ViewPager pager;
    /**
     * Holds, per page index, the create_pic_container of a bound photo page, with that page's
     * slate and review PhotoViews stored as keyed tags. bindPageItem sets an entry and recycleItem
     * sets it back to null. A null entry makes the per-page methods do nothing.
     */
    private IndexArrary<ViewGroup> containers = new IndexArrary<>();
    /**
     * Holds the doodle view for each page index. Entries are kept when a page is recycled, so when
     * the page is rebound it gets the same view and its strokes back.
     */
    private IndexArrary<DoodleView> doodleViews = new IndexArrary<>();
    /**
     * Records which doodle view each container currently holds. When a recycled container is
     * rebound to another index, attachDoodle uses this to take the old overlay out.
     */
    private Map<ViewGroup, DoodleView> containerDoodles = new HashMap<>();

    // 图片显示路径
    private IndexArrary<String> pagePaths = new IndexArrary<>();
    /**
     * Keeps the caller's array itself, not a copy, so clearPaths writes nulls into the caller's
     * data. updateViews reads it when useSlate is true.
     */
    private IndexArrary<String> originalPaths;
    /**
     * Paths set through updatePhotoPath with isSource false. In showReview(false) and
     * showReviewDoodle(false), these are preferred over pagePaths.
     */
    private IndexArrary<String> reviewPaths = new IndexArrary<>();

    private boolean doodleEnabled;
    /**
     * Read on each updateViews call. When true, the stored scale is applied to the doodle view;
     * otherwise the doodle is attached at 1.
     */
    private boolean zoomable;

    private SAgcContent content;
    private int penColor = Color.RED;
    /**
     * Taken from the settings index into DoodleDefaults.paintSizes. It is applied to each new
     * doodle view and pushed to existing ones by setPaintSize2.
     */
    private int paintSize = DoodleDefaults.paintSizes[AppContext.settings.paintSizeIndex];
    /**
     * The visibility of this layout's parent decides whether a tapped page's frame view is shown
     * after the click listener runs.
     */
    private AutoLinearLayout contentLayout;

    private float scale = 1f;//图片缩放

    /**
     * Only stores references; no page exists until setContent runs.
     */
    public ContentPagerAdapter(BaseActivity activity,
                               AutoLinearLayout contentLayout,
                               ViewPager pager,
                               boolean doodleEnabled) {
        this.activity = activity;
        this.contentLayout = contentLayout;
        this.pager = pager;
        this.doodleEnabled = doodleEnabled;
    }

    /**
     * While the current page's doodle is visible, taps do nothing, so drawing does not trigger the
     * click listener. The visibility check runs after the listener, so it sees any change the
     * listener made to contentLayout's parent.
     */
    private void onSlateTapped(View v, View videoPlayBtn) {
        if (isDoodleVisible()) {
            return;
        }
        clickListener.onClick(v);
        videoPlayBtn.setVisibility(((ViewGroup) contentLayout.getParent()).getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Each finder looks up one child of the inflated layout_product_show view by id through
     * ViewFinder, then casts it to the type the binders use.
     */
    private ImageView findAudioView(View itemView) {
        return (ImageView) ViewFinder.find(itemView, R.id.edit_content_audio);
    }

    private ImageView findBackgroundView(View itemView) {
        return (ImageView) ViewFinder.find(itemView, R.id.edit_content_item_bg);
    }

    private ViewGroup findContainer(View itemView) {
        return (ViewGroup) ViewFinder.find(itemView, R.id.edit_content_item_container);
    }

    private PhotoView findSlate(View itemView) {
        return (PhotoView) ViewFinder.find(itemView, R.id.edit_content_item_slate);
    }

    private TextView findDurationView(View itemView) {
        return (TextView) ViewFinder.find(itemView, R.id.edit_content_audio_duration);
    }

    private ViewGroup findParent(View itemView) {
        return (ViewGroup) ViewFinder.find(itemView, R.id.edit_content_item_parent);
    }

    private ProgressBar findLoadingBar(View itemView) {
        return (ProgressBar) ViewFinder.find(itemView, R.id.edit_content_audio_loading);
    }

    private TextView findEditText(View itemView) {
        return (TextView) ViewFinder.find(itemView, R.id.edit_content_item_edittext);
    }

    private View findVideoPlayButton(View itemView) {
        return ViewFinder.find(itemView, R.id.edit_content_item_video_play);
    }

    public void setClickListener (View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Only read inside updateViews, so a change affects the next show* call.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    /**
     * Only the container slot is cleared, so updateViews and refreshPhoto skip the detached page.
     * Its doodle view and paths stay, and rebinding restores them.
     */
    @Override
    public void recycleItem(int position, View itemView) {
        containers.ensureSet(position, null);
    }

    /**
     * Read when the play button is clicked, so setting it after the page is bound still takes
     * effect.
     */
    public String videoTag;//非空时用TxVideoPLayerActivity播放视频

    /**
     * First clears strokes from every doodle view that currently sits in a container. Then it
     * reloads the images of every registered page, using the index stored as the container's plain
     * tag by bindPageItem.
     */
    private void refreshAll() {
        for (DoodleView doodleView : containerDoodles.values()) {
            if (doodleView != null) {
                doodleView.clear();
            }
        }
        for (int i = 0; i < containers.size(); i++) {
            ViewGroup container = containers.ensureGet(i);
            if (container == null) {
                continue;
            }

            // Containers without an integer tag are skipped instead of causing a cast failure.
            if (container.getTag() instanceof Integer) {
                int index = (int) container.getTag();
                refreshPhoto(index);
            }
        }
    }

    // 音频段落模式
    public boolean audioSegmented = true;

    /**
     * Works on the current page only and returns if that page has no registered container, as with
     * video and audio pages. A registered container always has a doodle view, because bindPageItem
     * attaches one right after registering it.
     */
    private void updateViews(boolean slate, boolean hasProductImage, boolean useSlate, boolean doodle) {
        int currTag = pager.getCurrentItem();
        ViewGroup container = containers.ensureGet(currTag);
        if (container == null) {
            return;
        }

        PhotoView slateView = (PhotoView) container.getTag(R.id.edit_content_item_slate);
        PhotoView productImageView = (PhotoView) container.getTag(R.id.edit_content_item_review_doodle);

        DoodleView doodleView = doodleViews.ensureGet(currTag);
        // The doodle view follows the slate view's transform; the scale is forced to 1 unless zoom
        // is enabled.
        doodleView.attach(pager, slateView, zoomable ? scale : 1f);
        if (zoomable) {
            doodleView.setScaleX(scale);
            doodleView.setScaleY(scale);
        }

        slateView.setVisibility(slate ? View.VISIBLE : View.GONE);
        if (hasProductImage) {
            // With useSlate, the review view shows the page's original image. When there is no
            // original, the slate is shown instead.
            if (useSlate) {
                if (originalPaths != null && originalPaths.ensureGet(currTag) != null) {
                    ImageLoader.load(originalPaths.ensureGet(currTag), productImageView);
                    productImageView.setVisibility(View.GONE);
                    productImageView.setVisibility(View.VISIBLE);

                } else {
                    productImageView.setVisibility(View.GONE);
                    slateView.setVisibility(View.VISIBLE);
                }
            } else {
                // Without useSlate, the edited review path wins, then the current page path, then
                // the slate. For example, after updatePhotoPath("a.jpg", false) on page 2, both
                // reviewPaths and pagePaths hold a.jpg at index 2, so showReview(false) loads
                // a.jpg.
                if (reviewPaths.ensureGet(currTag) != null) {
                    ImageLoader.load(reviewPaths.ensureGet(currTag), productImageView);
                    productImageView.setVisibility(View.VISIBLE);
                } else if (pagePaths.ensureGet(currTag) != null) {
                    ImageLoader.load(pagePaths.ensureGet(currTag), productImageView);
                    productImageView.setVisibility(View.VISIBLE);
                } else {
                    productImageView.setVisibility(View.GONE);
                    slateView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            productImageView.setVisibility(View.GONE);
            slateView.setVisibility(View.VISIBLE);
        }

        // The doodle view measures against whichever image is visible, so strokes line up with the
        // picture on screen.
        doodleView.setReferView(productImageView.getVisibility() == View.VISIBLE ? productImageView : slateView);
        doodleView.setVisibility(doodle ? View.VISIBLE : View.GONE);
    }

    //显示草稿（底板层）
    public void showSlate() {
        updateViews(true, false, false, false);
    }

    //显示草稿和涂鸦（底板层）
    public void showSlateDoodle() {
        updateViews(true, false, false, true);
    }


    //显示拷贝；不显示其他内容
    public void showReview(boolean useSlate) {
        // useSlate true shows the originalPaths entry instead of the latest edited image.
        updateViews(false, true, useSlate, false);
    }

    //显示拷贝和涂鸦（顶板层）
    public void showReviewDoodle(boolean useSlate) {
        updateViews(false, true, useSlate, true);
    }

    /**
     * Binds a photo or text page. The picture container is tagged with its slate and review
     * PhotoViews so that later calls can reach them from the containers array alone. It is also
     * tagged with the page index for refreshAll.
     */
    private void bindPageItem(final int pageIndex, View itemView, ContentItem item) {
        ViewGroup parent = findParent(itemView);
        ViewGroup container = findContainer(itemView);
        View videoPlayBtn = findVideoPlayButton(itemView);
        ImageView frameView = findBackgroundView(itemView);
        PhotoView imageView = findSlate(itemView);
        ImageView audioView = findAudioView(itemView);
        ProgressBar loadingBar = findLoadingBar(itemView);
        TextView durationView = findDurationView(itemView);
        TextView txtEditor = findEditText(itemView);

        ViewGroup fm = (ViewGroup) itemView.findViewById(R.id.edit_content_create_pic_container);
        fm.setTag(R.id.edit_content_create_pic_container, fm);
        fm.setTag(R.id.edit_content_item_slate, imageView);
        PhotoView productImageView = (PhotoView) itemView.findViewById(R.id.edit_content_item_review_doodle);
        fm.setTag(R.id.edit_content_item_review_doodle, productImageView);

        // Registration has to come before refreshPhoto, which returns at once for an unregistered
        // index.
        containers.ensureSet(pageIndex, fm);
        fm.setTag(pageIndex);
        attachDoodle(pageIndex, fm);

        // The text view is shown only when the page has PageText content.
        if (TextUtils.isEmpty(ContentHelper.getPageItem(content, pageIndex, eFileType.PageText).content)) {
            txtEditor.setVisibility(View.GONE);
        } else {
            txtEditor.setVisibility(View.VISIBLE);
        }

        ContentHelper.getPageItem(content, pageIndex, eFileType.PageAudio);
        // Audio controls are never shown on photo pages.
        audioView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);

        // If the page carries a video URL, the thumbnail goes into the background frame. The play
        // button then passes the URL and its transcode state to ContentHelper.playVideo.
        final SPageItem videoPageItem = ContentHelper.getPageItem(content, pageIndex, eFileType.PageVideo);
        if (TextUtils.isEmpty(videoPageItem.contentUrl)) {
            videoPlayBtn.setVisibility(View.GONE);
        } else {
            frameView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            ContentHelper.loadImage(videoPageItem.thumbnailUrl, frameView);
            videoPlayBtn.setVisibility(View.VISIBLE);
            videoPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.onClick(v);
                    ContentHelper.playVideo(activity, videoPageItem.contentUrl, videoPageItem.isTranscodeDone());
                }
            });
        }

        // Chooses the slate image and decides whether the review image covers it.
        refreshPhoto(pageIndex);

        // Taps on either PhotoView go through onSlateTapped, with the background frame as the view
        // whose visibility follows contentLayout's parent.
        imageView.setOnViewTapListener(new PhotoTapListener(){

            @Override
            public void onViewTap(View view, float v, float v1) {
                onSlateTapped(view, frameView);
            }
        });

        productImageView.setOnViewTapListener(new PhotoTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                onSlateTapped(view, frameView);
            }
        });

    }

    /**
     * Binds the single video of the content. No container is registered, so the show* methods and
     * updatePhotoPath do nothing on this page. An empty URL leaves a placeholder image and no play
     * button.
     */
    private void bindAgcVideo(final int pageIndex, View itemView, final ContentItem item) {
        ViewGroup parent = findParent(itemView);
        ViewGroup container = findContainer(itemView);
        View videoPlayBtn = findVideoPlayButton(itemView);
        ImageView frameView = findBackgroundView(itemView);
        final PhotoView imageView = findSlate(itemView);
        ImageView audioView = findAudioView(itemView);
        ProgressBar loadingBar = findLoadingBar(itemView);
        TextView durationView = findDurationView(itemView);
        TextView txtEditor = findEditText(itemView);

        txtEditor.setVisibility(View.GONE);

        audioView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        if (TextUtils.isEmpty(item.video.getUrl())) {
            imageView.setImageResource(R.drawable.ls_type_frequency_bg);
            videoPlayBtn.setVisibility(View.GONE);
        } else {
            frameView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            ContentHelper.loadThumbnail(item.video.thumbnailUrl, frameView);
            videoPlayBtn.setVisibility(View.VISIBLE);
            videoPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.onClick(v);
                    // A non-empty videoTag plays the video in TxVideoPLayerActivity, passing the
                    // content type. Otherwise ContentHelper.playVideo is used with the transcode
                    // state.
                    if (!TextUtils.isEmpty(videoTag)) {
                        TxVideoPLayerActivity.start(activity, null, item.video.getUrl(),
                                null, null, new VideoCompletionCallback() {
                                    @Override
                                    public void onCompletion() {
                                        super.onCompletion();
                                    }
                                }, content.contentType);
                    } else {
                        ContentHelper.playVideo(activity, item.video.getUrl(), item.video.isTranscodeDone());
                    }
                }
            });
        }

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        imageView.setOnViewTapListener(new PhotoTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                onSlateTapped(view, frameView);
            }
        });

    }

    /**
     * Binds an audio page. Both the frame and the slate show the frequency placeholder, and the
     * play button gets a voice icon but stays hidden. No container or doodle view is registered
     * for this index.
     */
    private void bindAudio(final int audioIndex, View itemView, ContentItem item) {
        ImageView videoPlayBtn = (ImageView) findVideoPlayButton(itemView);
        ImageView frameView = findBackgroundView(itemView);
        PhotoView imageView = findSlate(itemView);
        ImageView audioView = findAudioView(itemView);
        TextView durationView = findDurationView(itemView);
        TextView txtEditor = findEditText(itemView);
        imageView.setEnabled(true);
        ResourceUtil.setImage(videoPlayBtn, R.drawable.ls_ori_voice_play);

        videoPlayBtn.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        frameView.setVisibility(View.VISIBLE);
        ResourceUtil.setImage(frameView, R.drawable.ls_type_frequency_bg);

        txtEditor.setVisibility(View.GONE);

        imageView.setVisibility(View.VISIBLE);
        ResourceUtil.setImage(imageView, R.drawable.ls_type_frequency_bg);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnViewTapListener(new PhotoTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                onSlateTapped(view, frameView);
            }
        });
    }

    /**
     * Reads the video from the first item of the page, so the page needs at least one item. It
     * otherwise handles playback the same way bindAgcVideo does.
     */
    private void bindPageVideo(final int videoIndex, View itemView, ContentItem item) {
        View videoPlayBtn = findVideoPlayButton(itemView);
        ImageView frameView = findBackgroundView(itemView);
        final PhotoView imageView = findSlate(itemView);
        ImageView audioView = findAudioView(itemView);
        ProgressBar loadingBar = findLoadingBar(itemView);
        TextView durationView = findDurationView(itemView);
        TextView txtEditor = findEditText(itemView);

        SContentPage page = item.page;
        final SPageItem pageItem = page.items.get(0);

        txtEditor.setVisibility(View.GONE);

        audioView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        if (TextUtils.isEmpty(pageItem.contentUrl)) {
            imageView.setImageResource(R.drawable.ls_type_frequency_bg);
            videoPlayBtn.setVisibility(View.GONE);
        } else {
            frameView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            ContentHelper.loadThumbnail(pageItem.thumbnailUrl, frameView);
            videoPlayBtn.setVisibility(View.VISIBLE);
            videoPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.onClick(v);
                    if (!TextUtils.isEmpty(videoTag)) {
                        TxVideoPLayerActivity.start(activity, null, pageItem.contentUrl,
                                null, null, new VideoCompletionCallback() {
                                    @Override
                                    public void onCompletion() {
                                        super.onCompletion();
                                    }
                                }, content.contentType);
                    } else {
                        ContentHelper.playVideo(activity, pageItem.contentUrl, pageItem.isTranscodeDone());
                    }
                }
            });
        }

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        imageView.setOnViewTapListener(new PhotoTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                onSlateTapped(view, frameView);
            }
        });
    }

    // 替换 原图 path
    public void setOriginalPaths(IndexArrary<String> originalPaths) {
        // Replaces pagePaths with the new entries and clears strokes on doodle views whose index
        // is within both arrays. It also drops every review path, then refreshAll reloads each
        // registered page. Passing null empties pagePaths and reviewPaths without clearing any
        // strokes in the loop.
        this.originalPaths = originalPaths;
        pagePaths.clear();
        if (originalPaths != null) {
            for (int i = 0; i < originalPaths.size(); i++) {
                this.pagePaths.ensureSet(i, originalPaths.get(i));
            }
        }
        if (originalPaths != null) {
            for (int i = 0; i < originalPaths.size(); i++) {
                if (i < doodleViews.size() && doodleViews.get(i) != null) {
                    doodleViews.get(i).clear();
                }
            }
        }
        reviewPaths.clear();
        refreshAll();
    }

    /**
     * The slate shows the first non-empty URL among the rendering, the photo mix and the plain
     * photo, or a placeholder. For example, a page with only a PagePhoto URL loads that photo. A
     * non-empty pagePaths entry then covers the slate with the review view.
     */
    private void refreshPhoto(int pageIndex) {

        if (containers.ensureGet(pageIndex) == null) {
            return;
        }
        ViewGroup container = containers.ensureGet(pageIndex);
        PhotoView imageView = (PhotoView) container.getTag(R.id.edit_content_item_slate);
        PhotoView productImageView = (PhotoView) container.getTag(R.id.edit_content_item_review_doodle);

        SPageItem photoMix = ContentHelper.getPageItem(content, pageIndex, eFileType.PagePhotoMix);
        SPageItem photoRendering = ContentHelper.getPageItem(content, pageIndex, eFileType.PagePhotoRenderings);
        SPageItem photo = ContentHelper.getPageItem(content, pageIndex, eFileType.PagePhoto);

        if (!TextUtils.isEmpty(photoRendering.contentUrl)) {
            ContentHelper.loadImage(photoRendering.contentUrl, imageView);
        } else if (!TextUtils.isEmpty(photoMix.contentUrl)) {
            ContentHelper.loadImage(photoMix.contentUrl, imageView);
        } else if (!TextUtils.isEmpty(photo.contentUrl)) {
            ContentHelper.loadImage(photo.contentUrl, imageView);
        } else {
            imageView.setImageResource(R.drawable.ls_type_frequency_bg);
        }

        if (pagePaths != null && !TextUtils.isEmpty(pagePaths.ensureGet(pageIndex))) {
            ImageLoader.load(pagePaths.ensureGet(pageIndex), productImageView);
            productImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            // Setting a transparent drawable removes any image the reused review view still holds
            // from an earlier binding.
            productImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            productImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the index's doodle view across rebinds, detaching it from its old parent first. A new
     * view gets the current paint size, a 5dp eraser and a red pen, and starts hidden.
     */
    private void attachDoodle(int pageIndex, ViewGroup container) {
        if (container == null) {
            return;
        }
        DoodleView doodleView = doodleViews.ensureGet(pageIndex);
        if (doodleViews.ensureGet(pageIndex) == null) {
            doodleView = new DoodleView(container.getContext());
            doodleView.setPaintSize(paintSize);
            doodleView.setEraserSize(DensityUtils.dpToPx(5));
            doodleView.setPenColor(Color.RED);
            doodleView.setVisibility(View.GONE);
        } else {
            // 移除doodleView的parent
            ViewGroup vx = (ViewGroup) doodleView.getParent();
            if (vx != null) {
                vx.removeView(doodleView);
            }
        }

        // 移除容器中的doodleView
        if (containerDoodles.get(container) != null) {
            container.removeView(containerDoodles.get(container));
        }

        // 将doodleView 加入到容器
        container.addView(doodleView);

        // Both maps are updated so that refreshAll and later rebinds see the new pairing.
        containerDoodles.put(container, doodleView);
        doodleViews.ensureSet(pageIndex, doodleView);
    }

    /**
     * Stores the size for doodle views created later and applies it at once to every existing one.
     */
    public void setPaintSize2(int paintSize) {
        this.paintSize = paintSize;
        updatePaintSizes();
    }

    private void updatePaintSizes() {
        if (doodleViews == null || doodleViews.isEmpty()) {
            return;
        }
        for (DoodleView doodleView : doodleViews) {
            if (doodleView != null) {
                doodleView.setPaintSize(paintSize);
            }
        }
    }

    /**
     * Counts the comma-separated breakpoint pieces. For example, "10,20,30" gives 3, and a value
     * with no comma gives 1. Java's split drops trailing empty pieces, so "10,20," gives 2.
     */
    private int countAudioSegments() {
        if (!audioSegmented) {
            return 1;
        }
        // audio 的段落的计数
        if (TextUtils.isEmpty(content.agcAudio.breakpoint) || !content.agcAudio.breakpoint.contains(",")) {
            return 1;
        }
        return content.agcAudio.breakpoint.split(",").length;
    }

    /**
     * The order matches setContent: pages, then the single video, then single audio.
     */
    private int countPages() {

        // Pages win over the video, and the video wins over audio. With none of these the count is
        // 0.
        if (content.pages != null && content.pages.size() > 0) {
            return content.pages.size();
        } else if (content.agcVideo != null) {
            return 1;
        } else if (content.hasSingleAudio()) {
            return countAudioSegments();
        } else {
            return 0;
        }
    }

    /**
     * The last position seen by onPageScrolled. It starts at -1, so the first scroll callback
     * always reports.
     */
    private int currentPage = -1;

    // 设置内容并生成页面
    public void setContent(SAgcContent content, IndexArrary<String> originalPaths) {
        // Copies originalPaths entries into pagePaths without clearing the indices beyond them. It
        // then builds one item per page, or one for the video, or one audio page made from
        // audioUrl. Each call creates a new ItemLoader that binds the items to the pager through
        // this adapter.
        this.content = content;
        this.originalPaths = originalPaths;
        if (originalPaths != null) {
            for (int i = 0; i < originalPaths.size(); i++) {
                this.pagePaths.ensureSet(i, originalPaths.get(i));
            }
        }
        ItemLoader<ContentItem> itemLoader = new ItemLoader<>(pager.getContext(), this, pager);
        List<ContentItem> items = new ArrayList<>();
        if (content.pages != null && content.pages.size() > 0) {
            for (SContentPage page : content.pages) {
                items.add(new ContentItem(null, page));
            }
        } else if (content.agcVideo != null) {
            items.add(new ContentItem(content.agcVideo, null));
        } else if (content.agcAudio != null && !TextUtils.isEmpty(content.agcAudio.audioUrl)) {
            items.add(new ContentItem(null, new SContentPage().createPage(content.agcAudio.audioUrl)));
        }
        itemLoader.setItems(items);
    }

    /**
     * Reports the current item and the page count when a page is selected, and whenever the
     * scrolled position changes. fireNow reports once right away. Each call adds another listener
     * to the pager.
     */
    public void setPageListener(final PageChangeSink pageChangeSink, boolean fireNow) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during a drag, so currentPage limits reports to
                // changes of position.
                if (currentPage != position) {
                    currentPage = position;
                    pageChangeSink.onPageChanged(pager.getCurrentItem(), countPages());
                }
            }

            @Override
            public void onPageSelected(int position) {
                pageChangeSink.onPageChanged(pager.getCurrentItem(), countPages());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (fireNow) {
            pageChangeSink.onPageChanged(pager.getCurrentItem(), countPages());
        }
    }

    /**
     * Removes every display path but keeps reviewPaths. refreshAll then clears the strokes and
     * shows the slate images again.
     */
    public void clearAll() {
        pagePaths.clear();
        refreshAll();
    }

    /**
     * Resets one page's display and review paths, then reloads that page; its doodle strokes stay.
     */
    public void clearPage(int position) {
        pagePaths.ensureSet(position, null);
        reviewPaths.ensureSet(position, null);

        refreshPhoto(position);
    }

    // 当前page更新图片显示地址
    public void updatePhotoPath(String photoPath, boolean isSource) {
        // Does nothing when the current page is not a registered photo page. With isSource true,
        // only pagePaths is updated; otherwise reviewPaths gets the same path. Visibility is
        // unchanged, so the image appears only if the review view is already shown.
        ViewGroup container = containers.ensureGet(pager.getCurrentItem());
        if (container == null) {
            return;
        }

        pagePaths.ensureSet(pager.getCurrentItem(), photoPath);
        if (!isSource) {
            reviewPaths.ensureSet(pager.getCurrentItem(), photoPath);
        }

        PhotoView productImageView = (PhotoView) container.getTag(R.id.edit_content_item_review_doodle);
        // 设置显示图片
        ImageLoader.load(photoPath, productImageView);

    }


    /**
     * Takes effect on the next page count sent to the page listener.
     */
    public void setAudioSegmented(boolean segmented) {
        this.audioSegmented = segmented;
    }

    /**
     * The audio check runs first, then a page carrying a video, then the single content video. Any
     * other item is bound as a photo page.
     */
    @Override
    public void bindItem(final int position, View itemView, ContentItem item) {
        if (ContentHelper.isAudioPage(item.page)) {
            bindAudio(position, itemView, item);
        } else if (item.page != null && item.page.hasPageVideo()) {
            bindPageVideo(position, itemView, item);
        } else if (item.video != null) {
            bindAgcVideo(position, itemView, item);
        } else {
            bindPageItem(position, itemView, item);
        }
    }

    /**
     * Every page uses the same layout, and the binders show or hide its parts.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_product_show, parent, false);
    }

    // 清除指定page的原图和显示图path
    public void clearPaths(int index) {
        // Writes into the caller's originalPaths array. No view is refreshed, so the change
        // appears only on the next refresh or show* call.
        if (originalPaths != null) {
            originalPaths.ensureSet(index, null);
        }
        if (pagePaths != null) {
            pagePaths.ensureSet(index, null);
        }
    }

    /**
     * Returns null for an index that has never been bound as a photo page.
     */
    public DoodleView getDoodle(int index) {
        return doodleViews.ensureGet(index);
    }

    /**
     * Does nothing if the page has no registered container. Disabling also hides the overlay, so a
     * turned-off doodle view no longer blocks taps in onSlateTapped.
     */
    public void setDoodleEnabled(boolean enable, int index) {
        DoodleView dv = doodleViews.ensureGet(index);
        ViewGroup container = containers.ensureGet(index);
        if (container == null) {
            return;
        }

        if (dv != null) {
            dv.setEnable(enable);
        }

        if (!enable) {
            // 如果不能涂鸦了，隐藏已有的doodleView
            hideDoodle(index);
        }
    }

    public void hideDoodle(int index) {
        DoodleView dv = doodleViews.ensureGet(index);
        if (dv != null) {
            dv.setVisibility(View.GONE);
        }
    }

    /**
     * onSlateTapped uses this to swallow taps while drawing is visible.
     */
    public boolean isDoodleVisible() {
        DoodleView doodleView = getDoodle(pager.getCurrentItem());
        return doodleView != null && doodleView.getVisibility() == View.VISIBLE;
    }

    /**
     * A value of 1 is applied to the doodle view but not stored. For example, setZoom(2) then
     * setZoom(1) leaves the doodle at 1 while scale stays 2, so the next updateViews call with
     * zoom enabled scales the doodle back to 2.
     */
    public void setZoom(float scaleVal) {
        if (scaleVal != 1f) {
            this.scale = scaleVal;
        }
        DoodleView doodleView = doodleViews.ensureGet(pager.getCurrentItem());
        if (doodleView == null) {
            return;
        }
        doodleView.setScaleY(scaleVal);
        doodleView.setScaleX(scaleVal);
    }
}
