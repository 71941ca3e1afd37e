/*
 * Handles the reply of the applicant check that searchAccount starts, and turns it into an account
 * message and/or a toast on the presenter's view. It holds the earlier user lookup response so it
 * can show that user when the check succeeds. The branches are tested in order, and the first one
 * that matches wins, so membership flags are checked before success.
 */
package com.quanevan.tyty.inst.ui.manage

import com.quanevan.service.common.ResponseCallback
import com.quanevan.service.social.model.UserInfoResponse
import com.quanevan.service.user.model.ApplicantResponse
import com.quanevan.tyty.inst.R
import resources.ResourceUtil

/**
 * Reaches the view only through AddStaffToInstPresenter.viewOf, because the presenter's view is
 * not public.
 */
class ApplicantLookupCallback : ResponseCallback<ApplicantResponse> {
    private val presenter: AddStaffToInstPresenter
    private val lookupResponse: UserInfoResponse?

    constructor(presenter: AddStaffToInstPresenter, lookupResponse: UserInfoResponse?) {
        this.presenter = presenter
        this.lookupResponse = lookupResponse
    }

    override fun onResponse(applicantResponse: ApplicantResponse?, e: Exception?) {
        // Always ends the loading that searchAccount started, whatever the outcome.
        AddStaffToInstPresenter.viewOf(presenter).hideLoading()
        if (applicantResponse != null && applicantResponse.inOtherInst()) {
            AddStaffToInstPresenter.viewOf(presenter).showAccountMessage(
                ResourceUtil.getString(R.string.message_alt_account_invailable_for_using_in_other_inst_comfirm_please)
            )
        } else if (applicantResponse != null && applicantResponse.inMyInst()) {
            AddStaffToInstPresenter.viewOf(presenter).showAccountMessage(
                ResourceUtil.getString(R.string.message_tst_the_user_is_already_in_the_school)
            )
        } else if (applicantResponse != null && applicantResponse.isSucess()) {
            // Relies on the earlier lookup having returned a non-null response with a user; a null
            // lookup response throws here.
            AddStaffToInstPresenter.viewOf(presenter).showFoundUser(lookupResponse!!.user)
        } else if (applicantResponse != null && applicantResponse.isServiceInternalError() && applicantResponse.message == null) {
            val prefix = ResourceUtil.getString(R.string.message_tst_network_connect_fail_try_it_later)
            // The status code is appended with an S prefix; for example, code 12 gives the network
            // message followed by " code: S12".
            val full = prefix + String.format(" code: S%d", applicantResponse.code)
            AddStaffToInstPresenter.viewOf(presenter).showAccountMessage(full, false)
            AddStaffToInstPresenter.viewOf(presenter).showToast(full)
        } else if (applicantResponse != null && applicantResponse.message == null) {
            AddStaffToInstPresenter.viewOf(presenter).showToast(ResourceUtil.getString(R.string.message_tst_fail))
            AddStaffToInstPresenter.viewOf(presenter).showAccountMessage(ResourceUtil.getString(R.string.message_tst_fail), false)
        } else if (applicantResponse == null) {
            val failed = ResourceUtil.getString(R.string.message_tst_network_connect_fail_try_it_later)
            AddStaffToInstPresenter.viewOf(presenter).showToast(failed)
            AddStaffToInstPresenter.viewOf(presenter).showAccountMessage(failed, false)
        } else {
            // Reached when the response carries its own message.
            AddStaffToInstPresenter.viewOf(presenter).showToast(applicantResponse.message)
            AddStaffToInstPresenter.viewOf(presenter).showAccountMessage(applicantResponse.message, false)
        }
    }
}
