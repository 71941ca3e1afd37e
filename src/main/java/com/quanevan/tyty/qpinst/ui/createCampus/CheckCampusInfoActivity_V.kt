/*
 * Lets the user enter a campus name and pick a logo, then submit; this variant uses the port
 * layout and its own title views instead of a header bar. onCreate sets the layout, builds the
 * title views and passes the intent to the presenter. Only after that does it attach the name
 * watcher and the logo and submit clicks. A logo tap opens a sheet whose choice leads to the
 * camera (after permission) or the album, and the image goes to presenter.uploadLogo. Results come
 * back through onLogoUploaded, showLoading and onAuthSuccess, and a double back press exits the
 * app.
 */
package com.quanevan.tyty.qpinst.ui.createCampus

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.quanevan.common.UI.activity.BaseActivity
import com.quanevan.service.user.model.AuthResponse
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.common.customView.LoadingDialog.ShowPercentProgress
import com.quanevan.tyty.common.tools.CommonUtils
import com.quanevan.tyty.inst.R
import com.quanevan.tyty.inst.activity.SessionManager as LoginFlow
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker
import com.quanevan.tyty.inst.ui.common.ViewBaseActivityPort
import com.quanevan.tyty.qpinst.ui.group.CommonBottomSheetDialogFragment
import com.quanevan.tyty.qpinst.ui.group.CommonBottomSheetDialogFragment.ItemData
import com.quanevan.tyty.qpinst.ui.group.CommonBottomSheetDialogFragment.eItemActionType
import kotlinx.android.synthetic.main.check_campus_activity_port.*
import mvp.CampusView
import resources.ResourceUtil
import tracking.ClickTracker
import app.common.PermissionHelper
import app.common.ToastUtils

/**
 * 校园信息检查界面
 */
class CheckCampusInfoActivity_V<P : CheckCampusPresenter<CampusView>> : ViewBaseActivityPort<CampusView, P>(), CampusView,
    CommonBottomSheetDialogFragment.OnItemClickListener {
    companion object {

        fun launch(context: BaseActivity, instCode: String?) {
            val intent = Intent(context, CheckCampusInfoActivity_V::class.java)
            // Uses the extra names from the _H screen, so both screens write and read the same
            // keys.
            intent.putExtra(CheckCampusInfoActivity_H.getInstCodeKey(), instCode)
            context.startActivity(intent)
        }

        fun launchWithCheck(context: BaseActivity, instCode: String?, needCheck: Boolean) {
            val intent = Intent(context, CheckCampusInfoActivity_V::class.java)
            intent.putExtra(CheckCampusInfoActivity_H.getInstCodeKey(), instCode)
            // Adds the flag on top of the code; launch leaves it out.
            intent.putExtra(CheckCampusInfoActivity_H.getNeedCheckKey(), needCheck)
            context.startActivity(intent)
        }
    }

    /**
     * Time of the last back press that showed the hint; 0 until the first one.
     */
    private var lastBackPressTime = 0L

    /**
     * Only set when auth succeeds; reading it earlier throws.
     */
    private lateinit var mLoginRegistHelper: LoginFlow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.check_campus_activity_port)

        // Called after setContentLayout, once the port layout is in place.
        initTitleViews()

        // Attaching listeners after this call keeps user actions from reaching the presenter
        // before the intent is parsed.
        presenter.parseIntent(intent)

        //添加校名监听
        addNameTextWatcher()

        //显示添加图片对话
        logo_parent.setOnClickListener {
            ClickTracker.onClick(it)
            showPhotoOptions()
        }

        //设置按钮监听
        btn.setOnClickListener {
            ClickTracker.onClick(it)
            presenter.submit()
        }
    }


    /**
     * 请求相机权限
     */
    private fun requestCameraPermission() {

        // A refusal ends the flow silently.
        PermissionHelper.instance.requestPermissions(getActivity(), arrayOf(Manifest.permission.CAMERA)) { permissions ->
            if (permissions) {
                // 权限已授予，调用拍照方法
                MediaPicker.getInstance().setAspectRatios(*MediaPicker.defaultAspectRatios()).takePhoto(getActivity()) {
                    // The photo is uploaded by the presenter, which answers through
                    // onLogoUploaded.
                    presenter.uploadLogo(it)
                }
            }
        }
    }

    /**
     * 选择相册中的图片
     */
    private fun pickLogoFromGallery() {
        MediaPicker.getInstance().setAspectRatios(*MediaPicker.defaultAspectRatios()).pickFromAlbum(getActivity()) {
            presenter.uploadLogo(it)
        }
    }

    /**
     * The sheet shows take-photo first and then local photo.
     */
    private fun showPhotoOptions() {
        val itemList: ArrayList<ItemData> = ArrayList<ItemData>(2)
        itemList.add(ItemData(ResourceUtil.getString(R.string.button_p_zhao), eItemActionType.TAKE_PHOTO))
        itemList.add(ItemData(ResourceUtil.getString(R.string.button_bdtp), eItemActionType.LOCAL_PHOTO))
        showBottomSheet(itemList)
    }

    /**
     * 显示底部弹框
     */
    private fun showBottomSheet(items: List<ItemData>) {

        // Reuses a sheet found under the class-name tag, so repeated taps or recreation do not
        // produce duplicate sheets.
        var dialog: CommonBottomSheetDialogFragment? = getActivity().supportFragmentManager.findFragmentByTag(
            CommonBottomSheetDialogFragment::class.java.getName()
        ) as CommonBottomSheetDialogFragment?

        if (dialog == null) {
            dialog = CommonBottomSheetDialogFragment(getActivity(), items)
            // Attached only to a new sheet; a restored sheet reaches this screen through
            // onItemClick instead.
            dialog.setOnItemClickListener { actionType ->
                actionType?.let { it ->
                    handlePhotoAction(it)
                }

            }
        } else {
            dialog.updateItems(items)
        }
        // Prevents a second show() of a fragment that is already attached.
        if (!dialog.isAdded) {
            dialog.show(getActivity().supportFragmentManager, CommonBottomSheetDialogFragment::class.java.getName())
        }

    }

    /** A sheet restored with the recreated screen has no listener of its own and reports here. */
    override fun onItemClick(actionType: eItemActionType?) {
        // Null is dropped.
        actionType?.let { handlePhotoAction(it) }
    }

    private fun handlePhotoAction(actionType: eItemActionType) {

        // Other action types fall through to the empty branch.
        when (actionType) {
            eItemActionType.TAKE_PHOTO -> {
                requestCameraPermission()
            }

            eItemActionType.LOCAL_PHOTO -> {
                pickLogoFromGallery()
            }

            else -> {

            }
        }

    }

    private fun addNameTextWatcher() {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Every edit sends the trimmed full name, so "  East  " becomes "East".
                presenter.onNameChanged(name_edit_tv.text.toString().trim())
            }
        }
        name_edit_tv.addTextChangedListener(watcher)
    }

    @Suppress("UNCHECKED_CAST")
    override fun createPresenter(): P {
        // The cast is unchecked because of erasure and only holds when P is the presenter class
        // itself.
        return CheckCampusPresenter<CampusView>() as P
    }

    override fun showLogo(logoUrl: String?) {
        // The URL may be null and is handed over as it is.
        AppContext.imageLoader.load(logoUrl, inst_logo)
    }

    override fun getCampusName(): String {
        return name_edit_tv.text.toString().trim()
    }

    override fun useImmersiveMode(): Boolean {
        return true
    }

    override fun showLoading() {

        // Only the content is swapped here; this variant has no header bar to hide.
        loading_layout.visibility = View.VISIBLE
        create_layout.visibility = View.GONE

    }

    override fun updateTitle() {
    }

    override fun onLogoUploaded(logoUrl: String?) {
        showLogo(logoUrl)
    }

    override fun createProgressDialog(): ShowPercentProgress {

        val progress = ShowPercentProgress(getActivity())
        // Prepared before it is handed back.
        progress.prepare()
        return progress;
    }

    override fun onAuthSuccess(resp: AuthResponse) {

        // A new helper is created on each success, with auto-login off.
        mLoginRegistHelper = LoginFlow(getActivity())
        mLoginRegistHelper.setAutoLogin(false)
        mLoginRegistHelper.showSwitchDialog(resp, false) {

            // After the switch dialog's callback, the result is set to OK and the main page opens.
            getActivity().setResult(Activity.RESULT_OK, null)
            AppContext.app.router.toMainPage()
        }
    }

    override fun enableSwipeBack(): Boolean {
        return false;
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            // With a 2000 window, a press at 5000 stores 5000; a press at 6800 (gap 1800) exits; a
            // press at 7500 (gap 2500) shows the hint again.
            if (AppContext.app.clock.now() - lastBackPressTime > 2000) {
                val tst: Toast = ToastUtils.makeText(
                    this, ResourceUtil.getString(R.string.message_tst_one_more_exit),
                    Toast.LENGTH_SHORT
                )

                tst.show()
                lastBackPressTime = AppContext.app.clock.now()

            } else {
                CommonUtils.exitApp()
            }
            // Back never falls through to the default handling.
            return true
        }


        // The menu key has no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
