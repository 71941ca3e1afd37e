package com.quanevan.service.common.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceClient;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.SShowDetails;
import com.quanevan.service.media.model.SStoryFull;
import com.quanevan.service.user.model.StartupReader;

import callback.ResultCallback;

/**
 * The service layer's configuration: the server address that every call goes to, the signed-in
 * account's token and the app's institution settings. It is kept in the app's one
 * SharedPreferences store. current, instance, config, session, auth and appConfig all name the
 * one stored state; the token read from current.account, config.user, appConfig.userConfig,
 * auth.current and session.info is one object.
 */
public class GlobalConfig {
    public static final String PREFS = "settings";
    private static final String KEY = "global_config";
    private static SharedPreferences prefs;

    public static final Values current = new Values();
    public static final Values instance = current;
    public static final Values config = current;
    public static final Values session = current;
    public static final Values auth = current;
    public static final Values appConfig = current;
    public static final Values serverConfig = current;
    public static final HelpUrls urls = new HelpUrls();

    /** Loads a course show's details (ResultCallback gets null when it can't). */
    public static final Loader<SShowDetails> showLoader = new Loader<SShowDetails>() {
        @Override
        void fetch(String id, ResponseCallback<SShowDetails> callback) {
            ServiceHub.media.getShowDetail(id, null, (response, e) ->
                    callback.onResponse(response != null && response.isSucceeded() ? response.showDetails : null, e));
        }
    };

    /** Loads a recording (story) with its audio and configs. */
    public static final Loader<SStoryFull> storyLoader = new Loader<SStoryFull>() {
        @Override
        void fetch(String id, ResponseCallback<SStoryFull> callback) {
            JsonObject body = new JsonObject();
            body.addProperty("storyId", id);
            // MediaService has no story call of its own yet: the transport is used directly.
            ServiceClient.post("media", "getStory", body, StoryResponse.class, (response, e) ->
                    callback.onResponse(response != null && response.isSucceeded() ? response.story : null, e));
        }
    };

    /** The stored state. */
    public static class Values {
        /** The server's base address, e.g. http://localhost:8080; the login's server lookup may change it. */
        public String domain;
        /** The server (of several) the account lives on. */
        public String serverId;
        /** The base address of the H5 pages (the startup configuration may give another). */
        public String WeworkBaseUrl;
        public final Config config = new Config();
        /** The signed-in account: one object under all its names. */
        public final Account account = new Account();
        public final transient Account user = account;
        public final transient Account userConfig = account;
        public final transient Account info = account;
        public final transient Account current = account;
        /** The build's own values, that reset() goes back to. */
        public final transient Defaults defaults = new Defaults();

        public String getStartUpServer() {
            return serverId;
        }

        public String getServer() {
            return serverId;
        }

        /** Reads the stored values anew. */
        public void load() {
            Values v = readStored();
            if (v == null) {
                return;
            }
            domain = v.domain != null ? v.domain : defaults.domain;
            serverId = v.serverId;
            WeworkBaseUrl = v.WeworkBaseUrl;
            if (v.config != null) {
                config.copyFrom(v.config);
            }
        }

        /** Back to the build's server, before another is looked up. */
        public void reset() {
            domain = defaults.domain;
            serverId = null;
            urls.update(domain);
            save();
        }
    }

    public static class Config {
        public String institutionId;
        public String presetInstitutionId;
        public String brandInstitutionId;
        public String pendingInstitutionId;
        public String appType;

        /** Takes the stored values into this object, which others hold on to. */
        void copyFrom(Config other) {
            institutionId = other.institutionId;
            presetInstitutionId = other.presetInstitutionId;
            brandInstitutionId = other.brandInstitutionId;
            pendingInstitutionId = other.pendingInstitutionId;
            appType = other.appType;
        }
    }

    /** The signed-in account: its token, its server and the institution it signed in to. */
    public static class Account {
        public String token;
        public String serverIdUser;
        public String institutionCode;

        /** Reads the stored account anew. */
        public void load() {
            Values v = readStored();
            if (v != null && v.account != null) {
                token = v.account.token;
                serverIdUser = v.account.serverIdUser;
                institutionCode = v.account.institutionCode;
            }
        }
    }

    public static class Defaults {
        public String domain;
        public String institutionCode;
    }

    /** The help pages of each role, on the current server. */
    public static class HelpUrls {
        public String StudentUsingHelpUrl;
        public String SalesUsingHelpUrl;
        public String TeacherUsingHelpUrl;
        public String ManageUsingHelpUrl;

        void update(String domain) {
            String base = domain == null ? "" : domain;
            StudentUsingHelpUrl = base + "/help/student";
            SalesUsingHelpUrl = base + "/help/sales";
            TeacherUsingHelpUrl = base + "/help/teacher";
            ManageUsingHelpUrl = base + "/help/manager";
        }
    }

    /**
     * Loads one item by id; with a host activity a loading dialog shows the message meanwhile and
     * a failure is toasted.
     */
    public abstract static class Loader<T> {
        abstract void fetch(String id, ResponseCallback<T> callback);

        public void load(String id, String message, Activity host, ResultCallback<T> callback) {
            ProgressDialog dialog = null;
            if (host != null && !host.isFinishing()) {
                dialog = ProgressDialog.show(host, null, message, true, false);
            }
            final ProgressDialog shown = dialog;
            fetch(id, (item, e) -> {
                if (shown != null) {
                    shown.dismiss();
                    if (item == null) {
                        Toast.makeText(host, message, Toast.LENGTH_SHORT).show();
                    }
                }
                callback.onResult(item);
            });
        }
    }

    static class StoryResponse extends ServiceResponse {
        SStoryFull story;
    }

    private static Values readStored() {
        if (prefs == null) {
            return null;
        }
        return new Gson().fromJson(prefs.getString(KEY, "{}"), Values.class);
    }

    /**
     * Reads the stored configuration; the build's defaults stand until other values are stored.
     */
    public static void load(Context context, String defaultDomain, String defaultInstitutionId) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        current.defaults.domain = defaultDomain;
        current.defaults.institutionCode = defaultInstitutionId;
        current.load();
        current.account.load();
        if (current.domain == null) {
            current.domain = defaultDomain;
        }
        if (current.config.institutionId == null) {
            current.config.institutionId = defaultInstitutionId;
        }
        if (current.account.institutionCode == null) {
            current.account.institutionCode = defaultInstitutionId;
        }
        if (current.WeworkBaseUrl == null) {
            current.WeworkBaseUrl = current.domain;
        }
        urls.update(current.domain);
    }

    public static void save() {
        if (prefs != null) {
            prefs.edit().putString(KEY, new Gson().toJson(current)).apply();
        }
    }

    public static String getDomain() {
        return current.domain;
    }

    public static void setDomain(String domain) {
        setDomain(domain, true);
    }

    /** Points every later call at this server; persist keeps it for the next start. */
    public static void setDomain(String domain, boolean persist) {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        current.domain = domain;
        urls.update(domain);
        if (persist) {
            save();
        }
    }

    public static void setServerDomain(String domain, boolean persist) {
        setDomain(domain, persist);
    }

    /** The startup configuration came: it is what the app runs with from now on. */
    public static void applyStartup(StartupReader reader) {
        if (reader == null || reader.response == null) {
            return;
        }
        save();
    }
}
