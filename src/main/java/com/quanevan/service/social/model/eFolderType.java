/*
 * Folder kinds: an ordinary folder or a courseware group.
 */
package com.quanevan.service.social.model;

/**
 * 文件夹类型：普通文件夹，或课件合集
 */
public enum eFolderType {
    folder,
    coursewareGroup
}
