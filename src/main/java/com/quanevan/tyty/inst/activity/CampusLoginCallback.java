/*
 * Profile callback for the plain login path: once the profile step returns, it ignores the flag
 * and profile, shows the account-switch dialog with the original login response, and ends in
 * onSkipped whatever the dialog reports.
 */
package com.quanevan.tyty.inst.activity;

import com.quanevan.service.user.model.MyProfileResponse;

import callback.FinishCallback;

class CampusLoginCallback implements SessionManager.ProfileCallback{
    final LastLoginCallback outer;

    CampusLoginCallback(LastLoginCallback outer) {
        this.outer = outer;
    }

    private void onCampusDone(boolean autoLogin){outer.sessionManager.onSkipped();}

    @Override
    public void onProfileLoaded(boolean needBind, MyProfileResponse profile) {
        outer.sessionManager.showSwitchDialog(outer.response, true,
                new FinishCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        onCampusDone(success);
                    }
                });
    }
}
