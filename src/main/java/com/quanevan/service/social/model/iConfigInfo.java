package com.quanevan.service.social.model;

/**
 * 机构扩展设置中的一项，提交修改时只带这一项
 */
public interface iConfigInfo {
}
