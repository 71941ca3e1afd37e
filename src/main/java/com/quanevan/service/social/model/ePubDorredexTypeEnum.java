/*
 * Four entry kinds in the public homework library.
 */
package com.quanevan.service.social.model;

/**
 * 公共作业库条目类型
 */
public enum ePubDorredexTypeEnum {
    dorredex,
    dorredexCollection,
    dorredexCollector,
    dorredexGroupMove
}
