/*
 * Ways a courseware item opens; ppt is the only value.
 */
package com.quanevan.service.social.model.offlineCourse;

/**
 * 课件的打开方式
 */
public enum eCourseOpenType {
    ppt
}
