/*
 * Lists the institution's coursewares in a dialog and turns the teacher's picks into task
 * settings. loadCoursewares fetches and filters the list, and it reaches the dialog only when at
 * least one courseware remains. selectVideoContent builds one new setting per ticked courseware.
 * editVideoTask instead refills the given setting in place. fill copies the courseware's id, type
 * and title into the setting in both paths.
 */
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
import com.quanevan.tyty.common.R;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

/**
 * Picks the content of video tasks (and of custom tasks, which are made the same way) from the
 * institution's coursewares: video tasks list the coursewares with video, custom tasks all of
 * them. Each pick becomes a task setting of the type.
 */
public class VideoTaskHelper {
    /**
     * One page of this many coursewares is requested from offset 0, and no more pages are fetched.
     */
    private static final int MAX_COURSEWARES = 200;

    private final Activity activity;

    /** owner is the presenter the tasks go to; the picker itself only needs the activity. */
    public VideoTaskHelper(Activity activity, Object owner) {
        this.activity = activity;
    }

    /** Lets the teacher tick any number of coursewares; each becomes one task of type. */
    public void selectVideoContent(eTaskType type, ResultCallback<List<STaskSetting>> callback) {
        loadCoursewares(type, papers -> {
            // Sized from the filtered list, in the same order as the titles, so index i in the
            // dialog is papers.get(i).
            boolean[] checked = new boolean[papers.size()];
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.e3_choose_video)
                    .setMultiChoiceItems(titlesOf(papers), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setNegativeButton(R.string.button_q_xiao, null)
                    .setPositiveButton(R.string.button_q_ding, (dialog, which) -> {
                        List<STaskSetting> settings = new ArrayList<>();
                        for (int i = 0; i < papers.size(); i++) {
                            if (checked[i]) {
                                // Each tick starts from a fresh setting of the type rather than a
                                // copy of an existing one.
                                STaskSetting setting = STaskSetting.initTaskSetting(type);
                                fill(setting, papers.get(i));
                                settings.add(setting);
                            }
                        }
                        // Confirming with nothing ticked reports nothing.
                        if (!settings.isEmpty()) {
                            callback.onResult(settings);
                        }
                    })
                    .show();
        });
    }

    public void selectVideos(eTaskType type, ResultCallback<List<STaskSetting>> callback) {
        selectVideoContent(type, callback);
    }

    /** Lets the teacher put another courseware into the task. */
    public void editVideoTask(STaskSetting setting, ResultCallback<STaskSetting> callback) {
        // The setting's own task type decides the filter. The tapped courseware overwrites this
        // same setting object, which is then reported.
        loadCoursewares(setting.taskType, papers -> new AlertDialog.Builder(activity)
                .setTitle(R.string.e3_choose_video)
                .setItems(titlesOf(papers), (dialog, which) -> {
                    fill(setting, papers.get(which));
                    callback.onResult(setting);
                })
                .setNegativeButton(R.string.button_q_xiao, null)
                .show());
    }

    private void loadCoursewares(eTaskType type, ResultCallback<List<Paper>> onLoaded) {
        // Always asks for every institution courseware. Narrowing to video is done here, not by
        // the server.
        ServiceHub.paperService.listSchoolPapers(0, MAX_COURSEWARES, "", eCategoryType.courseware_inst_all, (response, e) -> {
            // On a failed check, the onLoaded callback is never called.
            if (!ResponseChecker.check(activity, response, e, activity.getString(R.string.e3_get_videos))) {
                return;
            }
            List<Paper> papers = new ArrayList<>();
            if (response.papers != null) {
                for (Paper paper : response.papers) {
                    // Only eTaskType.video demands hasVideo. Every other type, watchVideo
                    // included, keeps every courseware.
                    if (type != eTaskType.video || paper.hasVideo) {
                        papers.add(paper);
                    }
                }
            }
            // An empty result shows a toast and stops, so no dialog opens and no callback runs.
            if (papers.isEmpty()) {
                Toast.makeText(activity, R.string.e3_no_video, Toast.LENGTH_SHORT).show();
                return;
            }
            onLoaded.onResult(papers);
        });
    }

    private static String[] titlesOf(List<Paper> papers) {
        String[] titles = new String[papers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = papers.get(i).title;
        }
        return titles;
    }

    /**
     * The courseware title goes into all three title fields. isEmpty is cleared, but enabled is
     * left as it was.
     */
    private static void fill(STaskSetting setting, Paper paper) {
        setting.contentId = paper.contentId;
        setting.contentType = paper.contentType;
        setting.title = paper.title;
        setting.taskTitle = paper.title;
        setting.lessonTitle = paper.title;
        setting.isEmpty = false;
    }
}
