/*
 * Three scopes for querying the user's own list of books.
 */
package com.quanevan.service.media.model;

/**
 * 查询"我的书"的范围：全部、收藏的、自己制作的。
 */
public enum eMyMediaQueryType {
    all,
    favorites,
    ugc
}
