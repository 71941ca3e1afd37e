package com.quanevan.service.user.model;

/**
 * 点击机构 logo 的动作：无动作，或打开自定义地址。
 */
public enum eLogoClickType {
    no,
    custom
}
