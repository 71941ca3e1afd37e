/*
 * Builds a settings screen for the signed-in user as a list of rows and handles what each row does
 * when tapped. The layout is inflated off the main thread. Once it arrives, a header and a paging
 * adapter are created, and the adapter pulls rows through loadPage, which rebuilds the row list
 * from the global session and settings and then binds the header. Taps go through onItemClick,
 * keyed by the ItemKeys strings, to dialogs, activities or server calls. Successful updates are
 * written back into the session profile or institution config before the list is rebuilt or
 * refreshed. Third-party account binding runs through the ShareSDK listener methods and
 * handleMessage, and the version row hides a multi-tap log upload.
 */
package com.quanevan.tyty.inst.ui.user;

import app.common.FinishTracker;
import app.common.ToastUtils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import upload.LogUploader;

import paging.PageLoader;
import paging.PagingGridAdapter;

import app.tabs.BaseGroupPage;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.SongLibraryManager;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.EnableLeaveAuditConfigInfo;
import com.quanevan.service.social.model.EnableRegistrationReviewConfigInfo;
import com.quanevan.service.social.model.Gson_ExtendInstConfigInfo;
import com.quanevan.service.social.model.ParentQRCodelResponse;
import com.quanevan.service.social.model.SetLeaveMinMinutesConfigInfo;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.social.model.gson_ParentQrCodeArgu;
import com.quanevan.service.social.model.hasOpenRegistrationConfigInfo;
import com.quanevan.service.social.model.iConfigInfo;
import com.quanevan.service.user.UserService;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.InstitutionResponse;
import com.quanevan.service.user.model.SInstitution;
import com.quanevan.service.user.model.SLocation;
import com.quanevan.service.user.model.eRegisterType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.activity.MallActivity;
import com.quanevan.tyty.common.activity.PrivacyActivity_V2;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.app.LogZipper;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.common.app.LoginSession;
import com.quanevan.tyty.common.model.PageCallback;
import com.quanevan.tyty.common.model.PagedDataSource;
import com.quanevan.tyty.common.model.user.MyInstitution;
import com.quanevan.tyty.common.model.user.MyProfile;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.tools.DeviceUtils;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.FileHelper;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.DialogUtils;
import com.quanevan.tyty.inst.activity.ChangeCoverActivity;
import com.quanevan.tyty.inst.activity.ClassCodeActivity;
import com.quanevan.tyty.inst.activity.HomePageActivity;
import com.quanevan.tyty.inst.activity.MinorsReportActivity;
import com.quanevan.tyty.inst.activity.SelectAccountActivity;
import com.quanevan.tyty.inst.activity.SelectRoleBySuperManagerActivity;
import com.quanevan.tyty.inst.activity.UserBandAccountActivity;
import com.quanevan.tyty.inst.activity.UserChangePwdActivity;
import com.quanevan.tyty.inst.activity.UserNoteVerificationV2Activity;
import com.quanevan.tyty.inst.activity.BindMobileDialog;
import com.quanevan.tyty.inst.activity.VerifyCodeDialog;
import com.quanevan.tyty.inst.activity.main.ReadPointModeSettingActivity;
import com.quanevan.tyty.inst.customView.ActionSheetDialog;
import com.quanevan.tyty.inst.ui.user.mine.WebNoTitleActivity;
import com.quanevan.tyty.qpinst.activity.ProductServicesActivity_H;
import com.mob.tools.utils.UIHandler;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;

import app.ui.dialog.LeaveTimeDialog;

import callback.FinishCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import qrcode.ParentQrDialog;

import picker.DatePickerHelper;

import mk.ViewVisibilityHelper;

import tracking.ClickTracker;

import p7.FeatureSwitch;

import pj.SelectLessonListener;

import dialog.ConfirmDialog;

import s8.EnvironmentChecker;

import com.quanevan.tyty.inst.ui.books.ShareHelper;

import resources.ResourceUtil;

import y8.AppEvents;

import y9.LanguagePicker;
import time.TimeFormatter;

import yj.LogHelper;

/**
 * The single instance serves as row data source, page loader, cell factory, ShareSDK listener and
 * message callback. The adapter, the SDK and UIHandler therefore all call back into this object
 * and share its fields, such as items, header, session and the pending profile update.
 */
public class TeacherInfoSubview extends BaseGroupPage implements PagedDataSource<TeacherInfoSubview.ItemGroup>, PageLoader<TeacherInfoSubview.ItemGroup>, PlatformActionListener, Handler.Callback {
    /**
     * Title resource of the click-sound row that buildItems adds to the third settings group.
     */
    public static final int VOICE_TITLE = R.string.title_operating_sound;
    /**
     * Row list that buildItems clears and refills in place. loadPage hands this same list object
     * to the adapter, so rebuilding changes what the adapter already holds rather than replacing
     * it.
     */
    ArrayList<ItemGroup> items = new ArrayList<>();
    private PagingGridAdapter<ItemGroup, ListView> adapter;
    /**
     * Null until the async inflation callback in onLoadView runs. bindProfile, loadAchievements
     * and showBindMobileDialog all write into its views.
     */
    private ProfileHeader header;
    /**
     * Defaults to person. The second constructor can switch it to system, which decides both
     * whether the profile header parts are shown and which rows buildItems produces.
     */
    private eTeacherInfoType infoType = eTeacherInfoType.person;
    /**
     * Reassigned from AppContext.session in bindProfile, buildItems and onThirdPartyBound, so it
     * holds the session as of the last rebuild or binding.
     */
    LoginSession session = AppContext.session;
    /**
     * Key of the profile update in flight. onProfileUpdated reads this field, and pendingValue,
     * rather than values captured in the callback, so a second updateProfile call before the first
     * reply arrives replaces both.
     */
    private UserService.eUpdateProfileKey updateKey;
    /**
     * Value sent with updateKey. For gender, onProfileUpdated turns it into a display label after
     * storing the raw value.
     */
    private String pendingValue;
    private MyProfile profile;
    private BindMobileDialog bindDialog;
    private VerifyCodeDialog verifyDialog;
    private TeacherInfoSubview parentSubview;
    private String birthday;
    /**
     * Counts quick taps on the version row. The value -1 marks an upload in progress and makes
     * further taps do nothing until onUploadDone sets it back to 0.
     */
    private int tapCount = 0;
    /**
     * Wall-clock time in milliseconds of the previous version-row tap, compared against a 500 ms
     * window.
     */
    private long lastTapTime;
    /**
     * Created on first use and then reused. Its concrete type, picked by orientation at creation,
     * stays the same for later openings.
     */
    private Dialog menuDialog;

    /**
     * Does nothing until onLoadView has created the adapter. Unlike refreshItems, it asks the
     * adapter to refresh without calling buildItems first.
     */
    public void reload() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public TeacherInfoSubview(BaseActivity context) {
        super(context);
    }

    /**
     * Runs the base constructor first, then overrides the default person type with the given one.
     */
    public TeacherInfoSubview(BaseActivity context, eTeacherInfoType type) {
        this(context);
        this.infoType = type;
    }

    /**
     * Shows a loading state, then inflates the layout asynchronously. The header and the adapter
     * exist only after the inflation callback runs, so code reached before that point finds them
     * null.
     */
    @Override
    protected void onLoadView() {
        super.onLoadView();
        showLoading();
        new AsyncLayoutInflater(getActivity())
                .inflate(R.layout.subview_user_info, null, (view, resId, parent) -> {
                    // Hides the loading state started above once the view is ready, before the
                    // view is attached to the root layout.
                    hideLoading();
                    getRootLayout().addView(view);

                    // The header has to be bound before the adapter loads, because loadPage calls
                    // bindProfile, which writes into header views.
                    header = new ProfileHeader();
                    header.bind(this);
                    // This instance is passed twice: once as the data source for cells and once as
                    // the page loader that supplies rows.
                    adapter = new PagingGridAdapter<>(getActivity(), this, this, header.listView, -1);
                    // Only the person type shows the profile block and avatar. The system type
                    // hides both before the first load.
                    if (infoType != eTeacherInfoType.person) {
                        header.profileLayout.setVisibility(View.GONE);
                        header.avatarView.setVisibility(View.GONE);
                    }
                    adapter.setup();
                    adapter.loadFirst();
                    // The counters are set to "0" before the request, so they keep showing 0 if
                    // loadAchievements gets an error or a null response. Sales sessions never show
                    // this block.
                    if (AppContext.style.isHasAchievement() && !AppContext.session.isSales()) {
                        header.achievementLayout.setVisibility(View.VISIBLE);
                        header.flowerCountView.setText("0");
                        header.starCountView.setText("0");
                        header.thumbCountView.setText("0");
                        //加载成就、收到鲜花、被点赞次数
                        loadAchievements();
                    }
                });
    }

    private void loadAchievements() {
        // Requests counts for the current user. On an exception or a null response it returns
        // without touching the counters. Otherwise each count passes through formatCount.
        ServiceHub.social.getAchievement(AppContext.session.profile.userId, (response, ex) -> {
            if (response == null || ex != null) {
                return;
            }
            header.flowerCountView.setText(TextUtils.isEmpty(String.valueOf(response.flower)) ? "0" : String.valueOf(formatCount(response.flower)));
            header.starCountView.setText(TextUtils.isEmpty(String.valueOf(response.star)) ? "0" : String.valueOf(formatCount(response.star)));
            header.thumbCountView.setText(TextUtils.isEmpty(String.valueOf(response.thumb)) ? "0" : String.valueOf(formatCount(response.thumb)));
        });
    }

    /**
     * Scratch value for formatCount. It is read only in the same call that sets it.
     */
    private int thousands;

    /**
     * Counts above 99999 become whole thousands with a K suffix, using integer division: 123456
     * gives 123 and shows "123K". Counts of 99999 or less are shown as the number itself, so 99999
     * stays "99999".
     */
    private String formatCount(int count) {
        if (count > 99999) {
            thousands = count / 1000;
        }
        return String.valueOf(count > 99999 ? (thousands + "K") : count);
    }

    /**
     * Refreshes the header from the current session profile each time loadPage runs, and
     * re-attaches the mobile and menu click handlers.
     */
    private void bindProfile() {
        session = AppContext.session;
        profile = session.profile;
        final boolean visitor = session.isStudent();
        header.nicknameView.setText(profile.nickname);
        // The lambda opens the bind-mobile flow when the mobile entry in the header is used.
        header.setupMobile(getActivity(), profile, () -> showBindMobileDialog());
        // The header badge is hidden on every bind, regardless of profile state.
        header.badgeView.setVisibility(View.INVISIBLE);
        header.avatarView.setSourceUrl(profile.photourl);
        header.avatarView.setSourcePercentHeight(1.0f);
        header.avatarView.setBackgroundPercentHeight(0.0f);
        // The avatar decoration is applied only for student sessions whose profile has dress data.
        // Other sessions keep the plain avatar.
        if (visitor && AppContext.session.profile.dress != null) {
            header.avatarView.setDisguise(profile.dress.headPendant);
        }
        header.menuButton.setOnClickListener(this::showMenuDialog);
    }

    /**
     * Chains two dialogs. When the bind dialog reports back, it is dismissed and a verification
     * dialog is opened with everything it returned. The outcome is then read back from the session
     * profile rather than from dialog results.
     */
    private void showBindMobileDialog() {
        bindDialog = new BindMobileDialog(getActivity(), true, profile.username, (needImg, activity, isNewUser, userName, authResponse, duration, new_user, schoolCode) -> {
            bindDialog.dismiss();
            verifyDialog = new VerifyCodeDialog(activity, isNewUser, userName, authResponse, duration, new_user, schoolCode, () -> {
                verifyDialog.dismiss();
                // If the session mobile is still not a mobile number, the header reverts to the
                // bind prompt. Otherwise the number is copied into profile, the rows are rebuilt
                // and a PROFILE_UPDATED event is posted so other screens can refresh.
                if (!CommonUtils.isMobileNumber(AppContext.session.profile.mobile)) {
                    header.setMobileText(ResourceUtil.getString(R.string.button_to_bind_a_mobile_nummber));
                } else {
                    profile.mobile = AppContext.session.profile.mobile;
                    header.setMobileText(AppContext.session.profile.mobile);
                    refreshItems();
                    AppContext.app.eventBus.post(AppEvents.PROFILE_UPDATED, null);
                }
            });
            verifyDialog.show();
        });
        bindDialog.show();
    }

    /**
     * Records the click first, then creates the dialog lazily. If the dialog is already showing,
     * calling this again does not show it a second time.
     */
    private void showMenuDialog(View view) {
        ClickTracker.onClick(view);
        if (menuDialog == null) {
            menuDialog = AppContext.isLandscape() ? new ViewVisibilityHelper(getActivity()) : new ActionSheetDialog(getActivity());
            // Each dismissal reloads the list, so changes made through the menu show up without a
            // full rebuild.
            menuDialog.setOnDismissListener(dialog -> {
                reload();
            });
        }
        if (!menuDialog.isShowing()) {
            menuDialog.show();
        }
    }

    /**
     * Ignores the ok flag and looks only at the location. A null location or a null city leaves
     * the row unchanged. Otherwise the city text is put on the row and the adapter is notified.
     */
    private void onCityLocated(ItemEntry item, Boolean ok, SLocation location) {
        if (location == null || location.city == null) {
            return;
        }
        item.setValue(location.city);
        adapter.notifyChanged();
    }

    /**
     * With a stored birthday, opens the picker at that date. With none, opens the picker at its
     * default date. Both paths end in a handler that sends the change only if it differs from the
     * profile.
     */
    private void pickBirthday(ItemEntry item) {
        if (!TextUtils.isEmpty(this.birthday)) {
            String birthString = this.birthday;
            // Pads a year-month value to a full date so it can be parsed. For example, "1990-05"
            // becomes "1990-05-01". Strings of length 10 or more are parsed as they are.
            if (birthString.length() < 10) {
                birthString = birthString + "-01";
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(DateUtils.helper.parse(birthString));
            // Calendar.MONTH is zero-based, so May is passed to the picker as 4. The empty string
            // is the picker title.
            DatePickerHelper.showWithDate(getActivity(), "", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), (date, v) -> onBirthdayPicked(item, date, v));
        } else {
            DatePickerHelper.showDefault(getActivity(), "", (date, v) -> onBirthdayPickedDefault(item, date, v));
        }
    }

    /**
     * Formats the picked date as yyyy-MM-dd and compares it with the profile birthday. A null
     * birthday, or a different value, triggers updateProfile. The same date does nothing.
     */
    private void onBirthdayPickedDefault(ItemEntry item, Date date, View v) {
        String birthNew = DateUtils.helper.format(date, "yyyy-MM-dd");
        String birthCache = session.profile.birthday;
        if (null == birthCache || !birthCache.equals(birthNew)) {
            updateProfile(UserService.eUpdateProfileKey.birthday, birthNew, item);
        }
    }

    /**
     * Same comparison as onBirthdayPickedDefault, used when the picker was opened at a stored
     * date.
     */
    private void onBirthdayPicked(ItemEntry item, Date date, View v) {
        String birthNew = DateUtils.helper.format(date, "yyyy-MM-dd");
        String birthCache = session.profile.birthday;
        if (null == birthCache || !birthCache.equals(birthNew)) {
            updateProfile(UserService.eUpdateProfileKey.birthday, birthNew, item);
        }
    }

    /**
     * Runs on the app executor. It zips the directory, then registers a "live" waiter with the
     * tracker, then starts the upload. If zipping throws IOException, the stack trace is printed
     * and no waiter is registered for this part.
     */
    private static void uploadLiveLog(LogZipper zipper, String p, String zipFilelogfile, FinishTracker tracker, LogUploader up) {
        try {
            zipper.zip(p, zipFilelogfile);
            FinishCallback f = tracker.newWaiting("live");
            up.upload("log", zipFilelogfile, (ok, err) -> finishLiveUpload(f, zipFilelogfile, ok, err));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds its own timestamped zip path under dataPath, for example dataPath + "im_<now>.zip".
     * It then follows the same zip, register and upload order as uploadLiveLog, under the waiter
     * name "im".
     */
    private static void uploadImLogs(LogZipper zipper, String p, FinishTracker tracker, LogUploader up) {
        String zipLogFilePath = AppContext.app.dataPath + "im_" + TimeFormatter.now() + ".zip";
        try {
            zipper.zip(p, zipLogFilePath);
            FinishCallback f = tracker.newWaiting("im");
            up.upload("log", zipLogFilePath, (ok, err) -> finishImUpload(zipLogFilePath, f, ok, err));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the result to the tracker first, then deletes the uploaded zip, whatever the
     * outcome.
     */
    private static void finishLiveUpload(FinishCallback f, String log, boolean ok, String err) {
        f.onFinish(ok);
        FileHelper.delete(log);
    }

    /**
     * Deletes the zip first, then reports the result, so the file is already gone when the
     * tracker's pending callback can run.
     */
    private static void finishImUpload(String log, FinishCallback f, boolean ok, String err) {
        FileHelper.delete(log);
        f.onFinish(ok);
    }


    private static void onChatCancel(View view) {
    }

    /**
     * Option index 0 turns do-not-disturb on and any other index turns it off. Both the chat
     * setting and the saved app setting are written so they stay in step.
     */
    private void onNoDisturbConfirmed(ConfirmDialog dialog, View v) {
        if (dialog.getSelectedIndex() == 0) {
            AppContext.chatSetting.setNoDisturbEnabled(true);
            AppContext.settings.enableNoDusturb = true;
        } else {
            AppContext.chatSetting.setNoDisturbEnabled(false);
            AppContext.settings.enableNoDusturb = false;
        }
        // Settings are saved before the rebuild, and buildItems reads the chat row label from
        // chatSetting.isNoDisturbEnabled.
        AppContext.settings.save();
        refreshItems();
    }

    private static void onUpdateResult(boolean ok) {
    }

    private static void onMiniProgramResult(int code, Intent data) {
    }

    /**
     * Takes effect as soon as an option is chosen, not when the dialog's buttons are pressed.
     * Index 0 turns the click sound on, index 1 turns it off, and any other index changes nothing.
     */
    private void onVoiceChoice(int opIndex) {
        if (opIndex == 0) {
            AppContext.soundPlayer.setClickSound(1);
            AppContext.settings.click_voice = true;    //开启全局按钮音效
            AppContext.settings.save();
            reload();
        } else if (opIndex == 1) {
            AppContext.soundPlayer.setClickSound(0);
            AppContext.settings.click_voice = false;   //关闭全局按钮音效
            AppContext.settings.save();
            reload();
        }
    }

    private static void onVoiceCancel(View view) {
    }

    /**
     * Rebuilds the rows whatever the result. In debug builds this makes the cache row show the new
     * size.
     */
    private void onCacheCleared(boolean ok) {
        refreshItems();
    }

    private static void onCancelAccount(View view) {

    }

    private static void onVoiceConfirm(View view) {
    }

    /**
     * The result handler rebuilds the rows, so the read-point row label, which comes from
     * settings.isNewReadPoint, reflects the new mode.
     */
    private void openReadPointMode() {
        ReadPointModeSettingActivity.start(getActivity(), this::onReadPointModeResult);
    }

    private void onReadPointModeResult(int op, Intent data) {
        refreshItems();
    }

    /**
     * Preselects the option that matches settings.click_voice: 0 when it is on, 1 when it is off.
     * The same order is used by onVoiceChoice.
     */
    private void showVoiceDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitleText(ResourceUtil.getString(R.string.title_operating_sound_settings));
        dialog.setOptions(ResourceUtil.getString(R.string.button_k_qi),
                ResourceUtil.getString(R.string.button_g_bi));
        if (AppContext.settings.click_voice) {
            dialog.setSelectedIndex(0);
        } else {
            dialog.setSelectedIndex(1);
        }
        dialog.setOnOptionSelectedListener(this::onVoiceChoice);
        dialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), TeacherInfoSubview::onVoiceCancel);
        dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), TeacherInfoSubview::onVoiceConfirm);
        dialog.show();
    }

    private static void onGenderCancel(View view) {
    }

    /**
     * Sends the selected index as a string, so the profile stores "0" for the first option and "1"
     * for the second.
     */
    private void onGenderConfirm(ConfirmDialog dialog, ItemEntry item, View v) {
        updateProfile(UserService.eUpdateProfileKey.gender, "" + dialog.getSelectedIndex(), item);
    }

    /**
     * -1 is Activity.RESULT_OK, so the rows are rebuilt only when the bind-account screen reports
     * success.
     */
    private void onAccountBound(int opIndex, Intent data) {
        if (opIndex == -1) {
            refreshItems();
        }
    }

    /**
     * Rebuilds the rows for any result code.
     */
    private void onPasswordChanged(int opIndex, Intent data) {
        refreshItems();
    }

    /**
     * Records the row key with the tracker, then dispatches on it. Keys that match no case fall
     * into the default branch and do nothing beyond that record.
     */
    private void onItemClick(ItemEntry item) {
        SongLibraryManager.instance.tracker.record(getActivity(), item.getKey());

        switch (item.getKey()) {
            case ItemKeys.helpcenter:
                WebNoTitleActivity.start(getActivity(), helpUrl());
                break;

            case ItemKeys.setcover:
                ChangeCoverActivity.start(getActivity());
                break;
            case ItemKeys.bill:
                ShowBillActivity.start(getActivity());
                break;
            case ItemKeys.exitSchool: {
                final BaseActivity host = getActivity();
                // Guards against a null host before opening the exit-school dialog.
                if (host != null) {
                    DialogUtils.showExitSchoolDialog(host, ResourceUtil.getString(R.string.message_tst_exit_school),
                            null);
                }
                break;
            }
            case ItemKeys.miniprogram: {
                String url = MallActivity.buildUrl("index");
                // On tablets, in a sandbox environment or in private deployments, the page is
                // shown as a QR code fetched from the server instead of being opened in the in-app
                // mall page.
                if (DeviceUtils.isPadDevice(getActivity())
                        || EnvironmentChecker.isSandbox(getActivity())
                        || AppContext.isPrivateDeployment()) {
                    gson_ParentQrCodeArgu.Data data = new gson_ParentQrCodeArgu.Data();
                    data.token = GlobalConfig.auth.current.token;
                    showLoading();
                    ServiceHub.user.getParentQrCode(AppContext.session.institution.code,
                            GlobalConfig.auth.current.serverIdUser,
                            "index",
                            AppContext.login.info.institutionCode,
                            data,
                            new ResponseCallback<ParentQRCodelResponse>() {
                                @Override
                                public void onResponse(ParentQRCodelResponse resp, Exception e) {
                                    hideLoading();
                                    // The QR dialog opens only when the call had no exception and
                                    // returned a response. Loading is hidden either way.
                                    if (e == null && resp != null) {
                                        new ParentQrDialog(getActivity(), resp.data.url).show();
                                    }
                                }
                            });
                } else {
                    // Advanced-quality institutions open the marketHome page and return here,
                    // skipping the standard index page below.
                    if (AppContext.session.institution.isQualityAdvanced()) {
                        MallActivity.openAdvanced(getActivity(),
                                ResourceUtil.getString(R.string.button_parent_communication_small_routine),
                                url,
                                "marketHome",
                                (op, result) -> {
                                });
                        return;
                    }
                    MallActivity.openWithResult(getActivity(),
                            ResourceUtil.getString(R.string.button_parent_communication_small_routine), url, "index",
                            (op, result) -> onMiniProgramResult(op, result));
                }
                break;
            }
            case ItemKeys.superRole:
                SelectRoleBySuperManagerActivity.start(getActivity(), null,
                        AppContext.settings.adminToken, AppContext.session.profile.role,
                        false, true);
                break;
            // The chosen value is multiplied by 60 before it is sent as requestLeaveMinMinutes, so
            // 2 becomes 120.
            case ItemKeys.Leave_Time: {
                LeaveTimeDialog timeDialog = new LeaveTimeDialog(getActivity());
                timeDialog.setOnTimeSelectedListener(new LeaveTimeDialog.OnLeaveTimeListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(int time) {
                        // 提交时长申请
                        updateExtendConfig(new SetLeaveMinMinutesConfigInfo(time * 60), ok -> {
                            if (ok) {
                                // The session config is written only after the server accepts the
                                // change. The rows are rebuilt and the dialog is dismissed in both
                                // cases.
                                AppContext.session.institution.instExtendConfig.requestLeaveMinMinutes = time * 60;
                            }
                            refreshItems();
                            timeDialog.dismiss();
                        });
                    }
                });
                timeDialog.show();
                break;
            }
            case ItemKeys.ProductService:
                ProductServicesActivity_H.start(getActivity());
                break;
            case ItemKeys.nb: {
                BaseActivity activity = getActivity();
                LoginSession current = AppContext.session;
                // Opens HomePageActivity for the current session, passing the binding id and the
                // profile user id.
                HomePageActivity.startWithUser(activity, current.binding.id, current.profile.userId);
                break;
            }
            case ItemKeys.readpoint_mode:
                openReadPointMode();
                break;
            case ItemKeys.user_agreement:
                PrivacyActivity_V2.startAgreement(getActivity(), getActivity().getPageName());
                break;
            case ItemKeys.gender: {
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText(ResourceUtil.getString(com.quanevan.tyty.common.R.string.title_s_zhi));
                dialog.setOptions(ResourceUtil.getString(R.string.button_nan), ResourceUtil.getString(R.string.button_nv));
                // An empty gender leaves the dialog's own default selection. "0" selects index 0,
                // and any other non-empty value selects index 1.
                if (!TextUtils.isEmpty(session.profile.gender)) {
                    dialog.setSelectedIndex(!"0".equals(session.profile.gender) ? 1 : 0);
                }
                dialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), TeacherInfoSubview::onGenderCancel);
                dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), v -> onGenderConfirm(dialog, item, v));
                dialog.show();
                break;
            }
            case ItemKeys.account:
                startActivityForResult(new Intent(getActivity(), UserBandAccountActivity.class), this::onAccountBound);
                break;
            case ItemKeys.update:
                // Passes the app's new-version info, update url and update note, with false as the
                // second argument.
                CommonUtils.checkUpdate(this.activity, false, AppContext.app.getNewVersion(),
                        AppContext.app.updateUrl, AppContext.app.updateNote, TeacherInfoSubview::onUpdateResult);
                break;
            case ItemKeys.cancel_account:
                ConfirmDialog.showConfirm(getActivity(), ResourceUtil.getString(R.string.button_zxzh),
                        ResourceUtil.getString(R.string.message_zxzh_des),
                        ResourceUtil.getString(R.string.button_wzdl_le), TeacherInfoSubview::onCancelAccount);
                break;
            case ItemKeys.wechat:
                // Rows for an already bound WeChat account do nothing when tapped.
                if (session.profile.hasWeixin) {
                    return;
                }
                loginWithPlatform(new Wechat());
                break;
            case ItemKeys.payment:
                // Opens the institution's payment url in HomePageActivity only when one exists.
                // Without it the tap is ignored.
                if (AppContext.session.institution.hasPaymentUrl()) {
                    Intent intent = new Intent(getActivity(), HomePageActivity.class);
                    intent.putExtra("url", AppContext.session.institution.tytyPaymentAdUrl);
                    startActivity(intent);
                }
                break;
            case ItemKeys.shareapp:
                ShareHelper.shareApp(getActivity());
                break;
            case ItemKeys.minorsReport:
                MinorsReportActivity.start(getActivity());
                break;
            case ItemKeys.privacy:
                PrivacyActivity_V2.startPrivacy(getActivity(), getActivity().getPageName());
                break;
            case ItemKeys.qq:
                // Rows for an already bound QQ account do nothing when tapped, the same as the
                // WeChat row.
                if (session.profile.hasQQ) {
                    return;
                }
                authorizeQQ();
                break;
            case ItemKeys.institutionSetting:
                InstitutionSettingActivity.start(getActivity());
                break;
            case ItemKeys.chat: {
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText(ResourceUtil.getString(com.quanevan.tyty.common.R.string.title_s_zhi));
                dialog.setOptions(ResourceUtil.getString(R.string.button_k_qi), ResourceUtil.getString(R.string.button_g_bi));
                dialog.setOptionHints(ResourceUtil.getString(R.string.message_dig_when_close_start_chat_message_send_setting_on),
                        ResourceUtil.getString(R.string.message_dig_when_close_start_chat_message_send_setting_off));
                // Preselects from the saved do-not-disturb flag: 0 when it is enabled, 1 when it
                // is not. The option hints explain each choice.
                if (AppContext.settings.enableNoDusturb) {
                    dialog.setSelectedIndex(0);
                } else {
                    dialog.setSelectedIndex(1);
                }
                dialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), TeacherInfoSubview::onChatCancel);
                dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), v -> onNoDisturbConfirmed(dialog, v));
                dialog.show();
                break;
            }
            case ItemKeys.city:
                locateCity(item);
                break;
            case ItemKeys.skin:
                LanguagePicker.show(getActivity(), this::applyLanguage);
                break;
            // Opens input prefilled with the current value and capped at 50 characters. The
            // entered text goes to saveNickname.
            case ItemKeys.nickname:
                new InputDialog(getActivity(), ResourceUtil.getString(R.string.title_t_shi), item.getValue(),
                        ResourceUtil.getString(R.string.description_set_nickname_num_limit), name -> saveNickname(item, name))
                        .setMaxLength(50)
                        .setTip(ResourceUtil.getString(R.string.description_ncgcqkzzzy))
                        .show();
                break;
            case ItemKeys.cache:
                clearCache();
                break;
            case ItemKeys.classObj:
                ClassCodeActivity.start(getActivity());
                break;
            case ItemKeys.voiceSwitch:
                showVoiceDialog();
                break;
            case ItemKeys.tyty_mall:
                MallActivity.open(getActivity(), ResourceUtil.getString(R.string.button_tyty_mall), "marketHome");
                break;
            case ItemKeys.switchAccount:
                SelectAccountActivity.start(getActivity());
                break;
            case ItemKeys.current_version:
                onVersionClick();
                break;
            case ItemKeys.birthday:
                pickBirthday(item);
                break;
            // Starts with empty input. The entered text is sent to joinByCode through
            // onOrganizationInput.
            case ItemKeys.organization:
                new InputDialog(getActivity(), ResourceUtil.getString(R.string.title_t_shi), "",
                        ResourceUtil.getString(R.string.description_qsrjgdm), name -> onOrganizationInput(item, name))
                        .show();
                break;
            case ItemKeys.password:
                // Without a valid mobile number, the password-change screen opens and its result
                // rebuilds the rows. With one, SMS verification is started for that number
                // instead.
                if (!CommonUtils.isMobileNumber(profile.mobile)) {
                    UserChangePwdActivity.start(getActivity(), this::onPasswordChanged);
                    break;
                }
                UserNoteVerificationV2Activity.start(getActivity(), profile.mobile);
                break;
            default:
                break;
        }
    }

    // Five quick taps on the version entry upload the local log files.
    private void onVersionClick() {
        // Once an upload has started, taps are ignored. Starting from a slow tap that sets the
        // count to 0, each tap within 500 ms of the previous one adds 1. The upload branch runs on
        // the tap that finds the count already at 5.
        if (tapCount == -1) {
            return;
        }

        // Sets -1 at once so repeated taps cannot start a second upload while this one is in
        // progress. All parts share one FinishTracker, one uploader and one zipper.
        if (tapCount == 5) {
            tapCount = -1;
            ToastUtils.showShort(getActivity(), "开始上传");

            FinishTracker finishTracker = new FinishTracker("uploadLog");
            LogUploader up = new LogUploader();

            // IM logs live under dataPath/thirdparty/tim. Zipping and uploading them runs on the
            // executor only if that directory exists.
            String timPath = AppContext.app.dataPath + "thirdparty" + File.separator + "tim";
            LogZipper zipper = new LogZipper();

            String liveLogFilePath = AppContext.app.dataPath + "live_" + TimeFormatter.now() + ".zip";
            File liteFile = new File(timPath);

            if (liteFile.exists()) {
                AppContext.app.executor.execute(() -> {
                    TeacherInfoSubview.uploadImLogs(zipper, timPath, finishTracker, up);
                });
            }

            // Live logs are read from log/liteav under the app's external files directory, and are
            // handled on the executor only if that directory exists.
            String srcpath = getActivity().getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "log"
                    + File.separator + "liteav";
            File file = new File(srcpath);

            if (file.exists()) {
                AppContext.app.executor.execute(() -> {
                    TeacherInfoSubview.uploadLiveLog(zipper, srcpath, liveLogFilePath, finishTracker, up);
                });
            }

            String loggerPath = AppContext.app.loggerPath;
            if (new File(loggerPath).exists()) {
                // Unlike the IM and live parts, this waiter is registered on the calling thread
                // before zipping starts.
                FinishCallback f = finishTracker.newWaiting("uploadLog");
                LogHelper.zipAndUpload(up, zipper,
                        loggerPath,
                        AppContext.app.dataPath + "logger_" + TimeFormatter.now() + ".zip",
                        f);
            }

            // Set after the parts above have been started, as the callback the tracker uses to
            // report the overall result.
            finishTracker.setPendingCallback(this::onUploadDone);
        } else {
            // count quick successive taps
            if (System.currentTimeMillis() - lastTapTime < 500) {
                // Counts the tap as part of a burst only if it comes less than 500 ms after the
                // previous tap.
                tapCount++;
            } else {
                // A slower tap starts a new burst from 0.
                tapCount = 0;
            }
            lastTapTime = System.currentTimeMillis();
        }
    }

    /**
     * Shows a toast only on success, but resets the counter in both cases so the hidden gesture
     * can be used again.
     */
    private void onUploadDone(boolean ok) {
        if (ok) {
            ToastUtils.showShort(getActivity(), "上传成功");
        }

        tapCount = 0;
    }

    /**
     * Updates only when there is no exception and the response reports success. A null institution
     * shows the description_lsdjsz label instead of a title, and the session profile institution
     * is overwritten with the response value.
     */
    private void onInstitutionLoaded(ItemEntry item, InstitutionResponse response, Exception e) {
        hideLoading();
        if (e == null && response != null && response.isSucess()) {
            SInstitution institution = response.institution;
            item.setValue(null == institution ? ResourceUtil.getString(R.string.description_lsdjsz) : institution.title);
            adapter.notifyChanged();
            AppContext.session.profile.institution = response.institution;
        }
    }

    /**
     * The entered text is passed to joinByCode as an institution code. The loading state is hidden
     * in onInstitutionLoaded.
     */
    private void saveInstitutionName(String name, ItemEntry item) {
        showLoading();
        ServiceHub.institution.joinByCode(name, (response, e) -> onInstitutionLoaded(item, response, e));
    }

    /**
     * Trims the input before comparing it, so "  Amy " and "Amy" count as the same name. Only a
     * changed nickname is sent.
     */
    private void saveNickname(ItemEntry item, String name) {
        String nickname = name.trim();
        if (!session.profile.nickname.equals(nickname)) {
            updateProfile(UserService.eUpdateProfileKey.nickname, nickname, item);
        }
    }

    /**
     * Stores the key and value in fields for onProfileUpdated, shows loading, and sends the change
     * to the server.
     */
    private void updateProfile(UserService.eUpdateProfileKey key, String value, ItemEntry item) {
        updateKey = key;
        pendingValue = value;
        showLoading();
        ServiceHub.user.updateProfile(key, value, (status, ex) -> onProfileUpdated(item, status, ex));
    }

    /**
     * Applies the change only when the response check passes. The raw value is copied to the
     * matching profile field, the row shows pendingValue, the profile is saved and PROFILE_UPDATED
     * is posted.
     */
    private void onProfileUpdated(ItemEntry item, ApiResponseStatus status, Exception e) {
        hideLoading();
        if (ResponseChecker.checkWithAlert(getActivity(), status, e,
                ResourceUtil.getString(R.string.message_tst_alert_user_info))) {
            if (updateKey == UserService.eUpdateProfileKey.birthday) {
                session.profile.birthday = pendingValue;
            } else if (updateKey == UserService.eUpdateProfileKey.gender) {
                session.profile.gender = pendingValue;
                // The raw "0" or "1" is stored first, and only then is pendingValue replaced by a
                // label for the row: button_nv for "1" and button_nan otherwise.
                pendingValue = "1".equals(pendingValue) ? ResourceUtil.getString(R.string.button_nv) : ResourceUtil.getString(R.string.button_nan);
            } else if (updateKey == UserService.eUpdateProfileKey.nickname) {
                session.profile.nickname = pendingValue;
            } else if (updateKey == UserService.eUpdateProfileKey.wxUsername) {
                session.profile.wxUsername = pendingValue;
            } else if (updateKey == UserService.eUpdateProfileKey.wxTip) {
                session.profile.wxTip = pendingValue;
            }
            item.setValue(pendingValue);
            session.profile.save();
            adapter.notifyChanged();
            AppContext.app.eventBus.post(AppEvents.PROFILE_UPDATED, null);
        }
    }

    /**
     * If the platform already has valid authorization with a non-empty user id, binding goes
     * straight to the server using the stored token. Otherwise the SDK's user-info flow is started
     * and its result comes back through onComplete, onError or onCancel.
     */
    private void loginWithPlatform(Platform plat) {
        boolean isLoginNormal = plat.isAuthValid();
        if (isLoginNormal) {
            String openId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(openId)) {
                UIHandler.sendEmptyMessage(1, this);
                sendAuthMessage(plat.getName(), openId, null);
                thirdPartyLogin(plat.getName(), plat.getDb().getToken(), plat.getDb().getUserId(), true);
                return;
            }
        }
        // Registered before showUser so the SDK result reaches this instance.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);  //授权时是否使用SSO方式
        plat.showUser(null);
    }

    /**
     * QQ binding uses the QZone platform's authorize flow, with its result delivered to the same
     * listener methods as WeChat.
     */
    private void authorizeQQ() {
        Platform qq = ShareSDK.getPlatform(QZone.NAME);
        qq.setPlatformActionListener(this);
        qq.authorize();
    }

    private void sendAuthMessage(String platform, String openId, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * On success, the auth response is saved and applied, the matching bound flag is set on the
     * refreshed session profile and saved, and the rows are rebuilt. A transport failure or null
     * response shows the bind-failed toast.
     */
    private void onThirdPartyBound(String name, AuthResponse response, Exception e) {
        if (e == null && response != null) {
            if (response.isSucess()) {
                AppContext.saveAuthResponse(response);
                AppContext.applyAuthResponse(response);
                ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_bind_success),
                        Toast.LENGTH_LONG).show();

                session = AppContext.session;
                // The names compared here are the ones thirdPartyLogin maps to, "QQ" and "Weixin".
                if (name.equals("QQ")) {
                    session.profile.hasQQ = true;
                } else if (name.equals("Weixin")) {
                    session.profile.hasWeixin = true;
                }
                AppContext.session.profile.save();
                refreshItems();
            } else if (response.code == -1005) {
                ToastUtils.makeText(getActivity(), response.message, Toast.LENGTH_LONG).show();
            }
        } else {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_bind_fail),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps SDK platform names to server names, ignoring case: "QZone" becomes "QQ", "Wechat"
     * becomes "Weixin", and any other name is sent as it is.
     */
    private void thirdPartyLogin(String plat, String token, final String openid, boolean newUser) {
        if (plat.toLowerCase().equals("qzone")) {
            plat = "QQ";
        } else if (plat.toLowerCase().equals("wechat")) {
            plat = "Weixin";
        }

        final String platname = plat;
        ServiceHub.user.bindThirdParty(platname, token, openid, false,
                (response, e) -> onThirdPartyBound(platname, response, e));
    }

    /**
     * Everything runs on the main handler. On success the change is flagged and saved, event 39 is
     * posted, a result toast is shown and the host activity is finished. On failure only the toast
     * appears.
     */
    private void applyLanguage(boolean got) {
        AppContext.app.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (got) {
                    AppContext.settings.languageModified = true;
                    AppContext.settings.save();
                    AppContext.app.eventBus.post(39, null);
                }

                showToast(String.format(ResourceUtil.getString(R.string.message_tst_change_language_enq_s)
                        , (got ? ResourceUtil.getString(R.string.message_tst_success) : ResourceUtil.getString(R.string.message_tst_fail))));

                if (got) {
                    getActivity().finish();
                }
            }
        });
    }

    private void onOrganizationInput(ItemEntry item, String name) {
        saveInstitutionName(name, item);
    }

    private void locateCity(ItemEntry item) {
        // The location result is applied to the tapped row by onCityLocated.
        LogHelper.locateCity(getActivity(), (ok, location) -> onCityLocated(item, ok, location));
    }

    public void clearCache() {
        // When clearing finishes, onCacheCleared rebuilds the rows.
        LogHelper.clearCache(getActivity(), ok -> onCacheCleared(ok));
    }

    /**
     * Wraps one config change with the current institution's id and code and sends it to the
     * server. The callback receives true only when the response check passes, and loading is
     * hidden before the check.
     */
    public void updateExtendConfig(iConfigInfo instExtendConfig, FinishCallback callback) {
        showLoading();
        Gson_ExtendInstConfigInfo info = new Gson_ExtendInstConfigInfo();
        Gson_ExtendInstConfigInfo.ExtendInstConfigInfo config = new Gson_ExtendInstConfigInfo.ExtendInstConfigInfo();
        info.ExtendInstConfigInfo = config;
        MyInstitution institution = AppContext.session.institution;
        config.instId = institution.id;
        config.code = institution.code;
        config.instExtendConfig = instExtendConfig;
        ServiceHub.instConfig.updateExtendConfig(info, new ResponseCallback<ApiResponseStatus>() {
            @Override
            public void onResponse(ApiResponseStatus status, Exception e) {
                hideLoading();
                if (ResponseChecker.check(getActivity(), status, e)) {
                    if (callback != null) {
                        callback.onFinish(true);
                    }
                } else {
                    callback.onFinish(false);
                }
            }
        });
    }

    /**
     * Checks roles in order: student, then sales, then teacher. Any other session gets the
     * management help url.
     */
    private String helpUrl() {
        return AppContext.session.isStudent() ? GlobalConfig.urls.StudentUsingHelpUrl
                : AppContext.session.isSales() ? GlobalConfig.urls.SalesUsingHelpUrl
                : AppContext.session.isTeacher() ? GlobalConfig.urls.TeacherUsingHelpUrl
                : GlobalConfig.urls.ManageUsingHelpUrl;
    }

    // Display label for the current group role
    private String roleLabel(eGroupRole role) {
        // A null role shows "-". Roles other than the three handled here show an empty string.
        if (role == null) return "-";
        switch (role) {
            case groupAdmin:
                return ResourceUtil.getString(R.string.description_school_master);
            case groupTeacher:
                return ResourceUtil.getString(R.string.description_teacher_experience);
            case groupMember:
                return ResourceUtil.getString(R.string.description_student);
        }
        return "";
    }

    /**
     * Rebuilds the rows and refreshes the adapter. Unlike reload, this assumes onLoadView has
     * already created the adapter.
     */
    private void refreshItems() {
        buildItems();
        adapter.refresh();
    }

    /**
     * Reads the session and settings afresh on every call. Person rows are flat ItemGroup.of
     * entries, while system rows are grouped lists. The exit-school row can be added for either
     * type.
     */
    private void buildItems() {
        session = AppContext.session;
        items.clear();

        if (infoType == eTeacherInfoType.person) {
            eRegisterType registerType = session.profile.registerType;
            // Guest registrations see only the nickname and account rows in place of the full
            // person list.
            if (registerType != null && registerType.equals(eRegisterType.Guest)) {
                items.add(ItemGroup.of(new ItemEntry(ItemKeys.nickname, ResourceUtil.getString(R.string.description_n_cheng),
                        session.profile.nickname, true, true)));
                items.add(ItemGroup.of(new ItemEntry(ItemKeys.account, "",
                        ResourceUtil.getString(R.string.description_djszyhm), true)));
            } else {
                // The class row appears only for teachers when neither the attainment style nor
                // the water-melon style is active.
                if (session.isTeacher() && !AppContext.style.isAttainmentStyle()&&!AppContext.style.isWaterMelonStyle()) {
                    ItemEntry item = new ItemEntry(ItemKeys.classObj, ResourceUtil.getString(R.string.description_b_ji_ban),
                            ResourceUtil.getString(R.string.button_jrbj), true, true);
                    items.add(ItemGroup.of(item));
                }

                // 密码
                items.add(ItemGroup.of(new ItemEntry(ItemKeys.password, ResourceUtil.getString(R.string.description_m_ma),
                        ResourceUtil.getString(R.string.description_xgmm), true, true, AppContext.app.badgeCenter.mineBadge.count())));

                if (AppContext.session.isOwner() && !AppContext.session.institution.hasHiddenBill) {
                    items.add(ItemGroup.of(new ItemEntry(ItemKeys.bill, ResourceUtil.getString(R.string.button_z_dan),
                            ResourceUtil.getString(R.string.description_c_kan), true, true)));
                }

                if (AppContext.session.canUseMall() && AppContext.isMallEnabled()) {
                    items.add(ItemGroup.of(new ItemEntry(ItemKeys.tyty_mall, ResourceUtil.getString(R.string.button_tyty_mall),
                            ResourceUtil.getString(R.string.description_c_kan), true, true, AppContext.app.badgeCenter.mineBadge.count())));
                }

                 // The mini-program row needs both the program url and title, the achievement
                 // style, and a completed entry into the main screen.
                 if (!TextUtils.isEmpty(AppContext.session.institution.wechatProgUrl)
                        && !TextUtils.isEmpty(AppContext.session.institution.wechatProgTitle)
                        && AppContext.style.isHasAchievement()) {
                     if (AppContext.settings.enterMainSuccess) {
                         items.add(ItemGroup.of(new ItemEntry(ItemKeys.miniprogram,
                                 ResourceUtil.getString(R.string.button_parent_communication_small_routine),
                                 ResourceUtil.getString(R.string.description_c_kan), true, true)));
                     }
                 }
                if (AppContext.isHelpCenterEnabled()) {
                    items.add(ItemGroup.of(new ItemEntry(ItemKeys.helpcenter,
                            ResourceUtil.getString(R.string.button_bzzx), ResourceUtil.getString(R.string.description_c_kan), true, true)));
                }
                if (AppContext.isShareAppEnabled()) {
                    items.add(ItemGroup.of(new ItemEntry(ItemKeys.shareapp,
                            ResourceUtil.getString(R.string.button_fxapp),
                            null, true, true)));
                }

                // The validity row is tappable only when a payment url exists. It uses type 1 when
                // the profile asks for an expiry reminder and 0 otherwise.
                boolean clickable = AppContext.session.institution.hasPaymentUrl();
                String expDate = AppContext.session.profile.getValidityMessage();

                if (FeatureSwitch.isValidityVisible()) {
                    ItemEntry entry = new ItemEntry(ItemKeys.payment, ResourceUtil.getString(R.string.description_yxq),
                            expDate, clickable, AppContext.session.profile.needRemindUserExpire() ? 1 : 0);
                    items.add(ItemGroup.of(entry));
                }
            }
        }
        // Placed after the person block and before the system groups, so it can appear in either
        // list type.
        if (AppContext.isSchoolEdition() && AppContext.session.canExitSchool()) {
            ItemEntry item = new ItemEntry(ItemKeys.exitSchool,
                    ResourceUtil.getString(R.string.message_tst_exit_school), "", true);
            items.add(ItemGroup.of(item));
        }
        if (infoType == eTeacherInfoType.system) {
            // All four groups are added to the list before they are filled, so a group that gets
            // no entries, such as group2 when the institution cannot be set, stays in the list
            // empty.
            ItemGroup group1 = ItemGroup.create();
            ItemGroup group2 = ItemGroup.create();
            ItemGroup group3 = ItemGroup.create();
            ItemGroup group4 = ItemGroup.create();

            items.add(group1);
            items.add(group2);
            items.add(group3);
            items.add(group4);

            //切换账户
            group1.items.add(new ItemEntry(ItemKeys.switchAccount, ResourceUtil.getString(R.string.description_change_app_account), AppContext.session.profile.username, true, true));

            //超级身份 切换角色
            if (!TextUtils.isEmpty(AppContext.settings.adminToken) && AppContext.settings.enterMainSuccess) {
                // The switch-role row needs both a stored admin token and a completed main entry.
                // Otherwise only a debug log line is written.
                group1.items.add(new ItemEntry(ItemKeys.superRole, ResourceUtil.getString(R.string.description_switch_role), roleLabel(AppContext.session.profile.role), true, true));
            } else {
                LSLogUtils.d("adminToken empty " + TextUtils.isEmpty(AppContext.settings.adminToken) + "  enterMainSuccess " + AppContext.settings.enterMainSuccess);
            }

            // In portrait the version row is always present, and an update row with a red dot is
            // added when a new version exists. In landscape a single row shows either the new
            // version to update to or the current version.
            if (!AppContext.isLandscape()) {
                group1.items.add(new ItemEntry(ItemKeys.current_version,
                        ResourceUtil.getString(R.string.description_dqbb), AppContext.app.packageInfo.versionName, true, false, 0));
                if (AppContext.app.hasNewVersion()) {
                    ItemEntry item = new ItemEntry(ItemKeys.update, ResourceUtil.getString(R.string.title_discover_newversion), "", true, true, 1);
                    item.showRedDot = true;
                    group1.items.add(item);
                }
            } else {
                if (AppContext.app.hasNewVersion()) {
                    // The resource text is joined with "%s" and formatted with the new version
                    // name, which ends up after the resource text.
                    String version = String.format(ResourceUtil.getString(R.string.description_fxxbb_sub) + "%s", AppContext.app.getNewVersion().getVersionName());
                    ItemEntry item = new ItemEntry(ItemKeys.update, version, ResourceUtil.getString(R.string.description_djsj), true, true, 1);
                    group1.items.add(item);
                } else {
                    group1.items.add(new ItemEntry(ItemKeys.current_version, ResourceUtil.getString(R.string.description_dqbb), AppContext.app.packageInfo.versionName, true, true, 0));
                }
            }

            if (AppContext.session.canSetInstitution()) {
                group2.items.add(new ItemEntry(ItemKeys.institutionSetting, ResourceUtil.getString(R.string.description_setting_jgsz), "", true, true));
            }

            // The cover-setting row is shown to admins or masters after main entry, and not in the
            // lite edition or the attainment style.
            if ((AppContext.session.isAdmin() || AppContext.session.isMaster())&& AppContext.settings.enterMainSuccess && !AppContext.isLiteEdition()&& !AppContext.style.isAttainmentStyle()) {
                group3.items.add(new ItemEntry(ItemKeys.setcover, ResourceUtil.getString(R.string.description_homepage_cover_setting), "", true));
            }
            //读点模式切换
            if (AppContext.style.isEnglishSubject()) {
                final String readMode;
                // The row value shows the sentence mode label when isNewReadPoint is set and the
                // chapter mode label otherwise.
                if (AppContext.settings.isNewReadPoint) {
                    readMode = ResourceUtil.getString(R.string.button_pointread_sentence);
                } else {
                    readMode = ResourceUtil.getString(R.string.button_pointread_chapter);
                }
                group3.items.add(new ItemEntry(ItemKeys.readpoint_mode, ResourceUtil.getString(R.string.title_pointread_set), readMode, true, true));
            }

            group3.items.add(new ItemEntry(ItemKeys.skin, ResourceUtil.getString(R.string.description_y_yan),
                    AppContext.settings.getCurLanguageDesc(), true, true));

            // Label comes from chatSetting rather than settings.enableNoDusturb.
            // onNoDisturbConfirmed keeps the two in step.
            String chatDusturb = ResourceUtil.getString(AppContext.chatSetting.isNoDisturbEnabled() ?
                    R.string.description_k_qi
                    : R.string.description_g_bi);
            group3.items.add(new ItemEntry(ItemKeys.chat, ResourceUtil.getString(R.string.description_ltxxmdr),
                    chatDusturb, true, true));

            String state = ResourceUtil.getString(AppContext.settings.click_voice ?
                    R.string.button_k_qi
                    : R.string.button_g_bi);
            group3.items.add(new ItemEntry(ItemKeys.voiceSwitch, ResourceUtil.getString(VOICE_TITLE),
                    state, true, true));

            // 隐私政策
            if (AppContext.needPrivacyEntries(getActivity())) {
                // Privacy policy and service agreement rows are added together or not at all.
                group4.items.add(new ItemEntry(ItemKeys.privacy, ResourceUtil.getString(R.string.description_privacy_policy), "", true));
                group4.items.add(new ItemEntry(ItemKeys.user_agreement, ResourceUtil.getString(R.string.description_service_use_agreement), "", true));
            }
            if (!AppContext.session.isStudent()) {
                group4.items.add(new ItemEntry(ItemKeys.ProductService, ResourceUtil.getString(R.string.description_product_service), "", true));
            }
            if (AppContext.app.isDomesticRelease()) {
                group4.items.add(new ItemEntry(ItemKeys.minorsReport, ResourceUtil.getString(R.string.ls_minors_report), "", true));
            }

            String cacheInString = ResourceUtil.getString(R.string.description_qchc);
            String cache = cacheInString;
            // Debug builds show the cache size in megabytes: 5242880 bytes gives 5.0 in the
            // formatted label. Release builds show the plain label.
            if (AppContext.app.isDebug) {
                double kbc = AppContext.cacheManager.getCacheSize() / 1024.0 / 1024.0;
                String msg = ResourceUtil.getString(R.string.description_qchcdqyy_enq_s);
                cache = String.format(msg, kbc);
            }

            group4.items.add(new ItemEntry(ItemKeys.cache,
                    cache, "", true));

            if (AppContext.app.isDomesticRelease()) {
                group4.items.add(new ItemEntry(ItemKeys.cancel_account,
                        ResourceUtil.getString(R.string.button_zxzh),
                        "", true));
            }
        }
    }

    /**
     * Creates a row view and its tag listener, and wires taps to onItemClick. The three option
     * handlers each ask for confirmation, send one config change through updateExtendConfig and
     * then redraw the row from the stored session config.
     */
    @Override
    public View createCell(ViewGroup container) {
        View convertView = SelectLessonListener.create(getContext(), container);
        SelectLessonListener listener = (SelectLessonListener) convertView.getTag();

        listener.setOnItemClickListener(this::onItemClick);
        listener.setOptionListener(new SelectLessonListener.OptionListener() {
            @Override
            public void onRegistrationReviewClick(AutoFrameLayout c, View d, boolean beOfficial) {
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText(ResourceUtil.getString(R.string.title_qxdj));
                dialog.setMessage(ResourceUtil.getString(beOfficial ?
                        R.string.description_zhcyhglyshh :
                        R.string.description_zhcyhwxglyjkjr));
                dialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
                dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), v -> {
                    updateExtendConfig(new EnableRegistrationReviewConfigInfo(beOfficial), new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            // The session value changes only on success, and the switch is then
                            // redrawn from the stored value, so a failed request puts the switch
                            // back to its previous state.
                            if (success) {
                                AppContext.session.institution.instExtendConfig.enableRegistrationReview = beOfficial;
                            }
                            listener.updateSwitch(c, d,
                                    AppContext.session.institution.instExtendConfig.enableRegistrationReview);
                        }
                    });
                });
                dialog.show();
            }

            @Override
            public void onLeaveReviewClick(AutoFrameLayout w, View check, TextView tx, boolean needReview) {
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText(ResourceUtil.getString(R.string.title_qxdj));
                dialog.setMessage(ResourceUtil.getString(needReview ?
                        R.string.description_student_leave_need_review :
                        R.string.description_student_leave_not_review));
                dialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
                dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), v -> {
                    updateExtendConfig(new EnableLeaveAuditConfigInfo(needReview), ok -> {
                        // As with registration review, the row is redrawn from leaveNeedReviewed
                        // after the call, whether or not it succeeded.
                        if (ok) {
                            AppContext.session.institution.instExtendConfig.leaveNeedReviewed = needReview;
                        }
                        listener.updateLeaveReview(w, check, tx,
                                AppContext.session.institution.instExtendConfig.leaveNeedReviewed);
                    });
                });
                dialog.show();
            }

            @Override
            public void onOpenRegistrationClick(AutoFrameLayout w, View check, AutoLinearLayout sw, View yes, boolean ok) {
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText(ResourceUtil.getString(R.string.title_qxdj));
                dialog.setMessage(ResourceUtil.getString(ok ? R.string.description_yhkzzhzhc : R.string.description_yhjbkzzhzhc));
                dialog.setCancelText(ResourceUtil.getString(R.string.button_q_xiao));
                dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), v -> {
                    updateExtendConfig(new hasOpenRegistrationConfigInfo(ok), new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            // After the switch and the registration row are redrawn from the
                            // stored flag, the flag is also copied to
                            // AppContext.hasOpenRegistration.
                            if (success) {
                                AppContext.session.institution.instExtendConfig.hasOpenRegistration = ok;
                            }
                            listener.updateSwitch(w, check,
                                    AppContext.session.institution.instExtendConfig.hasOpenRegistration);
                            listener.updateRegistrationRow(sw, yes,
                                    AppContext.session.institution.instExtendConfig.hasOpenRegistration);
                            AppContext.hasOpenRegistration = AppContext.session.institution.instExtendConfig.hasOpenRegistration;  // 保存下开关
                        }
                    });
                });
                dialog.show();
            }

        });

        return convertView;
    }

    @Override
    public void bindItem(int idx, View convertView, ItemGroup item) {
        // Binds only views whose tag is the listener set up in createCell. Other views are left as
        // they are.
        Object tag = convertView.getTag();
        if (tag instanceof SelectLessonListener) {
            SelectLessonListener listener = (SelectLessonListener) tag;
            listener.bind(idx, item, false);
        }
    }

    @Override
    public void setCellVisible(View view, boolean visible) {

    }

    /**
     * Ignores pageIndex and pageSize and returns the whole list in one call. It rebuilds the rows
     * and rebinds the header before reporting them, so each load also refreshes the header.
     */
    @Override
    public void loadPage(int pageIndex, int pageSize, PageCallback<ItemGroup> callback) {
        buildItems();
        bindProfile();
        callback.onLoaded(items, null);
    }

    @Override
    public Class<?> getCellClass() {
        // Matches the tag type attached in createCell.
        return SelectLessonListener.class;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // The toast and the auth message are sent only for the user-info action, but the bind
        // request is sent for any completed action using the platform's stored token and user id.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(5, this);
            sendAuthMessage(platform.getName(), platform.getDb().getUserId(), res);
        }
        thirdPartyLogin(platform.getDb().getPlatformNname(), platform.getDb().getToken(), platform.getDb().getUserId(), true);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // An authorization-error toast is queued only for the user-info action. The throwable's
        // stack trace is printed in every case.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(4, this);
        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Queues the cancelled toast only for the user-info action. Other cancelled actions are
        // ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(3, this);
        }
    }

    /**
     * 处理第三方登录
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Handles the codes queued by the SDK listener methods and shows one toast per code. Codes
        // not listed show nothing, and false is returned for every message.
        switch (msg.what) {
            case 4:       // authorization error
                ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_author_operation_wrong),
                        Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_ERROR--------");
                break;
            case 3:       // authorization cancelled
                ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_author_operation_alrady_cancel),
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:       // authorization complete
                ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_author_success),
                        Toast.LENGTH_SHORT).show();
                System.out.println("--------MSG_AUTH_COMPLETE-------");
                break;
        }
        return false;
    }

    public void setParentSubview(TeacherInfoSubview parentSubview) {
        this.parentSubview = parentSubview;
    }

    /**
     * person selects profile rows with the header shown, and system selects the four grouped
     * settings sections.
     */
    public enum eTeacherInfoType {
        person,
        system
    }

    /**
     * A group has one of two shapes: a single entry with items left null, or a list of entries
     * with entry left null. hasEntry tells them apart.
     */
    public static class ItemGroup {
        public List<ItemEntry> items;
        public ItemEntry entry;

        /**
         * Single-row shape, with items left null.
         */
        public ItemGroup(ItemEntry entry) {
            this.entry = entry;
        }

        /**
         * Multi-row shape, starting with an empty list that buildItems fills after the group is
         * already in the row list.
         */
        public ItemGroup() {
            items = new ArrayList<>();
        }

        public static ItemGroup create() {
            return new ItemGroup();
        }

        public static ItemGroup of(ItemEntry entry) {
            return new ItemGroup(entry);
        }

        public boolean hasEntry() {
            return entry != null;
        }
    }

    /**
     * Describes one row: key for dispatch, title, value text, type, and arrow, red-dot and
     * clickable flags. Only the value can change after construction, through setValue.
     */
    public static class ItemEntry {
        int type;
        String title;
        String value;
        boolean checked;
        String key;
        boolean showArrow;
        public boolean showRedDot;
        boolean clickable;

        /**
         * Replaces a null key, title or value with "" and sets type 0. For example, the share-app
         * row created with a null value ends up with "".
         */
        public ItemEntry(String key, String title, String value, boolean clickable) {
            this.type = 0;
            this.title = "";
            this.value = "";
            this.checked = false;
            this.key = "";
            this.showArrow = false;
            this.showRedDot = false;
            if (key != null) {
                this.key = key;
            }
            if (title != null) {
                this.title = title;
            }
            if (value != null) {
                this.value = value;
            }
            this.clickable = clickable;
        }

        public ItemEntry(String key, String title, String value, boolean clickable, boolean showArrow) {
            this(key, title, value, clickable);
            this.showArrow = showArrow;
        }

        /**
         * Assigns the arguments directly without the null-to-"" replacement, so a null value, such
         * as a missing validity message, stays null.
         */
        public ItemEntry(String key, String title, String value, boolean clickable, int type) {
            this.checked = false;
            this.showArrow = false;
            this.showRedDot = false;
            this.key = key;
            this.title = title;
            this.value = value;
            this.clickable = clickable;
            this.type = type;
        }

        /**
         * Adds the arrow flag on top of the typed constructor and keeps its null handling.
         */
        public ItemEntry(String key, String title, String value, boolean clickable, boolean showArrow, int type) {
            this(key, title, value, clickable, type);
            this.showArrow = showArrow;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public boolean isClickable() {
            return clickable;
        }

        public boolean isShowArrow() {
            return showArrow;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /**
     * Values matched in onItemClick and passed to the click tracker. Several values differ from
     * their field names, for example classObj is "class" and voiceSwitch is "voice_switch".
     */
    public static class ItemKeys {
        public static final String account = "account";
        public static final String classObj = "class";
        public static final String cache = "cache";
        public static final String cancel_account = "cancel_account";
        public static final String exitSchool = "exitSchool";
        public static final String gender = "gender";
        public static final String nickname = "nickname";
        public static final String organization = "organization";
        public static final String password = "password";
        public static final String qq = "qq";
        public static final String superRole = "superRole";
        public static final String switchAccount = "switchAccount";
        public static final String wechat = "wechat";
        public static final String birthday = "birthday";

        public static final String update = "update";
        public static final String current_version = "current_version";

        public static final String city = "city";
        public static final String skin = "skin";
        public static final String institutionSetting = "institutionSetting";
        public static final String setcover = "setcover";
        public static final String helpcenter = "helpcenter";
        public static final String minorsReport = "Minors_report";
        public static final String readpoint_mode = "readpoint_mode";
        public static final String Leave_Time = "Leave_Time";
        public static final String ProductService = "Product_Service";

        public static final String chat = "chat";
        public static final String privacy = "privacy";
        public static final String user_agreement = "user_agreement";
        public static final String shareapp = "shareapp";
        public static final String bill = "bill";
        public static final String nb="nb";
        public static final String tyty_mall = "tyty_mall";
        public static final String miniprogram = "miniprogram";
        public static final String payment = "payment";

        public static final String voiceSwitch = "voice_switch";
    }

}
