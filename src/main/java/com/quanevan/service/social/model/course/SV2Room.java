/*
 * Live room details: the cloud room id, the teacher, an integer whiteboard id, the current user's
 * role in the room, and whiteboard and screen-share flags.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;

/**
 * 直播间：音视频房间号、白板和当前用户在房间中的身份
 */
public class SV2Room implements Serializable {
    public String cloudRoomId;
    public String teacherId;
    public int txWhiteBoardId;
    public eLiveUserType liveUserType;
    /** 是否可以使用白板 */
    public boolean canWhite;
    /** 白板是否打开 */
    public boolean openWhiteBoard;
    /** 是否有辅流（屏幕分享） */
    public boolean hasSubStream;
}
