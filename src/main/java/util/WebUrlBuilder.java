/*
 * Builds web-page URLs by appending query parameters to a base address. build collects the
 * parameters chosen in Options in a fixed order, while the three specific builders start from
 * authParams (server, token, user id) and add their own. append joins every non-empty value,
 * URL-encoded, after a "?", so missing data just drops a parameter. Token, user id, institution
 * and role are read from the global session state at the moment of the call, so that state must be
 * set when those flags are on.
 */
package util;

import android.net.Uri;
import android.text.TextUtils;

import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.common.app.AppContext;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Makes the addresses of the school's web pages: a page URL ending in "?" followed by the query
 * parameters the page needs (server, time, the signed-in user's token, id, institution, role and
 * language).
 */
public class WebUrlBuilder {
    /** baseUrl with the parameters options asks for. */
    public static String build(String baseUrl, Options options) {
        // Insertion order is kept, so the parameters appear in the URL in the order they are put
        // here.
        Map<String, String> params = new LinkedHashMap<>();
        if (options.server != null) {
            params.put("server", options.server);
        }
        if (options.token) {
            // Dereferences the current auth entry; with the flag on, no signed-in session means a
            // NullPointerException.
            params.put("token", GlobalConfig.auth.current.token);
        }
        if (options.userId) {
            params.put("userId", AppContext.session.profile.userId);
        }
        if (options.instId) {
            params.put("instId", AppContext.userInfo.institution.id);
        }
        if (options.role) {
            params.put("role", String.valueOf(AppContext.session.profile.role));
        }
        if (options.language) {
            params.put("lang", Locale.getDefault().getLanguage());
        }
        if (options.timestamp) {
            // Milliseconds since the epoch.
            params.put("t", String.valueOf(System.currentTimeMillis()));
        }
        return append(baseUrl, params);
    }

    /** The roll-call page of a class. */
    public static String buildCallNamesUrl(String baseUrl, String server, String classId) {
        Map<String, String> params = authParams(server);
        // Lands after server, token and userId, because authParams inserts those first.
        params.put("classId", classId);
        return append(baseUrl, params);
    }

    /** The class-review page of a course's week. */
    public static String buildClassReviewUrl(String baseUrl, String server, String subjectId, String courseId, String gradeId,
                                             String termIndex, String teacherId, String week) {
        Map<String, String> params = authParams(server);
        params.put("subjectId", subjectId);
        params.put("courseId", courseId);
        params.put("gradeId", gradeId);
        params.put("termIndex", termIndex);
        params.put("teacherId", teacherId);
        params.put("week", week);
        return append(baseUrl, params);
    }

    /** The class list of a course; title is shown on the page. */
    public static String buildClassListUrl(String baseUrl, String server, String title) {
        Map<String, String> params = authParams(server);
        params.put("title", title);
        return append(baseUrl, params);
    }

    private static Map<String, String> authParams(String server) {
        Map<String, String> params = new LinkedHashMap<>();
        // Put even when null; append drops null or empty values, so no "server=" appears.
        params.put("server", server);
        params.put("token", GlobalConfig.auth.current.token);
        params.put("userId", AppContext.session.profile.userId);
        return params;
    }

    private static String append(String baseUrl, Map<String, String> params) {
        StringBuilder url = new StringBuilder(baseUrl == null ? "" : baseUrl);
        // No query yet, so a "?" is added: "page" becomes "page?".
        if (url.indexOf("?") < 0) {
            url.append('?');
        }
        char last = url.charAt(url.length() - 1);
        // A trailing "?" or "&" means the next parameter needs no separator. For "page?", the
        // result is "page?server=s&token=t". For "page?a=1", the last char is '1', so the first
        // parameter is prefixed with "&".
        boolean first = last == '?' || last == '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null or empty values are skipped; if all are skipped the URL ends in the added "?".
            if (TextUtils.isEmpty(param.getValue())) {
                continue;
            }
            if (!first) {
                url.append('&');
            }
            // Only the value is encoded; keys are the fixed names used above.
            url.append(param.getKey()).append('=').append(Uri.encode(param.getValue()));
            first = false;
        }
        return url.toString();
    }

    /** Which parameters a page gets. */
    public static class Options {
        /**
         * A null server leaves the parameter out; every flag defaults to false.
         */
        String server;
        boolean timestamp;
        boolean token;
        boolean userId;
        boolean instId;
        boolean role;
        boolean language;

        /**
         * Each setter returns this, so options chain in one expression.
         */
        public Options server(String server) {
            this.server = server;
            return this;
        }

        public Options withTimestamp(boolean on) {
            timestamp = on;
            return this;
        }

        public Options withToken(boolean on) {
            token = on;
            return this;
        }

        public Options withUserId(boolean on) {
            userId = on;
            return this;
        }

        public Options withInstId(boolean on) {
            instId = on;
            return this;
        }

        public Options withRole(boolean on) {
            role = on;
            return this;
        }

        public Options withLanguage(boolean on) {
            language = on;
            return this;
        }
    }
}
