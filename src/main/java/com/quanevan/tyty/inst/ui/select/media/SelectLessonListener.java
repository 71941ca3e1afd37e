/*
 * Shows a lesson's pages in a ViewPager, each page a ListView of point-read sentences with check
 * marks. setData rebuilds the page assets and one SentenceAdapter per page, then notifies the
 * pager. A page's sentences come from positions when that entry has items, otherwise from the page
 * asset itself. A tap plays the sentence's time range of resourceUrl on one MediaPlayer, hands the
 * item to the point-read listener or the page, and refreshes every list. stopPlaying is the single
 * teardown path: it cancels the timed stop, releases the player and reports the end of play.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.SPagePointRead;
import com.quanevan.service.media.model.SPointReadItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pointread.PointReadClickListener;

/**
 * The list mode of the pages preview: a pager with one list per page, the page's point-read
 * sentences, each ticked when chosen. Tapping a sentence plays its part of the lesson audio and
 * passes the sentence to the point-read listener, which chooses it or not.
 */
public class SelectLessonListener {

    /** Hears the playing of a sentence. */
    public interface Callback {
        /**
         * Called with true once playback has started after preparing, and with false whenever
         * stopPlaying ends a sentence that was playing.
         */
        void onPlayStateChanged(SPointReadItem item, boolean playing);
    }

    private final Activity activity;
    private final ViewPager viewPager;
    private final String resourceUrl;
    private final List<SPagePointRead> positions;
    /**
     * Parallel lists: pageAdapters.get(i) shows the sentences of pages.get(i).
     */
    private final List<LessonAssets> pages = new ArrayList<>();
    private final List<SentenceAdapter> pageAdapters = new ArrayList<>();
    private final ListRefresher listAdapter = new ListRefresher();
    /**
     * Posts the timed stop on the main thread; stopPlaying clears every pending post on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PointReadClickListener pointReadClickListener;
    private Callback callback;
    /**
     * At most one player exists at a time; play always calls stopPlaying before creating the next
     * one.
     */
    private MediaPlayer player;
    /**
     * Rows compare against this by identity to colour the playing sentence blue.
     */
    private SPointReadItem playingItem;

    /** positions: the point-read sentences of each page (a page's own are used when missing). */
    public SelectLessonListener(Activity activity, ViewPager viewPager, String resourceUrl, List<SPagePointRead> positions) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.resourceUrl = resourceUrl;
        // A null list becomes empty, so itemsOf falls back to each page's own point-read data.
        this.positions = positions != null ? positions : new ArrayList<>();
        viewPager.setAdapter(new PagesAdapter());
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Refreshes the ticks of all page lists. */
    public ListRefresher getListAdapter() {
        return listAdapter;
    }

    public void setOnPointReadClickListener(PointReadClickListener listener) {
        this.pointReadClickListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setData(List<LessonAssets> assets) {
        pages.clear();
        // Adapters are cleared with the pages so indices stay aligned.
        pageAdapters.clear();
        if (assets != null) {
            pages.addAll(assets);
            for (int i = 0; i < assets.size(); i++) {
                pageAdapters.add(new SentenceAdapter(i));
            }
        }
        // PagesAdapter returns POSITION_NONE, so this rebuilds every page view, not just the
        // count.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void stopPlaying() {
        // Cancels the previous sentence's timed stop; otherwise it would fire later and cut the
        // next sentence short.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        // playingItem is cleared before the refresh so no row stays blue, and the stopped item is
        // still reported.
        SPointReadItem item = playingItem;
        playingItem = null;
        listAdapter.refresh();
        if (item != null && callback != null) {
            callback.onPlayStateChanged(item, false);
        }
    }

    private List<SPointReadItem> itemsOf(int page) {
        // For example, with 2 entries in positions, page 3 has no entry and uses the page asset's
        // own point-read data.
        SPagePointRead pointRead = page < positions.size() ? positions.get(page) : null;
        if (pointRead == null || pointRead.items == null) {
            pointRead = pages.get(page).getPointRead();
        }
        // An empty list instead of null lets adapters report 0 rows.
        return pointRead == null || pointRead.items == null ? new ArrayList<>() : pointRead.items;
    }

    private void onSentenceClick(int page, SPointReadItem item) {
        // Playing first also runs stopPlaying, so the previous sentence ends before the new click
        // is handled.
        play(item);
        if (pointReadClickListener != null) {
            pointReadClickListener.onPointReadClick(item);
        } else {
            pages.get(page).onClickPointReadItem(item);
        }
        // Repaints every page so check marks reflect the choice just made.
        listAdapter.refresh();
    }

    /** Plays the sentence's part (start to end, ms) of the lesson audio. */
    private void play(SPointReadItem item) {
        stopPlaying();
        // The previous sentence is already stopped; with no URL or an empty range (for example
        // start 1500, end 1500) nothing plays.
        if (TextUtils.isEmpty(resourceUrl) || item.end <= item.start) {
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Stored before setDataSource so the failure branch's stopPlaying releases this player.
        player = mediaPlayer;
        playingItem = item;
        try {
            mediaPlayer.setDataSource(resourceUrl);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            stopPlaying();
            return;
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.seekTo(item.start);
            mp.start();
            if (callback != null) {
                callback.onPlayStateChanged(item, true);
            }
            // The stop is scheduled only once playback starts, so preparation time is not counted;
            // start 2000 and end 5500 stop after 3500 ms.
            handler.postDelayed(this::stopPlaying, item.end - item.start);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stopPlaying();
            // Returning true marks the error as handled, so MediaPlayer does not go on to report
            // completion.
            return true;
        });
        // Prepares off the calling thread; seeking and playing happen in the prepared listener.
        mediaPlayer.prepareAsync();
    }

    /** What getListAdapter gives: the page lists, refreshed together. */
    public class ListRefresher {
        public void refresh() {
            for (SentenceAdapter adapter : pageAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListView list = new ListView(activity);
            // Builds a fresh list per page each time the pager asks, bound to that page's adapter.
            list.setTag(position);
            list.setAdapter(pageAdapters.get(position));
            list.setOnItemClickListener((parent, view, index, id) ->
                    onSentenceClick(position, itemsOf(position).get(index)));
            container.addView(list);
            return list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged drop and recreate every page view.
            return POSITION_NONE;
        }
    }

    private class SentenceAdapter extends BaseAdapter {
        private final int page;

        SentenceAdapter(int page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            return itemsOf(page).size();
        }

        @Override
        public Object getItem(int position) {
            return itemsOf(page).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when it is a CheckedTextView; otherwise builds one.
            CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView : newRow();
            SPointReadItem item = itemsOf(page).get(position);
            view.setText(item.text);
            // The check mark comes from the page asset, which holds the chosen sentences.
            view.setChecked(pages.get(page).hasCheckPointReadItem(item));
            view.setTextColor(item == playingItem ? Color.rgb(0x3B, 0x8C, 0xFF) : Color.DKGRAY);
            return view;
        }

        private CheckedTextView newRow() {
            CheckedTextView row = new CheckedTextView(activity);
            TypedValue checkMark = new TypedValue();
            // Uses the theme's multiple-choice indicator so rows match system check-box lists.
            activity.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, checkMark, true);
            row.setCheckMarkDrawable(checkMark.resourceId);
            // 12 dp in pixels; at density 2.0 this is 24 px on each side.
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            return row;
        }
    }
}
