/*
 * Ways to give a review; text is the only value.
 */
package com.quanevan.service.social.model;

/**
 * 点评方式
 */
public enum eReviewType {
    text
}
