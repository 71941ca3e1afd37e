package com.quanevan.tyty.common.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.app.AppContext;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Pattern;

import app.common.AppVersion;
import callback.FinishCallback;
import resources.ResourceUtil;

/**
 * Small helpers shared by the screens: the start's server check and login steps, update checks,
 * objects carried in Intents, phone and password checks, audio durations, breakpoint lists.
 */
public class CommonUtils {
    /** The settings keys under which the main screen's entry is stored, on phones and on pads. */
    public static final String MAIN_ENTRY_KEY = "main_entry";
    public static final String MAIN_ENTRY_KEY_PAD = "main_entry_pad";

    /** The key under which a selection screen's listener creator travels. */
    private static final String KEY_LISTENER_CREATOR = "kActivityLisstenerCreator";
    /** Objects put in an Intent go under this prefix and the name of their class. */
    private static final String OBJECT_KEY_PREFIX = "common_utils_object:";

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    // ---------------------------------------------------------------- start and login

    /**
     * The start's server check: the startup configuration is fetched, and the callback learns
     * whether the server answered.
     */
    public static void startUp(Activity activity, boolean silent, boolean retry, FinishCallback callback) {
        ServiceHub.instService.getStartup((response, e) ->
                callback.onFinish(ResponseChecker.isSucceeded(activity, response, e, "", !silent, true)));
    }

    public static void refreshLogin(Activity activity, FinishCallback callback) {
        callback.onFinish(AppContext.loginSession.isLoggedIn());
    }

    /** Keeps the subject model the app works in. */
    public static void applySubjectModel(Activity activity, String subjectModel) {
        if (subjectModel != null) {
            AppContext.setting.subjectModel = subjectModel;
            AppContext.setting.save();
        }
    }

    public static void saveSubjectModel(Activity activity, String subjectModel) {
        applySubjectModel(activity, subjectModel);
    }

    /**
     * A login's answer becomes the session: its token signs the following calls and its user is
     * the current one. An answer without token or user is refused (false).
     */
    public static void switchAccount(Activity activity, AuthResponse response, FinishCallback callback) {
        boolean ok = response != null && response.user != null && !TextUtils.isEmpty(response.token);
        if (ok) {
            AppContext.session.applyAuth(response);
            AppContext.session.record();
        }
        if (callback != null) {
            callback.onFinish(ok);
        }
    }

    /** Same as switchAccount: the login's answer is checked and taken over. */
    public static void checkAuth(Activity activity, AuthResponse response, FinishCallback callback) {
        switchAccount(activity, response, callback);
    }

    /** The signed-in user's profile (with his campuses' settings) is fetched anew. */
    public static void updateCustomConfig(Activity activity, FinishCallback callback) {
        AppContext.session.updateMyProfile((response, e) -> {
            if (callback != null) {
                callback.onFinish(response != null && response.isSucceeded());
            }
        });
    }

    /** Whether the signed-in user has a subject (course) to work in. */
    public static void checkActiveCourse(FinishCallback callback) {
        if (callback != null) {
            callback.onFinish(AppContext.session.subjectCount() > 0);
        }
    }

    /** The stored user and settings are read anew (after another account signed in). */
    public static void refreshLocalConfig(Context context, boolean force) {
        AppContext.session.refresh();
        AppContext.settings.save();
    }

    /** A new account starts with a fresh log folder for the live-class logs to upload. */
    public static void resetUploadState(Context context, boolean keepLogs) {
        if (!keepLogs) {
            UploadLiveLog.Singleton.get().init(context);
        }
    }

    /** The screen in front is known to the app. */
    public static void onActivityResumed(Activity activity) {
        AppContext.app.router.attach(activity);
    }

    /** Signs out and goes back to the login screen. */
    public static void logout(Activity activity) {
        AppContext.session.clear();
        AppContext.chat.logout2();
        Intent intent = new Intent(activity, AppContext.router.loginActivityClass(0));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Closes every screen and ends the process. */
    public static void exitApp() {
        Activity current = AppContext.app.router.getCurrentActivity();
        if (current != null) {
            current.finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** The debug switch, with the server and version the app runs against. */
    public static void openDebugSettings(Context context) {
        String info = GlobalConfig.getDomain() + "\n" + AppContext.config.currentVersion.versionText;
        new AlertDialog.Builder(context)
                .setTitle(info)
                .setMultiChoiceItems(new CharSequence[]{ResourceUtil.getString(R.string.e4_debug_mode)},
                        new boolean[]{AppContext.settings.debugMode}, (dialog, which, checked) -> {
                            AppContext.settings.debugMode = checked;
                            AppContext.settings.debug = checked;
                            AppContext.settings.save();
                        })
                .setPositiveButton(R.string.button_q_ding, null)
                .show();
    }

    // ---------------------------------------------------------------- updates

    /** Asks the server for the newest version; a newer one is offered. The callback learns whether the server answered. */
    public static void checkUpdate(Context context, boolean silent, FinishCallback callback) {
        ServiceHub.versionService.getNewestVersion("android", (response, e) -> {
            AppConfig config = AppContext.config;
            config.updateChecked = true;
            boolean ok = response != null && response.isSucceeded() && response.version != null;
            if (ok) {
                config.updateUrl = response.url;
                config.updateMessage = response.description;
                config.updateNote = response.description;
                AppVersion latest = new AppVersion(response.version);
                if (latest.compareTo(config.currentVersion) > 0) {
                    if (context instanceof Activity) {
                        showUpdateDialog((Activity) context, false, latest, response.url, response.description, null);
                    }
                } else if (!silent) {
                    showToast(context, ResourceUtil.getString(R.string.e4_already_latest_version), Toast.LENGTH_SHORT);
                }
            }
            if (callback != null) {
                callback.onFinish(ok);
            }
        });
    }

    /** Offers the given version when it is newer than the running one; otherwise says it is the latest. */
    public static void checkUpdate(Activity activity, boolean force, AppVersion newVersion, String url, String note, FinishCallback callback) {
        if (newVersion != null && newVersion.compareTo(AppContext.config.currentVersion) > 0) {
            showUpdateDialog(activity, force, newVersion, url, note, callback);
        } else {
            showToast(activity, ResourceUtil.getString(R.string.e4_already_latest_version), Toast.LENGTH_SHORT);
            if (callback != null) {
                callback.onFinish(false);
            }
        }
    }

    /**
     * Asks whether to update to version; yes opens the download page. A forced update cannot be
     * declined. The callback learns the choice.
     */
    public static void showUpdateDialog(Activity activity, boolean force, AppVersion version, String url, String message, FinishCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(String.format(ResourceUtil.getString(R.string.title_new_version), version == null ? "" : version.format()))
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton(R.string.button_q_ding, (dialog, which) -> {
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (RuntimeException ignored) {
                            // no browser
                        }
                    }
                    if (callback != null) {
                        callback.onFinish(true);
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.button_q_xiao, (dialog, which) -> {
                if (callback != null) {
                    callback.onFinish(false);
                }
            });
            builder.setOnCancelListener(dialog -> {
                if (callback != null) {
                    callback.onFinish(false);
                }
            });
        }
        builder.show();
    }

    // ---------------------------------------------------------------- objects in Intents

    /**
     * Puts obj in the intent under the name of its class (as Serializable when it is, else as
     * JSON). Read it back with getExtra(intent, ItsClass.class).
     */
    public static void putExtra(Intent intent, Object obj) {
        if (intent == null || obj == null) {
            return;
        }
        String key = OBJECT_KEY_PREFIX + obj.getClass().getName();
        if (obj instanceof Serializable) {
            intent.putExtra(key, (Serializable) obj);
        } else {
            intent.putExtra(key, new Gson().toJson(obj));
        }
    }

    /** The object of class cls that putExtra (or a listener creator key) left in the intent, or null. */
    public static <T> T getExtra(Intent intent, Class<T> cls) {
        if (intent == null || cls == null) {
            return null;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        T found = valueOf(extras, OBJECT_KEY_PREFIX + cls.getName(), cls);
        if (found != null) {
            return found;
        }
        for (String key : extras.keySet()) {
            found = valueOf(extras, key, cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T valueOf(Bundle extras, String key, Class<T> cls) {
        Object value = extras.get(key);
        if (cls.isInstance(value)) {
            return cls.cast(value);
        }
        if (value instanceof String && key.startsWith(OBJECT_KEY_PREFIX)) {
            try {
                Class<?> stored = Class.forName(key.substring(OBJECT_KEY_PREFIX.length()));
                if (cls.isAssignableFrom(stored)) {
                    return cls.cast(new Gson().fromJson((String) value, stored));
                }
            } catch (ClassNotFoundException | RuntimeException ignored) {
                // not an object of ours
            }
        }
        return null;
    }

    /** A selection screen's listener creator: under its own key, and by its class. */
    public static void putListenerCreator(Intent intent, Object creator) {
        if (intent != null && creator instanceof Serializable) {
            intent.putExtra(KEY_LISTENER_CREATOR, (Serializable) creator);
        }
        putExtra(intent, creator);
    }

    public static void putObject(Intent intent, Object obj) {
        putExtra(intent, obj);
    }

    public static void putObjectExtra(Intent intent, Object obj) {
        putExtra(intent, obj);
    }

    public static void putParameter(Intent intent, Object obj) {
        putExtra(intent, obj);
    }

    public static void putExtraParameter(Intent intent, Object obj) {
        putExtra(intent, obj);
    }

    public static void putArgs(Intent intent, Object obj) {
        putExtra(intent, obj);
    }

    public static void putGroupContext(Intent intent, Object obj) {
        putExtra(intent, obj);
    }

    public static void writeExtra(Intent intent, Object obj) {
        putExtra(intent, obj);
    }

    public static void writeToIntent(Intent intent, Object obj) {
        putExtra(intent, obj);
    }

    public static <T> T getObject(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    public static <T> T getObjectExtra(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    public static <T> T getParameter(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    public static <T> T getExtraParameter(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    public static <T> T getArgs(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    public static <T> T getGroupContext(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    public static <T> T getIntentData(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    public static <T> T readExtra(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    public static <T> T readFromIntent(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    public static <T> T parseIntent(Intent intent, Class<T> cls) {
        return getExtra(intent, cls);
    }

    // ---------------------------------------------------------------- checks and text

    public static void showToast(Context context, String msg, int duration) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, duration).show();
        }
    }

    /** The field's text without surrounding blanks ("" for no field). */
    public static String getInputText(EditText edit) {
        return edit == null || edit.getText() == null ? "" : edit.getText().toString().trim();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    public static boolean isMobile(String text) {
        return isMobileNumber(text);
    }

    public static boolean isPhoneNumber(String text) {
        return isMobileNumber(text);
    }

    public static boolean isValidPhone(String text) {
        return isMobileNumber(text);
    }

    /** 6 to 20 visible characters; otherwise the rule is shown and false returned. */
    public static boolean checkPassword(Activity activity, String password) {
        if (TextUtils.isEmpty(password)) {
            showToast(activity, ResourceUtil.getString(R.string.message_mmbnwk), Toast.LENGTH_SHORT);
            return false;
        }
        if (!PASSWORD.matcher(password).matches()) {
            showToast(activity, ResourceUtil.getString(R.string.e4_password_rule), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    public static String getLectureTypeName(eLectureType type) {
        return LectureTypeNames.getTypeName(type);
    }

    /** The label of a member role, as the role sheet of a class shows it. */
    public static String getRoleName(eGroupRole role) {
        if (role == null) {
            return ResourceUtil.getString(R.string.button_q_bu);
        }
        switch (role) {
            case groupAdmin:
                return ResourceUtil.getString(R.string.button_gly);
            case groupEducator:
                return ResourceUtil.getString(R.string.button_role_jiaowu);
            case groupHeadTeacher:
                return ResourceUtil.getString(R.string.button_fgly);
            case groupTeacher:
                return ResourceUtil.getString(R.string.button_l_shi);
            case groupMember:
                return ResourceUtil.getString(R.string.description_x_yuan);
            case groupTrial:
                return ResourceUtil.getString(R.string.button_s_tin);
            default:
                return role.name();
        }
    }

    /** The role whose label this is; null for "all" or an unknown label. */
    public static eGroupRole getRoleByName(String name) {
        for (eGroupRole role : eGroupRole.values()) {
            if (getRoleName(role).equals(name)) {
                return role;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- audio

    private static final HashMap<String, Integer> durations = new HashMap<>();

    /** The length of an audio file or URL in milliseconds; 0 when it cannot be read. */
    public static int getAudioDuration(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return 0;
        }
        synchronized (durations) {
            Integer known = durations.get(pathOrUrl);
            if (known != null) {
                return known;
            }
        }
        int ms = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
                retriever.setDataSource(pathOrUrl, new HashMap<>());
            } else {
                retriever.setDataSource(pathOrUrl.startsWith("file://") ? Uri.parse(pathOrUrl).getPath() : pathOrUrl);
            }
            String text = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            ms = text == null ? 0 : Integer.parseInt(text);
        } catch (RuntimeException e) {
            ms = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        if (ms > 0) {
            synchronized (durations) {
                durations.put(pathOrUrl, ms);
            }
        }
        return ms;
    }

    public static int getDuration(String pathOrUrl) {
        return getAudioDuration(pathOrUrl);
    }

    /** A local path (or file:// / content:// / http address) as a Uri. */
    public static Uri toUri(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return null;
        }
        if (pathOrUrl.startsWith("/")) {
            return Uri.fromFile(new File(pathOrUrl));
        }
        return Uri.parse(pathOrUrl);
    }

    public static Uri toLocalUri(String pathOrUrl) {
        return toUri(pathOrUrl);
    }

    /** "3,7,12" gives {3, 7, 12}; empty or malformed text gives null. */
    public static int[] splitTimes(String times) {
        if (TextUtils.isEmpty(times)) {
            return null;
        }
        String[] parts = times.split(",");
        int[] values = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /** {3, 7, 12} gives "3,7,12". */
    public static String joinTimes(int[] times) {
        if (times == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < times.length; i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(times[i]);
        }
        return text.toString();
    }
}
