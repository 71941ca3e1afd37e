/*
 * Service response that carries a list of offline courses. Both the list and each nested Course
 * expose their fields only through getters, so nothing in this class changes them.
 */
package com.quanevan.service.social.model.offlineCourse;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 线下课程（教材课程）列表
 */
public class CourseResponse extends ServiceResponse {
    private List<Course> courses;

    public List<Course> getCourses() {
        return courses;
    }

    /**
     * 一门课程
     */
    public static class Course implements Serializable {
        private String courseId;
        private String courseTitle;
        private String snapshotUrl;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseTitle() {
            return courseTitle;
        }

        public String getSnapshotUrl() {
            return snapshotUrl;
        }
    }
}
