/*
 * Collects the elements of one or more assignments and groups them into TaskArrays by task type.
 * The overloads that take assignments only append raw elements; grouping happens when
 * addElements() or setElements runs, and each run rebuilds both the type list and the map from
 * scratch. The map is transient, so after deserialization it is null and getTasks returns null
 * until grouping runs again.
 */
package com.quanevan.tyty.common.model.task;

import com.quanevan.service.media.model.SElement;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.SAssignment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一天的作业任务：全部元素，以及按任务类型分好的任务。
 * taskTypes 以 all 开头，其后是出现过的各类型，按出现顺序。
 */
public class DailyTask implements Serializable {
    public List<eTaskType> taskTypes = new ArrayList<>();
    private List<SElement> elements = new ArrayList<>();
    /**
     * Filled only by addElements() and not serialized. Field initializers do not run on
     * deserialization, so this field comes back null.
     */
    private transient Map<eTaskType, TaskArray> tasks = new HashMap<>();

    public List<SElement> getElements() {
        return elements;
    }

    /** 换成这些元素，并重新分类。 */
    public void setElements(List<SElement> elements) {
        // Copies the given list, so later changes to the caller's list do not reach this object. A
        // null list becomes an empty one.
        this.elements = elements != null ? new ArrayList<>(elements) : new ArrayList<>();
        addElements();
    }

    /** 加入一次布置的全部元素（还要调用 addElements() 分类）。 */
    public void addElements(SAssignment assignment) {
        if (assignment != null && assignment.elements != null) {
            elements.addAll(assignment.elements);
        }
    }

    /** 加入多次布置的全部元素（还要调用 addElements() 分类）。 */
    public void addElements(List<SAssignment> assignments) {
        if (assignments != null) {
            for (SAssignment assignment : assignments) {
                addElements(assignment);
            }
        }
    }

    /** 按当前的元素重新分类：每个元素放进 all 和它自己的类型。 */
    public void addElements() {
        // Starting from fresh collections means each element is grouped once per call and never
        // twice across repeated calls.
        tasks = new HashMap<>();
        taskTypes = new ArrayList<>();
        if (elements.isEmpty()) {
            return;
        }
        // all is added whenever there is at least one element, even if every element is then
        // skipped for lacking a type.
        taskTypes.add(eTaskType.all);
        for (SElement element : elements) {
            // Elements without a task type appear in neither all nor a type group, though they
            // stay in elements.
            if (element == null || element.task == null || element.task.taskType == null) {
                continue;
            }
            // One TaskElement with an empty tag is shared by the all group and its type group, so
            // a change to it shows in both.
            TaskElement taskElement = new TaskElement(element, "");
            arrayOf(eTaskType.all).add(taskElement);
            eTaskType type = element.task.taskType;
            if (!taskTypes.contains(type)) {
                taskTypes.add(type);
            }
            arrayOf(type).add(taskElement);
        }
    }

    /**
     * Creates the array for a type on first use and returns the same array afterwards.
     */
    private TaskArray arrayOf(eTaskType type) {
        TaskArray array = tasks.get(type);
        if (array == null) {
            array = new TaskArray();
            tasks.put(type, array);
        }
        return array;
    }

    /** 这一类型的任务；没有时为 null。 */
    public TaskArray getTasks(eTaskType type) {
        return tasks != null ? tasks.get(type) : null;
    }
}
