/*
 * Service response carrying one draft, identified both by its own id and by shareId, the assigned
 * share it edits; UncommitShareDraftResponse extends it.
 */
package com.quanevan.service.social.model.task;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;

/**
 * 为已布置的作业建的草稿。修改作业内容时先改草稿，提交后才生效。
 */
public class CreateShareDraftResponse extends ServiceResponse {
    public EditDraft editDraft;

    /**
     * 一份草稿
     */
    public static class EditDraft implements Serializable {
        public String id;
        public String shareId;
    }
}
