/*
 * Serializable record of one voice assessment: who and what was assessed, in which mode, and where
 * the result files are. Whole-text results sit in wholeFileUrls, per-page or per-sentence results
 * in pageEvaluateRecords, and evaluateType says which list applies. All fields are private and
 * read through getters only.
 */
package com.quanevan.service.media.model.evaluate;

import com.quanevan.service.common.model.eContentType;

import java.io.Serializable;
import java.util.List;

/**
 * 一次语音测评的记录：测评的内容，以及结果文件（整篇测评是几个文件，按页/按句测评是每页一条记录）。
 */
public class EvaluateRecord implements Serializable {
    /**
     * Id the record has on the server, kept apart from contentId, which names the assessed
     * content.
     */
    private String serverId;
    private String instId;
    private String userId;
    private String contentId;
    private eContentType contentType;
    private eEvaluateOrigin evaluateOrigin;
    private eEvaluateType evaluateType;
    private List<String> wholeFileUrls;
    /**
     * Filled for the PageRead and PointRead modes, one entry per page or sentence.
     */
    private List<PageEvaluateRecord> pageEvaluateRecords;

    public String getServerId() {
        return serverId;
    }

    public String getInstId() {
        return instId;
    }

    public String getUserId() {
        return userId;
    }

    public String getContentId() {
        return contentId;
    }

    public eContentType getContentType() {
        return contentType;
    }

    public eEvaluateOrigin getEvaluateOrigin() {
        return evaluateOrigin;
    }

    public eEvaluateType getEvaluateType() {
        return evaluateType;
    }

    public List<String> getWholeFileUrls() {
        return wholeFileUrls;
    }

    public List<PageEvaluateRecord> getPageEvaluateRecords() {
        return pageEvaluateRecords;
    }

    /** 一页（或一句）的测评结果 */
    public static class PageEvaluateRecord implements Serializable {
        /**
         * Id of this single page or sentence result.
         */
        public String id;
        /** 页码 */
        public int index;
        /** 结果文件的地址 */
        public List<String> fileUrls;
    }
}
