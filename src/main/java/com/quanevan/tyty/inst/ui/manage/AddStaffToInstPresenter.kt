/*
 * Runs the add-staff flow: it checks and looks up an account, registers a new user or adds an
 * existing one as a member, sets validity time, assigns a role and joins the chosen groups, and
 * reports each outcome to AddStaffView. Steps are chained through service callbacks, so each one
 * starts only after the previous one answers. searchAccount stores the found user in foundUser,
 * and the existing-user path of submitStaff reads it, so a successful search must come first.
 * Loading is shown at the start of a chain and hidden by whichever step ends it.
 */
package com.quanevan.tyty.inst.ui.manage

import callback.FinishCallback
import com.quanevan.common.UI.base.BasePresenter
import com.quanevan.service.common.ResponseCallback
import com.quanevan.service.common.ResponseChecker
import com.quanevan.service.common.ServiceHub
import com.quanevan.service.common.ServiceResponse
import com.quanevan.service.social.model.SGroupInfo
import com.quanevan.service.social.model.UserInfoResponse
import com.quanevan.service.social.model.eGroupRole
import com.quanevan.service.user.model.AuthResponse
import com.quanevan.service.user.model.Gson_UserInfo
import com.quanevan.service.user.model.RegisterOption
import com.quanevan.service.user.model.SUserTimeArgu
import com.quanevan.service.user.model.UserIdsArgu
import com.quanevan.tyty.common.app.AppContext
import com.quanevan.tyty.inst.R
import app.common.FinishTracker
import resources.ResourceUtil

class AddStaffToInstPresenter : BasePresenter<AddStaffView>() {
    /**
     * Cleared at the start of every search response and set only when the lookup returns a user.
     * submitStaff reads it when firstFinished is false.
     */
    private var foundUser: UserInfoResponse? = null

    /**
     * Shows loading only for a new staff member, but always hides it on reply. On success it
     * notifies onStaffUpdated even when a callback is also given, so a caller that chains further
     * steps sees that notification as well.
     */
    fun assignRole(userId: String, role: eGroupRole, isNewStaff: Boolean, callback: FinishCallback?) {
        if (isNewStaff) {
            view.showLoading()
        }
        ServiceHub.instService.changeRole(userId, role.toString()) { response, e ->
            run {
                view.hideLoading()
                if (ResponseChecker.check(response, e, ResourceUtil.getString(R.string.button_xgjs))) {
                    view.showToast(ResourceUtil.getString(R.string.message_tst_successfully_modified))
                    view.onStaffUpdated(response.isSucess())
                } else if (response != null) {
                    view.showToast(response.message)
                }

                // A null response gives false here, and so does a failed one. For example, a
                // network error with response null reports onFinish(false) after no toast.
                callback?.onFinish(response?.isSucess() == true)
            }
        }
    }

    /**
     * Reports only through the callback and a toast. The view's staff listeners are not called
     * here, so the caller decides what happens next.
     */
    fun setValidityDate(argu: SUserTimeArgu, callback: FinishCallback?) {
        ServiceHub.userTimeService.setUserTime(argu) { response: ServiceResponse?, e ->
            run {
                if (ResponseChecker.check(response, e, ResourceUtil.getString(R.string.message_tst_set_validity_date))) {
                    callback?.onFinish(true)
                    view.showToast(ResourceUtil.getString(R.string.message_tst_successfully_modified))
                } else {
                    callback?.onFinish(false)
                    if (response != null) view.showToast(response.message)
                }
            }
        }
    }

    /**
     * Joins one group per call and walks the shared iterator. Each successful reply calls this
     * method again, and the first failure stops the walk and reports false. With groups A and B, A
     * succeeds, then B succeeds, then hasNext is false and success is reported. An empty iterator
     * reports success at once.
     */
    fun joinGroups(infoIterator: Iterator<SGroupInfo>, userId: String, newStaff: Boolean) {
        val r: ResponseCallback<ServiceResponse> = ResponseCallback { response, e ->
            run {
                if (ResponseChecker.check(response, e, ResourceUtil.getString(R.string.description_jrdbj))) {
                    joinGroups(infoIterator, userId, newStaff)
                } else {
                    view.hideLoading()
                    if (newStaff) view.onStaffCreated(false) else view.onStaffUpdated(false)
                }
            }
        }

        if (infoIterator.hasNext()) {
            // This app-wide progress indicator is shown once per group request, separately from
            // the view's own loading state.
            AppContext.current.progress.show()
            val groupInfo: SGroupInfo = infoIterator.next()
            ServiceHub.groupService.addUsers(
                UserIdsArgu(groupInfo.getID(), arrayOf<String>(userId)), r
            )
        } else {
            view.hideLoading()
            if (newStaff) {
                view.showToast(ResourceUtil.getString(R.string.message_tst_creat_success))
                view.onStaffCreated(true)
            } else {
                view.onStaffUpdated(true)
            }
        }
    }

    fun searchAccount(account: String) {
        // The length check runs first so that short input gets its own message. For example, "abc"
        // fails the length check, "abc-12" passes length but fails the pattern, and "abc_12"
        // passes both.
        val rgx = Regex("[A-Za-z0-9_]{6,}")
        if (account.length <= 5) {
            view.showAccountMessage(
                ResourceUtil.getString(R.string.message_tst_qsrsjhhyhm6_12zfyn)
            )
            return
        }
        if (!rgx.matches(account)) {
            view.showAccountMessage(
                ResourceUtil.getString(R.string.message_tst_can_only_contain_letters_numbers_and_underscores)
            )
            return
        }

        view.showLoading()

        ServiceHub.userService.findUser(account, object:ResponseCallback<UserInfoResponse>{
            override fun onResponse(response: UserInfoResponse?, e: Exception?) {
                run {
                    // Reset before the outcome is known, so a failed or empty lookup never leaves
                    // a user from an earlier search in place.
                    foundUser = null
                    if (response != null && response.isNotFound()) {
                        view.onAccountSearched(false)
                    } else if (ResponseChecker.check(response, e, ResourceUtil.getString(R.string.message_tst_add_user))) {
                        if (response != null && response.user != null) {
                            foundUser = response
                            view.onAccountSearched(true)
                        } else {
                            view.onAccountSearched(false)
                        }
                    }
                    // The applicant check runs for every response, even after not-found or a
                    // failed check. Its callback hides the loading that was shown above.
                    ServiceHub.userService.checkApplicant(account, ApplicantLookupCallback(this@AddStaffToInstPresenter, response))
                }
            }

        })
    }

    /**
     * Shows loading for both modes. An update of existing staff hides it on reply, while a new
     * staff member keeps it showing until assignRole hides it.
     */
    fun updateStaffInfo(info: Gson_UserInfo, role: eGroupRole, isNewStaff: Boolean, callback: FinishCallback?) {
        view.showLoading()
        ServiceHub.userService.updateUserInfo(info) { response, e ->
            run {
                if (!isNewStaff) {
                    view.hideLoading()
                }
                if (ResponseChecker.check(response, e, ResourceUtil.getString(R.string.title_xgygxx))) {
                    if(response.isSucess()){
                        if (isNewStaff) {
                            // Passing false keeps assignRole from showing loading a second time,
                            // because loading is still showing from this method.
                            assignRole(info.UserProfile.userId, role, false, callback)
                        } else {
                            // Without a callback the view is told directly. With one, the caller
                            // owns what happens next and no toast is shown.
                            if(callback == null){
                                view.showToast(ResourceUtil.getString(R.string.message_tst_successfully_modified))
                                view.onStaffUpdated(response.isSucess())
                            }else{
                                callback?.onFinish(true)
                            }

                        }
                    }else{
                        view.hideLoading()
                        view.showToast(response.message)
                        callback?.onFinish(false)
                    }

                } else {
                    view.hideLoading()
                    callback?.onFinish(false)
                }
            }
        }
    }

    /**
     * Passes firstFinished as both flags, so a registration counts as a new staff member and is
     * reported through onStaffCreated. Adding an existing user is reported through onStaffUpdated.
     */
    fun addStaff(
        firstFinished: Boolean, argu: SUserTimeArgu, registerOption: RegisterOption, groupInfo: List<SGroupInfo>
    ) {
        submitStaff(firstFinished, argu, registerOption, groupInfo, firstFinished)
    }

    fun submitStaff(
        firstFinished: Boolean,
        argu: SUserTimeArgu,
        registerOption: RegisterOption,
        groupInfoS: List<SGroupInfo>,
        newStaff: Boolean = false
    ) {
        view.showLoading()

        // This path registers a new account and then uses the user id from the auth response to
        // join groups.
        if (firstFinished) {
            val r = ResponseCallback<AuthResponse> { response, e ->
                    run {
                        val isSuc: Boolean =
                            ResponseChecker.check(response, e, ResourceUtil.getString(R.string.description_cjyh))
                        if (isSuc) {
                            // A saler, or an empty group list, finishes right after registration,
                            // with no group joins.
                            if (registerOption.role === eGroupRole.saler || groupInfoS.isEmpty()) {
                                view.hideLoading()
                                view.showToast(ResourceUtil.getString(R.string.message_tst_creat_success))
                                if (newStaff) {
                                    view.onStaffCreated(true)
                                } else {
                                    view.onStaffUpdated(true)
                                }
                            } else {
                                joinGroups(
                                    groupInfoS.iterator(),
                                    response.user.userId, newStaff
                                )
                            }
                        } else {
                            view.hideLoading()
                            if (response != null) view.showToast(response.message)
                        }
                    }
                }
            ServiceHub.userService.register(registerOption, r)
        } else {
            // Requires a prior search that found a user. Otherwise foundUser is null and this
            // throws.
            val userId: String = this.foundUser!!.user.userId
            ServiceHub.instService.addMember(registerOption.mobile, userId, registerOption.role.toString()) { response, e ->
                run {
                    val isSuc: Boolean =
                        ResponseChecker.check(response, e, ResourceUtil.getString(R.string.description_cjyh))
                    if (isSuc) {
                        // Validity date and role assignment run side by side, and each reports to
                        // its own waiter from this tracker. The pending callback then gets a
                        // single finished flag that decides whether group joining starts.
                        val waits = FinishTracker("waitAll")
                        val waitValid: FinishCallback = waits.newWaiting("waitValid")
                        val waitRole: FinishCallback = waits.newWaiting("waitRole")
                        // The user id is added to the caller's argu object before it is sent, so
                        // that object is changed by this call.
                        argu.addUserId(userId)
                        setValidityDate(argu, waitValid)
                        assignRole(userId, registerOption.role, false, waitRole)
                        waits.setPendingCallback(object : FinishCallback {
                            override fun onFinish(finished: Boolean) {
                                if (!finished) {
                                    view.hideLoading()
                                    if (newStaff) view.onStaffCreated(false) else view.onStaffUpdated(false)
                                    return
                                }
                                // Starts group joining from the first group of the list, for the
                                // member that was just added.
                                joinNextGroup(groupInfoS, this@AddStaffToInstPresenter,  userId, newStaff, finished)
                            }
                        })
                    } else {
                        view.hideLoading()
                        if (response != null) view.showToast(response.message)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Delegates to joinGroups with a fresh iterator over the whole list; the finished flag is
         * not read.
         */
        private fun joinNextGroup(groupInfoS: List<SGroupInfo>, v: AddStaffToInstPresenter, userId: String, newStaff: Boolean, finished: Boolean) {
            v.joinGroups(groupInfoS.iterator(), userId, newStaff)
        }

        // Gives callbacks outside the presenter access to its view
        fun viewOf(presenter: AddStaffToInstPresenter): AddStaffView = presenter.view
    }
}
