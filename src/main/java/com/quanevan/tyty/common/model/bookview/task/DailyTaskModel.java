/*
 * Arranges a DailyTask into task groups for a book view. Only the eTaskType.all entry wraps
 * elements, through TaskElementFactory, and files each one into per-type groups in three maps.
 * allGroups gets every element, planGroupMap gets plan elements and otherGroupMap gets the rest,
 * and each map also holds a group keyed all. For every type in taskTypes, addTaskGroup then titles
 * that type's groups. It appends the all-elements group to taskGroups, and the plan and other
 * groups to planGroups and otherGroups when they are non-empty. Lessons are marked in groups as
 * hot items or as unfinished work, depending on showHotOnly. The BookViewItem methods return fixed
 * values.
 */
package com.quanevan.tyty.common.model.bookview.task;

import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.app.subjectmodel.MathSubjectModel;
import com.quanevan.tyty.common.app.subjectmodel.ScienceSubjectModel;
import com.quanevan.tyty.common.model.bookview.BookViewItem;
import com.quanevan.tyty.common.model.bookview.eBookViewType;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.common.model.task.TaskArray;
import com.quanevan.tyty.common.model.task.TaskElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import resources.ResourceUtil;

public class DailyTaskModel implements BookViewItem {

    /**
     * Stays null when the constructor gets null, leaving every list and map empty.
     */
    private DailyTask dailyTask;
    private boolean previewMode;
    private boolean showScores;
    private boolean showHotOnly;
    /**
     * These three lists follow the order of dailyTask.taskTypes.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    private List<TaskGroup> planGroups = new ArrayList<>();
    private List<TaskGroup> otherGroups = new ArrayList<>();

    /**
     * Public maps keyed by task type; only the all pass fills them.
     */
    public Map<eTaskType, TaskGroup> allGroups = new HashMap<>();
    public Map<eTaskType, TaskGroup> planGroupMap = new HashMap<>();
    public Map<eTaskType, TaskGroup> otherGroupMap = new HashMap<>();

    /**
     * showCompletion is passed to TaskElementFactory, and showHotProgrammes picks the marking
     * mode.
     */
    public DailyTaskModel(DailyTask dailyTask, boolean previewMode, boolean showCompletion, boolean showHotProgrammes) {
        this.previewMode = previewMode;
        showScores = showCompletion;
        showHotOnly = showHotProgrammes;

        buildTaskGroups(dailyTask);
    }

    private void buildTaskGroups(DailyTask dailyTask) {

        if (dailyTask == null)
            return;

        this.dailyTask = dailyTask;

        // A type other than all finds its groups only if an all entry earlier in taskTypes created
        // them.
        for (eTaskType taskType : dailyTask.taskTypes) {

            // 自定义任务
            if (taskType == eTaskType.custom) {
                // Math and science subject models use the new custom-task titles whenever
                // hasNewCustomTask is set: description_t_mu for simple homework, otherwise
                // description_zdy. Other subjects also need hasExaminationPaper() to be false;
                // everyone else gets description_c_zuo_chuang.
                if ((AppContext.subjectModel instanceof MathSubjectModel) || (AppContext.subjectModel instanceof ScienceSubjectModel)) {
                    addTaskGroup(taskType, ResourceUtil.getString(AppContext.subjectModel.hasNewCustomTask ? (AppContext.subjectModel.isSimpleHomework() ? R.string.description_t_mu : R.string.description_zdy) : R.string.description_c_zuo_chuang));
                } else {
                    addTaskGroup(taskType, ResourceUtil.getString(AppContext.subjectModel.hasNewCustomTask && !AppContext.subjectModel.hasExaminationPaper() ? (AppContext.subjectModel.isSimpleHomework() ? R.string.description_t_mu : R.string.description_zdy) : R.string.description_c_zuo_chuang));
                }

            } else {
                addTaskGroup(taskType, ResourceUtil.getTaskTypeTitle(taskType));
            }
        }
    }

    private void addTaskGroup(eTaskType taskType, String taskTypeTitle) {
        TaskArray taskArray = dailyTask.getTasks(taskType);
        // A type with a null or empty task array gets no group and no title.
        if (taskArray != null && taskArray.getTaskCount() > 0) {

            if (taskType == eTaskType.all) {
                // Three fresh all-type groups replace any earlier ones under the all key.
                TaskGroup allTaskGroup = new TaskGroup(eTaskType.all);
                TaskGroup typePlanTaskGroup = new TaskGroup(eTaskType.all);
                TaskGroup typeOtherTaskGroup = new TaskGroup(eTaskType.all);
                allGroups.put(eTaskType.all, allTaskGroup);
                planGroupMap.put(eTaskType.all, typePlanTaskGroup);
                otherGroupMap.put(eTaskType.all, typeOtherTaskGroup);

                for (TaskElement taskElement : taskArray.getTaskElements()) {
                    // Per-type groups are created on the first element of each task type and
                    // reused for later ones.
                    TaskGroup typeAllTaskGroup = allGroups.get(taskElement.task.taskType);
                    // dorredexType plan goes to the plan map; every other value goes to the other
                    // map.
                    TaskGroup typeGroup = taskElement.dorredexType == eDorredexType.plan ? planGroupMap.get(taskElement.task.taskType) : otherGroupMap.get(taskElement.task.taskType);
                    if (typeAllTaskGroup == null) {
                        typeAllTaskGroup = new TaskGroup(taskElement.task.taskType);
                        allGroups.put(taskElement.task.taskType, typeAllTaskGroup);
                    }
                    if (typeGroup == null) {
                        typeGroup = new TaskGroup(taskElement.task.taskType);
                        if (taskElement.dorredexType == eDorredexType.plan) {
                            planGroupMap.put(taskElement.task.taskType, typeGroup);
                        } else {
                            otherGroupMap.put(taskElement.task.taskType, typeGroup);
                        }
                    }

                    // Each element is wrapped once. The same instance goes into four groups: its
                    // type's all group, its type's plan or other group, the overall all group, and
                    // the overall plan or other group. The preview flag is set after creation.
                    BaseTaskElement baseTaskElement = TaskElementFactory.create(taskElement, showScores);
                    baseTaskElement.mIsPreviewMode = previewMode;

                    typeAllTaskGroup.addElement(baseTaskElement);
                    typeGroup.addElement(baseTaskElement);
                    allTaskGroup.addElement(baseTaskElement);
                    if (taskElement.dorredexType == eDorredexType.plan) {
                        typePlanTaskGroup.addElement(baseTaskElement);
                    } else {
                        typeOtherTaskGroup.addElement(baseTaskElement);
                    }

                    // In hot mode, only lessons of hot elements are marked. Otherwise, outside
                    // preview mode, a lesson is marked when it has negative days left or is not
                    // done. Example: a done task with 2 days left is not marked, a done task with
                    // -1 days is marked, and preview mode without hot mode marks nothing.
                    if (showHotOnly) {
                        if (baseTaskElement.hasHot()) {
                            typeAllTaskGroup.markLesson(baseTaskElement.getLessonId());
                            typeGroup.markLesson(baseTaskElement.getLessonId());
                            allTaskGroup.markLesson(baseTaskElement.getLessonId());
                            if (taskElement.dorredexType == eDorredexType.plan) {
                                typePlanTaskGroup.markLesson(baseTaskElement.getLessonId());
                            } else {
                                typeOtherTaskGroup.markLesson(baseTaskElement.getLessonId());
                            }
                        }
                    } else {
                        if (!previewMode) {
                            if (baseTaskElement.getTaskDaysLeft() < 0 || !baseTaskElement.isDone()) {
                                typeAllTaskGroup.markLesson(baseTaskElement.getLessonId());
                                typeGroup.markLesson(baseTaskElement.getLessonId());
                                allTaskGroup.markLesson(baseTaskElement.getLessonId());
                                if (taskElement.dorredexType == eDorredexType.plan) {
                                    typePlanTaskGroup.markLesson(baseTaskElement.getLessonId());
                                } else {
                                    typeOtherTaskGroup.markLesson(baseTaskElement.getLessonId());
                                }
                            }
                        }
                    }
                }
            }

            // For the all type these are the groups just built; for other types they are the
            // groups made during the all pass.
            TaskGroup taskGroup = allGroups.get(taskType);
            TaskGroup planTaskGroup = planGroupMap.get(taskType);
            TaskGroup otherTaskGroup = otherGroupMap.get(taskType);

            taskGroup.setTitle(taskTypeTitle);
            // Empty plan or other groups are left out of their lists, but taskGroups always
            // receives the group.
            if (planTaskGroup != null && !planTaskGroup.getElements().isEmpty()) {
                planTaskGroup.setTitle(taskTypeTitle);
                planGroups.add(planTaskGroup);
            }
            if (otherTaskGroup != null && !otherTaskGroup.getElements().isEmpty()) {
                otherTaskGroup.setTitle(taskTypeTitle);
                otherGroups.add(otherTaskGroup);
            }

            taskGroups.add(taskGroup);
        }
    }

    public List<TaskGroup> getTaskGroups() {
        return taskGroups;
    }

    public List<TaskGroup> getPlanGroups() {
        return planGroups;
    }

    public List<TaskGroup> getOtherGroups() {
        return otherGroups;
    }

    @Override
    public int getGroupCount() {
        return taskGroups.size();
    }

    @Override
    public TaskGroup getTaskGroup(int groupIndex) {
        // Indexes past the end give null; a negative index is passed to List.get as it is.
        if (groupIndex >= getGroupCount()) {
            return null;
        }

        return taskGroups.get(groupIndex);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.description_mrrw);
    }

    @Override
    public String getExamUrl() {
        return "";
    }

    @Override
    public String getAudioUrl() {
        return null;
    }

    @Override
    public eBookType getBookType() {
        return null;
    }

    @Override
    public eBookViewType getViewType() {
        return eBookViewType.task;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public String getPaidBookType() {
        return null;
    }

    @Override
    public eVoiceAssessType getVoiceAssess() {
        return eVoiceAssessType.ok;
    }

    @Override
    public String getShareUser() {
        return "";
    }
}
