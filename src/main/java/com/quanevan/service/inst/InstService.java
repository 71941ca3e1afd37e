package com.quanevan.service.inst;

import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.Gson_ExtendInstConfigInfo;
import com.quanevan.service.social.model.UserListResponse;
import com.quanevan.service.social.model.department.DepartmentsResponse;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.InstitutionResponse;
import com.quanevan.service.user.model.StartupResponse;

import java.util.List;

/**
 * The institution service: start-up data of the signed-in institution, switching between its
 * subjects and campuses, its staff and their roles, departments and settings.
 */
public class InstService extends ServiceBase {
    public InstService() {
        super("inst");
    }

    public void getStartup(ResponseCallback<StartupResponse> callback) {
        call("getStartup", StartupResponse.class, callback);
    }

    /** Signs in to another subject of the institution; the answer holds that subject's session. */
    public void switchSubject(String domain, String instId, String serverId, ResponseCallback<AuthResponse> callback) {
        call("switchSubject", AuthResponse.class, callback, "domain", domain, "instId", instId, "serverId", serverId);
    }

    /** Signs in to another campus; the answer holds that campus's session. */
    public void switchCampus(String domain, String serverId, String instId, ResponseCallback<AuthResponse> callback) {
        call("switchCampus", AuthResponse.class, callback, "domain", domain, "serverId", serverId, "instId", instId);
    }

    /**
     * Creates a campus of the institution with this code, named name with the logo at logoUrl (may be
     * null); the answer holds the new campus's session.
     */
    public void createCampus(String instCode, String name, String logoUrl, ResponseCallback<AuthResponse> callback) {
        call("createCampus", AuthResponse.class, callback, "instCode", instCode, "name", name, "logoUrl", logoUrl);
    }

    /** Joins the institution that has this invitation code. */
    public void joinByCode(String code, ResponseCallback<InstitutionResponse> callback) {
        call("joinByCode", InstitutionResponse.class, callback, "code", code);
    }

    public void updateExtendConfig(Gson_ExtendInstConfigInfo info, ResponseCallback<ApiResponseStatus> callback) {
        call("updateExtendConfig", ApiResponseStatus.class, callback, "info", info);
    }

    // ---- staff ----

    public void addMember(String mobile, String userId, String role, ResponseCallback<ServiceResponse> callback) {
        call("addMember", ServiceResponse.class, callback, "mobile", mobile, "userId", userId, "role", role);
    }

    /** The school's teachers (its staff who teach), a page of them. */
    public void getTeachers(int skip, int limit, ResponseCallback<UserListResponse> callback) {
        call("getTeachers", UserListResponse.class, callback, "skip", skip, "limit", limit);
    }

    public void changeRole(String userId, String role, ResponseCallback<ServiceResponse> callback) {
        call("changeRole", ServiceResponse.class, callback, "userId", userId, "role", role);
    }

    // ---- departments ----

    /** All the departments of the institution (its organization). */
    public void getDepartments(ResponseCallback<DepartmentsResponse> callback) {
        call("getDepartments", DepartmentsResponse.class, callback);
    }

    public void getUserDepartments(String userId, ResponseCallback<DepartmentsResponse> callback) {
        call("getUserDepartments", DepartmentsResponse.class, callback, "userId", userId);
    }

    public void addUsers(List<String> departmentIds, List<String> userIds, ResponseCallback<ApiResponseStatus> callback) {
        call("addDepartmentUsers", ApiResponseStatus.class, callback, "departmentIds", departmentIds, "userIds", userIds);
    }

    public void removeUsers(List<String> departmentIds, List<String> userIds, ResponseCallback<ApiResponseStatus> callback) {
        call("removeDepartmentUsers", ApiResponseStatus.class, callback, "departmentIds", departmentIds,
                "userIds", userIds);
    }
}
