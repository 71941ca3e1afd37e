/*
 * Single-method interface whose implementers return the owner's user id as a String.
 */
package com.quanevan.tyty.common.model;

/**
 * 提供列表内容所属的用户。
 */
public interface OwnerProvider {
    String getOwnerId();
}
