/*
 * Wraps a VideoTaskHelper, created once for the given activity and owner. selectTasks hands the
 * task type and callback unchanged to selectVideoContent, and the chosen settings arrive through
 * the callback.
 */
package taskeditor;

import android.app.Activity;

import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;

import java.util.List;

import callback.ResultCallback;
import helper.VideoTaskHelper;

/**
 * The video-task picker of the assign-overview screen (see helper.VideoTaskHelper).
 */
public class VideoTaskPresenter {
    private final VideoTaskHelper picker;

    public VideoTaskPresenter(Activity activity, Object owner) {
        picker = new VideoTaskHelper(activity, owner);
    }

    public void selectTasks(eTaskType type, ResultCallback<List<STaskSetting>> callback) {
        picker.selectVideoContent(type, callback);
    }
}
