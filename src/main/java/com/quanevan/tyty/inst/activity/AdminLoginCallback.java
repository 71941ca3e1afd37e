/*
 * Continues a super-admin login once the binding step returns. It asks the session manager to
 * route to a campus, using the given profile or fetching one. When routing reports no success, it
 * shows the account-switch dialog with the response routing returned, or with the original login
 * response if that is null. Whatever that dialog reports, it ends in the manager's onSkipped.
 */
package com.quanevan.tyty.inst.activity;

import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.MyProfileResponse;

import callback.FinishCallback;
import callback.SkinManager;

class AdminLoginCallback implements SessionManager.ProfileCallback{
    final LastLoginCallback outer;
    final String instId;

    AdminLoginCallback(LastLoginCallback outer, String instId) {
        this.outer = outer;
        this.instId = instId;
    }

    private void onBindDone(boolean autoLogin){
        outer.sessionManager.onSkipped();
    }

    private void continueAfterProfile(AuthResponse response, boolean success, AuthResponse callbackResponse) {
        if (!success) {
            outer.sessionManager.showSwitchDialog(callbackResponse != null ? callbackResponse : response, true,
                    new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            onBindDone(success);
                        }
                    });
        }
    }

    @Override
    public void onProfileLoaded(boolean needBind, MyProfileResponse profile) {
        // Read before the asynchronous routing so the fallback uses this login's response.
        // Example: one campus with one course causes a campus switch, and the dialog then gets the
        // new response.
        final AuthResponse response = outer.response;
        outer.sessionManager.routeAfterProfile(response, profile, true, instId, new SkinManager<AuthResponse>() {
            @Override
            public void onComplete(boolean success, AuthResponse data) {
                continueAfterProfile(response, success, data);
            }
        });
    }
}
