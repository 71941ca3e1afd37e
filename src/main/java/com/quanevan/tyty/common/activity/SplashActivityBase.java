/*
 * Drives the launch screen: it shows a looping loading animation, gates startup on privacy
 * consent, then runs initialization and several asynchronous checks. Each asynchronous step takes
 * a named wait callback from one FinishTracker, and onStartupReady is registered as that tracker's
 * pending callback. When it runs, an offline result finishes the activity; otherwise reset state
 * is cleared and the user is routed to CustomSplashActivity, the main activity or the login
 * activity. Nearly all state read and written lives in static AppContext members shared with the
 * rest of the app.
 */
package com.quanevan.tyty.common.activity;

import app.common.CacheFiles;
import app.common.FinishTracker;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import bgm.SdkInitializer;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.log.model.eLogTopic;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.user.model.GetInstitutionResponse;
import com.quanevan.service.user.model.SInstitution;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.UploadLiveLog;
import com.quanevan.tyty.common.tools.CrashLogReader;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.tools.utils.ResHelper;

import callback.FinishCallback;

import java.io.File;

import permission.PermissionRequest;

import update.UpdateChecker;

public abstract class SplashActivityBase extends BaseActivity {

    private int layoutResId;
    private int extraId;
    private int splashImageId;
    private View rootView;
    UpdateChecker updateChecker = new UpdateChecker();
    private ImageView splashImage;
    private AnimationDrawable loadingAnimation;
    private Handler handler;

    /**
     * Subclasses supply the layout to inflate and the id of the ImageView inside it that hosts the
     * loading animation.
     */
    public SplashActivityBase(int layoutResId, int extraId, int splashImageId) {
        this.layoutResId = layoutResId;
        this.extraId = extraId;
        this.splashImageId = splashImageId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, layoutResId, null);
        setContentView(rootView);

        splashImage = rootView.findViewById(splashImageId);
        // The animation starts before the consent check, so it shows both while the privacy screen
        // is pending and during startup.
        showLoadingAnimation(SplashActivityBase::ignoreResult);

        // The privacy screen is shown only when consent is required and not yet given; startup
        // then resumes from onActivityResult.
        if (AppContext.requiresPrivacyConsent(getActivity()) && !AppContext.setting.isAllowPravicy) {
            showPrivacyPolicy();
        } else {
            // When consent is not required, it is recorded as granted and persisted before the
            // post-privacy init runs, so later launches take the direct path.
            if (!AppContext.setting.isAllowPravicy) {
                AppContext.setting.isAllowPravicy = true;
                AppContext.setPrivacyAllowed(true);
                AppContext.initAfterPrivacy(AppContext.context);
                initAndStart();
            } else {
                initAndStart();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation and drops queued handler messages so nothing keeps driving this
        // activity's views after it is destroyed.
        if (loadingAnimation != null) {
            if (loadingAnimation.isRunning())
                loadingAnimation.stop();
            loadingAnimation = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs once consent is settled; every asynchronous wait is requested from the tracker before
     * setPendingCallback is called at the end.
     */
    private void initAndStart() {
        // 日志上传模块初始化
        UploadLiveLog.Singleton.get().init(getApplicationContext());
        reportCrashLog();

        // BGM 初始化
        SdkInitializer.getInstance().apply(getApplicationContext(), SplashActivityBase::logBgmResult);

        // CacheFiles
        prepareCacheFiles();

        // 启动流程
        FinishTracker tracker = new FinishTracker("WaitStartup");
        // 联网检测、注册页检测
        checkRegister(tracker);

        // 回传隐私协议授权结果
        MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                LSLogUtils.d("隐私协议回传成功" + data);
            }
            @Override
            public void onFailure(Throwable t) {
                LSLogUtils.d("隐私协议回传失败" + t);
            }
        });
        // 升级检测
        updateChecker.check(activity, tracker.newWaiting("checkUpdate"));

        tracker.setPendingCallback(this::onStartupReady);
    }

    // =========================================================
    // 注册 / 入口判断
    // =========================================================

    private boolean hasEnteredMain() {
        return !TextUtils.isEmpty(AppContext.setting.getStringValueByKey(
                AppContext.isPad() ? CommonUtils.MAIN_ENTRY_KEY_PAD : CommonUtils.MAIN_ENTRY_KEY))
                && AppContext.setting.enterMainSuccess;
    }

    /**
     * Opens a registration wait, then starts the network check; the wait finishes with the online
     * flag once the connection update reports back.
     */
    private void checkRegister(FinishTracker tracker) {
        FinishCallback registerCallback = tracker.newWaiting("wait_checkRegister");
        updateNetworkConnection(
                isOnline -> onRegisterChecked(tracker, registerCallback, isOnline),
                tracker
        );
    }

    private void onRegisterChecked(FinishTracker tracker,
                                   FinishCallback registerCallback,
                                   boolean isOnline) {
        // The institution lookup is started before registerCallback finishes, so its own wait is
        // already registered with the tracker while this one completes.
        if (isOnline) {
            loadInstitution(tracker);
        }
        registerCallback.onFinish(isOnline);
    }

    /**
     * Skipped when a session is already logged in; otherwise it picks an institution id and
     * fetches registration settings for it.
     */
    private void loadInstitution(FinishTracker tracker) {
        if (AppContext.loginSession != null && AppContext.loginSession.isLoggedIn()) {
            return;
        }

        String noReadExploreUserId;
        // Id choice: a preset institution wins; a non-branded app, or one with no brand id in
        // appState, uses institutionId; otherwise brandInstitutionId. For example, a branded,
        // non-preset app with a brand id set takes the last branch.
        if (AppContext.isPresetInstitution() || AppContext.isPresetInstitutionBuild()) {
            noReadExploreUserId = GlobalConfig.current.config.presetInstitutionId;
        } else if (!AppContext.environment.isBrandedApp() || TextUtils.isEmpty(AppContext.appState.config.brandInstitutionId)) {
            noReadExploreUserId = GlobalConfig.current.config.institutionId;
        } else {
            noReadExploreUserId = GlobalConfig.current.config.brandInstitutionId;
        }

        // With an empty id no request is made and no extra wait is added.
        if (!TextUtils.isEmpty(noReadExploreUserId)) {
            FinishCallback institutionCallback =
                    tracker.newWaiting("wait_checkCanRegister");

            ServiceHub.userService.getInstitution(noReadExploreUserId,
                    new ResponseCallback<GetInstitutionResponse>() {
                        @Override
                        public void onResponse(GetInstitutionResponse r, Exception e) {
                            if (ResponseChecker.isSucceeded(
                                    getActivity(), r, e, "", false, false)) {
                                SInstitution si = r.institution;
                                // On a successful response with an institution, its id is copied
                                // into the session if one exists, and the two registration-open
                                // flags are taken from its extended config.
                                if (si != null) {
                                    if (AppContext.loginSession != null) {
                                        AppContext.loginSession
                                                .institution.id = si.id;
                                    }
                                    AppContext.hasOpenRegistration =
                                            si.instExtendConfig.hasOpenRegistration;
                                    AppContext.hasOpenCodeRegistration =
                                            si.instExtendConfig.hasOpenCodeRegistration;
                                }
                            }
                            // Finishes with true whether or not the request succeeded, so a failed
                            // lookup does not hold up startup.
                            institutionCallback.onFinish(true);
                        }
                    });
        }
    }

    // =========================================================
    // 启动完成回调
    // =========================================================

    private void onStartupReady(boolean isOnline) {
        // Online continues to the next page; offline finishes the activity without routing
        // anywhere.
        if (isOnline) {
            clearLoginState();
            enterNextPage();
        } else {
            finish();
        }
    }

    private void clearLoginState() {
        // Applies only when AppContext reports a reset is needed: a branded app is forced to app
        // type "6" in both the setter and the config, and its institutionId is cleared; otherwise
        // any pending institution id is dropped.
        if (AppContext.needsReset()) {
            if (AppContext.environment.isBrandedApp()) {
                AppContext.setAppType("6");
                AppContext.appState.config.appType = "6";
                AppContext.appState.config.institutionId = null;
            } else if (!TextUtils.isEmpty(AppContext.appState.config.pendingInstitutionId)) {
                AppContext.appState.config.pendingInstitutionId = null;
            }
        }
    }

    // =========================================================
    // 网络更新
    // =========================================================

    private void updateNetworkConnection(FinishCallback callBack,
                                         FinishTracker tracker) {
        // This wait covers only the connection update itself; it is finished after the startup
        // wait below has been registered.
        FinishCallback c =
                tracker.newWaiting("wait_updateNetworkConnection");

        AppContext.appState.updateNetworkConnection(isOnline ->
                onNetworkUpdated(tracker, callBack, c, isOnline));
    }

    private void onNetworkUpdated(FinishTracker tracker,
                                  FinishCallback startupCallback,
                                  FinishCallback networkCallback,
                                  boolean isOnline) {
        // The result is saved as the online-mode setting before startUp runs.
        AppContext.setting.isOnlineMode = isOnline;
        AppContext.setting.save();

        FinishCallback startUp =
                tracker.newWaiting("wait_startUp");

        // startUp's result completes both its own tracker wait and the caller's callback, which
        // for checkRegister carries the online flag on to onRegisterChecked.
        CommonUtils.startUp(activity, true, true,
                new FinishCallback() {
                    @Override
                    public void onFinish(boolean r) {
                        startUp.onFinish(r);
                        startupCallback.onFinish(r);
                    }
                });

        networkCallback.onFinish(true);
    }

    // =========================================================
    // 页面跳转
    // =========================================================

    public void enterNextPage() {
        // A user who already reached the main entry goes to CustomSplashActivity; the flag is
        // !isPad().
        if (hasEnteredMain()) {
            CustomSplashActivity.start(getActivity(), !AppContext.isPad());
            finish();
        } else {
            // A logged-in user refreshes the login first, and hasEnteredMain is checked again
            // after the refresh, since that state may have changed.
            if (AppContext.loginSession != null && AppContext.loginSession.isLoggedIn()) {
                CommonUtils.refreshLogin(activity,
                        new FinishCallback() {
                            @Override
                            public void onFinish(boolean r) {
                                if (hasEnteredMain()) {
                                    CustomSplashActivity.start(
                                            getActivity(), !AppContext.isPad());
                                    finish();
                                } else {
                                    startMainActivity();
                                }
                            }
                        });
            } else {
                startMainActivity();
            }
        }
    }

    protected void startMainActivity() {
        // Logged in: apply the stored subject model and open the main activity, adding
        // action=seriesCourses in series-course mode. Otherwise: open the login activity chosen
        // for getEntryType(). The splash finishes in both cases.
        if (AppContext.loginSession != null && AppContext.loginSession.isLoggedIn()) {
            CommonUtils.applySubjectModel(getActivity(),
                    AppContext.setting.subjectModel);

            Intent intent = new Intent(this,
                    AppContext.router.mainActivityClass());
            if (AppContext.isSeriesCourseMode()) {
                intent.putExtra("action", "seriesCourses");
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(this,
                    AppContext.router.loginActivityClass(getEntryType())));
        }
        finish();
    }

    // =========================================================
    // 其他
    // =========================================================

    private void prepareCacheFiles() {
        // Runs on the environment executor, off the UI thread; any Throwable is only printed, so a
        // failure here does not stop startup.
        AppContext.environment.executor.execute(() -> {
            try {
                // Makes sure the database file and its parent directory exist, then empties the
                // cached images directory before storage settings are applied.
                File roomFile = CacheFiles.fileFromPath(AppContext.environment.databasePath);
                CacheFiles.ensureExists(roomFile.getParentFile(), roomFile);

                CacheFiles.deleteDirectory(ResHelper.getCachePath(this, "images"));

                AppContext.applyStorageSettings(AppContext.environment.storagePrimary,
                        AppContext.environment.storageSecondary);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void reportCrashLog() {
        String crashLog = CrashLogReader.getInstance().readCrashLog();
        // A null result means there is no crash log, so nothing is uploaded.
        if (crashLog == null) return;
        ServiceHub.logService.upload(
                eLogTopic.crash,
                "crash",
                "crash_log",
                crashLog);
    }

    private void showLoadingAnimation(FinishCallback callBack) {
        if (splashImage != null) {
            splashImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            splashImage.setImageResource(R.drawable.loading_animation);
            splashImage.setBackgroundResource(R.drawable.bg_color);
            splashImage.setVisibility(View.VISIBLE);
            // The cast expects loading_animation to be an AnimationDrawable.
            loadingAnimation = (AnimationDrawable) splashImage.getDrawable();
            loadingAnimation.start();
        }
        // The callback is called even when the layout has no splash image.
        if (callBack != null) callBack.onFinish(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the permission request restarts startup only when overlay is set.
        if (requestCode == PermissionRequest.REQUEST_CODE && overlay != null) {
            initAndStart();
        }
        // Privacy accepted: the flag is set and post-privacy init runs before startup, the same
        // order as the no-prompt path in onCreate.
        if (requestCode == PrivacyActivity.REQUEST_CODE_PRIVACY && resultCode == RESULT_OK) {
            AppContext.setting.isAllowPravicy = true;
            AppContext.initAfterPrivacy(AppContext.context);
            initAndStart();
        }
    }

    private void showPrivacyPolicy() {
        PrivacyActivity.start(SplashActivityBase.this);
    }

    private static void logBgmResult(boolean saved) {
        LSLogUtils.d("BgmResApply",
                "onFinish: " + saved);
    }

    /**
     * Empty on purpose: onCreate needs a callback for showLoadingAnimation but ignores its result.
     */
    private static void ignoreResult(boolean isSuccess) {
    }
}
