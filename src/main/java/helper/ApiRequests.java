package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eCategoryType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import callback.ResultCallback;

/**
 * Picks exam papers for paper tasks: lists the institution's exam papers and lets the teacher
 * choose. Also reads the reservation times of the booking screen ("yyyy-MM-dd HH:mm:ss").
 */
public class ApiRequests {
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final int MAX_PAPERS = 200;

    private final Activity activity;

    /** owner is the presenter the picked tasks go to; the picker itself only needs the activity. */
    public ApiRequests(Activity activity, Object owner) {
        this.activity = activity;
    }

    /** Lets the teacher tick any number of papers; each becomes one task of type. */
    public void selectPaper(eTaskType type, ResultCallback<List<STaskSetting>> callback) {
        loadPapers(papers -> {
            String[] titles = titlesOf(papers);
            boolean[] checked = new boolean[papers.size()];
            new AlertDialog.Builder(activity)
                    .setTitle("选择试卷")
                    .setMultiChoiceItems(titles, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        List<STaskSetting> settings = new ArrayList<>();
                        for (int i = 0; i < papers.size(); i++) {
                            if (checked[i]) {
                                STaskSetting setting = STaskSetting.initTaskSetting(type);
                                fill(setting, papers.get(i));
                                settings.add(setting);
                            }
                        }
                        if (!settings.isEmpty()) {
                            callback.onResult(settings);
                        }
                    })
                    .show();
        });
    }

    /** Lets the teacher put another paper into the task. */
    public void editPaper(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        loadPapers(papers -> new AlertDialog.Builder(activity)
                .setTitle("选择试卷")
                .setItems(titlesOf(papers), (dialog, which) -> {
                    fill(setting, papers.get(which));
                    callback.onResult(setting);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    /** Whether the time is still to come; an unreadable time is not. */
    public static boolean isFuture(String time) {
        return parse(time) > System.currentTimeMillis();
    }

    /** When the slot opens for booking (its start), in milliseconds; 0 when unreadable. */
    public static long getOpenTime(String startTime) {
        return Math.max(parse(startTime), 0);
    }

    private static long parse(String time) {
        if (time == null) {
            return -1;
        }
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private void loadPapers(ResultCallback<List<Paper>> onLoaded) {
        ServiceHub.paperService.listSchoolPapers(0, MAX_PAPERS, "", eCategoryType.exam_inst, (response, e) -> {
            if (!ResponseChecker.check(activity, response, e, "获取试卷")) {
                return;
            }
            if (response.papers == null || response.papers.isEmpty()) {
                Toast.makeText(activity, "还没有试卷", Toast.LENGTH_SHORT).show();
                return;
            }
            onLoaded.onResult(response.papers);
        });
    }

    private static String[] titlesOf(List<Paper> papers) {
        String[] titles = new String[papers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = papers.get(i).title;
        }
        return titles;
    }

    private static void fill(STaskSetting setting, Paper paper) {
        setting.contentId = paper.contentId;
        setting.contentType = paper.contentType;
        setting.title = paper.title;
        setting.taskTitle = paper.title;
        setting.lessonTitle = paper.title;
        setting.isEmpty = false;
    }
}
