/*
 * Response that holds one page of exercise sets, nested under data.list.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 一页练习（试卷）
 */
public class ExerciseInfoResponse extends ServiceResponse {
    public Data data;

    /**
     * Holds the exercise list of one page.
     */
    public static class Data implements Serializable {
        public List<ExerciseInfo> list;
    }
}
