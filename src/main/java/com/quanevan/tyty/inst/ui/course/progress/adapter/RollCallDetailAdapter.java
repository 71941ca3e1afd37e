/*
 * Binds each order entry of a consumption detail to a two-line row. The course name goes on top,
 * with a formatted line of consumed and remaining periods below it. An extra note is appended when
 * the consumption was automatic. The autoConsume flag is given once at construction and applies to
 * every row, and the row's action view is hidden on every bind.
 */
package com.quanevan.tyty.inst.ui.course.progress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.service.social.model.course.CourseConsumptionDetail;
import com.quanevan.tyty.inst.R;

import java.util.List;

import resources.ResourceUtil;

/**
 * 点名后各门课（或课卡）的课时消耗：课名、这次消耗的课时、剩余课时；自动消课时加注。
 */
public class RollCallDetailAdapter extends RecyclerView.Adapter<RollCallDetailAdapter.RowHolder> {
    private final Context context;
    private final List<CourseConsumptionDetail.OrderInfoListDTO> items;
    /**
     * One flag for the whole list, not for each item.
     */
    private final boolean autoConsume;

    public RollCallDetailAdapter(Context context, List<CourseConsumptionDetail.OrderInfoListDTO> items, boolean autoConsume) {
        this.context = context;
        this.items = items;
        this.autoConsume = autoConsume;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row view itself.
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.area_g1_two_line_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        CourseConsumptionDetail.OrderInfoListDTO item = items.get(position);
        holder.title.setText(item.getCourseName());
        // g1_rollcall_row is a format pattern with two arguments, consumed periods first and
        // remaining periods second; its placeholders must follow that order.
        String detail = String.format(ResourceUtil.getString(R.string.g1_rollcall_row), item.getConsumePeriod(), item.getResiduePeriod());
        // The auto note is appended to the end of the same line rather than shown in a view of its
        // own.
        holder.subtitle.setText(autoConsume ? detail + ResourceUtil.getString(R.string.g1_rollcall_auto) : detail);
        // Set to GONE on every bind, so a recycled row never shows it.
        holder.action.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the three text views once per inflated row, so binding does no lookups.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView action;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.g1_item_title);
            subtitle = itemView.findViewById(R.id.g1_item_subtitle);
            action = itemView.findViewById(R.id.g1_item_action);
        }
    }
}
