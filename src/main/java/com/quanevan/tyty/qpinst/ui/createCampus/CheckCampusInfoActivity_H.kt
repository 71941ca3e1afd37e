/*
 * Lets the user enter a campus name and pick a logo, then submit, while the presenter does the
 * loading, uploading and submitting and calls back into this screen. onCreate hands the launch
 * intent to the presenter and then wires three inputs: name edits, logo taps and the submit
 * button. A logo tap opens a two-item bottom sheet, and each choice goes through handlePhotoAction
 * to the camera or the album. The chosen image goes to presenter.uploadLogo, and the presenter
 * reports back through onLogoUploaded, showLoading and onAuthSuccess. The back key exits the whole
 * app only when it is pressed twice close together.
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
import app.ui.header.HeaderTitleBar
import kotlinx.android.synthetic.main.check_campus_activity.*
import mvp.CampusView
import resources.ResourceUtil
import tracking.ClickTracker
import app.common.PermissionHelper
import app.common.ToastUtils

/**
 * 校园信息检查界面
 */
class CheckCampusInfoActivity_H<P : CheckCampusPresenter<CampusView>> : ViewBaseActivityPort<CampusView, P>(), CampusView,
    CommonBottomSheetDialogFragment.OnItemClickListener {
    companion object {

        /**
         * Extra name for the campus code. The _V screen also reads it through getInstCodeKey, so
         * changing it affects both screens.
         */
        private var instCodeExtra = "inst_code"

        fun getInstCodeKey(): String = instCodeExtra

        /**
         * Extra name for the check flag, which the _V screen shares as well.
         */
        private var needCheckExtra = "need_check"

        fun getNeedCheckKey(): String = needCheckExtra

        /**
         * Puts only the code in the intent, so whoever reads the intent finds no need_check extra
         * and gets its default.
         */
        fun launch(context: BaseActivity, instCode: String?) {
            val intent = Intent(context, CheckCampusInfoActivity_H::class.java)
            intent.putExtra(getInstCodeKey(), instCode)
            context.startActivity(intent)
        }

        fun launchWithCheck(context: BaseActivity, instCode: String?, needCheck: Boolean) {
            val intent = Intent(context, CheckCampusInfoActivity_H::class.java)
            intent.putExtra(getInstCodeKey(), instCode)
            intent.putExtra(getNeedCheckKey(), needCheck)
            context.startActivity(intent)
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press is
     * measured against 0.
     */
    private var lastBackPressTime = 0L

    /**
     * Assigned only in onAuthSuccess, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLoginRegistHelper: LoginFlow

    /**
     * Built when the field is initialised and kept so that showLoading can hide the same header
     * later.
     */
    private val headerTitleBar = HeaderTitleBar(ResourceUtil.getString(R.string.button_extern_go_create_school), true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHeaderBar(headerTitleBar)

        setContentLayout(R.layout.check_campus_activity)

        // Runs before any listener is attached, so no name edit, logo tap or submit can reach the
        // presenter before it has parsed the intent.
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

        // If permission is refused, the callback does nothing and the user gets no message.
        PermissionHelper.instance.requestPermissions(getActivity(), arrayOf(Manifest.permission.CAMERA)) { permissions ->
            if (permissions) {
                // 权限已授予，调用拍照方法
                MediaPicker.getInstance().setAspectRatios(*MediaPicker.defaultAspectRatios()).takePhoto(getActivity()) {
                    // The captured image goes to the presenter, and the upload result comes back
                    // through onLogoUploaded.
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
     * The order in which items are added is the order in which the sheet lists them.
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

        // Finds a sheet already registered under the class-name tag, so a second tap or a
        // recreated screen reuses that sheet instead of stacking a new one.
        var dialog: CommonBottomSheetDialogFragment? = getActivity().supportFragmentManager.findFragmentByTag(
            CommonBottomSheetDialogFragment::class.java.getName()
        ) as CommonBottomSheetDialogFragment?

        if (dialog == null) {
            dialog = CommonBottomSheetDialogFragment(getActivity(), items)
            // Only a newly built sheet gets this listener; a reused sheet keeps whatever listener
            // it has or reports through onItemClick.
            dialog.setOnItemClickListener { actionType ->
                actionType?.let { it ->
                    handlePhotoAction(it)
                }

            }
        } else {
            dialog.updateItems(items)
        }
        // Skips show() when the fragment is already attached, because showing the same fragment
        // again would add it twice.
        if (!dialog.isAdded) {
            dialog.show(getActivity().supportFragmentManager, CommonBottomSheetDialogFragment::class.java.getName())
        }

    }

    /** A sheet restored with the recreated screen has no listener of its own and reports here. */
    override fun onItemClick(actionType: eItemActionType?) {
        // A null action is ignored.
        actionType?.let { handlePhotoAction(it) }
    }

    private fun handlePhotoAction(actionType: eItemActionType) {

        // Action types other than the two photo choices do nothing.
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

            // Sends the whole trimmed text after every edit, so typing "  North " sends "North".
            override fun afterTextChanged(s: Editable) {
                presenter.onNameChanged(name_edit_tv.text.toString().trim())
            }
        }
        name_edit_tv.addTextChangedListener(watcher)
    }

    @Suppress("UNCHECKED_CAST")
    override fun createPresenter(): P {
        // Generics are erased, so this cast is not checked here; a P narrower than
        // CheckCampusPresenter<CampusView> would only fail where its own members are used.
        return CheckCampusPresenter<CampusView>() as P
    }

    override fun showLogo(logoUrl: String?) {
        // A null logoUrl is passed to the loader as it is.
        AppContext.imageLoader.load(logoUrl, inst_logo)
    }

    override fun getCampusName(): String {
        return name_edit_tv.text.toString().trim()
    }

    override fun useImmersiveMode(): Boolean {
        return true
    }

    override fun showLoading() {

        // INVISIBLE keeps the header's space, so the layout does not shift while the loading view
        // replaces the form.
        headerTitleBar.setVisibility(View.INVISIBLE)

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
        // The dialog is prepared before the presenter gets it.
        progress.prepare()
        return progress;
    }

    override fun onAuthSuccess(resp: AuthResponse) {

        // Each auth success builds a fresh helper with auto-login turned off.
        mLoginRegistHelper = LoginFlow(getActivity())
        mLoginRegistHelper.setAutoLogin(false)
        mLoginRegistHelper.showSwitchDialog(resp, false) {

            // Runs only when the switch dialog's callback fires: it marks the result OK and then
            // opens the main page.
            getActivity().setResult(Activity.RESULT_OK, null)
            AppContext.app.router.toMainPage()
        }
    }

    override fun enableSwipeBack(): Boolean {
        return false;
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            // Measures the gap in clock.now() units. A press at 10000 shows the hint and stores
            // 10000; a press at 11500 gives 1500, which is not over 2000, so the app exits; a
            // press at 13000 gives 3000, so the hint shows again.
            if (AppContext.app.clock.now() - lastBackPressTime > 2000) {
                val tst: Toast = ToastUtils.makeText(
                    this, ResourceUtil.getString(R.string.message_tst_one_more_exit),
                    Toast.LENGTH_SHORT
                )

                tst.show()
                // The stored time starts the next window.
                lastBackPressTime = AppContext.app.clock.now()

            } else {
                CommonUtils.exitApp()
            }
            // Back is always consumed here, so the default back handling never finishes this
            // screen.
            return true
        }


        // The menu key is swallowed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
