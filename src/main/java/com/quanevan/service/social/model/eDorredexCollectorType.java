/*
 * Single-constant enum, system, used as the type of CourseBookListResponse's collector-type field.
 */
package com.quanevan.service.social.model;

public enum eDorredexCollectorType {
    system
}
