/*
 * Models an AI-scored task whose progress lives in four server-side extended configs: study count,
 * pass line, best score and completed count. The constructor takes configs from the task's list,
 * or from the element's list when the task's list is null, and files them into fields by type.
 * submitAIScore pushes a higher best score to the server. When the score also meets the pass line,
 * it submits a done answer through BaseTaskElement.updateAnser, and a FinishTracker joins both
 * outcomes for the caller's callback. submitStudyCount increments the completed count. Each config
 * update the server accepts dispatches event 128 with a fresh AIChatParameter, and the getters
 * parse the config strings with fallback values.
 */
package com.quanevan.tyty.common.model.bookview.task;

import app.common.FinishTracker;
import app.common.ToastUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.ExtendConfig;
import com.quanevan.service.media.model.SElmAnswer;
import com.quanevan.service.media.model.eConfigValueType;
import com.quanevan.service.media.model.eDorredexExtendConfigType;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.AIChatParameter;
import com.quanevan.tyty.common.model.bookview.StoryContent;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.common.model.task.TaskElement;

import java.util.List;

import callback.FinishCallback;
import download.DownloadCallback;
import task.TaskTracker;
import resources.ResourceUtil;

/**
 * AI 评分任务
 */
public class AITaskElement extends BaseTaskElement {

    public AITaskElement(TaskElement taskElement) {
        super(taskElement);

        // Runs after super, so mElement is already set when configs are read.
        loadConfigs();
    }

    /**
     * Does nothing, and the result callback is never called.
     */
    @Override
    public void downloadStroy(boolean forceReDownload, eLoadStoryType loadStoryType, TaskTracker taskTracker, DownloadCallback<StoryContent> result) {

    }

    /**
     * No show type, no exam URL and a cycle of 0; none of the exercised, dubbed or practised
     * checks ever report true.
     */
    @Override
    public eBVShowType defaultShowType() {
        return null;
    }

    @Override
    public boolean isExercised() {
        return false;
    }

    @Override
    public boolean isDubbinged() {
        return false;
    }

    @Override
    public boolean isPractised() {
        return false;
    }

    @Override
    public String getExamUrl() {
        return null;
    }

    @Override
    public int getCycle() {
        return 0;
    }

    private void loadConfigs() {

        // The task's list takes priority. The element's list is used only when the task's list is
        // null, not when it is empty.
        List<ExtendConfig> configs = mElement.task.dorredexTaskExtendConfigs;
        if (configs == null) {
            configs = mElement.dorredexTaskExtendConfigs;
        }

        if (configs == null)
            return;

        // When two configs share a type, the later one wins. Configs of any other type are
        // ignored.
        for (ExtendConfig config : configs) {
            if (config.dorredexExtendConfigType == eDorredexExtendConfigType.studyCount) {
                studyCountConfig = config;
            } else if (config.dorredexExtendConfigType == eDorredexExtendConfigType.contentScore) {
                contentScoreConfig = config;
            } else if (config.dorredexExtendConfigType == eDorredexExtendConfigType.bestScore) {
                bestScoreConfig = config;
            } else if (config.dorredexExtendConfigType == eDorredexExtendConfigType.studyCompletedCount) {
                studyCompletedConfig = config;
            }
        }
    }

    /**
     * These fields are package-private and stay null until loadConfigs finds a matching config or
     * a submit method creates one.
     */
    ExtendConfig studyCountConfig; // 已学习次数
    ExtendConfig contentScoreConfig; // 学习分数 合格线
    ExtendConfig bestScoreConfig; // 最佳成绩
    ExtendConfig studyCompletedConfig; // 学习完成度

    /**
     * 提交完成状态
     */
    public void submitAIScore(final BaseActivity activity, String content, int score, FinishCallback callback) {
        // In preview mode the user sees a toast, the callback gets false and no tracker entries
        // are made.
        if (mIsPreviewMode) {
            ToastUtils.show(activity, ResourceUtil.getString(R.string.message_tst_can_not_be_submitted_in_preview_mode));
            callback.onFinish(false);
            return;
        }

        // Two waiting entries, scoreTask and doneTask, are registered before the caller's callback
        // is attached as pending. The code below finishes each entry separately.
        final FinishTracker finishCallback = new FinishTracker("");
        final FinishCallback scoreCallabck = finishCallback.newWaiting("scoreTask");
        final FinishCallback doneCallabck = finishCallback.newWaiting("doneTask");
        finishCallback.setPendingCallback(callback);

        // Declared outside try so the finally block can compare against the previous best. It
        // holds the value read before configValue is overwritten.
        int bestScore = 0;
        try {
            // Creating a missing best score copies dorredexTaskId from studyCountConfig, or from the
            // pass line's config (every AI task has one); the new config joins the list the
            // configs came from.
            if (bestScoreConfig == null) {
                bestScoreConfig = new ExtendConfig();
                bestScoreConfig.configValue = "0";
                bestScoreConfig.configValueType = eConfigValueType.num.toString();
                bestScoreConfig.dorredexExtendConfigType = eDorredexExtendConfigType.bestScore;
                bestScoreConfig.dorredexTaskId = studyCountConfig != null ? studyCountConfig.dorredexTaskId : contentScoreConfig.dorredexTaskId;
                List<ExtendConfig> configs = mElement.task.dorredexTaskExtendConfigs != null ? mElement.task.dorredexTaskExtendConfigs : mElement.dorredexTaskExtendConfigs;
                configs.add(bestScoreConfig);
            }

            // Example: with "80" stored, a score of 90 sets configValue to "90" and sends it to
            // the server. A score of 80 is not greater, so scoreTask finishes true without a
            // request.
            bestScore = Integer.parseInt(bestScoreConfig.configValue);
            if (score > bestScore) {
                // The local value changes before the request and stays changed if the server
                // rejects it.
                bestScoreConfig.configValue = String.valueOf(score);

                ServiceHub.mediaService.updateExtendConfig(bestScoreConfig, new ResponseCallback<ServiceResponse>() {
                    @Override
                    public void onResponse(ServiceResponse serviceResponse, Exception e) {
                        boolean success = ResponseChecker.check(null, serviceResponse, e, "同步任务", true, true);
                        if (success) {
                            // Event 128 is dispatched only when the server accepted the update.
                            AppContext.app.eventBus.dispatch(128, getChatParameter());
                        }

                        if (scoreCallabck != null)
                            scoreCallabck.onFinish(success);
                    }
                });
            } else {
                if (scoreCallabck != null)
                    scoreCallabck.onFinish(true);
            }
        } catch (NumberFormatException e) {
            if (scoreCallabck != null)
                scoreCallabck.onFinish(false);
        } finally {
            // This also runs after a NumberFormatException, with bestScore left at 0.
            // A missing or non-numeric contentScoreConfig gives a pass line of 0.
            int passedScore = getContentScore();

            // 成绩 超过合格线 且 高于 最高分
            if (doneCallabck != null) {
                // Example: with a pass line of 60 and a previous best of 70, a score of 75 submits
                // the done answer and 65 finishes doneTask with false. With a pass line of 80, a
                // score of 75 finishes false even though it is a new best.
                if (score >= passedScore && score > bestScore) {
                    super.updateAnser(activity, SElmAnswer.createAITaskDone(String.valueOf(score), mElement.task.taskId, content), doneCallabck);
                } else {
                    doneCallabck.onFinish(false);
                }
            }
        }
    }

    /**
     * 提交 学习完成次数
     */
    public void submitStudyCount(FinishCallback callback) {
        // Unlike submitAIScore, preview mode shows no toast here; the callback just gets false.
        if (mIsPreviewMode) {
            callback.onFinish(false);
            return;
        }

        try {
            // As in submitAIScore, the task id comes from studyCountConfig or the pass line's config.
            if (studyCompletedConfig == null) {
                studyCompletedConfig = new ExtendConfig();
                studyCompletedConfig.configValue = "0";
                studyCompletedConfig.configValueType = eConfigValueType.num.toString();
                studyCompletedConfig.dorredexExtendConfigType = eDorredexExtendConfigType.studyCompletedCount;
                studyCompletedConfig.dorredexTaskId = studyCountConfig != null ? studyCountConfig.dorredexTaskId : contentScoreConfig.dorredexTaskId;
                // The new config is appended to the task's own list.
                mElement.task.dorredexTaskExtendConfigs.add(studyCompletedConfig);
            }

            // Example: "2" becomes "3" locally before the request and is not rolled back if the
            // request fails.
            int count = Integer.parseInt(studyCompletedConfig.configValue);
            count += 1;
            studyCompletedConfig.configValue = String.valueOf(count);

            ServiceHub.mediaService.updateExtendConfig(studyCompletedConfig, new ResponseCallback<ServiceResponse>() {
                @Override
                public void onResponse(ServiceResponse serviceResponse, Exception e) {
                    boolean success = ResponseChecker.check(null, serviceResponse, e, "同步任务", true, true);
                    if (success) {
                        AppContext.app.eventBus.dispatch(128, getChatParameter());
                    }

                    if (callback != null)
                        callback.onFinish(success);
                }
            });
        } catch (NumberFormatException e) {
            if (callback != null)
                callback.onFinish(false);
        }
    }

    public int getBestScore() {
        try {
            // -1 means there is no best-score config; a non-numeric value gives 0.
            return bestScoreConfig != null ? Integer.parseInt(bestScoreConfig.configValue) : -1;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 获取合格线分数
    public int getContentScore() {
        int contentScore = 0;

        try {
            if (contentScoreConfig != null) {
                contentScore = Integer.parseInt(contentScoreConfig.configValue);
            }
        } catch (NumberFormatException e) {
        }

        return contentScore;
    }

    // 获取课程完成度
    public int getCompletedCount() {
        int count = 0;
        try {
            if (studyCompletedConfig != null) {
                count = Integer.parseInt(studyCompletedConfig.configValue);
                // The result is capped at the study count. Example: completed "5" with study count
                // "3" gives 3, and without a study-count config the cap is 0.
                count = Math.min(count, getStudyCount());
            }
        } catch (NumberFormatException e) {
        }

        return count;
    }

    // 获取学习次数
    public int getStudyCount() {
        int count = 0;
        try {
            if (studyCountConfig != null) {
                count = Integer.parseInt(studyCountConfig.configValue);
            }
        } catch (NumberFormatException e) {
        }

        return count;
    }

    // 获取 AI 对话参数
    public AIChatParameter getChatParameter() {
        // Builds a new parameter object on every call from the element and the preview flag.
        AIChatParameter aiChatParameter = new AIChatParameter(mElement, mIsPreviewMode);
        return aiChatParameter;
    }
}
