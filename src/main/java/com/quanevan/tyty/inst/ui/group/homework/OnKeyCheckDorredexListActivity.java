/*
 * Lets a teacher enter a score for each checked record of one shared assignment on one date, then
 * submit them together. onCreate shows a disabled confirm button and fetches the checked records.
 * For each record it adds a summary line and a numeric field, keeping records and scores as
 * parallel lists. Once the records arrive, confirm is enabled; pressing it copies every score into
 * its record and sends the whole list. The screen returns RESULT_OK only when the server accepts
 * the scores.
 */
package com.quanevan.tyty.inst.ui.group.homework;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.CheckRecordsResponse;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.ArrayList;
import java.util.List;

import app.common.ToastUtils;
import util.NicknameUtils;

/**
 * 一键检查之后，确认一次打卡里各份作品的得分：每条检查过的记录填一个评分，一起确认。
 */
public class OnKeyCheckDorredexListActivity extends BaseActivity {

    public static void startForResult(BaseActivity activity, String shareAssignmentId, String date, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, OnKeyCheckDorredexListActivity.class,
                "shareAssignmentId", shareAssignmentId, "date", date), callback);
    }

    private final List<CheckRecordsResponse.Record> records = new ArrayList<>();
    /**
     * Field i holds the score for records.get(i); both lists are filled in the same loop.
     */
    private final List<EditText> scores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String shareAssignmentId = getIntent().getStringExtra("shareAssignmentId");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Button confirm = new Button(this);
        confirm.setText(R.string.check_confirm_scores);
        confirm.setOnClickListener(v -> confirm(shareAssignmentId));
        // Stays off until the records load, and stays off if the fetch fails, so confirm cannot
        // run before the lists are filled.
        confirm.setEnabled(false);
        list.addView(confirm);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        ServiceHub.socialService.getCheckedRecords(shareAssignmentId, getIntent().getStringExtra("date"), 0, 0, (response, e) -> {
            if (!ResponseChecker.check(this, response, e)) return;
            for (CheckRecordsResponse.Record record : response.records) {
                TextView row = new TextView(this);
                // Shows name, date and done/total, for example 3/5 for three of five tasks.
                row.setText(NicknameUtils.getName(record.user) + "  " + record.date + "  " + record.doneCount + "/" + record.taskCount);
                list.addView(row);
                EditText score = new EditText(this);
                score.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Nine digits at most keeps Integer.valueOf in range, since 999999999 is below
                // 2147483647; the number input type has no signed or decimal flag.
                score.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                list.addView(score);
                records.add(record);
                scores.add(score);
            }
            confirm.setEnabled(true);
        });
    }

    private void confirm(String shareAssignmentId) {
        for (int i = 0; i < records.size(); i++) {
            String score = scores.get(i).getText().toString().trim();
            // One blank field stops the whole submit with a toast, and no request is sent.
            if (TextUtils.isEmpty(score)) {
                ToastUtils.showTextRes(this, R.string.check_score_empty);
                return;
            }
            records.get(i).score = Integer.valueOf(score);
        }
        ServiceHub.socialService.confirmCheckScores(shareAssignmentId, records, (response, e) -> {
            if (ResponseChecker.check(this, response, e)) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
