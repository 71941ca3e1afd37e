/*
 * Saves several task settings on one homework, one server call at a time; each call starts only
 * after the previous reply arrives. A private recursive helper carries the remaining list and the
 * latest good response forward until nothing is left, then reports once.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.STaskSetting;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

/**
 * 作业任务编辑的保存：把一组任务设置依次加到作业上。
 */
public class EditTaskPresenter {

    /**
     * 一个一个地加（失败的跳过，并提示）；全部加完后 callback 得到最后一次成功的结果，
     * 都没成功时得到 previous（可为 null）。settings 本身不变。
     */
    public static void saveTaskSettings(Activity activity, String dorredexId, List<STaskSetting> settings, DorredexResponse previous,
                                        ResultCallback<DorredexResponse> callback) {
        // Copied into a new list because saveNext removes items as it goes. A null list becomes
        // empty, and the callback fires at once with previous.
        List<STaskSetting> pending = settings == null ? new ArrayList<>() : new ArrayList<>(settings);
        saveNext(activity, dorredexId, pending, previous, callback);
    }

    public static void applyTaskSettings(Activity activity, String dorredexId, List<STaskSetting> settings, DorredexResponse previous,
                                         ResultCallback<DorredexResponse> callback) {
        saveTaskSettings(activity, dorredexId, settings, previous, callback);
    }

    private static void saveNext(Activity activity, String dorredexId, List<STaskSetting> pending, DorredexResponse last,
                                 ResultCallback<DorredexResponse> callback) {
        // Ends the chain; last is the most recent successful response, or previous if no add
        // succeeded.
        if (pending.isEmpty()) {
            callback.onResult(last);
            return;
        }
        // Taking from the front keeps the server order equal to the given order: settings A, B, C
        // are added A, then B, then C.
        STaskSetting setting = pending.remove(0);
        // A failed add leaves last unchanged, and the chain still moves on to the next setting.
        ServiceHub.dorredexService.addTaskSetting(dorredexId, setting, (response, e) ->
                saveNext(activity, dorredexId, pending, ResponseChecker.check(activity, response, e) ? response : last, callback));
    }
}
