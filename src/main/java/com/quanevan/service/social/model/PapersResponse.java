/*
 * Response that holds a list of sheet music or works, each a Paper.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 曲谱（作品）列表
 */
public class PapersResponse extends ServiceResponse {
    public List<Paper> papers;
}
