/*
 * Shows each SElement's title in a single-line, centred TextView within a horizontal list. A
 * position with an entry in the shared itemWidths list takes that width; other positions wrap
 * their content. A click reports the holder's current adapter position to clickListener.
 */
package com.quanevan.tyty.inst.ui.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.service.media.model.SElement;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

/**
 * 作业检查表顶部的任务标题（横向）。itemWidths 有值时按它给每项定宽，点一项回调它的位置。
 */
public class CheckTaskRightTitleRecycleAdapter extends RecyclerView.Adapter<CheckTaskRightTitleRecycleAdapter.TitleHolder> {
    /**
     * Never null: both the constructor and setElements replace a null list with an empty one.
     */
    private List<SElement> elements;
    /**
     * The caller's list is kept by reference, not copied, so the owner's later changes show at the
     * next bind.
     */
    private final List<Integer> itemWidths;
    private final ResultCallback<Integer> clickListener;

    public CheckTaskRightTitleRecycleAdapter(List<SElement> elements, List<Integer> itemWidths, ResultCallback<Integer> clickListener) {
        this.elements = elements != null ? elements : new ArrayList<>();
        this.itemWidths = itemWidths;
        this.clickListener = clickListener;
    }

    /**
     * Does not notify the adapter; the caller has to call a notify method for the new list to
     * appear.
     */
    public void setElements(List<SElement> elements) {
        this.elements = elements != null ? elements : new ArrayList<>();
    }

    @NonNull
    @Override
    public TitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        // These padding values are in pixels.
        text.setPadding(16, 8, 16, 8);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new TitleHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull TitleHolder holder, int position) {
        SElement element = elements.get(position);
        holder.text.setText(element.title);
        ViewGroup.LayoutParams lp = holder.text.getLayoutParams();
        // With itemWidths [120], position 0 is 120 px wide and position 1 wraps its content; a
        // null list makes every item wrap.
        lp.width = itemWidths != null && position < itemWidths.size() ? itemWidths.get(position) : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.text.setLayoutParams(lp);
        // The position is read at click time rather than captured at bind time, so a moved item
        // reports where it is now. While the item is being removed it can be
        // RecyclerView.NO_POSITION (-1).
        holder.text.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onResult(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the constructor or setElements last installed.
        return elements.size();
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TitleHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
