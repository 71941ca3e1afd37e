/*
 * Adds hasDraft to the inherited editDraft, telling whether an uncommitted draft exists.
 */
package com.quanevan.service.social.model.task;

/**
 * 已布置的作业有没有还没提交的草稿
 */
public class UncommitShareDraftResponse extends CreateShareDraftResponse {
    public boolean hasDraft;
}
