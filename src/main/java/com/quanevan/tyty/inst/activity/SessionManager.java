/*
 * Drives sign-in for one screen: login by account and password, phone code or scanned code, then
 * routing to the right institution, campus or subject before the next screen opens. Each
 * successful login reaches onLoginAuthenticated, which stores the account and looks up the last
 * used institution id. LastLoginCallback then picks one of three profile callbacks, which call
 * back into requestLastLoginInfo, routeAfterProfile, chooseSubject and showSwitchDialog. The
 * switch dialog leads to continueLogin and then finishLogin, which opens the target screen and
 * finishes this one. State is shared through AppContext and GlobalConfig, and the held activity's
 * loading indicator is shown at login start and hidden along these paths.
 */
package com.quanevan.tyty.inst.activity;

import app.common.FinishTracker;
import app.common.ToastUtils;

import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLoginType;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.MyProfileResponse;
import com.quanevan.service.user.model.SCampus;
import com.quanevan.service.user.model.SSubject;
import com.quanevan.service.user.model.SUserLastLoginInfoResponse;
import com.quanevan.service.user.model.StartupReader;
import com.quanevan.service.user.model.StartupResponse;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.activity.MallActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.LoadingDialog.LoadingDialog;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.InputChecker;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.selectSubject.SelectSubjectActivity_H;
import com.quanevan.tyty.inst.activity.selectSubject.SelectSubjectPresenter;
import com.quanevan.tyty.inst.ui.books.ContentManagerActivity;
import com.quanevan.tyty.inst.ui.course.timetable.ScheduleTableActivity;
import com.quanevan.tyty.inst.ui.group.list.GroupListActivityNew;
import com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity;
import com.quanevan.tyty.qpinst.ui.createCampus.CheckCampusInfoActivity_H;
import com.quanevan.tyty.qpinst.ui.createCampus.CheckCampusInfoActivity_V;
import com.quanevan.tyty.qpinst.ui.createCampus.CreateCampusActivity_H;
import com.quanevan.tyty.qpinst.ui.createCampus.CreateCampusActivity_V;

import callback.FinishCallback;
import callback.ResultCallback;
import callback.SkinManager;

import java.util.List;

import util.MutablePlaylist;

import expiry.AccountExpireDialog;

import resources.ResourceUtil;

public class SessionManager {
    /**
     * The screen driving the login: the loading indicator, most toasts, the incoming action extra
     * and the final finish go through it.
     */
    private BaseActivity activity;
    /**
     * Set by setAccount. finishLogin maps it to the screen to open, so "TaskViewActivity" opens
     * PreviewAndDoTaskActivity, while a null or unknown name opens the launcher's main screen.
     */
    private String activityName;
    /**
     * Also set by setAccount. The account and scan logins reload global and local config when
     * MutablePlaylist judges it a local or guest account.
     */
    private String accountName = "";
    /**
     * Kept so the dialog's own next-step listener can dismiss it through getMobileBindDialog
     * before the verify-code dialog opens.
     */
    private BindMobileDialog mobileBindDialog;
    private boolean bindCheckSkipped = false;
    private LoadingDialog dialog;
    private boolean autoLogin = true;
    /**
     * Collects the three tasks started in onProfileUpdated. Each task gets its own waiter, and the
     * finishing step is set on the same tracker after them.
     */
    private FinishTracker loginSuccessEvent = new FinishTracker("logInSuccess");
    private LoginListener loginListener;
    /**
     * Set the first time the expiry notice opens, so finishLogin shows it at most once per manager
     * and the re-entry from its dismiss listener goes straight on.
     */
    private boolean expiryShown;

    public SessionManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Reloads the user part of the app config, then the server config. It is called after a local
     * or guest account login, or after a phone login whose session asks for it.
     */
    public static void loadGlobalConfig() {
        GlobalConfig.appConfig.userConfig.load();
        GlobalConfig.serverConfig.load();
    }

    /**
     * Resets the stored login: the token is emptied, the user server id comes from the current
     * server, and the institution code goes back to the default. The single save after all three
     * keeps them together.
     */
    public static void clearLoginState() {
        GlobalConfig.appConfig.userConfig.token = "";
        GlobalConfig.appConfig.userConfig.serverIdUser = AppContext.server.serverId;
        GlobalConfig.appConfig.userConfig.institutionCode = GlobalConfig.appConfig.defaults.institutionCode;

        GlobalConfig.save();
    }

    /**
     * Lets go of the signed-in session held in memory (its token and user), e.g. when a screen
     * that began a login is left before the login succeeded. The stored state is cleared by
     * clearLoginState.
     */
    public static void release() {
        if (AppContext.session != null) {
            AppContext.session.clear();
        }
    }

    /**
     * The loading indicator is hidden before either outcome. A null or failed response shows a
     * network toast and reports false. Success applies the data to GlobalConfig first, then
     * reports true.
     */
    public void loadStartupData(final FinishCallback callback) {
        ServiceHub.instService.getStartup(new ResponseCallback<StartupResponse>() {
            @Override
            public void onResponse(StartupResponse response, Exception e) {
                activity.hideLoading();
                if (response != null && response.isSucess()) {
                    GlobalConfig.applyStartup(new StartupReader(response));
                    callback.onFinish(true);
                } else {
                    ToastUtils.makeText(activity, ResourceUtil.getString(com.quanevan.tyty.common.R.string.message_tst_current_network_not_steady), 1).show();
                    callback.onFinish(false);
                }
            }
        });
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Returns the name unchanged. onLoginAuthenticated passes usernames through it before storing
     * the account and looking up the last institution.
     */
    public String normalizeName(String str) {
        return str;
    }

    /**
     * Tries to resume the course used last time. If instId names one of the login's courses, that
     * course is saved as selected and the switch dialog follows. An empty instId, no course list
     * or no match opens the subject picker and finishes this screen. Example: instId "A" with
     * courses B then A matches the second entry and returns.
     */
    public void chooseSubject(final AuthResponse authResponse, String instId) {
        if(!TextUtils.isEmpty(instId)){
            if(authResponse.courses != null){
                for(SSubject subject : authResponse.courses){
                    if(subject != null){
                        if(subject.instId.equals(instId)){
                            //选中用用户上一次登录的科目
                            SelectSubjectPresenter.saveSelectedSubject(AppContext.accountManager.getCurrentUser().name, subject, null);

                            // Only a course outside the current institution needs a server switch.
                            // The same institution goes straight to the switch dialog with the
                            // login response.
                            if(!subject.instId.equals(AppContext.appConfig.userConfig.institutionCode)) {
                                ServiceHub.instService.switchSubject(subject.domain, subject.instId, subject.serverId, new ResponseCallback<AuthResponse>() {
                                    @Override
                                    public void onResponse(AuthResponse response, Exception e) {
                                        // A successful switch hands the dialog the new response. A
                                        // failed one falls back to the original login response, so
                                        // the flow still reaches the switch dialog.
                                        if (ResponseChecker.checkAndToast(activity, response, e, ResourceUtil.getString(R.string.message_tst_switch_subject))) {
                                            // Only a session that already holds an admin token,
                                            // which LastLoginCallback stores for super admins, has
                                            // it replaced by the token from the switch.
                                            if (!TextUtils.isEmpty(AppContext.settings.adminToken)) {
                                                AppContext.settings.adminToken = response.token;
                                                AppContext.settings.save();
                                            }

                                            showSwitchDialog(response, true, new FinishCallback() {
                                                @Override
                                                public void onFinish(boolean success) {

                                                }
                                            });
                                        } else {
                                            showSwitchDialog(authResponse, true, new FinishCallback() {
                                                @Override
                                                public void onFinish(boolean success) {

                                                }
                                            });
                                        }

                                        // Runs after the dialog request in both outcomes.
                                        // dismissDialog acts only on a dialog that is set and
                                        // showing.
                                        dismissDialog();
                                    }
                                });
                            }else{
                                showSwitchDialog(authResponse, true, new FinishCallback() {
                                    @Override
                                    public void onFinish(boolean success) {

                                    }
                                });

                                dismissDialog();
                            }
                            // Stops at the first matching course so the picker below is not opened
                            // as well.
                            return;
                        }
                    }
                }
            }
        }

        // The incoming action extra is forwarded to the picker only when AppContext says so. In
        // both cases the picker gets the full course list.
        if(AppContext.shouldForwardAction()){
            String strAction = activity.getIntent().getStringExtra("action");
            SelectSubjectActivity_H.startWithAction(activity, authResponse, authResponse.courses, authResponse.user.username, strAction, true, false);
        }else {
            SelectSubjectActivity_H.start(activity, authResponse, authResponse.courses, authResponse.user.username, true, false);
        }

        activity.finish();
    }

    /**
     * Asks CommonUtils to switch to the given account. On success the login continues with
     * autoClose, which reaches finishLogin as its toast flag. On failure loading is hidden and
     * callback, which may be null, gets false.
     */
    public void showSwitchDialog(AuthResponse response, boolean autoClose, final FinishCallback callback) {
        CommonUtils.switchAccount(activity, response, arg -> {
                if(arg) {continueLogin(autoClose, callback);}
                else{activity.hideLoading();
                    if(callback != null){callback.onFinish(false);}}
        });
    }

    /**
     * When a session refresh is required, loading stays shown until the refresh and its follow-up
     * tasks end in onProfileUpdated. Otherwise the login finishes at once and callback gets true.
     */
    public void continueLogin(boolean autoClose, final FinishCallback callback) {

        if (AppContext.shouldRefreshOnLogin()) {
            activity.showLoading();

            AppContext.session.refreshSession((response, e) -> onProfileUpdated(autoClose, callback, response, e));
        } else {
            finishLogin(autoClose);
            activity.hideLoading();

            if(callback != null){callback.onFinish(true);}
        }
    }

    /**
     * Starts the custom-config update, the active-course check and the profile fetch, each tied to
     * a waiter from loginSuccessEvent; the refresh's response and error are not read. The
     * finishing step finishes the login and passes true to callback whatever success the tracker
     * reports.
     */
    private void onProfileUpdated(boolean autoclose, FinishCallback callback, ServiceResponse response, Exception e){
        CommonUtils.updateCustomConfig(activity, loginSuccessEvent.newWaiting("mWaitUpdateCustomConfig"));
        CommonUtils.checkActiveCourse(loginSuccessEvent.newWaiting("mWaitCheckActiveCourse"));
        fetchProfile(activity, loginSuccessEvent.newWaiting("updateMyProfile"));

        loginSuccessEvent.setPendingCallback(new FinishCallback() {
            @Override
            public void onFinish(boolean success) {
                callFinishLogin(SessionManager.this, autoclose);
                activity.hideLoading();

                if(callback != null){callback.onFinish(true);}
            }
        });
    }

    /**
     * Chooses the next step from the profile's campus list. With an empty list, an institution
     * user is sent to check a campus being created or to create one, in the screen variant
     * matching orientation, and callback is not called; other users get (false, null). With one
     * campus holding one course, institution users switch to it. Otherwise a known institution id
     * picks a campus directly, or the campus picker opens. Only a picker result of OK gives true.
     */
    public void routeAfterLogin(AuthResponse response, MyProfileResponse profile, boolean autoClose, String strInstId, final SkinManager<AuthResponse> callback) {
        List<SCampus> campuses = profile.schoolsAndCourses;
        if (campuses == null || campuses.size() == 0) {

            if(AppContext.session.isInstitutionUser()){
                int flag = 0;
                // A non-empty creating-campus map sets flag 1, which selects the check screen
                // below instead of the create screen.
                boolean isCreating = AppContext.session.profile.getCreatingCampus() != null && AppContext.session.profile.getCreatingCampus().size() > 0;
                if(isCreating){
                    flag = 1;
                }

                String strUsername = null;
                if (isCreating) {
                    // Takes the first key the map's key set yields as the username for the check
                    // screen; which key comes first depends on the map type.
                    for(String key: AppContext.session.profile.getCreatingCampus().keySet()){
                        strUsername = key;
                        break;
                    }
                }

                if (activity.isLandscape()) {
                    if(flag == 1){
                        CheckCampusInfoActivity_H.Companion.launchWithCheck(activity, strUsername, true);
                    }else {
                        CreateCampusActivity_H.Companion.start(activity);
                    }
                } else {
                    if (flag == 1) {
                        CheckCampusInfoActivity_V.Companion.launchWithCheck(activity, strUsername, true);
                    } else {
                        CreateCampusActivity_V.Companion.start(activity);
                    }
                }
            }else {
                LSLogUtils.dAli("\u5f02\u5e38:schoolsAndCourses = null");
                callback.onComplete(false, null);
            }

        } else if(campuses.size() == 1 && campuses.get(0).courses.size() == 1){

            if(AppContext.session.isInstitutionUser()) {
                SCampus campus = campuses.get(0);
                ServiceHub.instService.switchCampus(campus.domain, campus.serverId, campus.instId, new ResponseCallback<AuthResponse>() {
                    @Override
                    public void onResponse(AuthResponse response, Exception e) {
                        if (response != null && response.isSucess()) {
                            callback.onComplete(false, response);
                        } else {
                            callback.onComplete(false, null);
                        }
                    }
                });
            }else {
                callback.onComplete(false, null);
            }
        } else {
            // Example: two campuses and a strInstId matching a subject in the second. If that
            // subject's institution differs from the stored institution code, the server switch
            // runs and onLoginDataVerified reports. If it matches, callback gets (false, null)
            // with no switch.
            if (!TextUtils.isEmpty(strInstId) && profile.schoolsAndCourses != null) {
                for (SCampus campus : profile.schoolsAndCourses) {
                    SSubject subject = campus.getSubject(strInstId);
                    if (subject != null) {
                        if (!subject.instId.equals(AppContext.appConfig.userConfig.institutionCode)) {
                            ServiceHub.instService.switchCampus(subject.domain, subject.serverId, subject.instId, new ResponseCallback<AuthResponse>() {
                                @Override
                                public void onResponse(AuthResponse response, Exception e) {
                                    onLoginDataVerified(callback, response, e);
                                }
                            });
                        } else {
                            callback.onComplete(false, null);
                        }

                        return;
                    }
                }
            }

            // With no id or no matching subject, the campus picker is opened for a result, which
            // onCampusResult maps onto callback.
            SwitchCampusActivity.startForResult(activity, response, autoClose, activity.isLandscape(),
                    (resultCode, data) -> onCampusResult(callback, resultCode, data));
        }
    }

    /**
     * If no profile is given, it is fetched first. A failed fetch gives the callback (false,
     * null).
     */
    public void routeAfterProfile(final AuthResponse response, MyProfileResponse profile, boolean autoClose, String strInstId, final SkinManager<AuthResponse> callback) {
        if (profile != null) {
            routeAfterLogin(response, profile, autoClose, strInstId, callback);
        } else {
            AppContext.session.updateMyProfile((obj, e) -> {
                if (ResponseChecker.checkSilently(obj, e, "routeAfterProfile-updateMyProfile")) {
                    routeAfterLogin(response, obj, autoClose, strInstId, callback);
                } else {
                    callback.onComplete(false, null);
                }
            });
        }
    }

    /**
     * Only RESULT_OK counts as success; a cancel or any other code gives false. The returned
     * intent is ignored and no response is passed on.
     */
    private static void onCampusResult(SkinManager<AuthResponse> callback, int resultCode, Intent data){
        boolean autoLogin = resultCode == BaseActivity.RESULT_OK;
        callback.onComplete(autoLogin, null);
    }

    /**
     * Static route to the private finishLogin, used by the tracker callback in onProfileUpdated.
     */
    public static void callFinishLogin(SessionManager sessionManager, boolean autoClose){
        sessionManager.finishLogin(autoClose);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * name picks the screen opened after login. mAccountName decides whether a successful account
     * or scan login reloads config.
     */
    public void setAccount(String name, String mAccountName) {
        activityName = name;
        accountName = mAccountName;
    }

    /**
     * Called when the switch dialogs started by AdminLoginCallback and CampusLoginCallback finish.
     * The body is empty, so those flows end here.
     */
    public void onSkipped() {
    }

    /**
     * Final step: records success, shows an optional toast, then opens either the mall or the
     * target screen and finishes this one without animation. withToast is the autoClose flag
     * passed down through showSwitchDialog and continueLogin.
     */
    private void finishLogin(boolean withToast) {
        // An account past its end date is shown that date first; closing the notice goes on.
        if (AppContext.session.isFeatureLocked() && !expiryShown) {
            // Set before showing, so when the dismiss listener calls finishLogin again this branch
            // is skipped.
            expiryShown = true;
            AccountExpireDialog notice = new AccountExpireDialog(activity);
            notice.setOnDismissListener(d -> finishLogin(withToast));
            notice.show();
            return;
        }
        AppContext.settings.saveByKey("LoginSuccess", true);
        // Read from this screen's intent before the screen is finished. It is forwarded unless
        // series-courses mode replaces it with "seriesCourses".
        String action = activity.getIntent().getStringExtra("action");
        if (withToast) {
            ToastUtils.makeText(activity, ResourceUtil.getString(R.string.message_tst_login_success), 0).show();
        }

        // The mall branch finishes without the login-event notification and chat login that the
        // other branch performs.
        if(AppContext.session.shouldOpenMall()){
            MallActivity.start(activity);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }else {
            CommonUtils.saveSubjectModel(activity, AppContext.settings.subjectModel);

            Class<?> thoseClass = resolveTargetActivity(activityName);

            Intent intent = new Intent(activity, thoseClass);
            intent.putExtra("action", AppContext.isSeriesCoursesMode() ? "seriesCourses" : action);
            intent.putExtra("islogin", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            // RESULT_OK lets a screen that started this one for a result see the login as
            // completed.
            activity.setResult(BaseActivity.RESULT_OK, null);
            activity.finish();
            activity.overridePendingTransition(0, 0);

            // 登录完成
            AppContext.appConfig.loginEvent.notifyListeners();
            AppContext.chat.login2(AppContext.session.user);
        }
    }

    /**
     * Maps a stored screen name to a class. Example: "MyTimetableActivity" gives
     * ScheduleTableActivity, while null, empty or an unlisted name gives the launcher's main
     * activity.
     */
    private Class<?> resolveTargetActivity(String name) {
        if (TextUtils.isEmpty(name)) {
            return AppContext.launcher.getMainActivity();
        } else {
            switch (name) {
                case "GroupListActivityNew":
                    return GroupListActivityNew.class;
                case "MyTimetableActivity":
                    return ScheduleTableActivity.class;
                case "TaskViewActivity":
                    return PreviewAndDoTaskActivity.class;
                case "ContentManagerActivity":
                    return ContentManagerActivity.class;
                case "SchoolMomentActivity":
                    return SchoolMomentActivity.class;
                default:
                    return AppContext.launcher.getMainActivity();
            }
        }
    }

    /**
     * Refreshes the session's profile and reports through onPersonInfoLoaded. Any error toast goes
     * to the activity argument, not the field.
     */
    public void fetchProfile(BaseActivity activity, FinishCallback callback) {
        AppContext.session.updateMyProfile((response, e) -> onPersonInfoLoaded(activity, callback, response, e));
    }

    /**
     * Reports the result of ResponseChecker.checkAndToast on the profile as true or false; a null
     * callback is allowed.
     */
    private static void onPersonInfoLoaded(BaseActivity activity, FinishCallback callback, MyProfileResponse response, Exception e){
        if (ResponseChecker.checkAndToast(activity, response, e, ResourceUtil.getString(R.string.message_tst_get_person_info))) {
            if(callback != null){callback.onFinish(true);}
        } else {
            if(callback != null){callback.onFinish(false);}
        }
    }

    public void loginWithAccount(boolean autoClose, String account, String password) {
        loginWithAccountChecked(autoClose, account, password, false);
    }

    /**
     * Invalid input returns before loading is shown or the listener hears anything. An
     * offline-mode reply shows a toast and hides loading, also without the listener. On success
     * loading stays shown and the cached login is cleared. onLoginAuthenticated then runs with
     * isAccountLogin true, which is what later allows the mobile-binding check.
     */
    public void loginWithAccountChecked(final boolean autoClose, final String account, final String password, final boolean isMobile) {
        if (!InputChecker.checkAccount(activity, account, password, false)) {
            return;
        }

        activity.showLoading();

        ServiceHub.userService.loginByAccount(AppContext.getClientInfo(), account, password, GlobalConfig.serverConfig.getServer(), new ResponseCallback<AuthResponse>() {
            @Override
            public void onResponse(AuthResponse response, Exception e) {
                if (response != null && response.isOfflineMode()) {
                    ToastUtils.makeText(AppContext.context, ResourceUtil.getString(com.quanevan.tyty.common.R.string.message_tst_current_offine_mode_confirm_network_restart), 1).show();
                    activity.hideLoading();
                } else if (ResponseChecker.checkLogin(activity, response, e, ResourceUtil.getString(R.string.description_d_lu), false)) {
                    if (loginListener != null) {
                        loginListener.onLoginResult(true);
                    }

                    AppContext.cachedLogin = null;

                    if (MutablePlaylist.isLocalAccount(accountName) || MutablePlaylist.isGuestAccount(accountName)) {
                        loadGlobalConfig();

                        CommonUtils.refreshLocalConfig(activity.getApplicationContext(), false);
                    }

                    onLoginAuthenticated(autoClose, true, eLoginType.account, response, account, password, isMobile);
                } else {
                    if (loginListener != null) {
                        loginListener.onLoginResult(false);
                    }

                    activity.hideLoading();
                }
            }
        });
    }

    public void loginWithPhone(boolean autoClose, String mobile, String code, final FinishCallback callback) {
        activity.showLoading();

        ServiceHub.userService.loginByPhone(AppContext.getClientInfo(), mobile, code, new ResponseCallback<AuthResponse>() {
            @Override
            public void onResponse(AuthResponse response, Exception e) {
                onPhoneLoginResult(callback, autoClose, response, e);
            }
        });
    }

    /**
     * Loading is hidden before the check, and callback learns the outcome before the login is
     * recorded. The username comes from the response and the stored password is empty.
     */
    private void onPhoneLoginResult(FinishCallback callback, boolean autoClose, AuthResponse response, Exception e){
        activity.hideLoading();
        if (ResponseChecker.checkLogin(activity, response, e, ResourceUtil.getString(R.string.description_d_lu), true)) {
            if (AppContext.session != null && AppContext.session.shouldReloadConfig()) {
                loadGlobalConfig();

                CommonUtils.refreshLocalConfig(activity.getApplicationContext(), false);
            }

            if(callback != null){callback.onFinish(true);}

            onLoginAuthenticated(autoClose, false, eLoginType.phone, response, response.user.username, "", false);
        } else {
            if(callback != null){callback.onFinish(false);}
        }
    }

    /**
     * Same flow as the account login, except that isAccountLogin is false, so the mobile-binding
     * check never runs, and the username comes from the response.
     */
    public void loginWithScanCode(boolean autoClose, String code) {
        activity.showLoading();

        ServiceHub.userService.loginByScanCode(code, new ResponseCallback<AuthResponse>() {
            @Override
            public void onResponse(AuthResponse response, Exception e) {
                if (response != null && response.isOfflineMode()) {
                    ToastUtils.makeText(AppContext.context, ResourceUtil.getString(com.quanevan.tyty.common.R.string.message_tst_current_offine_mode_confirm_network_restart), 1).show();
                    activity.hideLoading();
                } else if (ResponseChecker.checkLogin(activity, response, e, ResourceUtil.getString(R.string.description_d_lu), false)) {
                    if (loginListener != null) {
                        loginListener.onLoginResult(true);
                    }

                    AppContext.cachedLogin = null;

                    if (MutablePlaylist.isLocalAccount(accountName) || MutablePlaylist.isGuestAccount(accountName)) {
                        loadGlobalConfig();

                        CommonUtils.refreshLocalConfig(activity.getApplicationContext(), false);
                    }

                    onLoginAuthenticated(autoClose, false, eLoginType.scan_code, response, response.user.username, "", false);
                } else {
                    if (loginListener != null) {
                        loginListener.onLoginResult(false);
                    }

                    activity.hideLoading();
                }
            }
        });
    }

    /**
     * Handles a campus switch made in routeAfterLogin. On success it keeps an existing admin token
     * current, marks entry to the main screen as successful, notifies mainEvent listeners and
     * passes the response on. On failure it passes null. The first callback argument is false in
     * both cases.
     */
    private void onLoginDataVerified(SkinManager<AuthResponse> callback, AuthResponse response, Exception e){
        // 获取数据完成
        if (ResponseChecker.checkWithOptions(activity, response, e, ResourceUtil.getString(R.string.message_tst_get_data), false, true)) {
            if(!TextUtils.isEmpty(AppContext.settings.adminToken)){
                AppContext.settings.adminToken = response.token;
                AppContext.settings.save();
            }

            AppContext.settings.enterMainSuccess = true;
            AppContext.settings.save();

            AppContext.env.mainEvent.notifyListeners();

            callback.onComplete(false, response);
        } else {
            callback.onComplete(false, null);
        }
    }

    /**
     * Shared end of every successful login. A null response throws in debug builds and is only
     * logged otherwise. The response is applied and the account stored, then the last used
     * institution is looked up. LastLoginCallback receives autoClose as keepOpen, isAccountLogin
     * as checkMobile and isMobile as forceBind.
     */
    public void onLoginAuthenticated(boolean autoClose, boolean isAccountLogin, eLoginType loginType, AuthResponse response,
                                     String username, String password, boolean isMobile) {
        if(response == null){
            if(AppContext.env.isDebug){
                throw new IllegalArgumentException("没有传参");
            }else {
                LSLogUtils.d("解析 response 异常：没有传参");
                return;
            }
        }

        AppContext.applyAuth(response);
        AppContext.accountManager.addUser(loginType, response, normalizeName(username), password,
                response.user.photourl, normalizeName(response.user.getMemberShowName()), response.user.role, response.user.adminRole);

        fetchLastLoginInstId(normalizeName(username), new LastLoginCallback(this, response, autoClose, isAccountLogin, username, isMobile));
    }

    /**
     * Every call in this file passes true as the first argument. profile is null when the binding
     * check was skipped or the profile fetch failed.
     */
    public interface ProfileCallback {
        void onProfileLoaded(boolean isFirstLogin, MyProfileResponse profile);
    }

    /**
     * Told true or false after the account and scan logins' checks. Offline replies and phone
     * logins do not call it.
     */
    public interface LoginListener {
        void onLoginResult(boolean success);
    }

    /**
     * Runs the mobile-binding step before the profile callback. When sync is false, or the user is
     * already marked bound under BindMobileActivity's key, callback gets (true, null) right away.
     * sync is true only for super-admin account-password logins. loginType is 1, 2 or 3 according
     * to LastLoginCallback's branch and is passed to the binding dialog.
     */
    public void requestLastLoginInfo(boolean autoClose, boolean sync, final String userName,
                                     final AuthResponse authResponse, int loginType, boolean isMobile,
                                     final String instId, final ProfileCallback callback) {
        boolean isMobileBinded = AppContext.settings.getBooleanValueByKey(BindMobileActivity.getBindKey(userName));

        if (!sync || isMobileBinded) {
            if (callback != null) {
                callback.onProfileLoaded(true, null);
            }

            return;
        }

        AppContext.session.updateMyProfile((profile, e) ->
                checkMobileBinding(autoClose, authResponse, loginType, isMobile, instId, callback, profile, e));
    }
    /**
     * A fetched profile whose mobile is not a valid number marks the login unfinished and opens
     * the binding dialog; callback is then not called, and the flow carries on through the
     * verify-code dialog. A valid number passes the profile on. A failed fetch passes null, so
     * AdminLoginCallback's routing fetches the profile again.
     */
    private void checkMobileBinding(boolean autoClose, AuthResponse authResponse, int loginType, boolean isMobile, String instId, ProfileCallback callback, MyProfileResponse profile, Exception e){
        if (ResponseChecker.checkSilently(profile, e, "checkBindMobile-updateMyProfile")) {
            if (!CommonUtils.isMobileNumber(profile.userProfile.mobile)) {
                AppContext.settings.saveByKey("LoginSuccess", false);

                mobileBindDialog = new BindMobileDialog(activity, autoClose,
                        profile.userProfile.username, authResponse, loginType, isMobile, instId, new BindMobileDialog.OnNextStepListener() {
                    @Override
                    public void onNextStep(boolean autoClose, BaseActivity activity, boolean isMobile, String instId, AuthResponse authResponse, int loginType, boolean logFirstLogin, String username) {
                        getMobileBindDialog(SessionManager.this).dismiss();

                        new VerifyCodeDialog(activity, isMobile, instId, authResponse, loginType, logFirstLogin, username).show();
                    }
                });
                mobileBindDialog.show();
            } else {
                if (callback != null) {
                    callback.onProfileLoaded(true, profile);
                }
            }
        } else {
            if (callback != null) {
                callback.onProfileLoaded(true, null);
            }
        }
    }

    /**
     * Looks up the institution used at the user's last login. An empty user gives null at once,
     * before any request, and a failed lookup also gives null; on the subject path that makes
     * chooseSubject open the picker.
     */
    public void fetchLastLoginInstId(String user, final ResultCallback<String> callback) {
        if (!TextUtils.isEmpty(user)) {
            ServiceHub.userService.getLastLoginInfo(user, new ResponseCallback<SUserLastLoginInfoResponse>() {
                @Override
                public void onResponse(SUserLastLoginInfoResponse response, Exception e) {
                    if (ResponseChecker.checkWithOptions(activity, response, e, ResourceUtil.getString(R.string.message_tst_switch_subject), false, false)) {
                        callback.onResult(response.instId);
                    } else {
                        callback.onResult(null);
                    }
                }
            });
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Package-level accessors for private fields, used by helper classes in this package such as
     * LastLoginCallback.
     */
    static LoginListener getLoginListener(SessionManager session){
        return session.loginListener;
    }
    static BindMobileDialog getMobileBindDialog(SessionManager session){
        return session.mobileBindDialog;
    }
    static BaseActivity getActivity(SessionManager session){
        return session.activity;
    }
    static String getAccountName(SessionManager session){
        return session.accountName;
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }
}
