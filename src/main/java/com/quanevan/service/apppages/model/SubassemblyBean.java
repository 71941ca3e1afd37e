package com.quanevan.service.apppages.model;

import java.io.Serializable;

/**
 * 首页上的一个模块
 */
public class SubassemblyBean implements Serializable {
}
