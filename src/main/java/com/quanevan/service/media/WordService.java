/*
 * Client-side wrapper for the word service. Each public method sends one request by giving the
 * inherited call a remote method name, the response type, the callback and name/value pairs. The
 * five paged word-list methods all go through the private queryWords. That method always sends
 * queryMyWords; the five differ only in the mode number, 0 to 4, and in whether keyword and source
 * are filled in. Three response types nested at the end carry study plans, Chinese words keyed by
 * lesson, and a word count.
 */
package com.quanevan.service.media;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.ChineseWordGradeResponse;
import com.quanevan.service.media.model.Word;
import com.quanevan.service.social.model.MemorizeWordsResponse;
import com.quanevan.service.social.model.eQueryMyWordsSourceEnum;
import com.quanevan.service.social.model.eWordListType;
import com.quanevan.service.user.model.NoiseWordsResponse;
import com.quanevan.service.user.model.TodayStudyWordResponse;
import com.quanevan.service.user.model.gson_ReciteWordStudyIdProgressNoiseWordArgu;
import com.quanevan.service.user.model.gson_ReciteWordStudyProgressNoiseWordArgu;

import java.util.List;

/**
 * The word service: the lexicon, the user's word lists (collected, understood...), reciting plans
 * with their noise (distractor) words, and Chinese word grades.
 */
public class WordService extends ServiceBase {
    public WordService() {
        // Hands "word" to ServiceBase, which every request below goes through.
        super("word");
    }

    public void lexiconWordsDetails(List<String> words, ResponseCallback<TodayStudyWordResponse> callback) {
        // Takes plain word strings and answers with TodayStudyWordResponse, the same type
        // todayStudyWords uses.
        call("lexiconWordsDetails", TodayStudyWordResponse.class, callback, "words", words);
    }

    public void addCollect(List<Word> words, ResponseCallback<ServiceResponse> callback) {
        // Adding takes Word objects, while deleteCollect below takes just the word strings.
        call("addCollect", ServiceResponse.class, callback, "words", words);
    }

    public void deleteCollect(List<String> words, ResponseCallback<ServiceResponse> callback) {
        call("deleteCollect", ServiceResponse.class, callback, "words", words);
    }

    public void markUnderstood(List<Word> words, ResponseCallback<ServiceResponse> callback) {
        // Same shape as addCollect: Word objects in here, strings in deleteUnderstood.
        call("markUnderstood", ServiceResponse.class, callback, "words", words);
    }

    public void deleteUnderstood(List<String> words, ResponseCallback<ServiceResponse> callback) {
        call("deleteUnderstood", ServiceResponse.class, callback, "words", words);
    }

    // ---- the user's words, page by page; mode picks the list ----

    public void wordsByPage(int start, int pageSize, ResponseCallback<MemorizeWordsResponse> callback) {
        // Mode 0, with keyword and source both null.
        queryWords(0, start, pageSize, null, null, callback);
    }

    /** keyword and source narrow the words; null for any. */
    public void wordsByPageAndSource(int start, int pageSize, String keyword, eQueryMyWordsSourceEnum source,
                                     ResponseCallback<MemorizeWordsResponse> callback) {
        // Mode 1; together with mode 4 it is one of only two modes that forward keyword and
        // source.
        queryWords(1, start, pageSize, keyword, source, callback);
    }

    public void wordsByPageMode2(int start, int pageSize, ResponseCallback<MemorizeWordsResponse> callback) {
        // Mode 2, without keyword or source.
        queryWords(2, start, pageSize, null, null, callback);
    }

    public void wordsByPageMode3(int start, int pageSize, ResponseCallback<MemorizeWordsResponse> callback) {
        // Mode 3, without keyword or source.
        queryWords(3, start, pageSize, null, null, callback);
    }

    public void wordsInUseStudyPlan(int start, int pageSize, String keyword, eQueryMyWordsSourceEnum source,
                                    ResponseCallback<MemorizeWordsResponse> callback) {
        // Mode 4, forwarding keyword and source like mode 1.
        queryWords(4, start, pageSize, keyword, source, callback);
    }

    private void queryWords(int mode, int start, int pageSize, String keyword, eQueryMyWordsSourceEnum source,
                            ResponseCallback<MemorizeWordsResponse> callback) {
        // Only the mode number tells the five queries apart in the request, so changing a caller's
        // constant changes which list it asks for; all five pairs are sent every time.
        call("queryMyWords", MemorizeWordsResponse.class, callback, "mode", mode, "start", start,
                "pageSize", pageSize, "keyword", keyword, "source", source);
    }

    public void fetchWordCounts(eWordListType type, ResponseCallback<CountsResponse> callback) {
        // The answer's counts field is a String, so callers must parse it before any arithmetic.
        call("fetchWordCounts", CountsResponse.class, callback, "type", type);
    }

    public void fetchStudyCounts(eWordListType type, String studyPlanId, ResponseCallback<CountsResponse> callback) {
        // fetchWordCounts plus a studyPlanId pair, sent as the remote fetchStudyCounts.
        call("fetchStudyCounts", CountsResponse.class, callback, "type", type, "studyPlanId", studyPlanId);
    }

    /** The words of a word book. */
    public void fetchMemorizeWords(String bookId, ResponseCallback<MemorizeWordsResponse> callback) {
        // Same answer type as the paged queries, but only bookId is sent, with no paging pairs.
        call("fetchMemorizeWords", MemorizeWordsResponse.class, callback, "bookId", bookId);
    }

    // ---- reciting plans ----

    /** The signed-in user's reciting plans. */
    public void fetchStudyPlans(ResponseCallback<StudyPlansResponse> callback) {
        // No arguments; the plans arrive in the nested StudyPlansResponse.
        call("fetchStudyPlans", StudyPlansResponse.class, callback);
    }

    public void todayStudyWords(String studyPlanId, String type, ResponseCallback<TodayStudyWordResponse> callback) {
        // type is a free String here, not the eWordListType that the count methods take.
        call("todayStudyWords", TodayStudyWordResponse.class, callback, "studyPlanId", studyPlanId, "type", type);
    }

    public void studyProgressNoiseWords(gson_ReciteWordStudyProgressNoiseWordArgu argu,
                                        ResponseCallback<NoiseWordsResponse> callback) {
        // The argument object travels as one argu pair.
        call("studyProgressNoiseWords", NoiseWordsResponse.class, callback, "argu", argu);
    }

    public void studyNoiseWords(gson_ReciteWordStudyIdProgressNoiseWordArgu argu,
                                ResponseCallback<NoiseWordsResponse> callback) {
        // Differs from studyProgressNoiseWords only in the argument class and the remote method
        // name.
        call("studyNoiseWords", NoiseWordsResponse.class, callback, "argu", argu);
    }

    public void getChineseGrades(ResponseCallback<ChineseWordGradeResponse> callback) {
        // Takes no arguments besides the callback.
        call("getChineseGrades", ChineseWordGradeResponse.class, callback);
    }

    /** The words of a Chinese words book, by lesson. */
    public void getChineseWords(String bookId, ResponseCallback<ChineseWordsResponse> callback) {
        // Answers with the nested ChineseWordsResponse defined below.
        call("getChineseWords", ChineseWordsResponse.class, callback, "bookId", bookId);
    }

    public static class StudyPlansResponse extends ServiceResponse {
        /**
         * ReciteWordStudyPlan is not imported, so its type is written fully qualified.
         */
        public List<com.quanevan.service.user.model.ReciteWordStudyPlan> plans;
    }

    /** A book's words: the lesson's title, then its words, in the book's order. */
    public static class ChineseWordsResponse extends ServiceResponse {
        /**
         * Map and ChineseWord are written fully qualified because neither is imported here.
         */
        public java.util.Map<String, List<com.quanevan.service.media.model.ChineseWord>> words;
    }

    /** A word count, as the server sends it (text). */
    public static class CountsResponse extends ServiceResponse {
        /**
         * Nothing here converts it to a number.
         */
        public String counts;
    }
}
