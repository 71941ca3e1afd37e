/*
 * Kind of folder a share sits in: personal folder or school folder.
 */
package com.quanevan.service.social.model;

/**
 * 分享所在文件夹类型
 */
public enum eShareGroupType {
    myFolder,
    schoolFolder
}
