/*
 * Profile callback for users with several courses: once the binding step returns, it ignores the
 * flag and profile and has the session manager resume the course matching the last used
 * institution id.
 */
package com.quanevan.tyty.inst.activity;

import com.quanevan.service.user.model.MyProfileResponse;

class SubjectLoginCallback implements SessionManager.ProfileCallback{
    final LastLoginCallback outer;
    final String instId;

    SubjectLoginCallback(LastLoginCallback outer, String instId) {
        this.outer = outer;
        this.instId = instId;
    }

    @Override
    public void onProfileLoaded(boolean needBind, MyProfileResponse profile) {
        outer.sessionManager.chooseSubject(outer.response, instId);
    }
}
