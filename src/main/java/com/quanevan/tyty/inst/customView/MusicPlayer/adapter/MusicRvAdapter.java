/*
 * Binds PlaylistItem rows for a playlist RecyclerView. Each row gets a Glide thumbnail with
 * placeholders, a name, a duration and a zero-padded row number. The row at selectedPosition is
 * highlighted with the theme colour, a play icon and a playing background. The normal state
 * (OperateState.NULL) hides checkboxes, while any other state shows them for items that are not
 * old data. When checkable and a DoneChecker is set, a done/cycle tag or a done icon is shown.
 * setThemeHelper must be called before binding, since convert uses themeHelper unconditionally.
 */
package com.quanevan.tyty.inst.customView.MusicPlayer.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.RoundImageView;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerPlaylistViewNew.OperateState;

import com.bumptech.glide.Glide;

import listener.DoneChecker;

import theme.ThemeHelper;

import resources.ResourceUtil;

import java.util.List;

public class MusicRvAdapter extends BaseQuickAdapter<PlaylistItem, BaseViewHolder> {

    private ThemeHelper themeHelper;
    /**
     * Compared against the holder's layout position, not against PlaylistItem.index.
     */
    private int selectedPosition = 0;
    private OperateState operateState = OperateState.NULL;
    private boolean checkable;
    private DoneChecker doneChecker;

    public MusicRvAdapter(){
        super(R.layout.item_list_music);
    }

    public MusicRvAdapter(@Nullable List<PlaylistItem> data) {
        super(R.layout.item_list_music, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final PlaylistItem item) {
        final RoundImageView cellImage = helper.getView(R.id.image);
        final ViewGroup containerView = helper.getView(R.id.play_list_container_view);
        final ColorFiltImageView playImageView = helper.getView(R.id.cell_playlist_state);
        final CheckBox selectCheckBox = helper.getView(R.id.tv_item_play_label);
        final TextView numberText = helper.getView(R.id.tv_item_play_num);
        final TextView nameText = helper.getView(R.id.tv_item_music_name);
        final TextView timeLabel = helper.getView(R.id.cell_playlist_duration);
        final TextView doneTag = helper.getView(R.id.cell_playlist_count);
        final ImageView doneIcon = helper.getView(R.id.iv_done);


        // A missing duration shows a placeholder instead of an empty label.
        if (TextUtils.isEmpty(item.duration)) {
            timeLabel.setText("-- : --");
        } else {
            timeLabel.setText(item.duration);
        }



        Glide.with(cellImage).load(item.snapshotUrl).placeholder(R.drawable.ls_listen_music_space_image).error( R.drawable.ls_listen_music_list_space_image).into(cellImage);
        // Falls back to lessonTitle when musicName is empty.
        nameText.setText(TextUtils.isEmpty(item.musicName) ? item.lessonTitle : item.musicName);


        if (operateState == OperateState.NULL) {
            if (helper.getLayoutPosition() == selectedPosition) {
                nameText.setSelected(false);
                themeHelper.setTextColor(nameText, R.color.ls_color_theme);
                themeHelper.setTextColor(numberText, R.color.ls_color_theme);
                numberText.setVisibility(View.GONE);
                selectCheckBox.setVisibility(View.GONE);
                playImageView.setVisibility(View.VISIBLE);
                // Selection is cleared above and set again on a later pass through the view's
                // message queue.
                playImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        nameText.setSelected(true);
                    }
                });
                containerView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.klt_palying_bg));

            } else {
                nameText.setSelected(false);
                themeHelper.setTextColor(nameText, R.color.black_text_color_2);
                themeHelper.setTextColor(numberText, R.color.black_text_color_2);
                numberText.setVisibility(View.VISIBLE);
                selectCheckBox.setVisibility(View.GONE);
                playImageView.setVisibility(View.GONE);
                containerView.setBackgroundResource(R.color.transparent);
            }
            // Example: layout position 0 shows "01" and position 11 shows "12".
            numberText.setText(String.format("%02d", helper.getLayoutPosition() + 1));
        } else  {

            nameText.setSelected(false);
            themeHelper.setTextColor(nameText, R.color.black_text_color_2);
            numberText.setVisibility(View.VISIBLE);
            numberText.setText(String.format("%02d", helper.getLayoutPosition() + 1));
            themeHelper.setTextColor(nameText, R.color.black_text_color_2);
            themeHelper.setTextColor(numberText, R.color.black_text_color_2);

            // Old-data items use INVISIBLE, keeping the checkbox's space so rows stay aligned, and
            // get the light colour; other items show the checkbox reflecting item.select.
            if(item.isOldData) {
                selectCheckBox.setVisibility(View.INVISIBLE);
                themeHelper.setTextColor(nameText, R.color.ls_color_light);
            } else {
                selectCheckBox.setVisibility(View.VISIBLE);
                themeHelper.setTextColor(nameText, R.color.black_text_color_2);
                selectCheckBox.setChecked(item.select);
            }

            // In edit mode, the selected row also gets the play icon and playing background;
            // checkbox visibility is left as set above.
            if (helper.getLayoutPosition() == selectedPosition) {
                nameText.setSelected(false);
                themeHelper.setTextColor(nameText, R.color.ls_color_theme);
                themeHelper.setTextColor(numberText, R.color.ls_color_theme);
                numberText.setVisibility(View.GONE);
                playImageView.setVisibility(View.VISIBLE);
                playImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        nameText.setSelected(true);
                    }
                });
                containerView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.klt_palying_bg));
            } else {
                containerView.setBackgroundResource(R.color.transparent);
                numberText.setVisibility(View.VISIBLE);
                playImageView.setVisibility(View.GONE);
            }
        }

        if (checkable && doneChecker != null) {
            // Example: doneTimes 2 and cycle 3 show "2/3"; when doneChecker reports the item done,
            // the icon replaces the tag.
            final int count = item.cycle;
            final int index = item.doneTimes;
            if (doneChecker.isDone(item.lessonId, item.itemId)) {
                doneTag.setVisibility(View.GONE);
                doneIcon.setVisibility(View.VISIBLE);
            } else {
                doneTag.setText(String.format("%d/%d", index, count));
                doneTag.setVisibility(View.VISIBLE);
                doneIcon.setVisibility(View.GONE);
            }
        } else {
            doneIcon.setVisibility(View.GONE);
            doneTag.setVisibility(View.GONE);
        }

    }

    /**
     * Sets both the selection and the state, then rebinds all rows once.
     */
    public void updateSelection(int position, OperateState state) {
        this.selectedPosition = position;
        this.operateState = state;
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        // Rebinds only when the position actually changes.
        setSelectedPosition(position, position != this.selectedPosition);
    }

    public void setSelectedPosition(int position, boolean isNotify) {
        selectedPosition = position;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every row so all checkboxes and highlights switch at once.
     */
    public void setOperateState(OperateState operateState) {
        this.operateState = operateState;
        notifyDataSetChanged();
    }


    public void setThemeHelper(ThemeHelper themeHelper) {
        this.themeHelper = themeHelper;
    }

    /**
     * Does not rebind; it takes effect on the next bind, as does setDoneChecker.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setDoneChecker(final DoneChecker doneChecker) {
        this.doneChecker = doneChecker;
    }
}
