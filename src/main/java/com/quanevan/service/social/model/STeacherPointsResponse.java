/*
 * Response whose per-student points sit inside a nested PointDetail, reached as
 * pointDetail.userPoints.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 老师给出的积分明细
 */
public class STeacherPointsResponse extends ServiceResponse {
    public PointDetail pointDetail;

    public static class PointDetail implements Serializable {
        public List<STeacherPoint> userPoints;
    }
}
