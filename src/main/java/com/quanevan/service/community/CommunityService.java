/*
 * Client-side wrapper for the community service with two requests: listing moments and posting
 * one. Each method hands the inherited call a remote method name, the response type, the callback
 * and then alternating name/value pairs. targetId, targetType and momentType lead both requests.
 * The class keeps no state of its own and needs no call order.
 */
package com.quanevan.service.community;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.community.model.CreateMomentResponse;
import com.quanevan.service.community.model.GetMomentsResponse;
import com.quanevan.service.community.model.eMomentType;
import com.quanevan.service.community.model.eTargetType;

/**
 * Moments (posts) of a target such as the institution: listing them a page at a time and posting one.
 */
public class CommunityService extends ServiceBase {
    /**
     * Shared instance created when the class loads; the public constructor still lets callers
     * build more.
     */
    public static final CommunityService instance = new CommunityService();

    public CommunityService() {
        super("community");
    }

    public void getMoments(String targetId, eTargetType targetType, eMomentType momentType, int skip, int limit,
                           ResponseCallback<GetMomentsResponse> callback) {
        // skip and limit go through unchanged; for the second page of 20, pass skip 20 and limit
        // 20.
        call("getMoments", GetMomentsResponse.class, callback, "targetId", targetId, "targetType", targetType,
                "momentType", momentType, "skip", skip, "limit", limit);
    }

    public void createMoment(String targetId, eTargetType targetType, eMomentType momentType, String content,
                             ResponseCallback<CreateMomentResponse> callback) {
        call("createMoment", CreateMomentResponse.class, callback, "targetId", targetId, "targetType", targetType,
                "momentType", momentType, "content", content);
    }
}
