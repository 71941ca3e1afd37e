/*
 * Three assessment modes; they decide which result list of EvaluateRecord is used.
 */
package com.quanevan.service.media.model.evaluate;

/**
 * 测评的方式：整篇、按页、按点读句子。
 */
public enum eEvaluateType {
    WholeRead,
    PageRead,
    PointRead
}
