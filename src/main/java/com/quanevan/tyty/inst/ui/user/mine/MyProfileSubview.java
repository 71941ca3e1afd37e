/*
 * Builds the rows of a user profile or system settings page from global session, feature and
 * device-setting state, and turns taps on those rows into dialogs, screens and server calls.
 * onInit inflates the layout off the main thread, then creates the header holder and a paging
 * adapter that uses this object as its loader; the adapter's load reaches loadPage, which rebuilds
 * the row list with buildItems and rebinds the header. Taps run a row's own action or fall through
 * to onItemClick, which matches the row by its displayed title. Profile edits go through
 * updateProfile and onProfileUpdated, which share the pendingKey and pendingValue fields; most
 * changes end in reload, which rebuilds the rows and refreshes the adapter. The infoType chosen at
 * construction decides between the personal rows and the three grouped system sections.
 */
package com.quanevan.tyty.inst.ui.user.mine;

import app.common.AppVersion;
import app.common.FinishTracker;
import app.common.ToastUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import paging.PageLoader;
import paging.PagingGridAdapter;

import app.tabs.BaseGroupPage;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.AppStats;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.social.model.GetAchievementResponse;
import com.quanevan.service.social.model.ParentQRCodelResponse;
import com.quanevan.service.social.model.UserLevel;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.social.model.gson_ParentQrCodeArgu;
import com.quanevan.service.user.UserService;
import com.quanevan.tyty.common.activity.MallActivity;
import com.quanevan.tyty.common.activity.PrivacyActivity_V2;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.app.ZipPacker;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.common.app.LoginSession;
import com.quanevan.tyty.common.model.PageCallback;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.model.user.MyProfile;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.tools.DeviceUtils;
import com.quanevan.tyty.common.tools.FileCleaner;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.BindMobileActivity;
import com.quanevan.tyty.inst.activity.ClassCodeActivity;
import com.quanevan.tyty.inst.activity.HomePageActivity;
import com.quanevan.tyty.inst.activity.MinorsReportActivity;
import com.quanevan.tyty.inst.activity.SelectAccountActivity;
import com.quanevan.tyty.inst.activity.SelectRoleBySuperManagerActivity;
import com.quanevan.tyty.inst.activity.UserChangePwdActivity;
import com.quanevan.tyty.inst.activity.UserNoteVerificationV2Activity;
import com.quanevan.tyty.inst.activity.main.ReadPointModeSettingActivity;
import com.quanevan.tyty.inst.customView.AvatarDialog;
import com.quanevan.tyty.inst.ui.user.ProfileHeader;

import callback.FinishCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import qrcode.ParentQrDialog;

import download.DownloadCallback;

import dialog.ConfirmDialog;
import dialogs.HelpDialog;
import app.schedule.EyeCareDialog;

import cells.ItemActions;
import cells.ProfileCell;

import resources.ResourceUtil;

import events.ApiRequests;

import helpers.ProfileItem;
import helpers.AppHelper;

import upload.LogUploader;
import picker.DateSelectListener;
import picker.DatePickerHelper;
import tracking.ClickTracker;
import display.DrawableSelector;
import restriction.RestrictionChecker;
import navigation.FeatureNavigator;
import utils.LanguageSwitcher;
import time.TimeFormatter;

/**
 * Acts as its own page loader and selection target: the adapter built in onInit receives this
 * instance in both roles, so getCellClass, createCell, bindCell and loadPage are the adapter's
 * only way to get cells and data.
 */
public class MyProfileSubview extends BaseGroupPage implements UserSelectable<MyProfileSubview.ProfileSection>, PageLoader<MyProfileSubview.ProfileSection> {

    /**
     * Title resources for the rows. onItemClick resolves each one to its current string and
     * compares it with the tapped row's title, so a row is recognised only by its displayed text,
     * and two rows that share a text go to the same handler.
     */
    private static final int LABEL_PASSWORD = R.string.description_m_ma;
    private static final int LABEL_NICKNAME = R.string.description_n_cheng;
    private static final int LABEL_MOBILE = R.string.description_sjh;
    private static final int LABEL_VALIDITY = R.string.description_jzrq;
    private static final int LABEL_GENDER = R.string.description_x_bie;
    private static final int LABEL_BIRTHDAY = R.string.description_birthday;
    private static final int LABEL_CITY = R.string.description_c_shi;
    private static final int LABEL_EYE_CARE = R.string.description_hyms;
    private static final int LABEL_SWITCH_ROLE = R.string.description_switch_role;
    private static final int LABEL_LANGUAGE = R.string.description_y_yan;
    private static final int LABEL_CLEAR_CACHE = R.string.description_qchc;
    private static final int LABEL_NO_DISTURB = R.string.description_ltxxmdr;
    private static final int LABEL_LEVEL = R.string.description_level;
    private static final int LABEL_SOUND = R.string.title_operating_sound;
    private static final int LABEL_CLASS = R.string.description_b_ji_ban;
    private static final int LABEL_CHANGE_ACCOUNT = R.string.description_change_app_account;
    private static final int LABEL_ANNUAL_REPORT = R.string.description_annual_report;
    private static final int LABEL_PARENT_COMMUNITY = R.string.button_parent_communication_small_routine;
    private static final int LABEL_POINT_READ = R.string.title_pointread_set;

    private static final int LABEL_SERVICE_CENTER = R.string.button_bzzx;
    private static final int LABEL_SHARE_APP = R.string.button_fxapp;
    private static final int LABEL_LOGOUT = R.string.button_zxzh;

    /**
     * The current-version title is matched in onItemClick before versionLabel is, so when both
     * hold the same text the log-upload tap counter wins over the update check.
     */
    private static final int LABEL_MINORS_REPORT = R.string.ls_minors_report;
    private static final int LABEL_CURRENT_VERSION = R.string.description_dqbb;

    private MyProfileSubview parent;

    /**
     * Created only inside the inflate callback in onInit, so reload and anything else that
     * refreshes the list must not run before inflation has finished.
     */
    private PagingGridAdapter<ProfileSection, ListView> listHelper;
    /**
     * A single list that buildItems clears and refills on each rebuild; loadPage hands this same
     * instance to the adapter.
     */
    private List<ProfileSection> items = new ArrayList<>();
    /**
     * Assigned from AppContext.session at the start of each buildItems run. pickGender,
     * pickBirthday and onProfileUpdated read it, and they can only be reached from rows, which
     * exist only after a build.
     */
    private LoginSession session;
    /**
     * Set by bindUserHeader to the session's profile object; changePassword reads its mobile
     * number.
     */
    private MyProfile profile;
    /**
     * Defaults to person; the system value makes buildItems produce the three settings sections
     * and makes onInit hide the summary and avatar views.
     */
    private eInfoType infoType = eInfoType.person;

    public enum eInfoType {
        person, system
    }

    public MyProfileSubview(BaseActivity activity) {
        super(activity);
    }

    /**
     * Lets the caller choose the system settings layout instead of the default personal rows.
     */
    public MyProfileSubview(BaseActivity activity, eInfoType infoType) {
        this(activity);
        this.infoType = infoType;

    }

    /**
     * Filled in the inflate callback; bindUserHeader, bindLevel and loadAchievements write into
     * its views, so they depend on inflation having finished.
     */
    private ProfileHeader viewHolder;
    private boolean profileChanged = false;

    /**
     * Counts quick consecutive taps on the version row for the hidden log upload: 0 to 5 while
     * counting, -1 while an upload runs, so further taps are ignored until onUploadFinished sets
     * it back to 0.
     */
    private int times = 0;



    /**
     * Rebuilds the rows when the settings screen returns, whatever its result code, so the
     * point-read row shows the mode that is now stored.
     */
    private void openReadPointSettings() {
        ReadPointModeSettingActivity.start(getActivity(), new ActivityHost.ActivityResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                reload();
            }
        });
    }

    /**
     * One list entry: either a single row built with of(item), or a group built with empty() whose
     * rows go into children. The single-row form leaves children null and the group form leaves
     * item null, so code that renders an entry must check hasItem before it touches either field.
     */
    public static class ProfileSection {
        public ProfileItem item;
        public List<ProfileItem> children;

        public ProfileSection() {
            children = new ArrayList<>();
        }

        public ProfileSection(ProfileItem item) {
            this.item = item;
        }

        public static ProfileSection empty() {
            return new ProfileSection();
        }

        public static ProfileSection of(ProfileItem item) {
            return new ProfileSection(item);
        }

        public boolean hasItem() {
            return item != null;
        }
    }

    /**
     * The stored gender string is parsed as the preselected choice index, so "0" selects the first
     * choice and "1" the second. Confirming sends the chosen index back as a string; picking the
     * first choice sends "0". With no stored gender, nothing is preselected.
     */
    private void pickGender(final ProfileItem item) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(ResourceUtil.getString(com.quanevan.tyty.common.R.string.title_s_zhi));
        dialog.setChoices(ResourceUtil.getString(R.string.button_nan), ResourceUtil.getString(R.string.button_nv));
        if (!TextUtils.isEmpty(session.profile.gender)) {
            int gender = Integer.parseInt(session.profile.gender);
            dialog.setSelected(gender);
        }

        dialog.setCancelButton(ResourceUtil.getString(R.string.button_q_xiao), (v) -> {
        });
        dialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding), (v) -> {
            int index = dialog.getSelectedIndex();
            updateProfile(UserService.eUpdateProfileKey.gender, index + "", item);
        });
        dialog.show();
    }

    /**
     * A stored text shorter than 10 characters is treated as year and month and padded with a day,
     * so "2015-06" becomes "2015-06-01" before it is parsed, and the picker opens on that date.
     * Without a stored text the picker opens at its own default.
     */
    private void pickBirthday(final ProfileItem item) {
        if (!TextUtils.isEmpty(birthdayText)) {
            String birthday;
            if (birthdayText.length() < 10) {
                birthday = birthdayText + "-01";
            } else {
                birthday = birthdayText;
            }
            Calendar date = Calendar.getInstance();
            date.setTime(DateUtils.helper.parse(birthday));
            DatePickerHelper.showAt(getActivity(), "",
                    date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH),

                    new DateSelectListener() {
                        @Override
                        public void onDateSelected(Date date, View v) {
                            // Sends an update only when the picked date, formatted as yyyy-MM-dd,
                            // differs from the stored birthday, so choosing the same day again
                            // makes no request.
                            String dateString = DateUtils.helper.format(date, "yyyy-MM-dd");
                            if (MyProfileSubview.this.session.profile.birthday == null || !MyProfileSubview.this.session.profile.birthday.equals(dateString)) {
                                updateProfile(UserService.eUpdateProfileKey.birthday, dateString, item);
                            }
                        }
                    });
        } else {
            DatePickerHelper.show(getActivity(), "",
                    new DateSelectListener() {
                        @Override
                        public void onDateSelected(Date date, View v) {
                            // Same no-change check as the other branch: a null stored birthday
                            // always counts as a change.
                            String dateString = DateUtils.helper.format(date, "yyyy-MM-dd");
                            if (MyProfileSubview.this.session.profile.birthday == null || !MyProfileSubview.this.session.profile.birthday.equals(dateString)) {
                                updateProfile(UserService.eUpdateProfileKey.birthday, dateString, item);
                            }
                        }
                    });
        }
    }

    /**
     * Key and value of the last update sent, read back by onProfileUpdated. Only one pair is kept,
     * so only one update should be in flight at a time; a second call before the first reply would
     * replace the values the first reply applies.
     */
    private UserService.eUpdateProfileKey pendingKey;
    private String pendingValue;

    /**
     * Records the pending pair before the request so the callback knows which session field to
     * write. The row item goes through the lambda so its text can be updated on success.
     */
    private void updateProfile(final UserService.eUpdateProfileKey key, final String data, final ProfileItem item) {
        pendingKey = key;
        pendingValue = data;
        showLoading();
        ServiceHub.userApi.updateProfile(key, data, (response, error) -> onProfileUpdated(item, response, error));
    }

    /**
     * Hides the spinner before checking the result so it also clears on failure. When
     * ResponseChecker.check rejects the response or error, the method returns and no local state
     * changes.
     */
    private void onProfileUpdated(ProfileItem item, ApiResponseStatus response, Exception error) {
        hideLoading();
        if (!ResponseChecker.check(getActivity(), response, error, ResourceUtil.getString(R.string.message_tst_alert_user_info))) return;

        if (pendingKey == UserService.eUpdateProfileKey.birthday) {
            session.profile.birthday = pendingValue;
        } else {
            if (pendingKey == UserService.eUpdateProfileKey.gender) {
                session.profile.gender = pendingValue;
                // After storing the raw code, pendingValue is replaced by a display label so the
                // row shows text rather than a digit: "1" gives the button_nv string and any other
                // value gives button_nan.
                pendingValue = ResourceUtil.getString(session.profile.gender.equals("1") ? R.string.button_nv : R.string.button_nan);
            } else if (pendingKey == UserService.eUpdateProfileKey.nickname) {
                session.profile.nickname = pendingValue;
            } else if (pendingKey == UserService.eUpdateProfileKey.wxUsername) {
                session.profile.wxUsername = pendingValue;
            } else if (pendingKey == UserService.eUpdateProfileKey.wxTip) {
                session.profile.wxTip = pendingValue;
            } else if (pendingKey == UserService.eUpdateProfileKey.grade) {
                session.profile.grade = pendingValue;
            } else if (pendingKey == UserService.eUpdateProfileKey.school) {
                session.profile.school = pendingValue;
            } else if (pendingKey == UserService.eUpdateProfileKey.homeAddress) {
                session.profile.homeAddress = pendingValue;
            }
        }
        // Runs for every key, including any key with no branch above; such a key updates the row
        // text but leaves the session profile untouched.
        item.setValue(pendingValue);
        session.profile.save();

        reload();
        profileChanged = true;
        // Broadcasts PROFILE_CHANGED after the save so listeners on the event bus read the saved
        // profile.
        AppContext.config.eventBus.post(ApiRequests.PROFILE_CHANGED, null);
    }

    private String birthdayText;

    /**
     * Reads AppContext.session directly rather than the session field, because loadPage calls it
     * right after buildItems on every load. It binds the name, the mobile row, the avatar and the
     * level area.
     */
    private void bindUserHeader() {
        LoginSession currentSession = AppContext.session;
        profile = currentSession.profile;
        boolean isStudent = currentSession.isStudent();
        viewHolder.nickName.setText(profile.nickname);

        // When the bind screen returns, a valid session mobile is copied into the local profile
        // and the header; otherwise the header shows the bind-mobile prompt text.
        viewHolder.bind(getActivity(), profile, new ProfileHeader.Listener() { // 手机号
            @Override
            public void onMobileClick() {
                BindMobileActivity.start(getActivity(), profile.username, new ActivityHost.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (CommonUtils.isMobile(AppContext.session.profile.mobile)) {
                            profile.mobile = AppContext.session.profile.mobile;
                            viewHolder.setMobile(AppContext.session.profile.mobile);
                        } else {
                            viewHolder.setMobile(ResourceUtil.getString(R.string.button_to_bind_a_mobile_nummber));
                        }
                    }
                });
            }
        });

        viewHolder.avatar.setSourceUrl(profile.photourl);
        viewHolder.avatar.setSourcePercentHeight(1.0f);
        viewHolder.avatar.setBackgroundPercentHeight(0f);
        // profile is the same object as AppContext.session.profile here, so the dress check and
        // the headPendant read refer to one value; only students get the pendant.
        if (isStudent && AppContext.session.profile.dress != null) {
            viewHolder.avatar.setDisguise(profile.dress.headPendant);
        }
        viewHolder.avatarArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                // Rebuilds the rows when the avatar dialog closes so any change made in it shows
                // up.
                AvatarDialog dialog = new AvatarDialog(getActivity());//形象
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        reload();
                    }
                });
            }
        });

        // INVISIBLE keeps the level area's space in the layout. The area is also hidden when
        // achievement data or its level is missing, so bindLevel and showLevelTip below can read
        // userLevel without a null check. When the achievements feature is off, the area keeps its
        // layout default.
        if (isSalesAccount() || profile.userAchievement == null || profile.userAchievement.userLevel == null || isWatermelonStyle() || this.isAttainmentStyle()) {
            viewHolder.levelArea.setVisibility(View.INVISIBLE);
        } else {

            if (AppContext.features.isHasAchievement()) {
                bindLevel(AppContext.session.profile.userAchievement.userLevel);
                viewHolder.levelArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracker.onClick(v);
                        showLevelTip();
                    }
                });
            }
        }
    }

    private boolean isSalesAccount() {
        return AppContext.session.isSales();
    }

    private boolean isWatermelonStyle() {
        return AppContext.features.isWaterMelonStyle();
    }

    private boolean isAttainmentStyle() {
        return AppContext.features.isAttainmentStyle();
    }

    public void setParent(MyProfileSubview parent) {
        this.parent = parent;
    }

    /**
     * Only a result with ok set, non-null data and a non-null city is applied. The city is written
     * into the row item and the rows are rebuilt; no updateProfile request is sent for it.
     */
    private void pickCity(final ProfileItem item) {
        AppHelper.pickLocation(getActivity(), (ok, data) -> {
            if (ok && data != null && data.city != null) {
                item.setValue(data.city);
                reload();
            }
        });
    }

    /**
     * The dialog opens with the current nickname filled in and limits input to 50 characters; the
     * entered text goes to saveNickname.
     */
    private void editNickname(final ProfileItem item) {
        new InputDialog(getActivity(), ResourceUtil.getString(R.string.title_t_shi), AppContext.session.profile.nickname,
                ResourceUtil.getString(R.string.description_set_nickname_num_limit),
        (nickname) -> saveNickname(item, nickname)).setMaxLength(50).setPlaceholder(ResourceUtil.getString(R.string.description_ncgcqkzzzy)).show();
    }


    /**
     * Trimming happens before the comparison, so with a stored "Tom", entering "Tom " sends
     * nothing, while any other text sends a nickname update.
     */
    private void saveNickname(ProfileItem item, String nickname) {
        nickname = nickname.trim();
        if (!AppContext.session.profile.nickname.equals(nickname)) {
            updateProfile(UserService.eUpdateProfileKey.nickname, nickname, item);
        }
    }

    /**
     * A null role shows "-", the three known roles map to their labels, and any other role gets an
     * empty string.
     */
    private String roleLabel(eGroupRole role) {
        if (role == null) {
            return "-";
        }
        switch (role) {
            case groupAdmin:
                return ResourceUtil.getString(R.string.description_school_master);
            case groupMember:
                return ResourceUtil.getString(R.string.description_student);
            case groupTeacher:
                return ResourceUtil.getString(R.string.description_teacher_experience);
            default:
                return "";
        }
    }

    /**
     * Without a valid mobile number the plain change-password screen opens and the rows are
     * rebuilt when it returns; with one, the verification flow for that number opens instead.
     */
    private void changePassword() {
        if (!CommonUtils.isMobile(profile.mobile)) {
            UserChangePwdActivity.start(getActivity(), (resultCode, data) -> onChangePwdResult(resultCode, data));
        } else {
            UserNoteVerificationV2Activity.start(getActivity(), profile.mobile);
        }

    }

    private void onChangePwdResult(int resultCode, Intent data) {
        reload();
    }

    private void checkMobileBound() {
        CommonUtils.isMobile(AppContext.session.profile.mobile);
    }

    /**
     * Scratch value written by formatCount only for counts above 99999.
     */
    private int thousands;

    /**
     * Counts up to 99999 are shown as is; larger ones are divided by 1000 with integer division
     * and get a K, so 123456 gives "123K" and 100999 gives "100K".
     */
    private String formatCount(int count) {
        if (count > 99999) {
            thousands = count / 1000;
        }
        return String.valueOf(count > 99999 ? thousands + "K" : count);
    }

    /**
     * Marks the user's achievements as read before opening the home page, then rebuilds the rows
     * so the annual-report row's key is read again from the same record.
     */
    private void openHomePage() {
        AppContext.config.records.achievements.markRead(AppContext.session.profile.userId);
        HomePageActivity.start(getActivity(), AppContext.session.school.id, AppContext.session.profile.userId);
        reload();
    }

    /**
     * Deletes the zip whether or not the upload worked, then reports the result to the tracker's
     * waiting entry.
     */
    private static void onImLogUploaded(String fileName, FinishCallback callback, boolean ok, String msg) {
        FileCleaner.delete(fileName);
        if (ok) {
            callback.onFinish(true);
        } else {
            callback.onFinish(false);
        }
    }

    /**
     * The waiting entry is registered only after packing succeeds, so an IOException leaves
     * nothing for the tracker to wait on; the zip is deleted after the upload result arrives.
     */
    private void uploadLiveLog(final ZipPacker zipPacker, String folderPath, final String zipName, final FinishTracker tracker, final LogUploader logUploader) {
        try {
            zipPacker.pack(folderPath, zipName);
            final FinishCallback callback = tracker.newWaiting("live");
            logUploader.upload("log", zipName, new DownloadCallback<String>() {
                @Override
                public void onResult(boolean ok, String url) {
                    if (ok) {
                        callback.onFinish(true);
                    } else {
                        callback.onFinish(false);
                    }
                    FileCleaner.delete(zipName);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast only on success, but resets the tap counter in both cases so the gesture can
     * start another upload.
     */
    private void onUploadFinished(boolean ok) {
        if (ok) {
            ToastUtils.show(getActivity(), "上传成功");
        }
        times = 0;
    }

    /**
     * Choice 0 turns no-disturb on and any other choice turns it off. Both the no-disturb service
     * and the stored kids setting are written and saved, then the rows are rebuilt so the row text
     * matches.
     */
    private void onGenderSelectedNoDisturb(ConfirmDialog dialog, View v) {
        int gender = dialog.getSelectedIndex();
        if (gender == 0) { // 开启
            AppContext.noDisturb.setEnabled(true);
            AppContext.kidsSetting.enableNoDusturb = true;
            AppContext.kidsSetting.save();
            reload();
        } else {// 关闭
            AppContext.noDisturb.setEnabled(false);
            AppContext.kidsSetting.enableNoDusturb = false;
            AppContext.kidsSetting.save();
            reload();
        }
    }

    /**
     * Title that onItemClick treats as the version row. buildItems assigns it only in some
     * branches; in the branch that shows the current version with no update, it keeps the value
     * from an earlier build.
     */
    private String versionLabel;

    /**
     * Shows a spinner while the layout inflates off the main thread; every step that needs the
     * views runs in the finish callback, in this order: attach the view, create the holder and
     * adapter, hide the system-mode views, then init and load, which triggers loadPage.
     */
    @Override
    protected void onInit() {
        super.onInit();
        showLoading();
        new AsyncLayoutInflater(getActivity()).inflate(R.layout.subview_user_info, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                hideLoading();
                getContainer().addView(view);
                viewHolder = new ProfileHeader();
                viewHolder.setCallback(MyProfileSubview.this);

                listHelper = new PagingGridAdapter<>(getActivity(), MyProfileSubview.this, MyProfileSubview.this, viewHolder.listView, -1);

                if (infoType != eInfoType.person) {
                    viewHolder.summaryArea.setVisibility(View.GONE);
                    viewHolder.avatar.setVisibility(View.GONE);
                }

                listHelper.init();
                listHelper.load();
                // Achievement counters are reset to "0" before the request so no old values stay
                // visible; sales accounts and builds without the feature skip both the area and
                // the request.
                if (AppContext.features.isHasAchievement() && !AppContext.session.isSales()) {
                        viewHolder.achievementArea.setVisibility(View.VISIBLE);
                        viewHolder.flowerText.setText("0");
                        viewHolder.starText.setText("0");
                        viewHolder.thumbText.setText("0");
                        loadAchievements();
                }
            }
        });
    }

    /**
     * Clears and refills items from global state. Person mode adds single-row sections; system
     * mode adds three grouped sections. Rows with their own action skip onItemClick when tapped.
     */
    private void buildItems() {

        session = AppContext.session;

        items.clear();
        if (infoType == eInfoType.person) {
            if (!isSalesAccount() && !this.isWatermelonStyle() && !this.isAttainmentStyle()) {
                // The class row is left out for sales accounts and for the watermelon and
                // attainment styles.
                items.add(ProfileSection.of(new ProfileItem(ResourceUtil.getString(LABEL_CLASS), ResourceUtil.getString(R.string.button_jrbj), true, true)));
            }

            // The password row appears in every person-mode build and carries the current page
            // key.
            items.add(ProfileSection.of(new ProfileItem(ResourceUtil.getString(LABEL_PASSWORD), ResourceUtil.getString(R.string.description_xgmm), true, true, AppContext.config.records.pageKeys.key())));

            // The annual-report row needs a school id and the achievements feature, and carries
            // its own action, so taps go straight to openHomePage.
            if (!isSalesAccount() && !this.isWatermelonStyle() && !this.isAttainmentStyle() && !TextUtils.isEmpty(AppContext.session.school.id)) { // 不是销售人员
                if (AppContext.features.isHasAchievement()) {
                    items.add(ProfileSection.of(new ProfileItem(ResourceUtil.getString(LABEL_ANNUAL_REPORT), ResourceUtil.getString(R.string.button_c_kan), true, AppContext.config.records.achievements.getKey(AppContext.session.profile.userId),
                            () -> openHomePage()
                    )));
                }
            }

            boolean hasPaymentUrl = AppContext.session.payment.hasPaymentUrl();
            String validityMessage = AppContext.session.profile.getValidityMessage();
            // The parent-community row needs both the mini-program URL and title to be non-empty,
            // plus the achievements feature and a style other than watermelon.
            if(!TextUtils.isEmpty(AppContext.session.payment.wechatProgUrl) && !TextUtils.isEmpty(AppContext.session.payment.wechatProgTitle)
                && AppContext.features.isHasAchievement() && !this.isWatermelonStyle()) {
                items.add(ProfileSection.of(new ProfileItem(ResourceUtil.getString(LABEL_PARENT_COMMUNITY), ResourceUtil.getString(R.string.description_c_kan), true, () -> openParentCommunity())));
            }
            if (AppContext.isServiceCenterVisible() ) {
                items.add(ProfileSection.of(new ProfileItem(ResourceUtil.getString(LABEL_SERVICE_CENTER), ResourceUtil.getString(R.string.description_c_kan), true, () -> {
                    openUsingHelp();
                })));
            }
            if (AppContext.isShareVisible()) {
                items.add(ProfileSection.of(new ProfileItem(ResourceUtil.getString(LABEL_SHARE_APP), "", true, () -> openFeatureSetting())));
            }
            // The validity row is tappable only when a payment URL exists; its last argument is 1
            // when the expiry reminder is due and 0 otherwise.
            if (!AppContext.session.profile.isUnDated()) {
                items.add(ProfileSection.of(new ProfileItem(ResourceUtil.getString(LABEL_VALIDITY), validityMessage, hasPaymentUrl, AppContext.session.profile.needRemindUserExpire() ? 1 : 0)));
            }
        }

        // The three sections are appended before they are filled, so their order stays fixed even
        // if one ends up with no children: account and version first, preferences second, legal,
        // cache and logout last.
        if (infoType == eInfoType.system) {

            ProfileSection section1 = ProfileSection.empty();
            ProfileSection section2 = ProfileSection.empty();
            ProfileSection section3 = ProfileSection.empty();
            items.add(section1);
            items.add(section2);
            items.add(section3);

            section1.children.add(new ProfileItem(ResourceUtil.getString(LABEL_CHANGE_ACCOUNT), AppContext.session.profile.username, true, true));//切换账号

            // Role switching is offered only when an admin token is stored and entering main has
            // succeeded.
            if (!TextUtils.isEmpty(AppContext.kidsSetting.adminToken)) {
                if (AppContext.kidsSetting.enterMainSuccess) {
                    section1.children.add(new ProfileItem(ResourceUtil.getString(LABEL_SWITCH_ROLE), roleLabel(AppContext.session.profile.role), true, true));//切换角色
                }
            }

            // When the update check is shown, the current version gets a non-tappable row, and a
            // highlighted new-version row follows if an update exists. Otherwise a single row
            // appears: the highlighted new-version row with the latest version text, or the
            // current version row.
            if (!AppContext.isUpdateHidden()) { // 隐藏检测更新按钮
                section1.children.add(new ProfileItem(ResourceUtil.getString(LABEL_CURRENT_VERSION), AppContext.config.currentVersion.versionText, false, false, 0));
                if (AppContext.config.hasNewVersion()) {
                    versionLabel = ResourceUtil.getString(R.string.title_discover_newversion);
                    ProfileItem item = new ProfileItem(versionLabel, "", false, true, 1);
                    item.highlighted = true;
                    section1.children.add(item);
                }
            } else {
                if (AppContext.config.hasNewVersion()) {
                    versionLabel = ResourceUtil.getString(R.string.title_discover_newversion);
                    ProfileItem item = new ProfileItem(ResourceUtil.getString(R.string.title_discover_newversion), AppContext.config.latestVersion().format() + "", false, true, 1);
                    item.highlighted = true;
                    section1.children.add(item);
                } else {
                    versionLabel = ResourceUtil.getString(LABEL_CURRENT_VERSION);
                    section1.children.add(new ProfileItem(versionLabel, AppContext.config.currentVersion.versionText, true, true, 0));//当前版本
                }
            }

            // English-subject builds get the point-read row, whose text reflects the stored mode
            // and whose action opens its settings directly.
            if (AppContext.features.isEnglishSubject()) {
                boolean isNewPoint = AppContext.kidsSetting.isNewReadPoint;
                int desc = isNewPoint ? R.string.button_pointread_sentence : R.string.button_pointread_chapter;
                String title = ResourceUtil.getString(desc);
                section2.children.add(new ProfileItem(ResourceUtil.getString(LABEL_POINT_READ), title, true,
                        new ItemActions.Action() {
                            @Override
                            public void run() {
                                openReadPointSettings();
                            }
                        }));
            }

            section2.children.add(new ProfileItem(ResourceUtil.getString(LABEL_LANGUAGE), AppContext.kidsSetting.getCurLanguageDesc(), true, true));//语言
            section2.children.add(new ProfileItem(ResourceUtil.getString(LABEL_NO_DISTURB), AppContext.noDisturb.isEnabled() ? ResourceUtil.getString(R.string.button_k_qi) : ResourceUtil.getString(R.string.button_g_bi), true, true));//免打扰

            String eyeCare = ResourceUtil.getString(R.string.description_wxz);
            // Modes 1, 2 and 3 pick their own labels; 0 and any other value keep the default label
            // set just above.
            switch (AppContext.kidsSetting.eyeCareMode) {
                case 0:
                    break;
                case 1:
                    eyeCare = ResourceUtil.getString(R.string.description_swfz);
                    break;
                case 2:
                    eyeCare = ResourceUtil.getString(R.string.description_ssfz);
                    break;
                case 3:
                    eyeCare = ResourceUtil.getString(R.string.description_sswfz);
                    break;
            }
            section2.children.add(new ProfileItem(ResourceUtil.getString(LABEL_EYE_CARE), eyeCare, true, true));//护眼模式
            String video_view = ResourceUtil.getString(AppContext.kidsSetting.click_voice ? R.string.button_k_qi : R.string.button_g_bi);//操作声音
            section2.children.add(new ProfileItem(ResourceUtil.getString(LABEL_SOUND), video_view, true, true ));

            // These rows have no action, so taps on them reach onItemClick, which matches them by
            // their resource titles.
            if (AppContext.shouldShowPrivacy(getActivity())) {//隐私协议
                section3.children.add(new ProfileItem(ResourceUtil.getString(R.string.description_privacy_policy), "", true));
                section3.children.add(new ProfileItem(ResourceUtil.getString(R.string.description_service_use_agreement), "", true));
            }
            if(AppContext.config.isAdvancedEnabled()){
                section3.children.add(new ProfileItem(ResourceUtil.getString(LABEL_MINORS_REPORT), "", true));//未成年人保护情况说明
            }

            String fileText = "";
            if(AppContext.config.showCacheSize){
                // Bytes are turned into megabytes before formatting, so 5242880 bytes gives 5.0.
                fileText = String.format(ResourceUtil.getString(R.string.button_dqyyM), AppContext.storage.totalBytes() / 1024.0 / 1024.0);
            }
            section3.children.add(new ProfileItem(ResourceUtil.getString(LABEL_CLEAR_CACHE), fileText, true));
            if(AppContext.config.isAdvancedEnabled()) {
                section3.children.add(new ProfileItem(ResourceUtil.getString(LABEL_LOGOUT), "", true));
            }
        }
    }

    /**
     * Each tap less than 500 ms after the previous one adds one and a slower tap resets to 0. From
     * a fresh state the first tap sets 0, five more quick taps reach 5, and the next tap, at any
     * speed, starts the upload. Setting -1 locks out further taps until onUploadFinished runs.
     */
    private void uploadLogsOnTap() {
        if (times == -1) {
            return;
        }
        if (times == 5) {
            times = -1;
            ToastUtils.show(getActivity(), "开始上传");
            final FinishTracker tracker = new FinishTracker("uploadLog");
            final LogUploader logUploader = new LogUploader();

            // Up to three sources are uploaded, each only if it exists: the IM log folder, the
            // live log folder and the main log file.
            String imPath =
                    AppContext.config.dataDir
                            + "thirdparty"
                            + File.separator
                            + "tim";
            final ZipPacker zipPacker = new ZipPacker();
            final File imFolder = new File(imPath);
            if (imFolder.exists()) {
                final FinishCallback imStarted = tracker.newWaiting("imStart");
                // The finally block posts the start entry's completion to the main thread even if
                // the task throws, so the tracker does not wait forever on a task that ended
                // early.
                AppContext.config.executor.execute(() -> {
                    try {
                        uploadImLog(zipPacker, imPath, tracker, logUploader);
                    } finally {
                        AppContext.config.handler.post(() -> imStarted.onFinish(true));
                    }
                });
            }

            // Live logs are read from the app's external files directory, while their zip is
            // written under dataDir with a timestamped name.
            String livePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "log" + File.separator + "liteav";
            final String liveName = AppContext.config.dataDir + "live_" + TimeFormatter.now() + ".zip";
            final File liveFolder = new File(livePath);
            if (liveFolder.exists()) {
                final FinishCallback liveStarted = tracker.newWaiting("liveStart");
                AppContext.config.executor.execute(() -> {
                    try {
                        uploadLiveLog(zipPacker, livePath, liveName, tracker, logUploader);
                    } finally {
                        AppContext.config.handler.post(() -> liveStarted.onFinish(true));
                    }
                });
            }
            String logName = AppContext.config.logFile;
            final File logFile = new File(logName);
            if (logFile.exists()) {
                final FinishCallback callback = tracker.newWaiting("uploadLog");
                final String zipName = AppContext.config.dataDir + "logger_" + TimeFormatter.now() + ".zip";
                // The main log is packed and uploaded by AppHelper.uploadZip, which reports
                // through the waiting entry registered just above.
                AppHelper.uploadZip(logUploader, zipPacker, logName, zipName, callback);
            }
            // The main log's waiting entry is registered above on this thread. The im and live
            // entries are registered inside their executor tasks, each covered by a start entry
            // registered here until its task returns (finished on the main thread).
            tracker.setPendingCallback(this::onUploadFinished);
        } else {
            // A 500 ms gap between taps is the limit for counting them as part of one sequence.
            if (System.currentTimeMillis() - lastTapTime < 500) {
                times++;
            } else {
                times = 0;
            }
            lastTapTime = System.currentTimeMillis();
        }
    }

    /**
     * Time of the previous version-row tap in milliseconds; it starts at 0, so the first tap
     * always resets the counter.
     */
    private long lastTapTime;

    /**
     * Runs on the executor thread. The zip name is timestamped, and the waiting entry is
     * registered only after packing succeeds; the caller's start entry covers the time before
     * that.
     */
    private static void uploadImLog(final ZipPacker zipPacker, String folderPath, final FinishTracker tracker, final LogUploader logUploader) {
        final String zipName = AppContext.config.dataDir + "im_" + TimeFormatter.now() + ".zip";

        try {
            zipPacker.pack(folderPath, zipName);
            final FinishCallback callback = tracker.newWaiting("im");
            logUploader.upload("log", zipName, (ok, url) -> onImLogUploaded(zipName, callback, ok, url));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the rows are rebuilt before the adapter refreshes. The method dereferences
     * listHelper, so it must run only after inflation.
     */
    private void reload() {
        buildItems();
        listHelper.refresh();
    }

    /**
     * Experience values arrive as strings and are parsed; endExp must be nonzero because it is the
     * divisor. 30 of 200 gives 15 percent and the first drawable pair (above 12); 20 of 200 gives
     * 10 and the second pair.
     */
    public void bindLevel(UserLevel level) {
        int currentExp = Integer.valueOf(level.currentExp);
        int endExp = Integer.valueOf(level.endExp);
        int curPercentProgress = currentExp * 100 / endExp;
        if (curPercentProgress > 12) {
            viewHolder.levelProgress.setProgressDrawable(ResourceUtil.getDrawable(DrawableSelector.select(R.drawable.student_level_processbar, R.drawable.student_level_processbar_port)));
        } else {
            viewHolder.levelProgress.setProgressDrawable(ResourceUtil.getDrawable(DrawableSelector.select(R.drawable.student_level_progressbartwo, R.drawable.student_level_progressbartwo_port)));
        }
        viewHolder.levelProgress.setProgress(curPercentProgress);

        viewHolder.expText.setText(String.format("%s/%s", level.currentExp, level.endExp));
        viewHolder.levelText.setText(String.format("Lv%s", level.level));
        viewHolder.levelNameText.setText(level.levelName);
    }

    /**
     * The gap is the experience still needed, so 150 of 200 gives 50. This is reached only from
     * the level-area listener, which is set only after userAchievement and userLevel were found
     * non-null.
     */
    private void showLevelTip() {
        UserLevel userLevel = AppContext.session.profile.userAchievement.userLevel;
        int gap = Integer.valueOf(userLevel.endExp) - Integer.valueOf(userLevel.currentExp);

        HelpDialog.show(getActivity(), String.format(ResourceUtil.getString(R.string.description_user_level_tip_enq_s), Integer.valueOf(AppContext.session.profile.userAchievement.userLevel.currentExp), gap), ResourceUtil.getString(R.string.button_zdl), () -> {
        });
    }

    /**
     * The callback rebuilds the rows whatever the outcome, so the cache-size text is computed
     * again.
     */
    public void clearCache() {
        AppHelper.clearCache(getActivity(), ok -> onCacheCleared(ok));
    }

    /**
     * 打开服务中心
     */
    private void openUsingHelp() {
        WebNoTitleActivity.start(getActivity(), getUsingHelpUrl());
    }

    private void openFeatureSetting() {
        FeatureNavigator.open(getActivity());
    }

    /**
     * Phones that are not restricted and where the mall is not blocked open the mall's index page.
     * Otherwise a QR code is requested with the payment code, server user id, institution code and
     * session token; a null response shows a failure toast and a non-null one shows the QR dialog
     * for response.data.url.
     */
    private void openParentCommunity() {
        if (!DeviceUtils.isPad(getActivity()) && !RestrictionChecker.isRestricted(getActivity()) && !AppContext.isMallBlocked()) {
            String tytyUrl =  MallActivity.buildUrl("index");
            MallActivity.start(getActivity(), ResourceUtil.getString(LABEL_PARENT_COMMUNITY), tytyUrl, "index",new ActivityHost.ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                }
            });
        }else{
            gson_ParentQrCodeArgu.Data data = new gson_ParentQrCodeArgu.Data();
            data.token = GlobalConfig.session.info.token;
            showLoading();
            ServiceHub.userApi.getParentQrCode(AppContext.session.payment.code, GlobalConfig.session.info.serverIdUser, "index", AppContext.server.info.institutionCode, data, new ResponseCallback<ParentQRCodelResponse>() {
                @Override
                public void onResponse(ParentQRCodelResponse response, Exception error) {
                    hideLoading();
                    if (response == null) {
                        showToast(ResourceUtil.getString(R.string.message_tst_fail));
                        return;
                    }
                    ParentQrDialog parentQrDialog = new ParentQrDialog(getActivity(), response.data.url);
                    parentQrDialog.show();
                }
            });
        }
    }

    /**
     * Does nothing unless a payment URL exists; the ad URL is passed to the home page as the "url"
     * extra.
     */
    private void openPaymentAd() {
        if (AppContext.session.payment.hasPaymentUrl()) {
            Intent intent = new Intent(getActivity(), HomePageActivity.class);
            intent.putExtra("url", AppContext.session.payment.tytyPaymentAdUrl);
            startActivity(intent);
        }
    }

    /**
     * 语言切换
     */
    private void changeLanguage() {
        // The result is posted to the main thread before any UI work. On success the language flag
        // is saved and event 39 is posted before the toast, and the activity is finished
        // afterwards; a failure only shows the toast.
        LanguageSwitcher.switchLanguage(getActivity(), new FinishCallback() {
            @Override
            public void onFinish(final boolean success) {
                AppContext.config.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            AppContext.kidsSetting.languageModified = true;
                            AppContext.kidsSetting.save();
                            AppContext.config.eventBus.post(39, null);
                        }
                        showToast(String.format(ResourceUtil.getString(R.string.message_tst_change_language_enq_s), success ? ResourceUtil.getString(R.string.message_tst_success) : ResourceUtil.getString(R.string.message_tst_fail)));
                        if (success) {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 操作音效
     */
    private void showSoundSettings() {
        // The first choice means on and the second off, preselected from the stored click-voice
        // flag.
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(ResourceUtil.getString(R.string.title_operating_sound_settings));
        dialog.setChoices(ResourceUtil.getString(R.string.button_k_qi), ResourceUtil.getString(R.string.button_g_bi));
        if (AppContext.kidsSetting.click_voice) {
            dialog.setSelected(0);
        } else {
            dialog.setSelected(1);
        }

        dialog.setCancelButton(ResourceUtil.getString(R.string.button_q_xiao), (v) -> {
        });
        dialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding), (v) -> {
            toggleClickVoice(dialog, v);
        });
        dialog.show();
    }

    /**
     * Choice 0 turns sound on and any other choice turns it off; the setting service gets 1 or 0,
     * the kids setting flag is saved, and the rows are rebuilt.
     */
    private void toggleClickVoice(ConfirmDialog dialog, View v) {
        if (dialog.getSelectedIndex() == 0) {// 开启
            AppContext.clickVoiceSetting.setValue(1);
            AppContext.kidsSetting.click_voice = true;
            AppContext.kidsSetting.save();
        } else {// 关闭
            AppContext.clickVoiceSetting.setValue(0);
            AppContext.kidsSetting.click_voice = false;
            AppContext.kidsSetting.save();
        }

        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 按角色返回使用帮助的URL
     */
    private String getUsingHelpUrl() {
        // Roles are tested in order student, sales, teacher; the first match wins and anything
        // else gets the management URL.
        return AppContext.session.isStudent() ? GlobalConfig.urls.StudentUsingHelpUrl : AppContext.session.isSales() ? GlobalConfig.urls.SalesUsingHelpUrl : AppContext.session.isTeacher() ? GlobalConfig.urls.TeacherUsingHelpUrl : GlobalConfig.urls.ManageUsingHelpUrl;
    }

    /**
     * Shows the update dialog for the latest known version with the configured update URL and
     * message; the user's choice is not used here.
     */
    private void checkNewVersion() {
        BaseActivity activity = this.activity;
        AppVersion latestVersion = AppContext.config.latestVersion();
        AppConfig config = AppContext.config;
        CommonUtils.showUpdateDialog(activity, false, latestVersion, config.updateUrl, config.updateMessage, ok -> onUpdateChoiceUnused(ok));
    }

    private static void onUpdateChoiceUnused(boolean update) {

    }

    /**
     * 手机护眼模式
     */
    private void showEyeCareDialog() {
        // The eye-care dialog opens only when the confirm dialog returns -1. When a mode is
        // chosen, the rows are rebuilt, and if the adapter exists the list refreshes and any mode
        // other than -1 shows a success toast.
        AppContext.dialogs.confirm.show(getActivity(), ResourceUtil.getString(R.string.title_wqbnsjzqxh), true, new ActivityHost.ActivityResultCallback() {

            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == -1) {
                    EyeCareDialog eyeCareDialog = new EyeCareDialog(getActivity());
                    eyeCareDialog.setOnModeSelected(new EyeCareDialog.OnModeSelected() {
                        @Override
                        public void onSelect(int newMode) {
                            buildItems();
                            if (listHelper != null) {
                                listHelper.refresh();
                                if (newMode != -1) {
                                    showToast(String.format(ResourceUtil.getString(R.string.message_tst_set_eye_care_mode_enq_s), ResourceUtil.getString(R.string.message_tst_success)));
                                }
                            }
                        }
                    });
                    eyeCareDialog.show();
                }
            }
        });
    }

    /**
     * 设置免打扰
     */
    private void showNoDisturbSettings() {

        // Same choice order as the sound dialog, with an explanation under each choice; the
        // preselection follows the stored no-disturb flag.
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(ResourceUtil.getString(com.quanevan.tyty.common.R.string.title_s_zhi));
        dialog.setChoices(ResourceUtil.getString(R.string.button_k_qi), ResourceUtil.getString(R.string.button_g_bi));
        dialog.setChoiceLabels(ResourceUtil.getString(R.string.message_dig_when_close_start_chat_message_send_setting_on), ResourceUtil.getString(R.string.message_dig_when_close_start_chat_message_send_setting_off));
        if (AppContext.kidsSetting.enableNoDusturb) {
            dialog.setSelected(0);
        } else {
            dialog.setSelected(1);
        }

        dialog.setCancelButton(ResourceUtil.getString(R.string.button_q_xiao), (v) -> {
        });
        dialog.setConfirmButton(ResourceUtil.getString(R.string.button_q_ding), (v) -> {
            onGenderSelectedNoDisturb(dialog, v);
        });
        dialog.show();
    }

    /**
     * The counters change only when a response arrives with no error, and each count goes through
     * formatCount; on failure the "0" placeholders set in onInit stay.
     */
    private void loadAchievements() {
        ServiceHub.achievementApi.getAchievement(AppContext.session.profile.userId, new ResponseCallback<GetAchievementResponse>() {
            @Override
            public void onResponse(GetAchievementResponse response, Exception error) {
                if (response != null && error == null) {
                    viewHolder.flowerText.setText(TextUtils.isEmpty(String.valueOf(response.flower)) ? "0" : formatCount(response.flower));
                    viewHolder.starText.setText(TextUtils.isEmpty(String.valueOf(response.star)) ? "0" : formatCount(response.star));
                    viewHolder.thumbText.setText(TextUtils.isEmpty(String.valueOf(response.thumb)) ? "0" : formatCount(response.thumb));
                }
            }
        });
    }

    /**
     * Rebuilds the rows whether or not clearing worked.
     */
    private void onCacheCleared(boolean ok) {
        reload();
    }

    /***************************** loader *********************/

    @Override
    public Class<?> getCellClass() {
        return ProfileCell.class;
    }

    @Override
    public void setCellVisible(View cell, boolean visible) {

    }

    /**
     * Ignores skipCount and pageSize and returns the whole list as one page, rebinding the header
     * each time so profile changes show after every load.
     */
    @Override
    public void loadPage(int skipCount, int pageSize, PageCallback<ProfileSection> callback) {
        buildItems();
        bindUserHeader();
        callback.onLoaded(items, null);
    }

    @Override
    public void bindCell(int index, View cell, ProfileSection section) {
        // Only cells whose tag holds a ProfileCell are bound; ProfileCell.create in createCell
        // sets that tag.
        if (cell.getTag() instanceof ProfileCell) {
            ProfileCell onebyoneBindCell = (ProfileCell) cell.getTag();
            onebyoneBindCell.bind(index, section, false);
        }
    }

    @Override
    public View createCell(ViewGroup parent) {
        // Tapped rows that carry an action run it directly; all others fall through to
        // onItemClick, which matches them by title.
        View cell = ProfileCell.create(getContext(), parent);
        ((ProfileCell) cell.getTag()).setClickListener(new ProfileCell.ClickListener() {
            @Override
            public void onItemClick(ProfileItem data) {
                if (data.action != null) {
                    data.action.run();
                } else {
                    MyProfileSubview.this.onItemClick(data);
                }
            }
        });
        return cell;
    }

    /**
     * Logs the click by title, then compares the title with each label's current string in turn;
     * the first match wins and an unmatched title does nothing.
     */
    private void onItemClick(ProfileItem item) {

        AppStats.tracker.clicks.record(getActivity(), item.title);

        if (item.title.equals(ResourceUtil.getString(LABEL_PASSWORD))) { // 密码
            changePassword();
        }
        else if (item.title.equals(ResourceUtil.getString(LABEL_NICKNAME))){ // 昵称
            editNickname(item);
        }
        else if (item.title.equals(ResourceUtil.getString(LABEL_MOBILE))) { // 手机号
            checkMobileBound();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_VALIDITY))) { //其他（账号有效期）
            openPaymentAd();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_GENDER))) { // 性别
            pickGender(item);
        } else if (item.title.equals(ResourceUtil.getString(LABEL_BIRTHDAY))) { // 生日
            pickBirthday(item);
        } else if (item.title.equals(ResourceUtil.getString(LABEL_CITY))) { // 城市
            pickCity(item);
        } else if (item.title.equals(ResourceUtil.getString(LABEL_CLEAR_CACHE))) { // 清除缓存
            clearCache();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_NO_DISTURB))) { // 免打扰
            showNoDisturbSettings();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_CURRENT_VERSION))) { // 当前版本
            uploadLogsOnTap();
        } else if (item.title.equals(this.versionLabel)) {
            if (AppContext.config.hasNewVersion()) {
                checkNewVersion();
            } else {
                uploadLogsOnTap();
            }
        } else if (item.title.equals(ResourceUtil.getString(LABEL_LANGUAGE))) { // 语言
            changeLanguage();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_EYE_CARE))) { // 护眼模式
            showEyeCareDialog();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_SWITCH_ROLE))) {
            // Passes the stored admin token and the current role to the role picker.
            SelectRoleBySuperManagerActivity.start(getActivity(), null, AppContext.kidsSetting.adminToken, AppContext.session.profile.role, false, true);
        } else if (item.title.equals(ResourceUtil.getString(LABEL_SOUND))) { // 操作音效
            showSoundSettings();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_CLASS))) {
            ClassCodeActivity.start(getActivity());
        } else if (ResourceUtil.getString(R.string.description_privacy_policy).equals(item.title)) {
            PrivacyActivity_V2.startPrivacy(getActivity(), getActivity().getPageName());
        } else if (ResourceUtil.getString(R.string.description_service_use_agreement).equals(item.title)) {
            PrivacyActivity_V2.startServiceAgreement(getActivity(), getActivity().getPageName());
        } else if (item.title.equals(ResourceUtil.getString(LABEL_CHANGE_ACCOUNT))) {
            SelectAccountActivity.start(getActivity());
        } else if (item.title.equals(ResourceUtil.getString(LABEL_POINT_READ))) {
            openReadPointSettings();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_ANNUAL_REPORT))) { // 年度报告
            AppContext.config.records.achievements.markRead(AppContext.session.profile.userId);
            HomePageActivity.start(getActivity(), AppContext.session.school.id, AppContext.session.profile.userId);
            reload();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_PARENT_COMMUNITY))) {
            if (!DeviceUtils.isPad(getActivity()) && !RestrictionChecker.isRestricted(getActivity()) && !AppContext.isMallBlocked()) {
                String path = "index";
                String tytyUrl =  MallActivity.buildUrl(path);
                MallActivity.startFromMenu(getActivity(), ResourceUtil.getString(LABEL_PARENT_COMMUNITY), tytyUrl, path,new ActivityHost.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                    }
                });
            }else{
                gson_ParentQrCodeArgu.Data data = new gson_ParentQrCodeArgu.Data();
                data.token = GlobalConfig.session.info.token;
                showLoading();
                ServiceHub.userApi.getParentQrCode(AppContext.session.payment.code, GlobalConfig.session.info.serverIdUser, "index", AppContext.server.info.institutionCode, data, new ResponseCallback<ParentQRCodelResponse>() {
                    @Override
                    public void onResponse(ParentQRCodelResponse response, Exception error) {
                        hideLoading();
                        if (response == null) {
                            showToast(ResourceUtil.getString(R.string.message_tst_fail));
                            return;
                        }
                        ParentQrDialog parentQrDialog = new ParentQrDialog(getActivity(), response.data.url);
                        parentQrDialog.show();
                    }
                });

            }

        } else if (item.title.equals(ResourceUtil.getString(LABEL_SERVICE_CENTER))) {
            // Like the parent-community branch, the rows built with this title and the share title
            // carry actions, so these branches run only for items without one.
            openUsingHelp();// 服务中心
        } else if (item.title.equals(ResourceUtil.getString(LABEL_SHARE_APP))) {
            openFeatureSetting();
        } else if (item.title.equals(ResourceUtil.getString(LABEL_LOGOUT))) {
            ConfirmDialog.showConfirm(getActivity(), ResourceUtil.getString(LABEL_LOGOUT), ResourceUtil.getString(R.string.message_zxzh_des), ResourceUtil.getString(R.string.button_wzdl_le), (v) -> {
            });
        } else if (item.title.equals(ResourceUtil.getString(LABEL_MINORS_REPORT))) {
            MinorsReportActivity.start(getActivity());
        }
    }
}
