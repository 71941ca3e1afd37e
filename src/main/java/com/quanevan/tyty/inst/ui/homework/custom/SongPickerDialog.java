/*
 * Shows the given songs with their durations in a dialog built in code, or an empty message when
 * there are none, with a cancel text below. A song tap or cancel sets handled, dismisses, then
 * calls onSongSelected or onCancel. The dismiss listener calls onClose only when handled is still
 * false, so back or an outside tap report onClose. show resets handled, which lets one dialog be
 * shown again.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.SongModel;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 从手机里的音乐中选一首：列出歌名和时长，点一首交给监听者并关闭；点“取消”是 onCancel，
 * 其他方式关掉（返回键、点外面）是 onClose。
 */
public class SongPickerDialog extends Dialog {

    /** 选歌结果。onSongSelected 和 onSongPicked 是同一件事的两个名字，覆盖一个即可 */
    public interface Listener {
        void onClose();

        void onCancel();

        /**
         * Forwards to onSongPicked, so a listener may override either one; overriding neither does
         * nothing.
         */
        default void onSongSelected(SongModel song) {
            onSongPicked(song);
        }

        default void onSongPicked(SongModel song) {
        }
    }

    /** 同 Listener */
    public interface PickerListener extends Listener {
    }

    private final List<SongModel> songs;
    private Listener listener;
    /**
     * True once a song or cancel was chosen during the current showing.
     */
    private boolean handled;

    public SongPickerDialog(BaseActivity activity, List<SongModel> songs) {
        super(activity);
        // Null songs become an empty list, which shows the empty message.
        this.songs = songs != null ? songs : new ArrayList<>();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent(activity));
        setOnDismissListener(d -> {
            // Skipped when handled is set, so each showing delivers at most one of onClose,
            // onCancel or onSongSelected.
            if (!handled && listener != null) listener.onClose();
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPickerListener(PickerListener listener) {
        setListener(listener);
    }

    @Override
    public void show() {
        handled = false;
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View buildContent(BaseActivity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(R.string.g1_song_pick_title);
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        if (songs.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText(R.string.g1_song_empty);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(0, pad, 0, pad);
            root.addView(empty);
        } else {
            List<String> names = new ArrayList<>();
            for (SongModel song : songs) {
                // Each row reads as the title, two spaces, then mm:ss, e.g. "title  03:05".
                names.add(song.getTitle() + "  " + formatDuration(song.getDuration()));
            }
            ListView list = new ListView(activity);
            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
            list.setOnItemClickListener((parent, view, position, id) -> {
                // handled is set before dismiss so the dismiss listener does not also call
                // onClose.
                handled = true;
                dismiss();
                // position indexes songs directly because names was built in the same order.
                if (listener != null) listener.onSongSelected(songs.get(position));
            });
            // The list gets a fixed height of 320 dp.
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(320 * density)));
        }

        TextView cancel = new TextView(activity);
        cancel.setText(R.string.button_q_xiao);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, pad, 0, 0);
        cancel.setOnClickListener(v -> {
            handled = true;
            dismiss();
            if (listener != null) listener.onCancel();
        });
        root.addView(cancel);
        return root;
    }

    /** 秒写成 mm:ss（SongModel 的时长是秒） */
    private static String formatDuration(int duration) {
        // Negative durations show as 00:00; 185 gives "03:05" and 6000 gives "100:00", since
        // minutes are not capped.
        int seconds = Math.max(0, duration);
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
