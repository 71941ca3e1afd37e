/*
 * Receives the institution id used at the last login and picks the follow-up by role and course
 * count. It passes the login's settings and a matching profile callback to requestLastLoginInfo.
 */
package com.quanevan.tyty.inst.activity;

import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.common.app.AppContext;

import callback.ResultCallback;

class LastLoginCallback implements ResultCallback<String> {
    final SessionManager sessionManager;
    final AuthResponse response;
    /**
     * keepOpen, checkMobile and forceBind receive onLoginAuthenticated's autoClose, isAccountLogin
     * and isMobile, and go on to requestLastLoginInfo's autoClose, sync and isMobile.
     */
    final boolean keepOpen;
    final boolean checkMobile;
    final String name;
    final boolean forceBind;

    @Override
    public void onResult(String instId) {
        // Super admins store their token as the admin token and have loading hidden. Only this
        // branch passes checkMobile, so only here can the mobile-binding check run.
        if (response.user.isSupperAdmin()) {
            AppContext.settings.adminToken = response.token;
            AppContext.settings.save();

            SessionManager.getActivity(sessionManager).hideLoading();
            AppContext.saveAuth(response);
            sessionManager.requestLastLoginInfo(keepOpen, checkMobile, name, response, 1, forceBind,
                    instId, new AdminLoginCallback(this, instId));
        } else if (!response.user.isSaler() && response.courses != null && response.courses.size() > 1) {
            AppContext.saveAuth(response);
            sessionManager.requestLastLoginInfo(keepOpen, false, name, response, 2, forceBind,
                    instId, new SubjectLoginCallback(this, instId));
        } else {
            sessionManager.requestLastLoginInfo(keepOpen, false, name, response, 3, forceBind,
                    instId, new CampusLoginCallback(this));
        }

    }

    LastLoginCallback(SessionManager sessionManager, AuthResponse response, boolean keepOpen, boolean checkMobile, String name, boolean forceBind) {
        this.sessionManager = sessionManager;
        this.response = response;
        this.keepOpen = keepOpen;
        this.checkMobile = checkMobile;
        this.name = name;
        this.forceBind = forceBind;
    }
}
