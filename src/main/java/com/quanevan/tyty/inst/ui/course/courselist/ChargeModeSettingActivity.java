/*
 * Edits one course price, made of a class-hour count and an amount, and saves it. start passes the
 * course to the activity and turns the result code into a boolean for the callback. onCreate reads
 * the course back and builds a plain form. On save it sends the edited price to the course service
 * and closes with RESULT_OK only when the call succeeds.
 */
package com.quanevan.tyty.inst.ui.course.courselist;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.Collections;

import app.common.JsonUtils;
import callback.FinishCallback;

/**
 * 课程的收费方式设置：多少课时多少钱；改过时以 RESULT_OK 返回，callback 得到 true。
 */
public class ChargeModeSettingActivity extends BaseActivity {

    public static void start(BaseActivity activity, SCourseArgu course, FinishCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, ChargeModeSettingActivity.class, "course", course),
                (resultCode, data) -> {
                    // Any result other than RESULT_OK, including leaving by back, gives false.
                    if (callback != null) {
                        callback.onFinish(resultCode == Activity.RESULT_OK);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read back as JSON text.
        SCourseArgu course = JsonUtils.fromJson(getIntent().getStringExtra("course"), SCourseArgu.class);
        // Only the first price is edited; when there are no prices, a new empty one is filled in.
        SCourseArgu.CoursePrice price = course.coursePrices == null || course.coursePrices.isEmpty()
                ? new SCourseArgu.CoursePrice() : course.coursePrices.get(0);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(course.title);
        form.addView(title);
        EditText hours = number(form, R.string.i32_class_hours, price.classHour);
        EditText money = number(form, R.string.i32_price, price.price);
        Button save = new Button(this);
        save.setText(R.string.button_b_cun);
        save.setOnClickListener(v -> {
            // Both fields must hold something after trimming; otherwise a toast shows and nothing
            // is sent.
            if (TextUtils.isEmpty(hours.getText().toString().trim()) || TextUtils.isEmpty(money.getText().toString().trim())) {
                Toast.makeText(this, R.string.i32_price_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            price.classHour = hours.getText().toString().trim();
            price.price = money.getText().toString().trim();
            // The list sent holds only this one price, so any later prices in coursePrices are not
            // part of the request.
            ServiceHub.courseService.setCoursePrices(course.id, Collections.singletonList(price), (response, e) -> {
                // On failure the screen stays open with the entered values, so the user can try
                // again.
                if (ResponseChecker.check(this, response, e)) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        });
        form.addView(save);
        setContentView(form);
    }

    private EditText number(LinearLayout form, int hint, String value) {
        EditText input = new EditText(this);
        input.setHint(hint);
        // Accepts digits with an optional decimal point; the text is still saved as a string.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(value);
        form.addView(input);
        return input;
    }
}
