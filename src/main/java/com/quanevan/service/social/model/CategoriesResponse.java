/*
 * Response that holds a list of categories, each an LSCategory with an id and a title.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 分类列表
 */
public class CategoriesResponse extends ServiceResponse {
    public List<LSCategory> categories;
}
