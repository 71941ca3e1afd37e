package com.quanevan.tyty.common.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.app.AppGlobals;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.common.app.subjectmodel.SubjectModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.common.CacheFiles;
import livecore.BoardCallback;

/**
 * The app's global state: the settings, the session, the environment, the router and the shared
 * parts. The Application fills it in init(). Each part is one object, reached under every name
 * the app's code uses for it; the parts that GlobalConfig, AppConfig and AppGlobals hold are the
 * same objects here.
 */
public class AppContext {
    /** Event ids of this class's own events (the app's own ids are positive). */
    public static final int EVENT_LOGIN_DONE = -1;
    public static final int EVENT_MAIN_ENTERED = -2;
    public static final int EVENT_CHAT_CONNECTED = -3;
    public static final int EVENT_WORK_SAVED = -4;

    public static Context context;
    public static AppEnvironment environment;
    public static AppState appState;
    /** network.isConnected() asks Android. */
    public static AppState network;
    public static AppRouter router;
    public static AppRouter launcher;

    /** The settings store. */
    public static AppSettings setting;
    public static AppSettings settings;
    public static AppSettings kidsSetting;
    public static AppSettings prefs;
    public static AppSettings preferences;
    public static AppSettings userPrefs;
    public static AppSettings.NoDisturbSwitch noDisturb;
    public static AppSettings.NoDisturbSwitch chatSetting;
    public static AppSettings.FrameSwitch frameSetting;

    /** The session and its user. */
    public static LoginSession session;
    public static LoginSession loginSession;
    public static LoginSession account;
    public static LoginSession user;
    public static LoginSession currentUser;
    public static LoginSession userInfo;
    public static LoginSession userSession;
    public static LoginSession roles;
    public static LoginSession userRoles;
    public static LoginSession permissions;
    public static LoginSession loginRecorder;

    /** The shared parts (AppConfig). */
    public static AppConfig config;
    public static AppConfig app;
    public static AppConfig instance;
    public static AppConfig runtime;
    public static AppConfig state;
    public static AppConfig core;
    public static AppConfig global;
    public static AppConfig managers;
    public static AppConfig services;
    public static AppConfig hub;
    public static AppConfig commonEnv;
    public static AppConfig system;
    public static AppConfig handles;
    public static AppConfig lsBase;
    public static AppConfig shared;
    public static AppConfig layoutHelper;
    public static AppConfig display;
    public static AppConfig executors;
    public static AppConfig screen;
    public static AppConfig messages;
    public static AppConfig loadingState;
    public static AppConfig current;
    public static AppConfig appConfig;
    public static AppConfig env;
    public static AppConfig pathConfig;

    /** The service layer's stored state (server, account). */
    public static GlobalConfig.Values login;
    public static GlobalConfig.Values server;
    public static GlobalConfig.Values verifyCodeState;

    /** What the current subject offers. */
    public static SubjectModel subjectModel;
    public static SubjectModel features;
    public static SubjectModel style;
    public static SubjectModel contentConfig;
    public static SubjectModel subjectConfig;
    public static SubjectModel limits;

    public static Downloader downloader;
    public static Downloader mediaCache;
    public static ImageLoader imageLoader;
    public static ClickSound clickSound;
    public static ClickSound feedback;
    public static ClickSound soundPlayer;
    public static ClickSound clickVoiceSetting;
    public static SharedPlayer player;
    public static SharedPlayer audio;
    public static AccountManager accountManager;
    public static AccountManager userManager;
    public static ContentManager contentManager;
    public static ContentManager lessons;
    public static ContentManager lessonManager;
    public static ContentCounter contentCounter;
    /** The chat session: set up with the app, logged in as the user after each sign-in. */
    public static app.chat.ChatLoginManager chat;
    public static StorageManager cacheManager;
    public static StorageManager storage;
    public static Dialogs dialogs;
    public static BoardListeners boardListeners;
    public static TaskQueue taskQueue;
    public static PaidBooks paidBooks;

    /** The last login's answer while it is still being processed. */
    public static AuthResponse cachedLogin;
    public static boolean hasOpenRegistration;
    public static boolean hasOpenCodeRegistration;
    /** The login page offers registration / self-service registration (build switches). */
    public static boolean registerEnabled;
    public static boolean selfRegisterEnabled;

    public static void init(Context appContext, AppEnvironment env, AppRouter appRouter) {
        context = appContext;
        AppGlobals.app = new AppGlobals(appContext);
        environment = env;
        if (env.rootPath == null) {
            env.rootPath = env.storageRoot != null ? env.storageRoot : appContext.getFilesDir().getPath();
        }
        router = appRouter;
        launcher = appRouter;
        GlobalConfig.load(appContext, env.defaultDomain, env.defaultInstitutionId);
        appState = new AppState(appContext, GlobalConfig.current.config);
        network = appState;

        AppSettings s = AppSettings.load(appContext);
        setting = settings = kidsSetting = prefs = preferences = userPrefs = s;
        noDisturb = chatSetting = s.new NoDisturbSwitch();
        frameSetting = s.new FrameSwitch();

        AppConfig hubObject = new AppConfig(appContext, env);
        config = app = instance = runtime = state = core = global = managers = services = hubObject;
        hub = commonEnv = system = handles = lsBase = shared = layoutHelper = display = hubObject;
        executors = screen = messages = loadingState = current = appConfig = AppContext.env = hubObject;
        pathConfig = hubObject;
        hubObject.language = s.language;
        s.userCache = hubObject.userCache;
        if (appContext instanceof Application) {
            hubObject.router.watch((Application) appContext);
        }

        login = server = verifyCodeState = GlobalConfig.current;
        registerEnabled = !env.registrationHidden;
        selfRegisterEnabled = !env.registrationHidden && !env.tmall;

        LoginSession sessionObject = new LoginSession();
        session = loginSession = account = user = currentUser = userInfo = sessionObject;
        userSession = roles = userRoles = permissions = loginRecorder = sessionObject;
        sessionObject.eventBus = hubObject.eventBus;
        subjectModel = null; // a new app gets its model anew
        applySubjectModel(s.subjectModel);
        sessionObject.restore();

        downloader = mediaCache = new Downloader();
        imageLoader = new ImageLoader();
        clickSound = feedback = soundPlayer = clickVoiceSetting = new ClickSound();
        player = audio = new SharedPlayer();
        accountManager = userManager = new AccountManager(appContext);
        contentManager = lessons = lessonManager = new ContentManager(appContext);
        contentCounter = new ContentCounter();
        chat = new app.chat.ChatLoginManager(appContext);
        chat.init2();
        cacheManager = storage = new StorageManager();
        dialogs = new Dialogs();
        boardListeners = new BoardListeners();
        taskQueue = new TaskQueue();
        paidBooks = new PaidBooks();

        AppConfig.session = AppConfig.account = AppConfig.permission = sessionObject;
        AppConfig.runtime = AppConfig.appHub = AppConfig.platform = AppConfig.threads = hubObject;
        AppConfig.global = AppConfig.services = AppConfig.paths = hubObject;
        AppConfig.downloader = downloader;
        AppConfig.imageLoader = imageLoader;
        AppConfig.settings = AppConfig.appSettings = AppConfig.prefs = s;
        AppConfig.contentService = AppConfig.lessonLoader = contentManager;
        AppConfig.accountManager = accountManager;
        AppConfig.appEntry = appRouter;
        AppConfig.globalState = GlobalConfig.current;
        AppConfig.player = player;

        if (setting.isAllowPravicy) {
            initAfterPrivacy(appContext);
        }
    }

    /** The subject the user chose gives the model; every name of it points at the new one. */
    static void applySubjectModel(String key) {
        if (subjectModel != null && TextUtils.equals(subjectModel.subjectModel, key)) {
            return;
        }
        SubjectModel model = SubjectModel.of(key);
        subjectModel = features = style = contentConfig = subjectConfig = limits = model;
        AppConfig.rights = AppConfig.features = AppConfig.aiFeatures = model;
        if (app != null) {
            app.live = model;
        }
        if (session != null) {
            session.settings = model;
        }
    }

    /** The settings were saved: a changed subject takes effect. */
    static void onSettingsSaved() {
        if (settings != null && subjectModel != null) {
            applySubjectModel(settings.subjectModel);
        }
    }

    /** Whether the user has to agree to the privacy policy before the app starts its work. */
    public static boolean requiresPrivacyConsent(Activity activity) {
        return environment.privacyConsentRequired;
    }

    public static void setPrivacyAllowed(boolean allowed) {
        setting.isAllowPravicy = allowed;
        setting.save();
    }

    /** What may run only once the user has agreed: the crash log is kept, updates are looked for. */
    public static void initAfterPrivacy(Context context) {
        com.quanevan.tyty.common.tools.CrashLogReader.getInstance().install(context);
        if (app != null && !environment.updateHidden) {
            app.checkNewestVersion();
        }
    }

    /** The settings page lists the privacy policy entries. */
    public static boolean shouldShowPrivacy(Activity activity) {
        return requiresPrivacyConsent(activity);
    }

    public static boolean needPrivacyEntries(Activity activity) {
        return shouldShowPrivacy(activity);
    }

    public static boolean isPad() {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape() {
        return !isPortrait();
    }

    /** An institution is preset when one is stored for this installation. */
    public static boolean isPresetInstitution() {
        return GlobalConfig.current.config.presetInstitutionId != null
                && !GlobalConfig.current.config.presetInstitutionId.isEmpty();
    }

    /** This build is made for one institution. */
    public static boolean isPresetInstitutionBuild() {
        return environment.presetInstitutionBuild;
    }

    /** No one is signed in, so the sign-in state left from before is reset. */
    public static boolean needsReset() {
        return loginSession == null || !loginSession.isLoggedIn();
    }

    public static void setAppType(String appType) {
        GlobalConfig.current.config.appType = appType;
        GlobalConfig.save();
    }

    public static boolean isSeriesCourseMode() {
        return setting.isSeriesCourseMode || environment.seriesCoursesMode;
    }

    public static boolean isSeriesCoursesMode() {
        return isSeriesCourseMode();
    }

    public static boolean isLegacyLayout() {
        return environment.legacyLayout;
    }

    /** Where downloads and caches are kept: the primary storage, or the secondary one without it. */
    public static void applyStorageSettings(String primary, String secondary) {
        String root = primary != null ? primary : secondary;
        if (root != null) {
            CacheFiles.fileFromPath(root).mkdirs();
            environment.storageRoot = root;
            environment.rootPath = root;
        }
    }

    // ---- the session ----

    /** A login's answer: the session takes its token and user. */
    public static void applyAuth(AuthResponse response) {
        session.applyAuth(response);
    }

    public static void saveAuth(AuthResponse response) {
        applyAuth(response);
    }

    public static void applyAuthResponse(AuthResponse response) {
        applyAuth(response);
    }

    public static void saveAuthResponse(AuthResponse response) {
        applyAuth(response);
    }

    public static boolean isSessionValid() {
        return session != null && session.isLoggedIn();
    }

    /** Without a signed-in account only browsing is possible: nothing can be picked. */
    public static boolean isLimitedMode() {
        return !isSessionValid();
    }

    public static boolean isStudentMode() {
        return session.isStudent();
    }

    /** What the server is told of this device at login. */
    public static ClientInfo getClientInfo() {
        ClientInfo info = new ClientInfo();
        info.appVersion = app.packageInfo.versionName;
        info.osVersion = Build.VERSION.RELEASE;
        info.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        info.appType = GlobalConfig.current.config.appType;
        return info;
    }

    public static boolean shouldRefreshOnLogin() {
        return environment.refreshOnLogin;
    }

    public static boolean shouldForwardAction() {
        return environment.forwardAction;
    }

    /** Makes the folders the app's files go to. */
    public static void prepareResources() {
        for (String dir : new String[]{app.dataDir, app.recordDir, app.tempDir, app.saveImageDir, app.loggerPath}) {
            new File(dir).mkdirs();
        }
    }

    // ---- the build's switches ----

    public static boolean isTmall() {
        return environment.tmall;
    }

    public static boolean isNewStyle() {
        return environment.newStyle;
    }

    public static boolean isCustomizedApp() {
        return environment.customizedApp;
    }

    public static boolean hidesRegistration() {
        return environment.registrationHidden;
    }

    public static boolean isRestricted() {
        return environment.restricted;
    }

    public static boolean isMallBlocked() {
        return environment.mallBlocked;
    }

    public static boolean isMallEnabled() {
        return !isMallBlocked();
    }

    public static boolean isPointReadEnabled() {
        return environment.pointReadEnabled;
    }

    public static boolean isPrivateDeployment() {
        return environment.privateDeployment;
    }

    public static boolean isTeacherClient() {
        return environment.teacherClient;
    }

    public static boolean isLiteEdition() {
        return environment.liteEdition;
    }

    public static boolean isSchoolEdition() {
        return environment.schoolEdition;
    }

    public static boolean isPersonalEdition() {
        return environment.personalEdition;
    }

    public static boolean isHelpCenterEnabled() {
        return environment.helpCenterEnabled;
    }

    public static boolean isShareAppEnabled() {
        return environment.shareAppEnabled;
    }

    public static boolean isShareVisible() {
        return isShareAppEnabled();
    }

    public static boolean isServiceCenterVisible() {
        return environment.serviceCenterVisible;
    }

    public static boolean isUpdateHidden() {
        return environment.updateHidden;
    }

    public static boolean hideListDividers() {
        return environment.hideListDividers;
    }

    /** The device has no camera. */
    public static boolean isCameraUnsupported() {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Scanning needs a camera. */
    public static boolean isScanUnavailable() {
        return isCameraUnsupported();
    }

    // ---- small shared parts ----

    /** What the server is told of this device at login. */
    public static class ClientInfo {
        public String platform = "android";
        public String osVersion;
        public String deviceModel;
        public String appVersion;
        public String appType;
    }

    /** How many versions of each content the app has fetched (kept for the cache's bookkeeping). */
    public static class ContentCounter {
        private final Map<String, Integer> counts = new HashMap<>();

        public synchronized void setCount(String contentId, eContentType type, int count) {
            counts.put(type + "_" + contentId, count);
        }

        public synchronized void clear() {
            counts.clear();
        }
    }

    /** The app's cached files: their size, and clearing them. */
    public static class StorageManager {
        private File[] cacheDirs() {
            return new File[]{context.getCacheDir(), new File(app.tempDir), new File(app.legacyDir)};
        }

        public long getCacheSize() {
            long total = 0;
            for (File dir : cacheDirs()) {
                total += sizeOf(dir);
            }
            return total;
        }

        /** Everything the app keeps: its caches and its data folder. */
        public long totalBytes() {
            return getCacheSize() + sizeOf(new File(app.dataDir));
        }

        public void clear() {
            for (File dir : cacheDirs()) {
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        delete(child);
                    }
                }
            }
        }

        private static long sizeOf(File file) {
            if (file == null || !file.exists()) {
                return 0;
            }
            if (file.isFile()) {
                return file.length();
            }
            long total = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    total += sizeOf(child);
                }
            }
            return total;
        }

        private static void delete(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            file.delete();
        }
    }

    /** The app's small dialogs. */
    public static class Dialogs {
        public final Confirm confirm = new Confirm();

        /** Asks yes or no; the answer comes as RESULT_OK or RESULT_CANCELED. */
        public static class Confirm {
            public void show(Activity activity, String message, boolean cancelable,
                             ActivityHost.ActivityResultCallback callback) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setPositiveButton(android.R.string.ok, (d, w) -> callback.onActivityResult(Activity.RESULT_OK, null));
                if (cancelable) {
                    builder.setNegativeButton(android.R.string.cancel, (d, w) -> callback.onActivityResult(Activity.RESULT_CANCELED, null));
                    builder.setOnCancelListener(d -> callback.onActivityResult(Activity.RESULT_CANCELED, null));
                }
                builder.show();
            }
        }
    }

    /** Who listens to the live class's whiteboard. */
    public static class BoardListeners {
        private final List<BoardCallback> listeners = new ArrayList<>();

        public synchronized void register(BoardCallback callback) {
            if (callback != null && !listeners.contains(callback)) {
                listeners.add(callback);
            }
        }

        public synchronized void unregister(BoardCallback callback) {
            listeners.remove(callback);
        }
    }

    /** The app's background work queue (its worker thread). */
    public static class TaskQueue {
        /** Waits (a second at most) until the work queued before has run. */
        public void flush() {
            Future<?> marker = environment.executor.submit(() -> {
            });
            try {
                marker.get(1, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
        }
    }

    /** The kinds of paid books the institution has bought, kept in the settings store. */
    public static class PaidBooks {
        private static final String KEY = "paid_book_types";

        public boolean hasThisTypePaidBookV4Home(eMainItemActionType type) {
            Set<String> types = new HashSet<>();
            for (String t : settings.getStringValueByKey(KEY).split(",")) {
                types.add(t.trim());
            }
            return type != null && types.contains(type.name());
        }
    }
}
