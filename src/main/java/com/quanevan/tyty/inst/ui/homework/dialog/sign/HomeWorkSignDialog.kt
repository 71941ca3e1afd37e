/*
 * Shows a side panel pinned to the right edge that lists four sign cards, each with a title and a
 * description taken from string resources. The card texts are read once, when the fragment object
 * is built and before any view exists. onCreateView inflates the binding, onViewCreated fills the
 * list through initView, and onStart turns the window into a full-height strip with a transparent
 * background and a slide animation. The binding is set from onCreateView until onDestroy clears
 * it, and every binding!! access depends on that span.
 */
package com.quanevan.tyty.inst.ui.homework.dialog.sign

import adapters.buildStableAdapter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import adapters.StableAdapter
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.common.ui.base.CommonItemDivider
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.customView.MedialSelector.CameraActivity
import com.quanevan.tyty.inst.databinding.DialogHomeWorkSignBinding
import resources.ResourceUtil

class HomeWorkSignDialog : DialogFragment() {
    private var binding : DialogHomeWorkSignBinding? = null

    /************************ 初始化 ************************/

    private lateinit var stableAdapter: StableAdapter

    private fun initView() {
        // The adapter is built with an empty setup block and then given one SignCardItem per entry
        // of signItems, in the same order, so the list always shows exactly these four cards.
        stableAdapter = buildStableAdapter { }.apply {
            val signCardItemList = signItems.map {
                SignCardItem(it)
            }
            setItems(signCardItemList)
        }
        binding!!.recyclerView.apply {
            // The divider gets 0 and the value 34 run through the screen scaler, so its size
            // follows the screen instead of being fixed in pixels.
            addItemDecoration(
                CommonItemDivider(
                    0,
                    AppContext.app.screen.scaler().scale(34)
                )
            )
            adapter = stableAdapter
        }
    }

    /**
     * Runs as a property initializer, so all four strings are read when the fragment is
     * constructed, not each time the view is created.
     */
    private val signItems = arrayListOf(
        SignItem(
            skinText(R.string.title_agc_record_audio),
            skinText(R.string.description_agc_record_audio)
        ),
        SignItem(
            skinText(R.string.title_agc_take_video_video),
            String.format(ResourceUtil.getString(R.string.description_agc_take_video_video), CameraActivity.minRecordTime(), 10, CameraActivity.maxRecordTime())
        ),
        SignItem(
            skinText(R.string.button_x_zuo),
            skinText(R.string.description_agc_write)
        ),
        SignItem(
            skinText(R.string.title_agc_photo_take_board),
            skinText(R.string.description_agc_photo_take_board)
        )
    )
    /**
     * Thin wrapper over ResourceUtil.getString that keeps the item list short; it adds no lookup
     * logic of its own.
     */
    private fun skinText(res:Int):String{
        return ResourceUtil.getString(res)
    }

    /************************ 生命周期方法 ************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before DialogFragment creates its dialog, for the
        // full-screen theme to apply to that dialog.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The no-title feature has to be requested before the dialog's content is set, and
        // DialogFragment sets it only after this view is returned.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogHomeWorkSignBinding.inflate(layoutInflater,container,false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }
    override fun onStart() {
        super.onStart()
        // 设置背景透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 设置动画，设置宽度高度
        dialog!!.window?.run {
            val lp = attributes
            lp.gravity = Gravity.END
            attributes = lp

            // Width is 750 layout units converted to pixels, and height fills the screen. Together
            // with the END gravity, this makes a full-height strip along the right edge.
            lp.width = AppContext.app.screen.layout().px(750)
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT

            decorView.setPadding(0, 0, 0, 0)
            setWindowAnimations(R.style.RightSideDialogAnimation)

            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
