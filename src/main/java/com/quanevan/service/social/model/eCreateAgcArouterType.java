/*
 * Where a created work goes after upload; defaultUpload is the only value.
 */
package com.quanevan.service.social.model;

/**
 * 创作作品后上传的去向
 */
public enum eCreateAgcArouterType {
    defaultUpload
}
