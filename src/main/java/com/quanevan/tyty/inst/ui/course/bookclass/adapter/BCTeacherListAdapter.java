/*
 * Binds one flat list over two backing lists: positions below times.size() show time slots, and
 * the rest show booking records. Taps go to an ItemActionListener, split into a slot tap, a record
 * tap and a record's detail tap. Sizes are read at every call, so after the page changes either
 * list it has to notify the adapter for the rows to follow.
 */
package com.quanevan.tyty.inst.ui.course.bookclass.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.bookclass.ReservationRecordBean;
import com.quanevan.service.social.model.bookclass.ReserveCourseTime;
import com.quanevan.tyty.inst.R;

import java.util.List;

import resources.ResourceUtil;
import util.NicknameUtils;

/**
 * 老师一天的约课：先列可约的时段，再列已约的记录。列表对象由页面持有并就地更新。
 */
public class BCTeacherListAdapter extends RecyclerView.Adapter<BCTeacherListAdapter.RowHolder> {
    /**
     * Both types inflate the same layout; the type only keeps the two kinds of row in separate
     * recycle pools.
     */
    private static final int TYPE_TIME = 0;
    private static final int TYPE_RECORD = 1;

    /**
     * Taps reach these methods only when a listener was given; with a null listener, taps do
     * nothing.
     */
    public interface ItemActionListener {
        /** 点记录的“详情”。 */
        void onRecordDetailClick(ReservationRecordBean reservationRecord);

        /**
         * A tap anywhere on a record row other than its detail action.
         */
        void onRecordClick(ReservationRecordBean reservationRecord);

        /**
         * A tap on a time slot row.
         */
        void onTimeClick(ReserveCourseTime reserveTime);
    }

    private final BaseActivity activity;
    /**
     * Both lists are held by reference, so changes the page makes are seen on the next bind.
     */
    private final List<ReserveCourseTime> times;
    private final List<ReservationRecordBean> records;
    private final ItemActionListener listener;

    public BCTeacherListAdapter(BaseActivity activity, List<ReserveCourseTime> times, List<ReservationRecordBean> records, ItemActionListener listener) {
        this.activity = activity;
        this.times = times;
        this.records = records;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 slots and 2 records, positions 0 to 2 are slots and 3 to 4 are
        // records.
        return position < times.size() ? TYPE_TIME : TYPE_RECORD;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(R.layout.area_g1_two_line_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TIME) {
            ReserveCourseTime time = times.get(position);
            holder.title.setText(time.getStartTime() + " - " + time.getEndTime());
            // Only DEFAULT slots get the open label. Others get an empty string, so a recycled row
            // drops its old text.
            holder.subtitle.setText(time.getTimeType() == ReserveCourseTime.eTimeType.DEFAULT
                    ? ResourceUtil.getString(R.string.g1_book_time_open) : "");
            // Each branch sets the action view's visibility itself, because a holder can be
            // rebound in either branch.
            holder.action.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTimeClick(time);
                }
            });
        } else {
            // Records start after the slots, so with 3 slots, position 4 is records.get(1).
            ReservationRecordBean record = records.get(position - times.size());
            // A record with no student shows an empty name instead of failing.
            holder.title.setText(record.getStudent() != null ? NicknameUtils.getDisplayName(record.getStudent()) : "");
            holder.subtitle.setText(record.getStartDate() + " - " + record.getEndDate());
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText(ResourceUtil.getString(R.string.g1_book_record_detail));
            holder.action.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRecordDetailClick(record);
                }
            });
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRecordClick(record);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return times.size() + records.size();
    }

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
