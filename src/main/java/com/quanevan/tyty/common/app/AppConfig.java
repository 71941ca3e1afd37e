package com.quanevan.tyty.common.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quanevan.common.app.AppGlobals;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.common.app.subjectmodel.SubjectModel;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;

import app.common.AppVersion;

/**
 * The running app's shared parts in one object: its event bus, main-thread handler, worker,
 * screen scaling, clock, folders, version and update, and the shared loading indicator.
 * AppContext.config / app / instance / runtime / hub... and AppConfig.runtime / appHub /
 * platform / global / services all name this one object. The static fields give the session,
 * settings and managers under the names the service-facing code uses.
 */
public class AppConfig {
    // ---- static names of the app's parts (filled by AppContext.init) ----
    public static LoginSession session;
    public static LoginSession account;
    public static LoginSession permission;
    public static AppConfig runtime;
    public static AppConfig appHub;
    public static AppConfig platform;
    public static AppConfig threads;
    public static AppConfig global;
    public static AppConfig services;
    /** The app's folders. */
    public static AppConfig paths;
    public static SubjectModel rights;
    public static SubjectModel features;
    public static SubjectModel aiFeatures;
    public static Downloader downloader;
    public static ImageLoader imageLoader;
    public static AppSettings settings;
    public static AppSettings appSettings;
    public static AppSettings prefs;
    public static ContentManager contentService;
    public static ContentManager lessonLoader;
    public static AccountManager accountManager;
    public static AppRouter appEntry;
    public static GlobalConfig.Values globalState;
    public static SharedPlayer player;

    /** The app type the server knows this app by (GlobalConfig's). */
    public static String getAppType() {
        return GlobalConfig.current.config.appType;
    }

    /** After a login the profile and the config are loaded anew when the build asks for it. */
    public static boolean needsUpdateConfig() {
        return AppContext.shouldRefreshOnLogin();
    }

    // ---- the one event bus, under its names ----
    public final AppEventBus eventBus;
    public final AppEventBus bus;
    public final AppEventBus notifier;
    public final AppEventBus dispatcher;
    public final AppEventBus eventSender;
    /** events.bus is the bus. */
    public final AppConfig events = this;
    /** Sent when a login has finished. */
    public final AppEventBus.Signal loginEvent;
    /** Sent when the main screen is entered after a login. */
    public final AppEventBus.Signal mainEvent;

    // ---- threads ----
    public final Handler handler;
    public final Handler mainHandler;
    public final ExecutorService executor;
    public final ExecutorService workExecutor;
    public final ExecutorService background;

    // ---- screen ----
    public final ScreenScaler screen;
    public final ScreenScaler screenAdapter;
    public final ScreenScaler screenScaler;
    public final ScreenScaler metrics;
    public final ScreenScaler layoutScaler;
    public final ScreenScaler sizeHelper;
    public final ScreenScaler scaler;
    public final ScreenScaler theme;
    /** The size photos are fetched at: the screen's. */
    public final PhotoSize photoSize = new PhotoSize();

    // ---- clock ----
    public final AppClock clock = new AppClock();
    public final AppClock serverClock = clock;

    // ---- folders (each ends with a separator) ----
    public final String dataDir;
    public final String dataPath;
    public final String recordDir;
    public final String recordPath;
    public final String tempDir;
    public final String legacyDir;
    public final String saveImageDir;
    public final String loggerPath;
    /** The app's log file. */
    public final String logFile;

    // ---- version ----
    public PackageInfo packageInfo;
    public AppVersion currentVersion;
    private NewVersion newVersion;
    public String updateUrl;
    public String updateMessage;
    public String updateNote;
    public boolean updateChecked;
    public final Badges records = new Badges();
    public final Badges badgeCenter = records;

    // ---- the rest ----
    /** The signed-in user (the session's). */
    public CurrentUser user = new CurrentUser();
    /** The language the app shows. */
    public eLan language = eLan.ch;
    /** The current subject's live-class settings (AppContext.subjectModel). */
    public SubjectModel live;
    /** The signed-in account's token object (GlobalConfig's). */
    public final GlobalConfig.Account userConfig = GlobalConfig.current.account;
    /** The app's shared loading indicator, under its names. */
    public final LoadingIndicator progressDialog = new LoadingIndicator();
    public final LoadingIndicator loadingDialog = progressDialog;
    public final LoadingIndicator progress = progressDialog;
    public final LoadingIndicator loading = progressDialog;
    public final UserCache userCache = new UserCache();
    public final WavConverter wavConverter = new WavConverter();
    public final Navigator router = new Navigator();
    public final OssUrls oss = new OssUrls();
    public final ChatHub chat = new ChatHub();
    /** How long a cached lesson stays fresh. */
    public final long cacheTimeoutMillis = 10 * 60 * 1000L;
    /** The server action that removes users from the institution. */
    public final String deleteAction = "delete";
    /** 打卡练习（系列作业） */
    public boolean hasSerialWork = true;
    public boolean isDebug;
    /** The main screen's tabs: the root one and the one opened first. */
    public int rootTab = 0;
    public int defaultTab = 0;
    public int appIconResId;
    /** The settings page shows how much the caches take. */
    public boolean showCacheSize = true;

    AppConfig(Context context, AppEnvironment environment) {
        eventBus = AppGlobals.app.events;
        bus = eventBus;
        notifier = eventBus;
        dispatcher = eventBus;
        eventSender = eventBus;
        loginEvent = new AppEventBus.Signal(eventBus, AppContext.EVENT_LOGIN_DONE);
        mainEvent = new AppEventBus.Signal(eventBus, AppContext.EVENT_MAIN_ENTERED);
        handler = AppGlobals.app.handler;
        mainHandler = handler;
        executor = environment.executor;
        workExecutor = executor;
        background = executor;
        screen = new ScreenScaler(context);
        screenAdapter = screen;
        screenScaler = screen;
        metrics = screen;
        layoutScaler = screen;
        sizeHelper = screen;
        scaler = screen;
        theme = screen;
        isDebug = environment.debug;

        String root = environment.storageRoot != null ? environment.storageRoot : context.getFilesDir().getPath();
        dataDir = root + File.separator + "data" + File.separator;
        dataPath = dataDir;
        recordDir = root + File.separator + "record" + File.separator;
        recordPath = recordDir;
        tempDir = root + File.separator + "temp" + File.separator;
        legacyDir = root + File.separator + "cache" + File.separator;
        saveImageDir = root + File.separator + "images" + File.separator;
        loggerPath = root + File.separator + "log" + File.separator;
        logFile = loggerPath + "app.log";
        for (String dir : new String[]{dataDir, recordDir, tempDir, saveImageDir, loggerPath}) {
            new File(dir).mkdirs();
        }

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appIconResId = context.getApplicationInfo().icon;
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = new PackageInfo();
        }
        currentVersion = new AppVersion(packageInfo.versionName);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        photoSize.width = dm.widthPixels;
        photoSize.height = dm.heightPixels;
    }

    // ---- version and update ----

    /** Asks the server once for the newest version; hasNewVersion() then tells. */
    void checkNewestVersion() {
        ServiceHub.versionService.getNewestVersion("android", (response, e) -> {
            updateChecked = true;
            if (response != null && response.isSucceeded() && response.version != null) {
                newVersion = new NewVersion(response.version);
                updateUrl = response.url;
                updateMessage = response.description;
                updateNote = response.description;
            }
        });
    }

    public boolean hasNewVersion() {
        return newVersion != null && newVersion.compareTo(currentVersion) > 0;
    }

    /** The newest version the server knows, or the running one before the server answered. */
    public AppVersion latestVersion() {
        return newVersion != null ? newVersion : currentVersion;
    }

    public NewVersion getNewVersion() {
        return newVersion != null ? newVersion : new NewVersion(currentVersion.versionText);
    }

    // ---- switches ----

    public boolean isDomesticRelease() {
        return AppContext.environment.domesticRelease;
    }

    /** 未成年人保护等国内版的条目 */
    public boolean isAdvancedEnabled() {
        return isDomesticRelease();
    }

    public boolean canOpenHomePage() {
        return !AppContext.environment.restricted;
    }

    /** The institution lets people register themselves. */
    public boolean allowSelfRegister() {
        return AppContext.hasOpenRegistration;
    }

    public boolean isAttainmentStyle() {
        return AppContext.subjectModel.isAttainmentStyle();
    }

    public boolean enableVideoSelectForReadTask() {
        return AppContext.subjectModel.enableVideoSelectForReadTask();
    }

    /** Play counts come from the server when the app is online, else from the local records. */
    public boolean useServerRecord() {
        return AppContext.setting.isOnlineMode;
    }

    public boolean useLocalRecord() {
        return !useServerRecord();
    }

    /** A user with a bound phone may forward without binding first. */
    public boolean canForwardWithoutBind() {
        return !TextUtils.isEmpty(user.mobile);
    }

    /** The task screens are done: the shared player stops and the loading indicator goes. */
    public void release() {
        AppContext.player.stop();
        progressDialog.dismiss();
    }

    public void clear() {
        release();
    }

    // ---- small parts ----

    /** The app's clock. */
    public static class AppClock {
        public long now() {
            return System.currentTimeMillis();
        }

        public long currentTimeMillis() {
            return now();
        }
    }

    /** A version the server offered. */
    public static class NewVersion extends AppVersion {
        public NewVersion(String versionText) {
            super(versionText);
        }

        public String getVersionName() {
            return versionText;
        }
    }

    public static class PhotoSize {
        public int width;
        public int height;
    }

    /** Aliyun OSS addresses, which take image processing options. */
    public static class OssUrls {
        public boolean isOssUrl(String url) {
            return url != null && url.startsWith("http") && url.contains(".aliyuncs.com");
        }
    }

    /** The chat connection: its listener hears when the chat server is reached. */
    public class ChatHub {
        public ConnectionListener listener = () -> eventBus.post(AppContext.EVENT_CHAT_CONNECTED);
    }

    public interface ConnectionListener {
        void onConnected();
    }

    /** The red dots of the "mine" page, kept in the settings store. */
    public class Badges {
        public final Achievements achievements = new Achievements();
        public final Badge mineBadge = new Badge();
        public final Badge pageKeys = mineBadge;

        /** 年度报告：每年一次，看过为止 */
        public class Achievements {
            private String key(String userId) {
                return "achievement_read_" + userId + "_" + Calendar.getInstance().get(Calendar.YEAR);
            }

            /** 1 while this year's report is unread. */
            public int getKey(String userId) {
                return AppContext.settings.getBooleanValueByKey(key(userId)) ? 0 : 1;
            }

            public void markRead(String userId) {
                AppContext.settings.saveByKey(key(userId), true);
            }
        }

        /** The mine tab's dot: a new version is there. */
        public class Badge {
            public int count() {
                return hasNewVersion() ? 1 : 0;
            }

            public int key() {
                return count();
            }
        }
    }
}
