/*
 * Plain holder for a recording kept on the device, filled either from a stored row or from all
 * five values.
 */
package com.quanevan.tyty.common.model;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.tyty.common.provider.table.LocalRecordRow;

/**
 * 保存在本机的一段录音：录音文件，以及它属于谁、录的是什么内容。
 */
public class LocalRecord {
    public String userId;
    /** 录音文件的路径 */
    public String path;
    public String type;
    public eContentType contentType;
    /** 录音上传后的地址；还没上传时为 null */
    public String recordUrl;

    /** 已保存的录音。 */
    public LocalRecord(LocalRecordRow row) {
        // Only path comes from the row. userId, type, contentType and recordUrl stay null.
        this.path = row.record;
    }

    /** 新的录音。 */
    public LocalRecord(String userId, String path, String type, eContentType contentType, String recordUrl) {
        this.userId = userId;
        this.path = path;
        this.type = type;
        this.contentType = contentType;
        this.recordUrl = recordUrl;
    }
}
