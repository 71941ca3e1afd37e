/*
 * Creates one instance of each server service and exposes it through static fields, many of them
 * further names for the same instance. Every alias holds the same reference, so any state a
 * service keeps is shared by all its names. Choosing one name over another never changes which
 * object handles a call.
 */
package com.quanevan.service.common;

import com.quanevan.common.log.LogService;
import com.quanevan.service.app.VersionService;
import com.quanevan.service.inst.InstService;
import com.quanevan.service.media.MediaService;
import com.quanevan.service.media.WordService;
import com.quanevan.service.social.CourseService;
import com.quanevan.service.social.ShareService;
import com.quanevan.service.social.SocialService;
import com.quanevan.service.user.CenterService;
import com.quanevan.service.user.UserService;

/**
 * The app's server services. A service that callers reach under several names is one object
 * under each of them.
 */
public class ServiceHub {
    // 用户：登录、验证码、资料、用户管理
    public static final UserService userService = new UserService();
    /**
     * Static fields initialize in textual order, so each alias must stay below the field it
     * copies; moved above it, the alias would hold null.
     */
    public static final UserService user = userService;
    public static final UserService userApi = userService;
    public static final UserService apiRequests = userService;
    public static final UserService accountApi = userService;
    public static final UserService session = userService;
    public static final UserService scanCodeService = userService;
    public static final UserService userTimeService = userService;
    public static final UserService relationService = userService;

    // 账号中心：手机号所在的服务器
    public static final CenterService center = new CenterService();
    /**
     * Both names reach the one CenterService.
     */
    public static final CenterService serverService = center;

    // 机构
    public static final InstService instService = new InstService();
    /**
     * Like the user aliases, these three are the same InstService object.
     */
    public static final InstService institution = instService;
    public static final InstService instConfig = instService;
    public static final InstService departmentService = instService;

    // 社区：作业、打卡、班级、曲谱、AI 内容
    public static final SocialService socialService = new SocialService();
    /**
     * Sixteen names follow for socialService, including the bare name service, and all of them are
     * the one object.
     */
    public static final SocialService social = socialService;
    public static final SocialService socialApi = socialService;
    public static final SocialService achievementApi = socialService;
    public static final SocialService dorredexService = socialService;
    public static final SocialService dorredexApi = socialService;
    public static final SocialService collectionService = socialService;
    public static final SocialService reviewService = socialService;
    public static final SocialService bindService = socialService;
    public static final SocialService groupService = socialService;
    public static final SocialService group = socialService;
    public static final SocialService classService = socialService;
    public static final SocialService paperService = socialService;
    public static final SocialService agc = socialService;
    public static final SocialService agcService = socialService;
    public static final SocialService statusService = socialService;
    public static final SocialService service = socialService;

    // 分享与作业草稿
    public static final ShareService shareService = new ShareService();
    /**
     * Seven aliases of shareService follow; draftService and shareDeleteService are the same
     * object as share.
     */
    public static final ShareService share = shareService;
    public static final ShareService shares = shareService;
    public static final ShareService shareApi = shareService;
    public static final ShareService draftService = shareService;
    public static final ShareService shareDeleteService = shareService;
    public static final ShareService teacherShareService = shareService;
    public static final ShareService groupShareService = shareService;

    // 课程、课节、约课、跟进、订单
    public static final CourseService courseService = new CourseService();
    /**
     * courseService goes under eight more names, all one object.
     */
    public static final CourseService offlineCourseService = courseService;
    public static final CourseService bookClassService = courseService;
    public static final CourseService remarkService = courseService;
    public static final CourseService requests = courseService;
    public static final CourseService intendTraceApi = courseService;
    public static final CourseService periodService = courseService;
    public static final CourseService orderService = courseService;
    public static final CourseService bills = courseService;

    // 教材、课文、课件、歌单
    public static final MediaService mediaService = new MediaService();
    /**
     * mediaService goes under nine more names; GlobalConfig's show loader reaches it as media.
     */
    public static final MediaService media = mediaService;
    public static final MediaService lessonService = mediaService;
    public static final MediaService lesson = mediaService;
    public static final MediaService lessons = mediaService;
    public static final MediaService lessonApi = mediaService;
    public static final MediaService courseware = mediaService;
    public static final MediaService coursewareService = mediaService;
    public static final MediaService serviceApi = mediaService;
    public static final MediaService musicPlaylistService = mediaService;

    // 单词
    public static final WordService wordService = new WordService();
    /**
     * Four further names for wordService follow.
     */
    public static final WordService wordApi = wordService;
    public static final WordService wordListApi = wordService;
    public static final WordService reciteWordApi = wordService;
    public static final WordService memorizeWordsService = wordService;

    /**
     * The only service here created from this package. Its executor and main-thread handler are
     * static, so every UploadService shares one upload queue.
     */
    public static final UploadService uploadService = new UploadService();
    /**
     * fileService is the same uploader, not a separate one.
     */
    public static final UploadService fileService = uploadService;

    /**
     * logger and logService are one LogService.
     */
    public static final LogService logService = new LogService();
    public static final LogService logger = logService;

    /**
     * versionService is the only service here with no other name.
     */
    public static final VersionService versionService = new VersionService();
}
