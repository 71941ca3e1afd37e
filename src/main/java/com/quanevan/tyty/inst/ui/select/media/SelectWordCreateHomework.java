/*
 * Builds homework task settings from a word book and the words chosen in it, and acts as the
 * TraceStatusPopup that selection screens call back into. Parameter carries the state: the task
 * setting being filled, the settings collected so far and the selected words. Its create method
 * turns it into a SelectWordCreateHomework for a host activity. Picking a book fills the task
 * setting from that book and opens SelectWordActivity with the Parameter attached. On RESULT_OK
 * the Parameter is replaced by the copy read back from the result intent. Picking words stores the
 * map and, when it is non-empty, copies the words into the task setting and appends that setting
 * to the list.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.WordBook;
import com.quanevan.service.media.model.WordItem;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.ui.word.assign.SelectWordActivity;

import popup.TraceStatusPopup;

import callback.FinishCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectWordCreateHomework implements TraceStatusPopup {

    public static class Parameter implements iActivityListenerCreator {

        public eDorredexType dorreDexType;

        public STaskSetting taskSetting;
        /**
         * Gains one entry for each onWordsSelected call that brings at least one word.
         */
        public ArrayList<STaskSetting> taskSettings = new ArrayList<>();
        public eTaskType taskType;
        public String photoUrl;
        public HashMap<String, WordItem> mSelectedMap = new HashMap<>();
        public boolean fromAutoLearn;


        public Parameter() {
        }

        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting) {
            // Defaults to a word task and to fromAutoLearn false.
            this(dorreDexType, taskSetting, eTaskType.word, false);

        }

        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType) {
            this(dorreDexType, taskSetting, taskType, false);
        }

        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType, boolean fromAutoLearn) {
            this.dorreDexType = dorreDexType;
            this.taskSetting = taskSetting;
            this.taskType = taskType;
            this.fromAutoLearn = fromAutoLearn;
        }

        /**
         * The caller's map is assigned directly, replacing the default empty map; a null argument
         * leaves mSelectedMap null.
         */
        public Parameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType, HashMap<String, WordItem> selectedWordMap, boolean fromAutoLearn) {
            this.dorreDexType = dorreDexType;
            this.taskSetting = taskSetting;
            this.taskType = taskType;
            this.mSelectedMap = selectedWordMap;
            this.fromAutoLearn = fromAutoLearn;
        }

        @Override
        public TraceStatusPopup create(ActivityHost activityHost) {
            return new SelectWordCreateHomework((BaseActivity) activityHost.getActivity(), this);
        }
    }

    /**
     * Not final, because a successful word selection replaces it with the instance read back from
     * the result intent.
     */
    private Parameter parameter;

    private BaseActivity activity;

    private SelectWordCreateHomework(BaseActivity activity, Parameter parameter) {
        this.parameter = parameter;
        this.activity = activity;
    }

    private void startWordSelection(WordBook book, FinishCallback callback) {
        Intent intent = new Intent(activity, SelectWordActivity.class);
        intent.putExtra("word_book_id", book.id);
        intent.putExtra("word_book_name", book.title);
        // Passed under the same extra key that SelectOpwCourseActivity_H reads, so the next screen
        // receives this Parameter as its listener creator.
        intent.putExtra("kActivityLisstenerCreator", parameter);

        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        activity.startForResult(intent, (resultCode, intent1) -> onWordSelectResult(callback, resultCode, intent1));
    }

    private void onWordSelectResult(FinishCallback callback, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK adopts the returned Parameter, keeping any edits SelectWordActivity
            // made. Other results keep the current one and report false. The callback is invoked
            // without a null check.
            parameter = CommonUtils.readFromIntent(intent, Parameter.class);
        }
        callback.onFinish(resultCode == Activity.RESULT_OK);
    }

    @Override
    public void onWordsSelected(HashMap<String, WordItem> selectedWords, FinishCallback callback) {
        // The map is stored even when null or empty. In that case the task setting is left alone
        // and the callback, if any, gets false.
        parameter.mSelectedMap = selectedWords;
        if (selectedWords == null || selectedWords.isEmpty()) {
            if (callback != null)
                callback.onFinish(false);
            return;
        }
        // The word values are copied into a new list, so later changes to the map do not alter the
        // task's word list.
        parameter.taskSetting.wordItems = new ArrayList<>(selectedWords.values());
        parameter.taskSettings.add(parameter.taskSetting);
        if (callback != null)
            callback.onFinish(true);

    }

    @Override
    public void onWordBookSelected(WordBook book, FinishCallback callback) {

        // wordbookId and contentId both take the book id as a string, and mediaTitle and
        // lessonTitle both take its title. The task type is forced to word whatever
        // parameter.taskType says.
        parameter.taskSetting.wordbookId = String.valueOf(book.id);
        parameter.taskSetting.contentId = String.valueOf(book.id);
        parameter.taskSetting.contentType = eContentType.WordPractice;
        parameter.taskSetting.mediaTitle = parameter.taskSetting.lessonTitle = book.title;
        parameter.taskSetting.taskSanpShotUrl = book.snapshotUrl;
        parameter.taskSetting.taskType = eTaskType.word;
        startWordSelection(book, callback);
    }

    /**
     * Produces a Parameter with fromAutoLearn false and the default empty selection map.
     */
    public static iActivityListenerCreator createParameter(eDorredexType dorreDexType, STaskSetting taskSetting, eTaskType taskType) {
        return new Parameter(dorreDexType, taskSetting, taskType);
    }

    public static iActivityListenerCreator createParameterWithMap(eDorredexType dorreDexType, STaskSetting taskSetting,
                                                                  eTaskType taskType, HashMap<String, WordItem> selectedWordMap) {
        return new Parameter(dorreDexType, taskSetting, taskType, selectedWordMap, false);
    }

    @Override
    public void saveToIntent(Intent intent) {
        // Writes whichever Parameter is current, which after a successful word selection is the
        // one returned by SelectWordActivity.
        CommonUtils.writeToIntent(intent, parameter);
    }

    public Parameter getParameter() {
        return parameter;
    }

}
