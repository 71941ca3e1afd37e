/*
 * Shows one recite-word study plan as a row of six tabs with word counts, and starts a training
 * mode or a word-list screen for whichever tab is selected. Each resume fires five count requests
 * together, and a FinishTracker calls updateTabs once they report. updateTabs reads the five count
 * fields those callbacks write, hides empty tabs and repairs the selection. The six mode buttons
 * then read the selected tab's index. Any tab but the last starts LearnWordsActivity directly,
 * while the last, book tab goes through startLearning, which caches the fetched words in the
 * companion.
 */
package com.quanevan.tyty.inst.ui.memorizeWords

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View

import app.common.FinishTracker

import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.service.common.ResponseCallback
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.media.model.Word
import com.quanevan.service.social.model.MemorizeWordsResponse
import com.quanevan.service.social.model.eWordListType
import com.quanevan.service.user.model.DataStartAndEnd
import com.quanevan.service.user.model.ReciteWordStudyPlan
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.common.customView.ColorFiltImageView
import com.quanevan.tyty.common.tools.CommonUtils
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.ui.memorizeWords.userWordsList.UserWordsListActivity
import com.quanevan.tyty.inst.ui.memorizeWords.views.SpecialTrainingTabLayout
import com.zhy.autolayout.AutoFrameLayout
import com.zhy.autolayout.AutoHorizontalScrollView
import com.zhy.autolayout.AutoLinearLayout

import callback.FinishCallback

import resources.ResourceUtil

import tracking.ClickTracker

/**
 * Needs a ReciteWordStudyPlan extra, as put by launch; without one the activity finishes in
 * onCreate before any view is set up.
 */
class SpecialTrainingActivity : BaseActivity() {

    /**
     * Assigned only in onCreate, and only when the extra is present; later methods dereference it
     * with !! on that basis.
     */
    private var studyPlan: ReciteWordStudyPlan? = null
    /**
     * These five counts start at 0 and are overwritten only when their request passes
     * ResponseChecker, so a failed request leaves the previous value, which updateTabs then shows.
     */
    private var collectCount: Int = 0
    private var wrongCount: Int = 0
    private var learnedCount: Int = 0
    private var reviewingCount: Int = 0
    private var masteredCount: Int = 0

    /**
     * Filled in initView in a fixed order with the book tab last; a tab's index here is the
     * position passed to LearnWordsActivity, and lastIndex is how the mode buttons recognise the
     * book tab.
     */
    private val tabLayouts = mutableListOf<SpecialTrainingTabLayout>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_training)
        setFullScreen(true)

        // Reads back the object that launch stored with CommonUtils.putExtra.
        val plan = CommonUtils.getExtra(intent, ReciteWordStudyPlan::class.java)
        if (plan == null) {
            finish()
            return
        }
        studyPlan = plan

        // Closes this screen when event 169 is delivered.
        registerEvent(169) { _, _ -> finish() }

        // initView reads studyPlan for the book tab's title and number, so it must run after the
        // assignment above.
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, the first one after onCreate included, so the counts and tab
        // visibility are fetched again each time the screen returns to the foreground.
        refreshWordCounts()
    }

    /**
     * Turns every other tab off, so at most one tab in the list is selected after a click.
     */
    private fun updateTabSelection(selected: SpecialTrainingTabLayout) {
        tabLayouts.forEach { it.setSelect(it == selected) }
    }

    private fun refreshWordCounts() {
        // Each request gets its own waiter, named after its list type; updateTabs is registered as
        // the pending callback only after all five have been handed out.
        val waiter = FinishTracker("checkWordListCount")
        showLoading()

        // The first two lists are counted without the plan id; the other three go through
        // requestStudyCounts, which sends studyPlanId.
        requestCollectCounts(eWordListType.lexiconCollect, waiter.newWaiting("lexiconCollect"))
        requestCollectCounts(eWordListType.lexiconWrong, waiter.newWaiting("lexiconWrong"))
        requestStudyCounts(eWordListType.newlyLearned, waiter.newWaiting("newlyLearned"))
        requestStudyCounts(eWordListType.reviewing, waiter.newWaiting("reviewing"))
        requestStudyCounts(eWordListType.lexiconGrasp, waiter.newWaiting("lexiconGrasp"))

        // Registered after the five requests have been started; the callback's flag is passed
        // straight into updateTabs.
        waiter.setPendingCallback { updateTabs(it) }
    }

    /**
     * Each count tab is shown only when its count is above zero, while the book tab is never
     * hidden here. Example: collect 0 and wrong 3 hides the first tab and shows the second with
     * "3".
     */
    private fun updateTabs(success: Boolean) {
        hideLoading()
        // tab 数字显示
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_shengci)!!.setNumber(collectCount.toString())
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_shengci)!!.visibility =
            if (collectCount > 0) View.VISIBLE else View.GONE

        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_cuoci)!!.setNumber(wrongCount.toString())
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_cuoci)!!.visibility =
            if (wrongCount > 0) View.VISIBLE else View.GONE

        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yixuexi)!!.setNumber(learnedCount.toString())
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yixuexi)!!.visibility =
            if (learnedCount > 0) View.VISIBLE else View.GONE

        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_fuxizhong)!!.setNumber(reviewingCount.toString())
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_fuxizhong)!!.visibility =
            if (reviewingCount > 0) View.VISIBLE else View.GONE

        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yizhangwo)!!.setNumber(masteredCount.toString())
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yizhangwo)!!.visibility =
            if (masteredCount > 0) View.VISIBLE else View.GONE

        // 选中策略：如果当前没有可见的选中项，则自动选中第一个可见的
        val currentSelected = tabLayouts.find { it.isSelect }
        // If the selected tab was just hidden, or nothing is selected, it is cleared and the first
        // visible tab in list order is chosen. With all five counts at 0, selection falls to the
        // book tab.
        if (currentSelected == null || currentSelected.visibility != View.VISIBLE) {
            // Clears the stale flag so that only the newly chosen tab reports isSelect.
            currentSelected?.setSelect(false)
            when {
                collectCount > 0 -> findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_shengci)!!.setSelect(true)
                wrongCount > 0 -> findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_cuoci)!!.setSelect(true)
                learnedCount > 0 -> findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yixuexi)!!.setSelect(true)
                reviewingCount > 0 -> findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_fuxizhong)!!.setSelect(true)
                masteredCount > 0 -> findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yizhangwo)!!.setSelect(true)
                else -> findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_book)!!.setSelect(true)
            }
        }
    }

    private fun initView() {
        findViewById<ColorFiltImageView>(R.id.img_SpecialTraining_back)!!.setOnClickListener { view ->
            ClickTracker.onClick(view)
            finish()
        }

        // This order defines each tab's position index. Reordering these lines changes which list
        // each mode button trains and which tab counts as the book.
        tabLayouts.add(findViewById(R.id.tab_SpecialTraining_shengci)!!)
        tabLayouts.add(findViewById(R.id.tab_SpecialTraining_cuoci)!!)
        tabLayouts.add(findViewById(R.id.tab_SpecialTraining_yixuexi)!!)
        tabLayouts.add(findViewById(R.id.tab_SpecialTraining_fuxizhong)!!)
        tabLayouts.add(findViewById(R.id.tab_SpecialTraining_yizhangwo)!!)
        tabLayouts.add(findViewById(R.id.tab_SpecialTraining_book)!!)

        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_shengci)!!.setTitle(ResourceUtil.getString(R.string.description_word_collect))
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_cuoci)!!.setTitle(ResourceUtil.getString(R.string.description_word_wrong))
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yixuexi)!!.setTitle(ResourceUtil.getString(R.string.description_word_learned))
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_fuxizhong)!!.setTitle(ResourceUtil.getString(R.string.description_word_reviewing))
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yizhangwo)!!.setTitle(ResourceUtil.getString(R.string.description_word_mastered))
        // The book tab takes its title and number from the plan's word book rather than from a
        // count request.
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_book)!!.setTitle(studyPlan?.wordBook?.title)
        findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_book)!!.setNumber(studyPlan?.wordBook?.wordsCount.toString())

        // A click selects the tab and scrolls the tab row so that the tab is fully in view.
        for (tab in tabLayouts) {
            tab.setOnClickListener { view ->
                ClickTracker.onClick(view)
                updateTabSelection(tab)
                scrollTabIntoView(tab)
            }
        }

        // Opens the full word list for the selected tab, mapping each count tab by identity to its
        // list type.
        findViewById<AutoLinearLayout>(R.id.ll_specialTraining_more)!!.setOnClickListener { view ->
            ClickTracker.onClick(view)
            // 查看对应类型的所有单词
            val selectedTab = tabLayouts.find { it.isSelect }
            var listType: eWordListType? = null
            if (selectedTab == findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_shengci)) {
                listType = eWordListType.lexiconCollect
            } else if (selectedTab == findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_cuoci)) {
                listType = eWordListType.lexiconWrong
            } else if (selectedTab == findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yixuexi)) {
                listType = eWordListType.newlyLearned
            } else if (selectedTab == findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_fuxizhong)) {
                listType = eWordListType.reviewing
            } else if (selectedTab == findViewById<SpecialTrainingTabLayout>(R.id.tab_SpecialTraining_yizhangwo)) {
                listType = eWordListType.lexiconGrasp
            }

            // Reached for the book tab, or when nothing is selected. The shared bookAllWord
            // constant is given the book title through setOtherName before use.
            if (listType == null) {
                listType = eWordListType.bookAllWord
                listType.setOtherName(studyPlan?.wordBook?.title)
            }

            // Passes the plan's word book id as a string along with its title, whatever list type
            // was chosen.
            UserWordsListActivity.launch(
                this,
                AppContext.user.info.userId,
                false,
                false,
                listType,
                true,
                studyPlan?.wordBook?.id.toString(),
                studyPlan?.wordBook?.title,
            )
        }

        // The six mode buttons share one pattern. On a count tab they start their own
        // LearnWordsActivity mode with the tab position and page range. On the book tab they call
        // startLearning with studyType 1 to 6 in the order they appear here.
        findViewById<AutoFrameLayout>(R.id.af_specialTraining_tjxy)!!.setOnClickListener { v ->
            ClickTracker.onClick(v)
            runWithSelectedTab { pos, dataRange ->
                if (pos != tabLayouts.lastIndex) {
                    // The trailing 0 is passed by five of the six modes; startDcqhLearning below
                    // takes no such argument.
                    LearnWordsActivity.startTjxyLearning(activity, studyPlan!!.studyPlanId, pos, dataRange, 0)
                } else {
                    startLearning(studyPlan!!.wordBook.id.toString(), 1, studyPlan!!.studyPlanId)
                }
            }
        }

        findViewById<AutoFrameLayout>(R.id.af_specialTraining_kcxy)!!.setOnClickListener { v ->
            ClickTracker.onClick(v)
            runWithSelectedTab { pos, dataRange ->
                if (pos != tabLayouts.lastIndex) {
                    LearnWordsActivity.startKcxyLearning(activity, studyPlan!!.studyPlanId, pos, dataRange, 0)
                } else {
                    startLearning(studyPlan!!.wordBook.id.toString(), 2, studyPlan!!.studyPlanId)
                }
            }
        }

        findViewById<AutoFrameLayout>(R.id.af_specialTraining_tyxy)!!.setOnClickListener { v ->
            ClickTracker.onClick(v)
            runWithSelectedTab { pos, dataRange ->
                if (pos != tabLayouts.lastIndex) {
                    LearnWordsActivity.startTyxyLearning(activity, studyPlan!!.studyPlanId, pos, dataRange, 0)
                } else {
                    startLearning(studyPlan!!.wordBook.id.toString(), 3, studyPlan!!.studyPlanId)
                }
            }
        }

        findViewById<AutoFrameLayout>(R.id.af_specialTraining_xcpx)!!.setOnClickListener { v ->
            ClickTracker.onClick(v)
            runWithSelectedTab { pos, dataRange ->
                if (pos != tabLayouts.lastIndex) {
                    LearnWordsActivity.startXcpxLearning(activity, studyPlan!!.studyPlanId, pos, dataRange, 0)
                } else {
                    startLearning(studyPlan!!.wordBook.id.toString(), 4, studyPlan!!.studyPlanId)
                }
            }
        }

        findViewById<AutoFrameLayout>(R.id.af_specialTraining_tkpx)!!.setOnClickListener { v ->
            ClickTracker.onClick(v)
            runWithSelectedTab { pos, dataRange ->
                if (pos != tabLayouts.lastIndex) {
                    LearnWordsActivity.startTkpxLearning(activity, studyPlan!!.studyPlanId, pos, dataRange, 0)
                } else {
                    startLearning(studyPlan!!.wordBook.id.toString(), 5, studyPlan!!.studyPlanId)
                }
            }
        }

        // This mode maps to studyType 6, which startLearning sends to startWordsLearning rather
        // than the typed variant.
        findViewById<AutoFrameLayout>(R.id.af_specialTraining_dcqh)!!.setOnClickListener { v ->
            ClickTracker.onClick(v)
            runWithSelectedTab { pos, dataRange ->
                if (pos != tabLayouts.lastIndex) {
                    LearnWordsActivity.startDcqhLearning(activity, studyPlan!!.studyPlanId, pos, dataRange)
                } else {
                    startLearning(studyPlan!!.wordBook.id.toString(), 6, studyPlan!!.studyPlanId)
                }
            }
        }

        // layout_content
        val contentBg = GradientDrawable()
        contentBg.setColor(Color.WHITE)
        // The radius is 24 converted from dp to pixels by the current screen metrics, used for
        // both axes of each corner.
        val cornerRadius = AppContext.screen.metrics.current().dpToPx(24, 24)
        // GradientDrawable reads corner radii as x/y pairs for top-left, top-right, bottom-right
        // and bottom-left. So the first four values round only the two top corners and the bottom
        // stays square.
        contentBg.cornerRadii = floatArrayOf(
            cornerRadius.toFloat(),
            cornerRadius.toFloat(),
            cornerRadius.toFloat(),
            cornerRadius.toFloat(),
            0f, 0f, 0f, 0f
        )
        findViewById<AutoFrameLayout>(R.id.layout_content)!!.setBackground(contentBg)
    }

    /**
     * Writes only collectCount or wrongCount; any other type passed in is fetched but its count is
     * dropped.
     */
    private fun requestCollectCounts(type: eWordListType, finishCallback: FinishCallback) {
        ServiceHub.wordListApi.fetchWordCounts(type) { response, e ->
            if (ResponseChecker.check(response, e, "", false, false)) {
                // The count arrives as text: "12" becomes 12, while null or non-numeric text
                // becomes 0.
                val count = response?.counts?.toIntOrNull() ?: 0

                when (type) {
                    eWordListType.lexiconCollect -> {
                        collectCount = count
                    }

                    eWordListType.lexiconWrong -> {
                        wrongCount = count
                    }

                    else -> {

                    }
                }
            }
            // Reports true whether or not the check passed, so a failed request still completes
            // its waiter.
            finishCallback.onFinish(true)
        }
    }

    private fun requestStudyCounts(type: eWordListType, finishCallback: FinishCallback) {
        // Sends the plan id along with the type. Only newlyLearned, reviewing and lexiconGrasp
        // update a field.
        ServiceHub.wordListApi.fetchStudyCounts(type, studyPlan!!.studyPlanId) { response, e ->
            if (ResponseChecker.check(response, e, "", false, false)) {
                val count = response?.counts?.toIntOrNull() ?: 0

                when (type) {
                    eWordListType.newlyLearned -> {
                        learnedCount = count
                    }

                    eWordListType.reviewing -> {
                        reviewingCount = count
                    }

                    eWordListType.lexiconGrasp -> {
                        masteredCount = count
                    }

                    else -> {

                    }
                }
            }
            finishCallback.onFinish(true)
        }
    }

    /**
     * Does nothing when no tab is selected. Otherwise it hands the block the tab's index and a
     * range built from the number the tab displays.
     */
    private fun runWithSelectedTab(block: (position: Int, dataRange: DataStartAndEnd) -> Unit) {
        // The app task queue is flushed before the selection is read and any learning screen is
        // started.
        AppContext.taskQueue.flush()
        val sel = tabLayouts.find { it.isSelect }
        if (sel == null) return
        // Ranges from 0 to 5 in tabLayouts order; 5 is the book tab.
        val pos = tabLayouts.indexOf(sel)
        val dataRange = PageRangeCalculator(sel.number).calculate()
        block(pos, dataRange)
    }

    private fun scrollTabIntoView(tab: View) {
        // Aligns the tab's right edge with the scroll view's right edge. Example: left 600, width
        // 200 and a view width of 720 gives a target of 80. A tab that ends inside the first
        // screen width gives a negative target.
        val scrollX = tab.left + tab.width - findViewById<AutoHorizontalScrollView>(R.id.tab_horizontalScrollView)!!.width
        findViewById<AutoHorizontalScrollView>(R.id.tab_horizontalScrollView)!!.smoothScrollTo(scrollX, 0)
    }

    /**
     * On a cache hit for the same book id, the learning screen opens at once with no request. A
     * different book id triggers a fetch that replaces the cache.
     */
    private fun startLearning(bookId: String, studyType: Int, studyPlanId: String) {
        // The cached words are reused only for the book they were fetched for; another book is
        // fetched again.
        if (words != null && wordsBookId == bookId) {
            // studyType 6 uses the untyped start method, and 1 to 5 are passed through as the
            // type.
            if (studyType == 6) {
                LearnWordsActivity.startWordsLearning(activity, studyPlanId, 0, 0)
            } else {
                LearnWordsActivity.startWordsLearningWithType(activity, studyPlanId, studyType, 0, 0)
            }
            return
        }

        showLoading()
        ServiceHub.memorizeWordsService.fetchMemorizeWords(bookId, object : ResponseCallback<MemorizeWordsResponse?> {
            override fun onResponse(response: MemorizeWordsResponse?, e: Exception?) {
                // When the check fails, neither the cache nor the screen changes, but the loading
                // indicator is still hidden below.
                if (ResponseChecker.checkSilently(null, response, e, "", false, true)) {
                    for (word in response!!.words) {
                        // Words without a dictionary type get "default" before they are cached.
                        if (word.dictionaryType == null) word.dictionaryType = "default"
                    }
                    // The cache and its book id are updated before the learning screen is started.
                    words = response.words
                    wordsBookId = bookId

                    if (studyType == 6) {
                        LearnWordsActivity.startWordsLearning(activity, studyPlanId, 0, 0)
                    } else {
                        LearnWordsActivity.startWordsLearningWithType(activity, studyPlanId, studyType, 0, 0)
                    }
                }
                hideLoading()
            }
        })
    }

    companion object {
        /**
         * Lives in the companion, so the cached list outlasts this activity instance and is public
         * to other code. It is replaced as a whole on each successful fetch.
         */
        var words: List<Word>? = null
        /** The book whose words are cached in words. */
        var wordsBookId: String? = null

        /**
         * Stores the plan in the intent with CommonUtils.putExtra, which is where onCreate expects
         * to find it.
         */
        fun launch(activity: BaseActivity, reciteWordStudyPlan: ReciteWordStudyPlan) {
            val intent = Intent(activity, SpecialTrainingActivity::class.java)
            CommonUtils.putExtra(intent, reciteWordStudyPlan)
            activity.startActivity(intent)
        }
    }
}
