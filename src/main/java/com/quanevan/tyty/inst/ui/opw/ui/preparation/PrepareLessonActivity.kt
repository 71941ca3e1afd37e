/*
 * Shows a lesson-preparation screen: it reads a course id from the launch intent, loads that
 * lesson from the preparation instance of LectureDataManager, lists its steps as tappable cells in
 * a ScrollView, and shows the pages in a SpeedDialog hosted inside a rounded FrameLayout. The
 * activity passes itself to SpeedDialog as callback, page listener, page events and finishable.
 * Step taps and the previous/next buttons are forwarded to SpeedDialog, and its page callbacks
 * come back here to highlight the matching cell and to restyle the navigation buttons. The
 * ScrollView's tag holds the highlighted step index, which scrollToCell writes and the page
 * callbacks read.
 */
package com.quanevan.tyty.inst.ui.opw.ui.preparation

import lesson.CourseLessonInfo
import lesson.PageData
import density.DensityUtils
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import dialog.ConfirmDialog
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.common.UI.activity.BaseMVPActivity
import com.quanevan.service.utils.LSLogUtils
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.common.customView.ColorFiltImageView
import com.quanevan.tyty.common.model.bookview.ePlayerStatus
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.ui.opw.items.LectureDataManager
import com.quanevan.tyty.inst.ui.opw.presenter.TeachFlowPresenter
import com.quanevan.tyty.inst.ui.opw.ui.SpeedDialog
import com.quanevan.tyty.inst.ui.opw.ui.TeachFlowView
import com.quanevan.tyty.inst.ui.opw.ui.step.VideoPage
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.AutoRelativeLayout
import imageloader.GlideLoader
import player.PlayerEvent
import player.PlayerStatusListener
import player.TraceStatusPopup
import page.Finishable
import page.PageEvents
import page.PageItem
import page.PageListener
import page.PicAudioStep
import page.PicturePage
import prepare.PrepareView
import tracking.ClickTracker
import skin.SkinManager
import resources.ResourceUtil
import imagerequest.ImageOptions

class PrepareLessonActivity : BaseMVPActivity<PrepareView, TeachFlowPresenter>(), TeachFlowView, SpeedDialog.Callback,
    PageEvents, PageListener, PlayerStatusListener, Finishable, PrepareView {

    companion object {
        /**
         * The "courseId" extra key must match the one onCreate reads back.
         */
        fun start(activity: BaseActivity, courseId: String) {
            val intent = Intent(activity, PrepareLessonActivity::class.java).apply {
                putExtra("courseId", courseId)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Created in initSubview; because it is lateinit, any use before that call throws.
     */
    private lateinit var subview: SpeedDialog
    /**
     * Stays empty when the launch intent has no courseId extra, and is still passed to the lookup.
     */
    private var courseId = ""

    /**
     * 课程课节信息
     */
    private var courseLessonInfo: CourseLessonInfo? = null

    /**
     * 是否启用动画。默认启用
     */
    private var animationEnabled = true

    /**
     * Handed to SpeedDialog through getPlayerStatusCallback; only the pause event has an effect.
     */
    private lateinit var playerStatusCallback: TraceStatusPopup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_prepare_lesson)

        courseId = intent.getStringExtra("courseId") ?: ""

        setupClickListeners()
        initPlayerStatusCallback()
        // initSubview must run before loadLesson, because the background task that loadLesson
        // starts calls subview.
        initSubview()
        loadLesson(courseId)
    }

    private fun initPlayerStatusCallback(){
        playerStatusCallback = object : TraceStatusPopup {
            override fun onPlayerPause() {
                // A player pause pauses the subview; resume and stop are ignored.
                subview.pause()
            }
            override fun onPlayerResume() {

            }

            override fun onPlayerStop() {

            }

        }
    }

    private fun loadLesson(courseId: String) {
        if (null == courseLessonInfo) {
            courseLessonInfo = LectureDataManager.getInstance(LectureDataManager.eInstanceType.preparation).getCourseLessonInfo(courseId)
            findViewById<TextView>(R.id.mPrepareLessonTitle)!!.let {
                it.setText(courseLessonInfo?.title)
            }
            preparePicAudioSteps()
        }
    }

    /**
     * 在后台线程创建图片音频步骤，完成后在主线程刷新界面
     */
    private fun preparePicAudioSteps() {
        // The steps are built on the shared executor, off the main thread; only the view updates
        // are posted back to the UI thread.
        AppContext.instance.executor.execute {
            // Maps procedure id to its built step. Procedures for which createPicAudioStep returns
            // null are left out, and a repeated id keeps the last step built.
            val speedDialogListenReadIcons = HashMap<String, PicAudioStep>()
            for (index in courseLessonInfo?.procedureList!!.indices) {
                val step = subview.createPicAudioStep(courseLessonInfo?.procedureList?.get(index), this)
                if (null != step) {
                    speedDialogListenReadIcons.put(courseLessonInfo?.procedureList?.get(index)!!.id, step)
                }
            }

            // If getActivity() returns null, none of the UI work runs. The cells are built before
            // setupPages so that page-selection callbacks find cells to highlight.
            this.getActivity()?.runOnUiThread {
                populateSteps(courseLessonInfo!!.stepList)
                subview.attachHost(this)
                subview.setupPages(courseLessonInfo?.courseware, speedDialogListenReadIcons, true, true, true)
                subview.setCourseLessonInfo(courseLessonInfo)
            }
        }
    }

    private fun setupClickListeners() {
        // Each button reports the click to ClickTracker first. Back then asks for confirmation
        // instead of finishing at once.
        findViewById<ColorFiltImageView>(R.id.mPrepareTeachFlowBack)!!.let {
            it.setOnClickListener { view ->
                view.let { v ->
                    ClickTracker.onClick(v)
                }
                showExitConfirm()
            }
        }
        findViewById<ImageView>(R.id.mPrepareIvNextPage)!!.let {
            it.setOnClickListener { view ->
                view.let { v ->
                    ClickTracker.onClick(v)
                }
                subview.nextPage()
            }
        }
        findViewById<ImageView>(R.id.mPrepareIvPrePage)!!.let {
            it.setOnClickListener { view ->
                view.let { v ->
                    ClickTracker.onClick(v)
                }
                subview.previousPage()
            }
        }
    }

    /**
     * 填充课节数据
     */
    private fun populateSteps(steps: List<CourseLessonInfo.Step>) {
        // A ScrollView accepts only one direct child, so the old list must be removed before the
        // new layout is added.
        findViewById<ScrollView>(R.id.mPrepareScrollView)!!.let {
            it.removeAllViews()
        }

        val layout = AutoLinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        for (index in steps.indices) {
            // Only the final cell gets isLast, which gives it the bottom margin.
            layout.addView(createCell(steps[index], index, index == steps.size - 1))
        }

        findViewById<ScrollView>(R.id.mPrepareScrollView)!!.let {
            it.addView(layout)
        }
        // With exactly one step, the whole step list is hidden, leaving only the page area.
        if (steps.size == 1){
            findViewById<AutoLinearLayout>(R.id.mPrepareScrollViewLayout)!!.let {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * 初始化子视图
     */
    private fun initSubview() {
        // The activity is passed as the dialog's callback, and the dialog is attached to the frame
        // layout.
        subview = SpeedDialog(getActivity(), null, this)
        subview.attachTo(findViewById(R.id.mPrepareFrameLayout))
        findViewById<FrameLayout>(R.id.mPrepareFrameLayout)!!.let {
            // The outline provider together with clipToOutline clips the page content to an 8dp
            // rounded rectangle.
            it.outlineProvider = PrepareOutlineProvider()
            it.clipToOutline = true
        }
    }

    private fun showExitConfirm() {
        // Only the positive button has an action, which finishes the activity. The negative button
        // is given text only.
        ConfirmDialog(getActivity())
            .setTitleText(ResourceUtil.getString(R.string.title_t_shi))
            .setMessageText(ResourceUtil.getString(R.string.description_qrtc2))
            .setNegativeText(ResourceUtil.getString(R.string.button_q_xiao))
            .setPositiveButton(ResourceUtil.getString(R.string.button_q_ding)) { finish() }
            .show()
    }

    /**
     * Back is routed through the back button's click, so it is tracked and confirmed the same way.
     */
    override fun onBackPressed() {
        findViewById<ColorFiltImageView>(R.id.mPrepareTeachFlowBack)!!.let {
            it.performClick()
        }
    }

    override fun onExit() {
        super.onExit()
        // Clears every LectureDataManager instance on exit, including the preparation instance
        // that loadLesson used.
        LectureDataManager.clearInstances()
    }

    override fun onDestroy() {
        super.onDestroy()
        subview.release()
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused whenever the activity leaves the foreground.
        subview.pause()
    }

    override fun onPageIndexChanged(index: Int, size: Int) {
        // The step index comes from the ScrollView's tag and is 0 before scrollToCell has ever
        // run.
        val category = if (findViewById<ScrollView>(R.id.mPrepareScrollView)!!.tag == null) 0 else
            findViewById<ScrollView>(R.id.mPrepareScrollView)!!.tag as Int
        updatePageControls(index, size, category)
    }

    /**
     * 创建视图单元格
     */
    private fun createCell(step: CourseLessonInfo.Step, index: Int, isLast: Boolean): View {
        val cell = View.inflate(getActivity(), R.layout.cell_prepare_right, null)
        cell.findViewById<AutoLinearLayout>(R.id.mPrepareCellLayout)!!.apply {
            setOnClickListener(createCellClickListener())
            // The tag holds the step index that createCellClickListener reads back. Top margin is
            // scaleSize(24) for the first cell and scaleSpacing(16) for the others, and only the
            // last cell gets a bottom margin of scaleSize(24). With one step, that cell gets 24
            // above and 24 below.
            tag = index
            layoutParams = AutoLinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                val top = if (index == 0) DensityUtils.scaleSize(24) else DensityUtils.scaleSpacing(16)
                val bottom = if (isLast) DensityUtils.scaleSize(24) else 0
                setMargins(0, top, 0, bottom)
            }
        }
        // The cover is the first page's snapshot with 8dp rounded corners; a step with no pages
        // keeps the layout's default image.
        step.pageList?.firstOrNull()?.let {
            GlideLoader.with(getActivity()).load(it.resource.snapshotUrl)
                .apply(ImageOptions.bitmapTransform(RoundedCorners(DensityUtils.dpToPx(8))))
                .into(cell.findViewById<ImageView>(R.id.mPrepareCellImageCover)!!)
        }
        cell.findViewById<TextView>(R.id.mPrepareCellTextTitle)!!.text = step.title
        return cell
    }

    private fun createCellClickListener(): View.OnClickListener = View.OnClickListener {
        it.let {v->
            ClickTracker.onClick(v)
        }
        // The listener sits on mPrepareCellLayout, whose tag createCell set to the step index.
        val index = it.tag as Int
        subview.selectStep(index)
    }

    /**
     * 更新页面控制按钮状态
     */
    private fun updatePageControls(index: Int, size: Int, category: Int) {
        // index is 1-based here. The first page is page 1 of step 0, and the last page is page
        // size of the final step. For example, with 3 steps, index 4, size 4 and category 2, the
        // next button turns grey.
        val isFirstPage = index == 1 && category == 0
        val isLastPage = index == size && category == courseLessonInfo!!.stepList.size - 1

        // Only the look changes; the click listeners still call nextPage and previousPage.
        findViewById<AutoRelativeLayout>(R.id.mPrepareIvPrePageLayout)!!.setBackgroundResource(
            if (isFirstPage) R.drawable.bg_prepare_button_unclickable else R.drawable.bg_prepare_button
        )
        findViewById<AutoRelativeLayout>(R.id.mPrepareIvNextPageLayout)!!.setBackgroundResource(
            if (isLastPage) R.drawable.bg_prepare_button_unclickable else R.drawable.bg_prepare_button
        )
        findViewById<ImageView>(R.id.mPrepareIvPrePage)!!.setImageResource(
            if (isFirstPage) R.drawable.btn_course_no_last_page_img_new else R.drawable.btn_course_last_page_img_new
        )
        findViewById<ImageView>(R.id.mPrepareIvNextPage)!!.setImageResource(
            if (isLastPage) R.drawable.btn_course_no_next_page_img_new else R.drawable.btn_course_next_page_img_new
        )

        findViewById<TextView>(R.id.mPrepareTvIndex)!!.text = SpeedDialog.formatPageIndex(index, size)
    }

    /**
     * 滚动到指定的单元格位置
     */
    private fun scrollToCell(index: Int) {
        findViewById<ScrollView>(R.id.mPrepareScrollView)!!.let {
            // The stored step index is read by onPageIndexChanged and onPageSelected.
            it.tag = index
        }

        val parentLayout = findViewById<ScrollView>(R.id.mPrepareScrollView)!!.getChildAt(0)
        if (parentLayout is AutoLinearLayout) {
            for (i in 0 until parentLayout.childCount) {
                if (index == i) {
                    val height = parentLayout.getChildAt(i).measuredHeight
                    LSLogUtils.d("height:$height")
                    findViewById<ScrollView>(R.id.mPrepareScrollView)!!.let {
                        // Centres the selected cell on screen using that cell's height for every
                        // row. For example, with index 10, height 200 and a screen 1920 high: 2000
                        // - 960 + 100 = 1140.
                        it.scrollY = index * height - AppContext.instance.screen.heightPixels() / 2 + height / 2
                    }
                }
                // Every cell is restyled, so the previously selected cell is reset to the normal
                // background and text colour.
                parentLayout.getChildAt(i).findViewById<AutoLinearLayout>(R.id.mPrepareCellLayout)!!.setBackgroundResource(
                    if (index == i) R.drawable.bg_prepare_cell_selected else R.drawable.bg_prepare_cell
                )
                parentLayout.getChildAt(i).findViewById<TextView>(R.id.mPrepareCellTextTitle)!!.setTextColor(
                    ResourceUtil.getColor(
                        if (index == i) R.color.live_prepare_text_selected_color else R.color.live_prepare_text_unselected_color
                    )
                )
            }
        }
    }

    override fun animationIn() {
        LSLogUtils.d("animationIn")
    }

    override fun toPreViewPage() {
        LSLogUtils.d("toPreViewPage")
    }

    override fun animationToggle() {
        LSLogUtils.d("animationToggle")
        animationEnabled = !animationEnabled
        // The new value goes to the subview through both setters, and pages selected later pick it
        // up in onPageSelected.
        subview.setAnimationEnabled(animationEnabled)
        subview.applyAnimationEnabled(animationEnabled)
    }

    override fun onCurrentIndex(index: Int, url: String) {
        LSLogUtils.d("onCurrentIndex index:$index url:$url")
        // The call reaches the presenter only when url matches the current page's transcode url,
        // or an empty string when that page has none; calls for other pages are ignored.
        if (TextUtils.equals(subview.getCurrentPageData().getTranscodeResult()?.url ?: "", url)){
            presenter.showLesson(subview.getCurrentPageData(), subview.getPageDataList(), subview.getPageTotal(), subview.stepIndex, null, index)
        }
    }

    override fun createSkinManager(): SkinManager {
        return SkinManager(this.getActivity(), false)
    }

    override fun setListenReadVisible(canClickListen: Boolean, canPointRead: Boolean) {
        LSLogUtils.d("setListenReadVisible canClickListen:$canClickListen canPointRead:$canPointRead")
    }

    override fun onPauseByOtherPlayer() {
        LSLogUtils.d("onPauseByOtherPlayer")
    }

    override fun isLiveMode(): Boolean {
        return false
    }

    override fun onProgressChanged(i: Int, i1: Int) {

    }

    override fun toNextViewPage() {
        LSLogUtils.d("toNextViewPage")
    }

    override fun onPageSelected(data: PageData?, step: PageItem?) {
        LSLogUtils.d("onPageSelected pageData:$data pageItem:$step")
        // A null page is ignored. Only picture and video pages get the animation flag and a layout
        // update.
        data?.let {
            if (step is PicturePage) {
                step.setAnimationEnabled(animationEnabled)
                step.updateLayout(false, true)
            } else if (step is VideoPage) {
                step.setAnimationEnabled(animationEnabled)
                step.updateLayout(false, true)
            }

            val category = findViewById<ScrollView>(R.id.mPrepareScrollView)!!.tag.let {
                (it ?: 0) as Int
            }
            // Step 0 always re-scrolls: before any highlight the tag reads as 0, so comparing
            // alone would never highlight the first step.
            if (it.getPosition().getStepIndex() == 0 || (it.getPosition().getStepIndex() != category)) {
                scrollToCell(it.getPosition().getStepIndex())
            }
            // The page index is 0-based and is shifted by 1 to match updatePageControls.
            updatePageControls(it.getPosition().getPageIndex() + 1, it.getPosition().getPageCount(), it.getPosition().getStepIndex())
        }
    }

    override fun getExtraText(): String {
        return ""
    }

    override fun getCallback(): SpeedDialog.Callback {
        return this
    }

    override fun getPageListener(): PageListener {
        return this
    }

    override fun getPageEvents(): PageEvents {
        return this
    }

    override fun getPlayerStatusCallback(): TraceStatusPopup {
        // Unlike the other getters, this returns the separate popup object rather than the
        // activity.
        return playerStatusCallback
    }

    override fun getFinishable(): Finishable {
        return this
    }

    override fun onUpdateStatus(i: Int, status: ePlayerStatus, event: PlayerEvent) {
        LSLogUtils.d("onUpdateStatus playTime:$i statues:$status")

    }

    override fun createPresenter(): TeachFlowPresenter? {
        return TeachFlowPresenter()
    }

    /**
     * 帧布局的圆角轮廓
     */
    private class PrepareOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The 8dp radius matches the rounded corners of the cell covers.
            outline.setRoundRect(0, 0, view.width, view.height, DensityUtils.dpToPx(8).toFloat())
        }
    }
}
