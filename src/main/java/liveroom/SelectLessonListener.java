package liveroom;

import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLiveOnlineUser;
import com.quanevan.service.social.model.course.SV2Room;
import com.quanevan.service.social.model.course.eClassLayoutType;

/**
 * The live-class room as its controllers see it: the lecture and its room (cloud room, white
 * board, sub stream), who the teacher and assistant are, and what the current user is.
 */
public interface SelectLessonListener {
    SLecture getLecture();

    String getLectureId();

    eClassLayoutType getClassLayoutType();

    SV2Room getRoom();

    void setRoom(SV2Room room);

    /** The room's data has been loaded. */
    boolean isLoaded();

    /** -1 when the lecture has no cloud room. */
    int getCloudRoomId();

    boolean hasCloudRoom();

    boolean hasSubStream();

    String getTeacherId();

    SLiveOnlineUser getTeacherUser();

    SLiveOnlineUser getAssistantUser();

    int getWhiteBoardId();

    boolean isWhiteBoardEnabled();

    boolean isWhiteBoardOpen();

    void setWhiteBoardOpen(boolean open);

    boolean isCurrentUserTeacher();

    boolean isCurrentUserAssistant();

    boolean isCurrentUserStudent();

    boolean isTeacher(String imUserId);

    boolean isAssistant(String imUserId);

    boolean isOneToOne();

    boolean isOneToMany();

    boolean isPublicCourse();

    boolean isPatrolLecture();
}
