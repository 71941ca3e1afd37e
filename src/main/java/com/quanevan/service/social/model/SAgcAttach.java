/*
 * Content reference attached to a piece of original content, such as a chosen lesson, given by id
 * and content type.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.model.eContentType;

import java.io.Serializable;

/**
 * 原创内容附带的（已选）内容，例如一节课
 */
public class SAgcAttach implements Serializable {
    public String contentId;
    public eContentType contentType;
}
