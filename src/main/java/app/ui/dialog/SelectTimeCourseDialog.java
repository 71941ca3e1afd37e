/*
 * Lets the user choose course dates, a start time with a length, and a teacher, then returns one
 * ArrangeTime per chosen date. onCreate builds the layout, binds the three text fields and
 * prepares a two-wheel time picker whose slots and lengths step by stepMinutes. Tapping a field
 * opens a SelectDateDialog, the time picker scrolled near the current time, or a teacher list
 * activity, and each result is stored and shown in its field. The confirm button checks that dates
 * and a start time exist, builds the list, passes it to the listener with the chosen or default
 * teacher, and dismisses. Every dismissal clears the dates and times.
 */
package app.ui.dialog;

import com.quanevan.tyty.common.tools.NumberUtils;
import app.common.ToastUtils;

import app.schedule.DialogActivityBase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.ArrangeTime;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.dialog.PickScheduleCourseTime;
import com.quanevan.tyty.inst.ui.group.addUser.AddTeachersActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import picker.Finishable;

import tracking.ClickTracker;

import resources.ResourceUtil;

import screen.ScreenUtils;

import uikit.ActivityTracker;

import util.NicknameUtils;

public class SelectTimeCourseDialog extends DialogActivityBase {
    private View contentView;
    private final String title;
    private final String groupId;
    private TextView dateText;
    private TextView timeText;
    private TextView teacherText;

    /**
     * Spacing in minutes for both the start slots and the lengths offered by the picker.
     */
    private int stepMinutes = 5;
    private Finishable<Integer, PickScheduleCourseTime> timePicker;
    /**
     * Kept so scrollToNowTime can map the current time to a wheel index.
     */
    private ArrayList<PickScheduleCourseTime> timeSlots;

    private SelectDateDialog dateDialog;

    private String startTime;
    private String endTime;
    private String duration;
    /**
     * Replaced by the set the date dialog returns, and emptied on each dismissal.
     */
    private HashSet<String> selectedDates = new HashSet<>();
    /**
     * Shown when the views are bound, and passed to the listener when no teacher was picked.
     */
    private SUser defaultTeacher;
    private SUser selectedTeacher;
    private OnTimesConfirmedListener timesListener;

    public interface OnTimesConfirmedListener{
        void onTimesConfirmed(List<ArrangeTime> times,SUser teacher);
    }

    public SelectTimeCourseDialog(BaseActivity context,String title,String groupId,SUser defaultTeacher) {
        super(context);
        this.title = title;
        this.groupId = groupId;
        this.defaultTeacher = defaultTeacher;
    }

    /**
     * Empty strings mark that no time is chosen; onConfirmClick rejects an empty startTime.
     */
    private void resetTimeRange(){
        startTime = "";
        endTime = "";
    }

    private void initTimePicker(){
        // The third wheel gets null data below, so only start and length matter in the callback.
        timePicker = new Finishable.Builder<PickScheduleCourseTime, PickScheduleCourseTime, PickScheduleCourseTime>(getHostActivity(), (start, length, extra, view) -> SelectTimeCourseDialog.this.onTimeSelected(start, length, extra, view)).setDialogMode(true)
                .setContentTextSize((ActivityTracker.getFontSize(getHostActivity(), R.dimen.text_content_normal_font)))
                .setCyclic(false, false, false)
                .setButtonTextSize((R.dimen.text_button_normal_font))
                .setTitleColor(ActivityTracker.getColorCompat(getHostActivity(), R.color.ls_color_black))
                .setTitleText(ResourceUtil.getString(R.string.title_xzsj))
                .setInitialOptions(72, 5, 0).build();
        timeSlots = new ArrayList<>();
        // Start slots run from Finishable.startHour to Finishable.endHour inclusive, one every
        // stepMinutes minutes.
        for(int i=Finishable.startHour*60;i<=Finishable.endHour*60;i+= stepMinutes){
            timeSlots.add(PickScheduleCourseTime.ofStartMinutes(i));
        }
        ArrayList<PickScheduleCourseTime> durations = new ArrayList<>();
        // Lengths run from 5 to 240 minutes in steps of stepMinutes, giving 48 entries, so index 5
        // is 30 minutes.
        for(int i=5;i<=240;i+= stepMinutes){
            durations.add(PickScheduleCourseTime.ofDuration(i));
        }
        timePicker.setPickerData(timeSlots,durations,null);
    }

    private void bindViews(){
        dateText = contentView.findViewById(R.id.dialog_edit_date);
        timeText = contentView.findViewById(R.id.dialog_edit_time);
        teacherText = contentView.findViewById(R.id.dialog_edit_teacher);
        teacherText.setText(NicknameUtils.getNickname(defaultTeacher));
        dateText.setOnClickListener(view -> SelectTimeCourseDialog.this.onDateClick(view));
        timeText.setOnClickListener(view -> SelectTimeCourseDialog.this.onTimeClick(view));
        teacherText.setOnClickListener(view -> SelectTimeCourseDialog.this.onTeacherClick(view));
    }

    /**
     * The end time is start plus length in minutes. duration is the difference of the two
     * toMinuteValue results, kept as a string for ArrangeTime. An exception is only printed, and
     * any fields assigned before it keep their new values.
     */
    private void onTimeSelected(PickScheduleCourseTime start, PickScheduleCourseTime length, PickScheduleCourseTime extra, View view) {
        try{
            startTime = PickScheduleCourseTime.formatTime(start.getMinutes());
            endTime = PickScheduleCourseTime.formatTime(start.getMinutes()+length.getMinutes());

            duration = String.valueOf(PickScheduleCourseTime.toMinuteValue(start.getMinutes() + length.getMinutes())- PickScheduleCourseTime.toMinuteValue(start.getMinutes()));
            String sMinute = start.getLabel();
            String eMinute = PickScheduleCourseTime.formatDisplayTime(start.getMinutes()+length.getMinutes());
            timeText.setText(sMinute+" - "+eMinute);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    private void onDateClick(View v){
        ClickTracker.onClick(v);
        showDatePicker();
    }
    private void onTimeClick(View view){
        ClickTracker.onClick(view);
        scrollToNowTime();
    }
    private void onTeacherClick(View view){
        ClickTracker.onClick(view);
        openTeacherPicker();
    }
    /**
     * Acts only on request code 161 with a non-null result; otherwise the previous teacher stays.
     */
    private void onTeacherPicked(int requestCode, Intent data){
        if(requestCode == 161 ){
            if(data != null){
                selectedTeacher = CommonUtils.getIntentData(data,SUser.class);
                teacherText.setText(NicknameUtils.getNickname(selectedTeacher));
            }
        }
    }
    private void onCancelClick(View view){
        ClickTracker.onClick(view);
        dismiss();
    }
    private void onConfirmClick(View view){
        ClickTracker.onClick(view);
        // Each check stops with a toast and leaves the dialog open, so nothing reaches the
        // listener without a date and a start time.
        if(selectedDates == null ||selectedDates.size() == 0){
            ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.message_tst_please_select_begin_date));
            return;
        }
        if(TextUtils.isEmpty(startTime)){
            ToastUtils.show(getHostActivity(), ResourceUtil.getString(R.string.message_tst_please_select_lesson_start_time));
            return;
        }
        List<ArrangeTime> times = new ArrayList<>();
        Iterator<String> iterator = selectedDates.iterator();
        // Each non-empty date string becomes one entry with its weekday, and all entries share the
        // same start, end and duration. The list follows HashSet iteration order, not date order.
        while(iterator.hasNext()){
            String date = iterator.next();
            if(!TextUtils.isEmpty(date)){
                int day = DateUtils.getWeekDay(DateUtils.dayFormat.parseDate(date));
                ArrangeTime time = new ArrangeTime(day, startTime, endTime, duration, date);
                times.add(time);
            }
        }
        if(timesListener != null){
            // A picked teacher wins; otherwise the teacher given to the constructor is sent.
            timesListener.onTimesConfirmed(times,selectedTeacher == null? defaultTeacher : selectedTeacher);
        }
        // Dismissing runs onDismissed, which resets the fields and clears selectedDates.
        dismiss();
    }
    
    /**
     * Restores the placeholder texts and clears the time strings and the dates. The teacher choice
     * is left as it is.
     */
    private void resetSelection(){
        ResourceUtil.setText(dateText,R.string.description_kex);
        ResourceUtil.setText(timeText,R.string.description_qxzsj);
        startTime = "";
        endTime = "";
        duration = "";
        selectedDates.clear();
    }
    
    /**
     * The date dialog is built once and reused. On each open, the current dates are pushed after
     * show and the listener is set again.
     */
    private void showDatePicker(){
        if(dateDialog == null){
            dateDialog = new SelectDateDialog(getHostActivity());
        }
        dateDialog.show();
        dateDialog.setSelectedDates(selectedDates);
        dateDialog.setOnDatesPickedListener(new SelectDateDialog.OnDatesPickedListener(){
            @Override
            public void onConfirm(HashSet<String> dates) {
                // Closes the date dialog, then adopts its set as the selected dates.
                dateDialog.dismiss();
                SelectTimeCourseDialog.this.onDatesSelected(dates);
            }

            @Override
            public void close() {

            }
        });
    }
    
    // Scrolls the picker to the first slot after the current time, or to the last slot.
    private void scrollToNowTime(){
        // For example, at 9:07 time is 547, and with slots every 5 minutes the first slot later
        // than that is 550 (9:10). The comparison is strict, so at exactly 9:05 the 545 slot is
        // passed over for 550.
        int nowHour = DateUtils.getHour(true);
        int nowMinutes = DateUtils.getMinute(true);
        int time = nowHour * 60 + nowMinutes;
        int position = 0;
        for(int i=0;i<timeSlots.size();i++){
            // If no earlier slot is later than now, the loop stops on the last index. If the first
            // slot is already later, index 0 is kept.
            if(i == timeSlots.size()-1){
                position = timeSlots.size()-1;
                break;
            }
            PickScheduleCourseTime pickTime = timeSlots.get(i);
            Integer startTime = pickTime.getMinutes();
            if(time< startTime){
                position = i;
                break;
            }
        }
        // The length wheel is set to index 5, which is 30 minutes, before the picker is shown.
        timePicker.setSelectOptions(position, 5, 0);
        timePicker.show();
    }
    
    private void openTeacherPicker(){
        Intent intent = new Intent(getHostActivity(), AddTeachersActivity.class);
        intent.putExtra("groupId", groupId);
        // All teachers are offered unless the current member's role is groupTeacher.
        intent.putExtra("show_all_teacher", AppContext.session.member.role != eGroupRole.groupTeacher);
        intent.putExtra("title_name", ResourceUtil.getString(R.string.description_zjls) );
        // The picked teacher comes back through onTeacherPicked.
        getHostActivity().launchForResult(intent, (requestCode, data) -> SelectTimeCourseDialog.this.onTeacherPicked(requestCode, data));
    }

    public void onDatesSelected(HashSet<String> dates){
        selectedDates = dates;
        // startIndex is the value NumberUtils.lengthOf gives for the count. The coloured span
        // covers characters 2 up to 3 + startIndex of the formatted text, so it expects the count
        // to sit at offset 2. The colour is added only outside the legacy layout.
        int startIndex = NumberUtils.lengthOf(dates.size());
        String text = String.format(ResourceUtil.getString(R.string.description_selected_day_num), dates.size());
        SpannableString spanText = new SpannableString(text);
        if(!AppContext.isLegacyLayout()){
            ForegroundColorSpan span = new ForegroundColorSpan(ResourceUtil.getColor(R.color.button_selected_color));
            spanText.setSpan(span, 2, 3+startIndex,33);
        }
        dateText.setText(spanText);
    }
    
    @Override
    public int getMaxDays() {
        return 20;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the width flag is in place when the base class builds the
        // dialog.
        setFullWidth(true);
        super.onCreate(savedInstanceState);
        setDialogTitle(title);
        setContentScrollable(false);
        int layoutResource = ScreenUtils.pickLayout(R.layout.dialog_select_time_course_layout, R.layout.dialog_select_time_course_layout_port);
        contentView = setContentLayout(layoutResource);
        setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), view -> SelectTimeCourseDialog.this.onCancelClick(view));
        setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), view -> SelectTimeCourseDialog.this.onConfirmClick(view));
        setOnDismissListener(dialog -> SelectTimeCourseDialog.this.onDismissed(dialog));
        // bindViews needs contentView, so it must run after setContentLayout. initTimePicker runs
        // last.
        bindViews();
        resetTimeRange();
        ActivityTracker.scaleViews(getContext(), contentView);
        initTimePicker();
    }

    /**
     * Clears the selections on every dismissal, whether the dialog was cancelled or confirmed.
     */
    private void onDismissed(DialogInterface dialog){
        resetSelection();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    public void setTimesListener(OnTimesConfirmedListener listener){
        timesListener = listener;
    }
}
