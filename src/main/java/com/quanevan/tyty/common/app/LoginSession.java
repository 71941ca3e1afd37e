package com.quanevan.tyty.common.app;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanevan.common.app.eLoginType;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceClient;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.media.model.Word;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.MyProfileResponse;
import com.quanevan.service.user.model.SSubject;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.subjectmodel.SubjectModel;
import com.quanevan.tyty.common.model.user.MyInstitution;
import com.quanevan.tyty.common.model.user.MyProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in session: the token (GlobalConfig's), the current user, his profile, the
 * institution the app works for and what his role allows. It is the one object behind
 * AppContext.session / loginSession / account / user / currentUser / roles and AppConfig.session.
 */
public class LoginSession {
    private static final Gson gson = new Gson();
    private static final String KEY_USER_ID = "session_user_id";
    private static final String KEY_COURSES = "session_courses";
    private static final String KEY_CONFIG_USER = "session_config_user";

    /** The current user; profile, userInfo, currentUser, info and member are the same object. */
    public CurrentUser user = new CurrentUser();
    public CurrentUser userInfo = user;
    public CurrentUser currentUser = user;
    public CurrentUser info = user;
    public CurrentUser member = user;

    /** The institution the app works for; payment, school, binding and config are the same object. */
    public MyInstitution institution = new MyInstitution();
    public MyInstitution payment = institution;
    public MyInstitution school = institution;
    public MyInstitution binding = institution;
    public MyInstitution config = institution;

    public MyProfile profile = user;
    /** The class the teacher works in now. */
    public CurrentGroup group = new CurrentGroup();
    /** The kind of group this app creates. */
    public GroupType groupType = GroupType.institutionClass;
    /** 最近学过的单词 */
    public List<Word> recentWords = new ArrayList<>();
    /** The app's event bus. */
    public AppEventBus eventBus;
    /** What the current subject offers (AppContext.subjectModel). */
    public SubjectModel settings;
    public UserEvents events = new UserEvents();

    /** The subjects (institutions) the user can enter, from the last login. */
    private List<SSubject> courses = new ArrayList<>();
    private eLoginType loginType;

    // ---- sign-in state ----

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(GlobalConfig.current.account.token);
    }

    public boolean isActive() {
        return isLoggedIn();
    }

    /** Restores the user of the last sign-in from the settings store. */
    void restore() {
        refresh();
        String coursesJson = AppContext.settings.getStringValueByKey(KEY_COURSES);
        if (!TextUtils.isEmpty(coursesJson)) {
            courses = gson.fromJson(coursesJson, new TypeToken<List<SSubject>>() {
            }.getType());
        }
        ServiceClient.token = GlobalConfig.current.account.token;
        if (isLoggedIn()) {
            loadInstitution();
        }
    }

    /** A login's answer: its token signs the following calls, its user becomes the current one. */
    public void applyAuth(AuthResponse response) {
        GlobalConfig.current.account.token = response.token;
        if (!TextUtils.isEmpty(response.instId)) {
            // The session is in the institution the answer names (a sign-in, a subject or campus switch).
            GlobalConfig.current.account.institutionCode = response.instId;
        }
        GlobalConfig.save();
        ServiceClient.token = response.token;
        setUser(CurrentUser.of(response.user));
        saveUser();
        courses = response.courses != null ? response.courses : new ArrayList<>();
        AppContext.settings.setStringValueByKey(KEY_COURSES, gson.toJson(courses));
        loadInstitution();
    }

    /** Fetches the institution the account signed in to; until it comes the old one stays. */
    private void loadInstitution() {
        String instId = GlobalConfig.current.account.institutionCode;
        if (TextUtils.isEmpty(instId)) {
            return;
        }
        ServiceHub.userService.getInstitution(instId, (response, e) -> {
            if (response != null && response.isSucceeded() && response.institution != null) {
                setInstitution(gson.fromJson(gson.toJsonTree(response.institution), MyInstitution.class));
            }
        });
    }

    /** Signs out: the token and the stored user are dropped. */
    public void clear() {
        GlobalConfig.current.account.token = "";
        GlobalConfig.save();
        ServiceClient.token = null;
        setUser(new CurrentUser());
        courses = new ArrayList<>();
        AppContext.settings.setStringValueByKey(KEY_USER_ID, "");
        AppContext.settings.setStringValueByKey(KEY_COURSES, "");
    }

    /** The user is kept where his profile is (MyProfile.save()), and known as the last one. */
    private void saveUser() {
        user.save();
        AppContext.settings.setStringValueByKey(KEY_USER_ID, user.userId == null ? "" : user.userId);
    }

    private void setUser(CurrentUser newUser) {
        user = newUser;
        profile = newUser;
        if (AppContext.app != null) {
            AppContext.app.user = newUser;
        }
        userInfo = newUser;
        currentUser = newUser;
        info = newUser;
        member = newUser;
    }

    private void setInstitution(MyInstitution newInstitution) {
        institution = newInstitution;
        payment = newInstitution;
        school = newInstitution;
        binding = newInstitution;
        config = newInstitution;
    }

    public void setLoginType(eLoginType type) {
        loginType = type;
    }

    public eLoginType getLoginType() {
        return loginType;
    }

    /** Keeps the way of this login attempt, for the login page to start with next time. */
    public void record() {
        if (loginType != null) {
            AppContext.settings.setStringValueByKey("last_login_type", loginType.name());
        }
    }

    /**
     * Fetches the user's profile with his campuses and subjects; the profile and the current user
     * are updated before the callback runs.
     */
    public void updateMyProfile(ResponseCallback<MyProfileResponse> callback) {
        ServiceHub.userService.getMyProfile((response, e) -> {
            if (response != null && response.isSucceeded() && response.userProfile != null) {
                setUser(CurrentUser.of(response.userProfile));
                saveUser();
            }
            if (callback != null) {
                callback.onResponse(response, e);
            }
        });
    }

    public void refreshSession(ResponseCallback<MyProfileResponse> callback) {
        updateMyProfile(callback);
    }

    public void refreshInfo(ResponseCallback<MyProfileResponse> callback) {
        updateMyProfile(callback);
    }

    /** Re-reads the user the last profile update stored, so checks see its current values. */
    public void refresh() {
        String userId = AppContext.settings.getStringValueByKey(KEY_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String userJson = AppContext.context.getSharedPreferences("my_profile", Context.MODE_PRIVATE)
                .getString(userId, null);
        if (!TextUtils.isEmpty(userJson)) {
            setUser(gson.fromJson(userJson, CurrentUser.class));
        }
    }

    /**
     * The stored settings belong to another user than the one now signed in: the global config
     * is loaded anew for him.
     */
    public boolean shouldReloadConfig() {
        String configUser = AppContext.settings.getStringValueByKey(KEY_CONFIG_USER);
        boolean reload = !TextUtils.equals(configUser, user.userId);
        if (reload && user.userId != null) {
            AppContext.settings.setStringValueByKey(KEY_CONFIG_USER, user.userId);
        }
        return reload;
    }

    /** The subject (institution) the session is signed in to. */
    public Subject getCurrentSubject() {
        String instId = GlobalConfig.current.account.institutionCode;
        for (SSubject s : courses) {
            if (s != null && TextUtils.equals(s.instId, instId)) {
                return new Subject(s);
            }
        }
        return new Subject(courses.isEmpty() ? new SSubject() : courses.get(0));
    }

    /** How many subjects the user can enter. */
    public int subjectCount() {
        return courses.size();
    }

    public HomePageConfig getUserConfig() {
        return homePageConfig;
    }

    private final HomePageConfig homePageConfig = new HomePageConfig();

    // ---- roles ----

    private eGroupRole role() {
        return user.role;
    }

    public boolean isStudent() {
        return role() == eGroupRole.groupMember || role() == eGroupRole.groupTrial;
    }

    public boolean isMember() {
        return isStudent();
    }

    public boolean isLearnerMode() {
        return isStudent();
    }

    public boolean isTeacher() {
        return user.isTeacher();
    }

    public boolean isTeacherRole() {
        return isTeacher();
    }

    public boolean isSales() {
        return user.isSaler();
    }

    public boolean isAdmin() {
        return user.isAdmin();
    }

    public boolean isAdmin(SUser someone) {
        return someone != null && someone.isAdmin();
    }

    public boolean hasAdminRight() {
        return isAdmin();
    }

    public boolean isManager() {
        return isAdmin();
    }

    /** 机构的所有者：超级管理员 */
    public boolean isOwner() {
        return user.isSuperAdmin();
    }

    public boolean isInstOwner() {
        return isOwner();
    }

    public boolean isMaster() {
        return isOwner();
    }

    /** 校区管理员 */
    public boolean isInstAdmin() {
        return user.isCampusAdmin();
    }

    /** 科目管理员 */
    public boolean isInstManager() {
        return user.isSubjectAdmin();
    }

    /** 0 学员，1 销售，2 老师，3 管理员；未登录为 -1。 */
    public int getRole() {
        if (isAdmin()) {
            return 3;
        } else if (isTeacher()) {
            return 2;
        } else if (isSales()) {
            return 1;
        } else if (isStudent()) {
            return 0;
        }
        return -1;
    }

    /** Institution users run campuses: they create one when they have none. */
    public boolean isInstitutionUser() {
        return isAdmin();
    }

    /** A signed-in, not-trial user. */
    public boolean isOfficialMode() {
        return isLoggedIn() && !user.isAudition();
    }

    /** The app works by classes of the institution (not a personal edition). */
    public boolean isClassMode() {
        return !AppContext.environment.personalEdition;
    }

    public boolean hidesTaskTime() {
        return isClassMode();
    }

    public boolean checksTaskStart() {
        return isTeacher();
    }

    /** Students signed in to this app are sent to the mall instead of the institution's pages. */
    public boolean shouldOpenMall() {
        return isStudent() && !AppContext.environment.mallBlocked;
    }

    public boolean isMallMode() {
        return shouldOpenMall();
    }

    public boolean canUseMall() {
        return !AppContext.environment.mallBlocked && !isStudent();
    }

    /** The owner cannot leave his own institution. */
    public boolean canExitSchool() {
        return isLoggedIn() && !isOwner();
    }

    public boolean canSetInstitution() {
        return isOwner() || isInstAdmin();
    }

    public boolean canAdd() {
        return isTeacher() || isAdmin();
    }

    public boolean canEdit() {
        return isTeacher() || isAdmin();
    }

    /** Admins may change anyone's phone, others only their own. */
    public boolean canEditPhone(SUser someone) {
        return isAdmin() || isSelf(someone);
    }

    public boolean isSelf(SUser someone) {
        return someone != null && isCurrentUser(someone.userId);
    }

    public boolean isCurrentUser(SUser someone) {
        return isSelf(someone);
    }

    public boolean isCurrentUser(String userId) {
        return userId != null && userId.equals(user.userId);
    }

    /** Students' works are listed as shows, others' as stories. */
    public boolean prefersShow() {
        return isStudent();
    }

    /** 有效期已过：功能被锁定 */
    public boolean isFeatureLocked() {
        if (TextUtils.isEmpty(user.endDate)) {
            return false;
        }
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(user.getEndDate(true));
            return end != null && end.getTime() + 24L * 3600 * 1000 < AppContext.app.clock.now();
        } catch (ParseException e) {
            return false;
        }
    }

    public boolean enableVideoSelectForReadTask() {
        return AppContext.subjectModel.enableVideoSelectForReadTask();
    }

    public boolean isMeHasAgcSpeech() {
        return AppContext.subjectModel.hasAgcSpeech;
    }

    public boolean hasSelfmade() {
        return AppContext.subjectModel.hasSelfmade;
    }

    /** The class the teacher works in now. */
    public static class CurrentGroup {
        public String id;
        public String title;
    }

    /** The kinds of group, by their server code. */
    public enum GroupType {
        institutionClass("class");

        public final String code;

        GroupType(String code) {
            this.code = code;
        }
    }

    /** One subject the user can enter. */
    public static class Subject {
        public final SSubject subject;

        Subject(SSubject subject) {
            this.subject = subject;
        }

        public String getSubjectName() {
            return subject.title;
        }
    }

    /** What a tap on the institution's logo opens: "no", "custom" (logoClickUrl) or its home page. */
    public static class HomePageConfig {
        public String logoClickType;
        public String logoClickUrl;

        public String getLogoClickType() {
            return logoClickType;
        }

        public String getLogoClickUrl() {
            return logoClickUrl;
        }
    }

    /** What the user did that the rest of the app hears of. */
    public class UserEvents {
        /** A work was saved: WORK_SAVED goes out with {workId, workType}. */
        public void onWorkSaved(String workId, int workType) {
            if (eventBus != null) {
                eventBus.post(AppContext.EVENT_WORK_SAVED, new Object[]{workId, workType});
            }
        }
    }
}
