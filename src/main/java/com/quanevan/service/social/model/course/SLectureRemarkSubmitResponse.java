package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

/**
 * 提交点评的结果
 */
public class SLectureRemarkSubmitResponse extends ServiceResponse {
}
