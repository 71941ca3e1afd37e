/*
 * Serializable answer to one task, built by two factories: createSimpleDone sets only the task id
 * and the done status, and createAITaskDone builds on it to add a score and content.
 */
package com.quanevan.service.media.model;

import com.quanevan.service.common.model.eContentType;

import java.io.Serializable;

/**
 * 学员对一个作业任务的作答。
 */
public class SElmAnswer implements Serializable {
    public String taskId;
    public eTaskStatus taskStatus;
    /** 作答的内容（作品、试卷答案等） */
    public String contentId;
    public eContentType contentType;
    public String score;
    public String content;

    /** 直接完成的任务（如打卡、观看）的作答。 */
    public static SElmAnswer createSimpleDone(String taskId) {
        SElmAnswer answer = new SElmAnswer();
        answer.taskId = taskId;
        answer.taskStatus = eTaskStatus.done;
        return answer;
    }

    /** AI 任务达到合格分时的作答：得分和对话内容。 */
    public static SElmAnswer createAITaskDone(String score, String taskId, String content) {
        // Reuses the simple factory so both answers set status the same way; contentId and
        // contentType stay null.
        SElmAnswer answer = createSimpleDone(taskId);
        answer.score = score;
        answer.content = content;
        return answer;
    }
}
