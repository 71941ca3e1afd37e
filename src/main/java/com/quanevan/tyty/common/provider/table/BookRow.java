/*
 * Holds a locally stored book's details and updates some of them from server media data.
 */
package com.quanevan.tyty.common.provider.table;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SMedia;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eFolderType;
import com.quanevan.service.social.model.eOpenType;

/**
 * 本机保存的一本书的信息。
 */
public class BookRow {
    public String mediaId;
    public String title;
    public String desc;
    public String age;
    public String cover_url;
    public eBookType booktype;
    public eContentType contentType;
    public eFolderType folderType;
    public eOpenType openType;
    public String paidBookType;
    public String shareUser;
    public int book_version;
    public boolean showCopyright;
    /** 语音评测类型（eVoiceAssessType 的名字） */
    public String voice_assess;
    public ExtraJson extraJson;

    /** 书的语音评测类型；没有或不认识时为 none。 */
    public eVoiceAssessType getVoiceAssess() {
        // For example, a null or unrecognised voice_assess string comes back as none rather than
        // null, so callers can compare it without a null check.
        eVoiceAssessType type = TableDB.enumOf(eVoiceAssessType.class, voice_assess);
        return type != null ? type : eVoiceAssessType.none;
    }

    /** 用服务端的书信息更新；版本号仍是本机保存的那一版（BookModel 拿它判断书有没有更新）。 */
    public void fromSMedia(SMedia s) {
        // Only id, title, book type and content type are overwritten; description, cover, version
        // and the other fields keep their stored values.
        mediaId = s.mediaId;
        title = s.title;
        booktype = s.bookType;
        contentType = s.contentType;
    }
}
