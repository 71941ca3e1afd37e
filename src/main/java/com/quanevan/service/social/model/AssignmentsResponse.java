/*
 * Response that holds every assignment for a day or a numbered day. After parsing,
 * filterNotValidData can prune the list in place so that callers see only entries that have a
 * task.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.Iterator;
import java.util.List;

/**
 * 作业在某天（或某个序号日）的全部内容
 */
public class AssignmentsResponse extends ServiceResponse {
    public List<SAssignment> assignments;

    /** 去掉空的和没有任务内容的条目 */
    public void filterNotValidData() {
        if (assignments == null) {
            return;
        }
        // Removal goes through the iterator; removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<SAssignment> iterator = assignments.iterator();
        while (iterator.hasNext()) {
            SAssignment assignment = iterator.next();
            if (assignment == null || assignment.task == null) {
                iterator.remove();
            }
        }
    }
}
