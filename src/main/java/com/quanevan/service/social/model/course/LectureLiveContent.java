/*
 * Holds transcoded live courseware: the task id, the archive URL and a list of thumbnail URLs, one
 * per page.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;
import java.util.List;

/**
 * 直播课件：白板转码后的压缩包和各页缩略图
 */
public class LectureLiveContent implements Serializable {
    /** 转码任务 id，也是解压目录名 */
    public String txTaskId;
    /** 转码后的课件压缩包 */
    public String txTranscodeCompressFileUrl;
    public List<String> txThumbnailUrls;
}
