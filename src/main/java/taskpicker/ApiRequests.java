/*
 * Wraps helper.ApiRequests, built once for the given activity and owner. selectExamPapers forwards
 * the task type and callback unchanged to its selectPaper.
 */
package taskpicker;

import android.app.Activity;

import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

import callback.ResultCallback;

/**
 * The exam-paper picker of the serial-task editor (see helper.ApiRequests).
 */
public class ApiRequests {
    private final helper.ApiRequests picker;

    public ApiRequests(Activity activity, Object owner) {
        picker = new helper.ApiRequests(activity, owner);
    }

    public void selectExamPapers(eTaskType type, ResultCallback<List<STaskSetting>> callback) {
        picker.selectPaper(type, callback);
    }
}
