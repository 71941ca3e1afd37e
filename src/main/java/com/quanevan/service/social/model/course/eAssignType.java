/*
 * Who assigned a course: an institution (inst) or a person.
 */
package com.quanevan.service.social.model.course;

/**
 * 发课方式：机构发课或个人发课
 */
public enum eAssignType {
    inst,
    person
}
