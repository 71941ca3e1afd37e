/*
 * Displays one roll-call consumption record passed in through the launching Intent: the student,
 * attendance status, teachers, class and roll-call times, the remark, and the orders the record
 * drew on. start packs the record and the auto-consume flag under two string keys that
 * readIntentExtras reads back. onCreate binds the views in initViews before readIntentExtras calls
 * bindDetail. bindDetail fills every label, using "-" for missing values, then groups the orders
 * by goods type and course name and hands them to RollCallDetailAdapter.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.service.order.model.eGoodsSourceType;
import com.quanevan.service.social.model.course.CourseConsumptionDetail;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.course.progress.adapter.RollCallDetailAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import resource.ResUtil;

import time.TimeFormatter;

import tracking.ClickTracker;

/**
 * 点名课消详情页
 */
public class RollCallDetailActivity extends ViewBaseActivity {
    private TextView tvStudentName;
    private TextView tvAttendanceStatus;
    private TextView tvMainTeacher;
    private TextView tvClassTime;
    private TextView tvRollcallTeacher;
    private TextView tvRollcallTime;
    private TextView tvRemark;
    private RecyclerView recyclerView;
    /**
     * Read from the Intent and passed unchanged to the adapter. It defaults to false when the
     * extra is absent.
     */
    private boolean autoConsume;

    private void readIntentExtras() {
        // These keys must match the ones written in start. A mismatch silently yields false and a
        // null record.
        autoConsume = getIntent().getBooleanExtra("KEY_IS_AUTO_CONSUME", false);
        CourseConsumptionDetail courseConsumptionDetail = (CourseConsumptionDetail) getIntent().getSerializableExtra("DETAIL_INFO");

        // Without a record nothing is bound, so the labels keep their layout defaults and the list
        // gets no adapter.
        if (courseConsumptionDetail != null) {
            bindDetail(courseConsumptionDetail);
        }
    }

    /**
     * @param isAuto  详情是否是自动消课记录
     */
    public static void start(Context context, CourseConsumptionDetail detail, boolean isAuto) {
        Intent intent = new Intent(context, RollCallDetailActivity.class);
        // The record is stored as a Serializable extra, which is why readIntentExtras casts
        // getSerializableExtra back to CourseConsumptionDetail.
        intent.putExtra("DETAIL_INFO", detail);
        intent.putExtra("KEY_IS_AUTO_CONSUME", isAuto);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roll_call_detail);

        // Order matters here. bindDetail writes to the TextView fields assigned in initViews, so
        // reading the extras first would dereference null views.
        initViews();
        readIntentExtras();
    }

    private void initViews() {
        ColorFiltImageView backBtn = (ColorFiltImageView) findViewById(R.id.back_btn);
        tvStudentName = findView(R.id.tv_student_name);
        tvAttendanceStatus = findView(R.id.tv_attendance_status);
        tvMainTeacher = findView(R.id.tv_main_teacher);
        tvClassTime = findView(R.id.tv_class_time);
        tvRollcallTeacher = findView(R.id.tv_rollcall_teacher);
        tvRollcallTime = findView(R.id.tv_rollcall_time);
        tvRemark = findView(R.id.tv_remark);
        recyclerView = findView(R.id.rv_data);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        backBtn.setOnClickListener(v -> {
            onBackClick(v);
        });
    }

    private void onBackClick(View v) {
        ClickTracker.onClick(v);
        finish();
    }

    private void bindDetail(CourseConsumptionDetail detail) {
        // Each label is its prefix string followed by the value, or by "-" when the value is null
        // or empty.
        tvStudentName.setText(ResUtil.getString(R.string.description_xyxm_sub) + detail.getShowName());
        if (detail.getLectureStatus() != null) {
            tvAttendanceStatus.setText(ResUtil.getString(R.string.description_cqzt_sub) + detail.getLectureStatus().getStatusText());
        } else {
            tvAttendanceStatus.setText(ResUtil.getString(R.string.description_cqzt_sub) + "-");
        }
        tvMainTeacher.setText(ResUtil.getString(R.string.description_rollcall_skls_sub) + (TextUtils.isEmpty(detail.getTeacherName()) ? "-" : detail.getTeacherName()));

        // Both ends are needed for a range, so if either is empty the whole class time shows "-".
        // A current-year check on the start time sets one of the flags passed to formatTimeRange.
        if (!TextUtils.isEmpty(detail.getCourseStartDateTime()) && !TextUtils.isEmpty(detail.getCourseEndDateTime())) {
            tvClassTime.setText(ResUtil.getString(R.string.description_sksj_sub) +
                    DateUtils.formatTimeRange(detail.getCourseStartDateTime(), detail.getCourseEndDateTime(), false, true, false
                            , DateUtils.Companion.isInCurrentYear(detail.getCourseStartDateTime(), null), false));
        } else {
            tvClassTime.setText(ResUtil.getString(R.string.description_sksj_sub) + "-");
        }
        tvRollcallTeacher.setText(ResUtil.getString(R.string.description_rollcall_dmls_sub) + (TextUtils.isEmpty(detail.getOperatorName()) ? "-" : detail.getOperatorName()));
        if (!TextUtils.isEmpty(detail.getOperateDateTime())) {
            // The stored time is parsed as yyyy-MM-dd HH:mm:ss. A time in the current year drops
            // the year (MM/dd HH:mm), and any other time keeps a two-digit year (yy/MM/dd HH:mm).
            boolean isSameYear = DateUtils.Companion.isThisYear(detail.getOperateDateTime(), null, true);
            if (isSameYear) {// 今年
                tvRollcallTime.setText(ResUtil.getString(R.string.description_rollcall_dmsj_sub)
                        + TimeFormatter.convert("MM/dd HH:mm", "yyyy-MM-dd HH:mm:ss", detail.getOperateDateTime()));
            } else {
                tvRollcallTime.setText(ResUtil.getString(R.string.description_rollcall_dmsj_sub)
                        + TimeFormatter.convert("yy/MM/dd HH:mm", "yyyy-MM-dd HH:mm:ss", detail.getOperateDateTime()));
            }

        } else {
            tvRollcallTime.setText(ResUtil.getString(R.string.description_rollcall_dmsj_sub) + "-");
        }
        // The remark is shown bare, with no label prefix, unlike the other fields.
        tvRemark.setText(TextUtils.isEmpty(detail.getComment()) ? "-" : detail.getComment());


        // Two insertion-ordered maps keyed by course name collect the orders, one for goods type
        // course and one for courseCard. LinkedHashMap keeps each name in the order it first
        // appears.
        LinkedHashMap<String, List<CourseConsumptionDetail.OrderInfoListDTO>> orderInfoMap1 = new LinkedHashMap<>();//班课
        LinkedHashMap<String, List<CourseConsumptionDetail.OrderInfoListDTO>> orderInfoMap2 = new LinkedHashMap<>();//课卡

        if (detail.getOrderInfoList() != null) {
            for (int i = 0; i < detail.getOrderInfoList().size(); i++) {
                CourseConsumptionDetail.OrderInfoListDTO orderInfoListDTO = detail.getOrderInfoList().get(i);
                // Orders of any other goods type match neither branch and are left out of the
                // list.
                if (eGoodsSourceType.course.equals(orderInfoListDTO.getCourseGoodsType())) {
                    // The first order for a name creates its list and later ones append to it, so
                    // orders that share a course name end up next to each other.
                    if (orderInfoMap1.get(orderInfoListDTO.getCourseName()) == null) {
                        orderInfoMap1.put(orderInfoListDTO.getCourseName(), new ArrayList<>());
                    }
                    orderInfoMap1.get(orderInfoListDTO.getCourseName()).add(orderInfoListDTO);
                } else if (eGoodsSourceType.courseCard.equals(orderInfoListDTO.getCourseGoodsType())) {
                    if (orderInfoMap2.get(orderInfoListDTO.getCourseName()) == null) {
                        orderInfoMap2.put(orderInfoListDTO.getCourseName(), new ArrayList<>());
                    }
                    orderInfoMap2.get(orderInfoListDTO.getCourseName()).add(orderInfoListDTO);
                }
            }
        }

        // All course groups are flattened before any card groups. For orders A(course),
        // X(courseCard), B(course), A(course), the list becomes A, A, B, X.
        List<CourseConsumptionDetail.OrderInfoListDTO> mlist = new ArrayList<>();
        for (Map.Entry<String, List<CourseConsumptionDetail.OrderInfoListDTO>> stringListEntry : orderInfoMap1.entrySet()) {
            List<CourseConsumptionDetail.OrderInfoListDTO> value = stringListEntry.getValue();
            if (value != null) {
                mlist.addAll(value);
            }
        }
        for (Map.Entry<String, List<CourseConsumptionDetail.OrderInfoListDTO>> stringListEntry : orderInfoMap2.entrySet()) {
            List<CourseConsumptionDetail.OrderInfoListDTO> value = stringListEntry.getValue();
            if (value != null) {
                mlist.addAll(value);
            }
        }

        RollCallDetailAdapter adapter = new RollCallDetailAdapter(mContext, mlist, autoConsume);
        recyclerView.setAdapter(adapter);
    }
}
