package com.quanevan.tyty.inst.ui.manage;

import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.user.model.SUser;

/**
 * The add-staff screen as AddStaffToInstPresenter sees it: loading and messages, the result of an
 * account search, and the staff member created or updated.
 */
public interface AddStaffView extends BaseView {
    void showLoading();

    void hideLoading();

    void showToast(String message);

    /** A message under the account field, shown as an error. */
    void showAccountMessage(String message);

    /** A message under the account field; error false shows it as a plain hint. */
    void showAccountMessage(String message, boolean error);

    /** Whether the account searched for belongs to an existing user. */
    void onAccountSearched(boolean found);

    /** The user found by the account search, who may be added as staff. */
    void showFoundUser(SUser user);

    void onStaffCreated(boolean success);

    void onStaffUpdated(boolean success);
}
