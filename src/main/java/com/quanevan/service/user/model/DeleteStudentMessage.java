/*
 * Service response listing FailItem entries, each pairing a user id with its failure message.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 删除学员的结果：删除失败的学员及原因。
 */
public class DeleteStudentMessage extends ServiceResponse {
    public List<FailItem> studentMessageList;
}
