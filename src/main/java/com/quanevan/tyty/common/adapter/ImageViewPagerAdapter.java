/*
 * Each page's sentence list sits in a ScrollView anchored to the page bottom and is kept on the
 * page under the h_point_read_list key, so bindPointRead can clear and refill it at any time.
 * Three paths refill it: instantiateItem when a page is built, refreshPage for one page, and
 * onItemClick after each tap. refreshPointRead instead rebuilds every live page through
 * notifyDataSetChanged. Rows never keep their own check state; each refill asks the provider again
 * by page and sentence index.
 */
package com.quanevan.tyty.common.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;

import com.quanevan.service.media.model.SPagePointRead;
import com.quanevan.service.media.model.SPointReadItem;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;

import java.util.ArrayList;
import java.util.List;

import pager.SkinManager;
import pager.SpeedDialog;
import pointread.PointReadClickListener;
import resource.DownloadItem;

/**
 * 课文页图片的翻页适配器：每页一张图片（已下载时用本机文件），图片下部列出这一页的点读句子
 * （页面的 SPagePointRead 要显示勾选框时带勾选框）。每页是一个 tag 为页序号的 RelativeLayout。
 * 点一句时先问拦截者，再交给点读监听者，勾选状态由 setItemCheckedProvider 给的提供者决定。
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final SkinManager interceptor;
    /**
     * The page count comes from photos alone.
     */
    private final List<DownloadItem> photos;
    /**
     * Indexed like photos but may be shorter; a missing or null entry means the page has no
     * sentences.
     */
    private final List<SPagePointRead> pointReads;
    private PointReadClickListener pointReadClickListener;
    /**
     * Asked for each row's check state; with no provider set, every row is unchecked.
     */
    private SpeedDialog itemCheckedProvider;
    /**
     * Both flags start false, so no sentence list shows until refreshPointRead is called with show
     * true.
     */
    private boolean showPointRead;
    /**
     * When true, rows the provider reports as unchecked are left out.
     */
    private boolean checkedOnly;

    /**
     * @param interceptor 点一句时先问它，true 时不处理这次点击；可为 null
     * @param photos      各页的图片
     * @param pointReads  各页的点读区域（与 photos 对应，可有 null）
     */
    public ImageViewPagerAdapter(Activity activity, SkinManager interceptor, List<DownloadItem> photos, List<SPagePointRead> pointReads) {
        this.activity = activity;
        this.interceptor = interceptor;
        // Null lists become empty ones, so with no photos getCount is 0.
        this.photos = photos != null ? photos : new ArrayList<>();
        this.pointReads = pointReads != null ? pointReads : new ArrayList<>();
    }

    public void setOnPointReadClickListener(PointReadClickListener listener) {
        this.pointReadClickListener = listener;
    }

    public void setItemCheckedProvider(SpeedDialog provider) {
        this.itemCheckedProvider = provider;
    }

    /**
     * 显示或隐藏各页的点读句子。
     *
     * @param show        显示点读句子
     * @param checkedOnly 只显示勾选了的句子
     */
    public void refreshPointRead(boolean show, boolean checkedOnly) {
        this.showPointRead = show;
        this.checkedOnly = checkedOnly;
        notifyDataSetChanged();
    }

    /** 按勾选状态重画一页（page 为 null 时不做）。 */
    public void refreshPage(RelativeLayout page) {
        if (page == null || !(page.getTag() instanceof Integer)) {
            return;
        }
        // The page index is read back from the Integer tag set in instantiateItem; a page without
        // one is ignored.
        bindPointRead(page, (Integer) page.getTag());
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every live page, which is
        // how refreshPointRead's flags take effect.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout page = new RelativeLayout(activity);
        // The plain tag holds the position and the keyed tag below holds the list, so both live on
        // one view.
        page.setTag(position);

        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPhoto(image, photos.get(position));

        ScrollView scroll = new ScrollView(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // 0xCC of 0xFF is about 80% opaque white, so the image shows faintly behind the sentences.
        list.setBackgroundColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
        scroll.addView(list);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        page.addView(scroll, lp);
        // Stored on the page so later refills find the list without searching the view tree.
        page.setTag(R.id.h_point_read_list, list);

        bindPointRead(page, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void showPhoto(ImageView image, DownloadItem photo) {
        // No photo or no address leaves the image empty.
        if (photo == null || photo.url == null) {
            return;
        }
        // A downloaded image is shown from its local path; any other image loads from its address.
        if (AppContext.downloader != null && AppContext.downloader.isDownloaded(photo.url)) {
            AppContext.imageLoader.displayLocal(AppContext.downloader.getLocalPath(photo.url), image, false, false);
        } else {
            AppContext.imageLoader.display(photo.url, image);
        }
    }

    private void bindPointRead(RelativeLayout page, int position) {
        Object tag = page.getTag(R.id.h_point_read_list);
        if (!(tag instanceof LinearLayout)) {
            return;
        }
        LinearLayout list = (LinearLayout) tag;
        list.removeAllViews();
        // Guards a pointReads list shorter than photos: with 5 photos and 3 entries, pages 3 and 4
        // get no sentences.
        SPagePointRead pointRead = position < pointReads.size() ? pointReads.get(position) : null;
        List<SPointReadItem> items = pointRead != null ? pointRead.getItems() : null;
        if (!showPointRead || items == null || items.isEmpty()) {
            ((View) list.getParent()).setVisibility(View.GONE);
            return;
        }
        ((View) list.getParent()).setVisibility(View.VISIBLE);
        // 8 dp in pixels: at density 2.0, pad is 16, giving 16 px on the sides and 8 px above and
        // below.
        int pad = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            // index is the sentence's place in the full list, not among shown rows, so the
            // provider and interceptor see the same numbering whether or not checkedOnly hides
            // rows.
            final int index = i;
            final SPointReadItem item = items.get(i);
            boolean checked = itemCheckedProvider != null && itemCheckedProvider.isItemChecked(position, i);
            // With checkedOnly set and no provider, every row is skipped and the panel stays
            // visible but empty.
            if (checkedOnly && !checked) {
                continue;
            }
            CheckBox row = new CheckBox(activity);
            row.setText(item.text);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setChecked(checked);
            // A null button drawable hides the box, so the row looks like plain text.
            if (!pointRead.showCheckbox) {
                row.setButtonDrawable(null);
            }
            // CheckBox toggles itself before this listener runs, but onItemClick then rebuilds the
            // list, so the shown state returns to whatever the provider reports.
            row.setOnClickListener(v -> onItemClick(page, position, index, item));
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void onItemClick(RelativeLayout page, int position, int index, SPointReadItem item) {
        // When the interceptor returns true the listener hears nothing, but the list is still
        // rebuilt.
        if (interceptor == null || !interceptor.intercept(position, index)) {
            if (pointReadClickListener != null) {
                pointReadClickListener.onPointReadClick(item);
            }
        }
        // Rebuilding after the listener lets a check change made during the click show at once.
        bindPointRead(page, position);
    }
}
