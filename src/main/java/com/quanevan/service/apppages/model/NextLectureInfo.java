package com.quanevan.service.apppages.model;

import java.io.Serializable;

/**
 * 下节课的信息
 */
public class NextLectureInfo implements Serializable {
}
