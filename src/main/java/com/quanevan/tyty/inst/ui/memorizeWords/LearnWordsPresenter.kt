/*
 * Loads word lists for a memorize-words screen from several sources: a static special-training
 * list, the session's recent words, a lesson, today's plan, or paged word queries. Each loader
 * then sends two requests for the same words, one for noise words and one for lexicon details, and
 * registers both with a FinishTracker. The tracker's pending callback hides loading and hands the
 * word list plus noiseWordsMap to WordsView, or an empty list and map when the result is false.
 * The shared fields noiseWordsMap, words, wordBookId and groupCode are filled by response
 * handlers, so their values depend on which request answered last.
 */
package com.quanevan.tyty.inst.ui.memorizeWords

import app.common.FinishTracker
import app.common.ToastUtils
import com.quanevan.common.UI.base.BasePresenter
import com.quanevan.service.common.ResponseCallback
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.common.ServiceResponse
import com.quanevan.service.media.model.Word
import com.quanevan.service.media.model.WordsResponse
import com.quanevan.service.social.model.MemorizeWordsResponse
import com.quanevan.service.social.model.eQueryMyWordsSourceEnum
import com.quanevan.service.user.model.DataStartAndEnd
import com.quanevan.service.user.model.NoiseWordsResponse
import com.quanevan.service.user.model.TodayStudyWordResponse
import com.quanevan.service.user.model.gson_ReciteWordStudyIdProgressNoiseWordArgu
import com.quanevan.service.user.model.gson_ReciteWordStudyProgressNoiseWordArgu
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.inst.R
import callback.FinishCallback
import callback.ResultCallback
import resources.ResourceUtil

class LearnWordsPresenter : BasePresenter<WordsView>() {

    /**
     * Holds the words from the most recent lexicon-details response. It is overwritten on every
     * successful loadLexiconDetails call.
     */
    var words: List<Word>? = null //词汇详情
    /**
     * Map from a word to its noise words. It is replaced by whichever noise request,
     * reportStudyProgress or loadNoiseWords, succeeds last, and is read with !! when words are
     * shown.
     */
    var noiseWordsMap: HashMap<String, List<Word>>? = null // map<word, noisewords>噪词
    /**
     * Set from the today-words response whenever it contains words.
     */
    var groupCode: String? = null
    /**
     * Read by loadNoiseWords when it builds its request. loadLessonWords assigns it before calling
     * that method; loadRecentWords uses whatever value is already here.
     */
    var wordBookId: String? = null
    /**
     * Must be set before loadStudyPages, which reads pageList[0] with a non-null assertion. That
     * method also rewrites start and end on single-word pages in place.
     */
    var pageInfo: DataStartAndEnd? = null
    /**
     * Exclusive end of the last special-training slice. It is updated only when the list has more
     * than 10 words.
     */
    var endIndex = 0

    //专项训练
    fun loadSpecialTrainingWords(startIndex: Int, studyPlanId: String) {
        // Lists of up to 10 words are copied whole. Longer lists are cut into a window of at most
        // 10 starting at startIndex, and each word is deepCopy'd.
        val wordList = ArrayList<Word>()
        SpecialTrainingActivity.words?.let { words ->
            if (words.size <= 10)
                wordList.addAll(words.map { it.deepCopy() })
            else {
                // Clamped to the list size. For example, 25 words with startIndex 20 give
                // nextIndex 30, which becomes 25, so subList(20, 25) yields 5 words.
                var nextIndex = startIndex + 10
                if (nextIndex > words.size)
                    nextIndex = words.size
                endIndex = nextIndex
                wordList.addAll(words.subList(startIndex, endIndex).map { it.deepCopy() })
            }
            val size = wordList.size
            val array = Array(size) { i -> wordList[i].word }
            // An empty slice sends no request and leaves the view unchanged. A null static list
            // takes the elvis branch instead and shows an empty list.
            if (size != 0) {
                val ft = FinishTracker("getSpecialTraining")
                val todayStudyWordsCb = ft.newWaiting("getTodayStudyWords")
                // Noise words come from the study-progress request keyed by studyPlanId, not from
                // the word-book request.
                reportStudyProgress(studyPlanId, array, todayStudyWordsCb)
                val lexiconWordsDetailsCb = ft.newWaiting("getLexiconWordsDetails")
                loadLexiconDetails(array, lexiconWordsDetailsCb)
                ft.setPendingCallback { result ->
                    view.hideLoading()
                    if (result) {
                        // The !! relies on reportStudyProgress storing noiseWordsMap before it
                        // reports success.
                        view.showWords(wordList, noiseWordsMap!!)
                    } else
                        view.showWords(ArrayList(), HashMap())
                }
            }
        } ?: view.showWords(wordList, HashMap())
    }

    // 最近学习
    fun loadRecentWords() {
        view.showLoading()
        // Copied into a new list, so the list passed to the view is separate from the session's
        // list.
        val wordList = ArrayList<Word>().also { it.addAll(AppContext.session.recentWords) }
        val array = Array(wordList.size) { i -> wordList[i].word }
        val ft = FinishTracker("getData")
        val noiseWordsOnBookCb = ft.newWaiting("getNoiseWordsOnWordBookId")
        // Uses the current wordBookId, which may have been left by an earlier loadLessonWords
        // call.
        loadNoiseWords(array, noiseWordsOnBookCb)

        val lexiconWordsDetailsCb = ft.newWaiting("getLexiconWordsDetails")
        loadLexiconDetails(array, lexiconWordsDetailsCb)

        ft.setPendingCallback { result ->
            view.hideLoading()
            if (result) {
                view.showWords(wordList, noiseWordsMap!!)
            } else
                view.showWords(ArrayList(), HashMap())
        }
    }

    // 课程
    fun loadLessonWords(lessonId: String) {
        view.showLoading()
        ServiceHub.lessonApi.lessonWords(lessonId, object : ResponseCallback<WordsResponse> {
            override fun onResponse(response: WordsResponse?, e: Exception?) {
                if (ResponseChecker.check(view.getContext(), response, e, "", false, true)) {
                    val wordList = response!!.words
                    if (wordList != null && wordList.size > 0) {
                        val remoteWordList = ArrayList<Word>().also { it.addAll(wordList) }
                        val array = Array(remoteWordList.size) { i -> remoteWordList[i].word }
                        val ft = FinishTracker("getData")
                        // Must be assigned before loadNoiseWords on the next lines, because that
                        // method reads wordBookId when it builds its request.
                        wordBookId = response.wordBookId
                        val noiseWordsOnBookCb = ft.newWaiting("getNoiseWordsOnWordBookId")
                        loadNoiseWords(array, noiseWordsOnBookCb)

                        val lexiconWordsDetailsCb = ft.newWaiting("getLexiconWordsDetails")
                        loadLexiconDetails(array, lexiconWordsDetailsCb)

                        ft.setPendingCallback { result ->
                            view.hideLoading()
                            if (result) {
                                view.showWords(remoteWordList, noiseWordsMap!!)
                            } else
                                view.showWords(ArrayList(), HashMap())
                        }
                    } else {
                        // A response with a null or empty word list ends with an empty view and
                        // sends no follow-up requests.
                        view.showWords(ArrayList(), HashMap())
                        view.hideLoading()
                    }
                } else {
                    view.hideLoading()
                    view.showWords(ArrayList(), HashMap())
                }
            }
        })
    }

    //今日任务
    fun loadTodayWords(studyPlanId:String, type: String) {
        // Unlike the other loaders, this one does not call showLoading itself, but every path
        // calls hideLoading.
        ServiceHub.reciteWordApi.todayStudyWords(studyPlanId, type, object : ResponseCallback<TodayStudyWordResponse>{
            override fun onResponse(response: TodayStudyWordResponse?, e: Exception?) {
                if (ResponseChecker.check(view.getContext(), response, e, "", false, true)) {
                    val wordList = response!!.words
                    if (wordList != null && wordList.size > 0) {
                        groupCode = response.groupCode
                        // Only the word strings are sent on. The words shown later come from this
                        // response, not from the lexicon-details result.
                        val array = Array(response.words.size) { i -> response.words[i].word }
                        val ft = FinishTracker("getData")
                        val todayStudyWordsCb = ft.newWaiting("getTodayStudyWords")
                        reportStudyProgress(studyPlanId, array, todayStudyWordsCb)
                        val lexiconWordsDetailsCb = ft.newWaiting("getLexiconWordsDetails")
                        loadLexiconDetails(array, lexiconWordsDetailsCb)
                        ft.setPendingCallback { result ->
                            view.hideLoading()
                            if (result)
                                view.showWords(response.getWords(), noiseWordsMap!!)
                            else
                                view.showWords(ArrayList(), HashMap())
                        }
                    } else {
                        view.showWords(ArrayList(), HashMap())
                        view.hideLoading()
                    }
                } else {
                    view.hideLoading()
                    view.showWords(ArrayList(), HashMap())
                }
            }
        })
    }

    /**
     * Sends the study plan id, the fixed string "3" and the word strings. On success it stores the
     * returned noise-word map before calling onFinish(true); otherwise it reports false and leaves
     * the map unchanged.
     */
    fun reportStudyProgress(studyPlanId: String, wordStr: Array<String>, listener: FinishCallback) {
        val para = gson_ReciteWordStudyProgressNoiseWordArgu(studyPlanId, "3", wordStr)
        ServiceHub.reciteWordApi.studyProgressNoiseWords(para, object : ResponseCallback<NoiseWordsResponse> {
            override fun onResponse(n: NoiseWordsResponse?, e: Exception?) {
                if (ResponseChecker.check(view.getContext(), n, e, "", false, true)) {
                    noiseWordsMap = n!!.noiseWordsMap
                    listener.onFinish(true)
                } else {
                    listener.onFinish(false)
                }
            }
        })
    }

    /**
     * Stores the returned words in the words field before reporting success. On failure the field
     * keeps its earlier value and the listener gets false.
     */
    fun loadLexiconDetails(wordStr: Array<String>, listener: FinishCallback) {
        ServiceHub.wordApi.lexiconWordsDetails(wordStr.toList(), object : ResponseCallback<TodayStudyWordResponse> {
            override fun onResponse(n: TodayStudyWordResponse?, e: Exception?) {
                if (ResponseChecker.check(view.getContext(), n, e, "", false, true)) {
                    words = n!!.words
                    listener.onFinish(true)
                } else {
                    listener.onFinish(false)
                }
            }
        })
    }

    /**
     * Like reportStudyProgress, but the request is keyed by wordBookId with the number 3. Success
     * replaces noiseWordsMap before onFinish(true).
     */
    fun loadNoiseWords(wordStr: Array<String>, listener: FinishCallback) {
        val para = gson_ReciteWordStudyIdProgressNoiseWordArgu(wordBookId, 3, wordStr)
        ServiceHub.reciteWordApi.studyNoiseWords(para, object : ResponseCallback<NoiseWordsResponse>{
            override fun onResponse(response: NoiseWordsResponse?, e: Exception?) {
                if (ResponseChecker.check(view.getContext(), response, e, "", false, true)) {
                    noiseWordsMap = response!!.noiseWordsMap
                    listener.onFinish(true)
                } else {
                    listener.onFinish(false)
                }
            }
        })
    }

    /**
     * Adding sends the whole Word, while removing sends only its word string. On failure only the
     * loading indicator is cleared; the view's collected state is not touched.
     */
    fun setCollected(word: Word, collected: Boolean) {
        val wordList = arrayListOf(word)
        val wordNames = arrayListOf(word.word)
        view.showLoading()
        if (collected) {
            ServiceHub.wordApi.addCollect(wordList, object : ResponseCallback<ServiceResponse>{
                override fun onResponse(n: ServiceResponse?, e: Exception?) {
                    view.hideLoading()
                    if (ResponseChecker.check(view.getContext(), n, e, "addMyCollectWords", false, true)) {
                        ToastUtils.show(view.getContext(), ResourceUtil.getString(R.string.description_word_ysczscb))
                        view.updateCollected(word, true)
                    }
                }
            })
        } else {
            ServiceHub.wordApi.deleteCollect(wordNames, object : ResponseCallback<ServiceResponse>{
                override fun onResponse(n: ServiceResponse?, e: Exception?) {
                    view.hideLoading()
                    if (ResponseChecker.check(view.getContext(), n, e, "deleteMyCollectWords", false, true)) {
                        ToastUtils.show(view.getContext(), ResourceUtil.getString(R.string.description_word_yqxsc))
                        view.updateCollected(word, false)
                    }
                }
            })
        }
    }

    /**
     * On failure the view gets updateWordState(null, false, false), so it receives a callback
     * whether or not the request succeeds.
     */
    fun markUnderstood(word: Word) {
        view.showLoading()
        ServiceHub.wordApi.markUnderstood(listOf(word), object : ResponseCallback<ServiceResponse>{
            override fun onResponse(n: ServiceResponse?, e: Exception?) {
                view.hideLoading()
                if (ResponseChecker.check(view.getContext(), n, e, "addMyUnderstoodWords", false, true)) {
                    ToastUtils.show(view.getContext(), ResourceUtil.getString(R.string.description_word_dcybs))
                    view.updateWordState(word, true, true)
                } else
                    view.updateWordState(null, false, false)
            }
        })
    }

    /**
     * Mirrors markUnderstood, but sends only the word string. Success reports state false, false
     * for this word.
     */
    fun unmarkUnderstood(word: Word) {
        view.showLoading()
        ServiceHub.wordApi.deleteUnderstood(arrayOf(word.word).toList(), object : ResponseCallback<ServiceResponse>{
            override fun onResponse(n: ServiceResponse?, e: Exception?) {
                view.hideLoading()
                if (ResponseChecker.check(view.getContext(), n, e, "deleteMyUnderstoodWords", false, true)) {
                    ToastUtils.show(view.getContext(), ResourceUtil.getString(R.string.description_word_yqxbs))
                    view.updateWordState(word, false, false)
                } else
                    view.updateWordState(null, false, false)
            }
        })
    }


    /**
     * Fetches every page in pageInfo.pageList[0] in parallel and joins them into one list for the
     * plan. Each page gets its own tracker callback and its own slot in pageWords.
     */
    fun loadStudyPages(studyPlanId: String, mode: Int) {
        val pages = pageInfo!!.pageList[0]
        val ft = FinishTracker("getSpecialTraining")
        // One waiting callback per page, named by index, so the tracker's pending callback waits
        // on all pages.
        val cbList = pages.mapIndexed { i, _ -> ft.newWaiting("getTodayStudyWords-$i") }
        val wordList = ArrayList<Word>()
        // Results are stored by page index, so the combined list keeps page order whatever order
        // the responses arrive in.
        val pageWords = arrayOfNulls<List<Word>>(pages.size)

        // Registered before any fetch is started. The pages are then flattened in index order, and
        // empty slots are skipped.
        ft.setPendingCallback { result ->
            pageWords.forEach { it?.let { w -> wordList.addAll(w) } }
            onPlanWordsReady(wordList, studyPlanId, result)
        }

        pages.forEachIndexed { i, page ->
            val cb = cbList[i]
            var oneWord = false
            var start = page.start
            var end = page.end
            // A page whose start equals its end asks for a single word. The page 0..0 becomes 0..1
            // and is kept as returned.
            if (start == end) {
                oneWord = true
                if (end == 0) {
                    page.end = 1
                } else {
                    // The range is widened one back; for example, 5..5 becomes 4..6, and only the
                    // second returned word, resp[1], is kept.
                    page.start = --start
                    page.end = end + 1
                }
            }
            fetchPageWords(mode, page.start, page.end, object : ResultCallback<List<Word>> {
                override fun onResult(resp: List<Word>) {
                    if (oneWord) {
                        // If the widened request returns fewer than two words, the whole response
                        // is kept as it is.
                        if (resp.size > 1) {
                            pageWords[i] = listOf(resp[1])
                        }else {
                            pageWords[i] = resp
                        }
                    }else {
                        pageWords[i] = resp
                    }
                    // Always reports true, even when fetchPageWords returned an empty list after a
                    // failed request. A failed page therefore only adds no words.
                    cb.onFinish(true)
                }
            })
        }
    }

    /**
     * Requests one page of words from the endpoint chosen by mode, then passes the words to
     * listener. A failed response gives an empty list.
     */
    fun fetchPageWords(mode: Int, start: Int, end: Int, listener: ResultCallback<List<Word>>) {
        // pageSize is end minus start. For start 4 and end 5 the request asks for start 4 with
        // pageSize 1.
        var pageSize = end - start
        // The 0..0 range is treated as one word, and only the first returned word is kept.
        // loadStudyPages never passes 0..0, because it turns that range into 0..1 first.
        if (start == 0 && end == 0) {
            pageSize =1
        }
        val wordsCallback = object : ResponseCallback<MemorizeWordsResponse> {
            override fun onResponse(n: MemorizeWordsResponse?, e: Exception?) {
                if (ResponseChecker.check(view.getContext(), n, e, "", false, true)) {
                    val wordList = ArrayList<Word>()
                    if (start == 0 && end == 0){
                        wordList.add(n!!.words[0])
                    }else {
                        wordList.addAll(n!!.words)
                    }
                    listener.onResult(wordList)
                } else {
                    listener.onResult(ArrayList())
                }
            }
        }

        // Modes 0 to 4 each pick a different word-paging call. Any other mode sends no request, so
        // the listener is never called, and in loadStudyPages the tracker keeps waiting for that
        // page.
        when (mode) {
            0 -> ServiceHub.wordApi.wordsByPage(start, pageSize, wordsCallback)
            1 -> ServiceHub.wordApi.wordsByPageAndSource(start, pageSize,
                    null, null, wordsCallback)
            2 -> ServiceHub.wordApi.wordsByPageMode2(start, pageSize, wordsCallback)
            3 -> ServiceHub.wordApi.wordsByPageMode3(start, pageSize, wordsCallback)
            4 -> ServiceHub.wordApi.wordsInUseStudyPlan(start, pageSize,
                    null, eQueryMyWordsSourceEnum.inUseStudyPlan, wordsCallback)
            else -> {
            }
        }
    }

    /**
     * Runs after all pages have reported. On success with at least one word, it sends the same
     * noise-word and lexicon-details pair as the other loaders and hands the outcome to
     * onWordsListReady.
     */
    private fun onPlanWordsReady(
            wordList: ArrayList<Word>,
            studyPlanId: String,
            result: Boolean
    ) {
        // A false result or an empty combined list both end with an empty view, and no further
        // requests are sent.
        if (result) {
            if (wordList.isEmpty()) {
                view.hideLoading()
                view.showWords(ArrayList(), HashMap())
            } else {
                val size = wordList.size
                val array = Array(size) { i -> wordList[i].word }
                if (size == 0) {
                } else {
                    val ft = FinishTracker("getSpecialTraining")
                    val todayStudyWordsCb = ft.newWaiting("getTodayStudyWords")
                    reportStudyProgress(studyPlanId, array, todayStudyWordsCb)
                    val lexiconWordsDetailsCb = ft.newWaiting("getLexiconWordsDetails")
                    loadLexiconDetails(array, lexiconWordsDetailsCb)
                    ft.setPendingCallback {
                        onWordsListReady(wordList, it)
                    }
                }
            }
        } else {
            view.hideLoading()
            view.showWords(ArrayList(), HashMap())
        }
    }

    /**
     * Final step for the paged study flow. On true it shows the words with the noiseWordsMap
     * stored by reportStudyProgress; on false it shows an empty list and map.
     */
    private fun onWordsListReady(wordList: List<Word>, result: Boolean) {
        view.hideLoading()
        if (result)
            // Shows a fresh ArrayList holding the collected words, not the wordList the page
            // results were gathered into.
            view.showWords(ArrayList<Word>().also { it.addAll(wordList) }, noiseWordsMap!!)
        else
            view.showWords(ArrayList(), HashMap())

    }
}
