package com.quanevan.tyty.common.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What this build and device are: fixed when the app starts. The edition switches default to this
 * app's own build (the teachers' app of a training school) and the Application may change them.
 */
public class AppEnvironment {
    /** The server address until the settings hold another. */
    public String defaultDomain;
    /** The institution this build belongs to, until the settings hold another. */
    public String defaultInstitutionId;
    public boolean privacyConsentRequired = true;
    public boolean presetInstitutionBuild;
    public boolean brandedApp;
    public boolean legacyLayout;
    public String databasePath;
    public String storagePrimary;
    public String storageSecondary;
    /** The folder that downloads and caches go under. */
    public String storageRoot;
    /** The same folder, under the name the downloaders use. */
    public String rootPath;
    /** Runs background work: the app's one worker thread. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Posts to the main thread. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 调试版本 */
    public boolean debug;
    /** 天猫精灵等定制设备的版本 */
    public boolean tmall;
    /** 新版界面风格 */
    public boolean newStyle = true;
    /** 为某个客户定制的版本 */
    public boolean customizedApp;
    /** 私有化部署（机构自己的服务器） */
    public boolean privateDeployment;
    /** 国内应用市场发布的版本 */
    public boolean domesticRelease = true;
    /** 教师端 */
    public boolean teacherClient = true;
    public boolean liteEdition;
    public boolean schoolEdition = true;
    public boolean personalEdition;
    /** 不显示商城入口 */
    public boolean mallBlocked;
    /** 受限版本：部分入口不可用（如审核版） */
    public boolean restricted;
    public boolean helpCenterEnabled = true;
    public boolean shareAppEnabled = true;
    public boolean serviceCenterVisible = true;
    /** 隐藏“检查更新” */
    public boolean updateHidden;
    /** 隐藏列表分隔线 */
    public boolean hideListDividers;
    /** 点读功能 */
    public boolean pointReadEnabled = true;
    /** 登录页提供注册入口 */
    public boolean registrationHidden;
    /** 首次登录后是否重新拉取资料和配置 */
    public boolean refreshOnLogin = true;
    /** 选科目时把启动时的 action 传下去 */
    public boolean forwardAction = true;
    /** 系列课模式 */
    public boolean seriesCoursesMode;

    public boolean isBrandedApp() {
        return brandedApp;
    }
}
