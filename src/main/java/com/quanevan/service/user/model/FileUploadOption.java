/*
 * Holds only the eUploadImage enum, which UserService.uploadPhoto passes as its type.
 */
package com.quanevan.service.user.model;

/**
 * 上传文件的选项。
 */
public class FileUploadOption {

    /** 上传图片的用途 */
    public enum eUploadImage {
        photo,
        /** 个人主页封面 */
        cover
    }
}
