/*
 * Enum with two reservation status values, all and reserved.
 */
package com.quanevan.service.social.model.bookclass;

/**
 * 约课状态
 */
public enum eReservationStatus {
    all,
    reserved
}
