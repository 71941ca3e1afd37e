package com.quanevan.tyty.common.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.global.GlobalConfig;

import java.util.Locale;
import java.util.TimeZone;

import material.MaterialLibrary;

/**
 * The app's local settings, kept in its one SharedPreferences store. The public fields are saved
 * together by save(); single values also go by key (plain, or scoped to the signed-in user).
 * setting, settings, kidsSetting, prefs, userPrefs... are all this one object.
 */
public class AppSettings {
    private static final String KEY = "app_settings";
    /** The one settings store (AppContext.settings), under the name the schedule pages use. */
    public static AppSettings config;
    private transient SharedPreferences prefs;

    public boolean isAllowPravicy;
    public boolean enterMainSuccess;
    public boolean isOnlineMode;
    public String subjectModel;
    public boolean isSeriesCourseMode;
    /** 超级管理员的令牌：切换角色时用 */
    public String adminToken;
    /** 聊天消息免打扰 */
    public boolean enableNoDusturb;
    /** 按钮音效 */
    public boolean click_voice = true;
    /** 用户改过语言：重启后生效 */
    public boolean languageModified;
    /** 新版点读 */
    public boolean isNewReadPoint = true;
    /** 听写教材：年级和上下册 */
    public int currentSelectGrade;
    public int currentSelectVolume;
    /** 上次停留的校园圈页签："0" 机构，"1" 班级 */
    public String mLastMainContest = "0";
    /** 护眼模式 0-3 */
    public int eyeCareMode;
    /** 画笔粗细的序号 */
    public int paintSizeIndex;
    /** 作品装裱（相框） */
    public boolean pictureFrameEnabled = true;
    /** 课程没有助教时隐藏助教 */
    public boolean assistantHidden;
    public DisplaySettings display = new DisplaySettings();
    public boolean debugMode;
    public boolean debug;

    /** The language the app shows, from its resources when it started. */
    public transient eLan language = eLan.ch;
    /** The teacher's material library, when the institution has one. */
    public transient MaterialLibrary myMaterialLibrary;
    /** The time zone the schedules are shown in: the device's. */
    public transient TimeZone timeZone = TimeZone.getDefault();
    /** The users the app has seen. */
    public transient UserCache userCache;

    public static AppSettings load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GlobalConfig.PREFS, Context.MODE_PRIVATE);
        AppSettings settings = new Gson().fromJson(prefs.getString(KEY, "{}"), AppSettings.class);
        if (settings.display == null) {
            settings.display = new DisplaySettings();
        }
        if (settings.mLastMainContest == null) {
            settings.mLastMainContest = "0";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        settings.language = locale != null && "zh".equals(locale.getLanguage()) ? eLan.ch : eLan.en;
        settings.prefs = prefs;
        settings.timeZone = TimeZone.getDefault();
        config = settings;
        return settings;
    }

    public void save() {
        prefs.edit().putString(KEY, new Gson().toJson(this)).apply();
        AppContext.onSettingsSaved();
    }

    public String getStringValueByKey(String key) {
        return prefs.getString(key, "");
    }

    public void setStringValueByKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void saveByKey(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValueByKey(String key) {
        return getBooleanValueByKey(key, false);
    }

    public boolean getBooleanValueByKey(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    private static String userKey(String key) {
        String userId = AppContext.session != null ? AppContext.session.user.userId : null;
        return (userId == null ? "" : userId) + "_" + key;
    }

    public void saveStringWithUserId(String key, String value) {
        prefs.edit().putString(userKey(key), value).apply();
    }

    /** The value saved for the signed-in user, or null. */
    public String getStringWithUserId(String key) {
        return prefs.getString(userKey(key), null);
    }

    /** Which show a lesson's recording was saved as. */
    public void saveShowId(String lessonShowId, String showDetailsId) {
        setStringValueByKey("show_" + lessonShowId, showDetailsId == null ? "" : showDetailsId);
    }

    public String getCurLanguageDesc() {
        return language == eLan.en ? "English" : "简体中文";
    }

    public boolean enableVideoSelectForReadTask() {
        return AppContext.subjectModel.enableVideoSelectForReadTask();
    }

    /** The subject's works can be framed. */
    public boolean hasPictureFrame() {
        return AppContext.subjectModel.hasPictureFrame;
    }

    public boolean isAllowShowMount4Preview() {
        return hasPictureFrame() && pictureFrameEnabled;
    }

    public boolean isPracticeOnlyHasVideoMode() {
        return AppContext.subjectModel.practiceOnlyVideo;
    }

    public boolean hasAttaches() {
        return AppContext.subjectModel.hasAttaches;
    }

    public int homeWorkVideoMaxCount() {
        return AppContext.subjectModel.homeWorkVideoMaxCount;
    }

    public boolean isHidden() {
        return assistantHidden;
    }

    /** 课文翻译的显示 */
    public static class DisplaySettings {
        public boolean isShowTransText = true;
    }

    /** 免打扰：聊天消息不提醒 (enableNoDusturb). */
    public class NoDisturbSwitch {
        public boolean isEnabled() {
            return enableNoDusturb;
        }

        public void setEnabled(boolean enabled) {
            enableNoDusturb = enabled;
            save();
            // The chat session's notifications follow it.
            AppContext.chat.setMsgNotificationMuted(enabled);
        }

        public boolean isNoDisturbEnabled() {
            return isEnabled();
        }

        public void setNoDisturbEnabled(boolean enabled) {
            setEnabled(enabled);
        }
    }

    /** 作品装裱的开关 (pictureFrameEnabled). */
    public class FrameSwitch {
        public boolean isEnabled() {
            return pictureFrameEnabled;
        }
    }
}
