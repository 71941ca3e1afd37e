/*
 * Response with a user's counts of stars, flowers and thumbs-up.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 用户得到的星星、小红花和点赞数
 */
public class GetAchievementResponse extends ServiceResponse {
    public int star;
    public int flower;
    public int thumb;
}
