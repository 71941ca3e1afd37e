package com.quanevan.service.user;

import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.scanCode.model.QRCodeInfo;
import com.quanevan.service.scanCode.model.eQrCodeStatus;
import com.quanevan.service.social.model.ParentQRCodelResponse;
import com.quanevan.service.social.model.RelationResponse;
import com.quanevan.service.social.model.UserInfoResponse;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.social.model.gson_ParentQrCodeArgu;
import com.quanevan.service.user.model.ApplicantResponse;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.DeleteStudentMessage;
import com.quanevan.service.user.model.FileUploadOption;
import com.quanevan.service.user.model.GetInstitutionResponse;
import com.quanevan.service.user.model.GetUserResponse;
import com.quanevan.service.user.model.Gson_UserInfo;
import com.quanevan.service.user.model.MyProfileResponse;
import com.quanevan.service.user.model.RegisterOption;
import com.quanevan.service.user.model.SUserLastLoginInfoResponse;
import com.quanevan.service.user.model.SUserTimeArgu;
import com.quanevan.service.user.model.gson_UpdateUserInfoArgu;

/**
 * The user service: signing in (account, phone, scan code, third party), verification codes and
 * passwords, the signed-in user's profile, and the users a teacher manages.
 */
public class UserService extends ServiceBase {
    /** What a verification code sent by SMS is for. */
    public enum eSMSType {
        bind,
        password,
        register
    }

    /** The profile fields updateProfile can change. */
    public enum eUpdateProfileKey {
        nickname,
        gender,
        birthday,
        grade,
        school,
        homeAddress,
        wxUsername,
        wxTip
    }

    public UserService() {
        super("user");
    }

    public void getInstitution(String instId, ResponseCallback<GetInstitutionResponse> callback) {
        call("getInstitution", GetInstitutionResponse.class, callback, "instId", instId);
    }

    // ---- signing in ----

    /** clientInfo describes this device and app; server is the server the account lives on. */
    public void loginByAccount(Object clientInfo, String account, String password, Object server,
                               ResponseCallback<AuthResponse> callback) {
        call("loginByAccount", AuthResponse.class, callback, "clientInfo", clientInfo, "account", account,
                "password", password, "server", server);
    }

    public void loginByPhone(Object clientInfo, String mobile, String code, ResponseCallback<AuthResponse> callback) {
        call("loginByPhone", AuthResponse.class, callback, "clientInfo", clientInfo, "mobile", mobile, "code", code);
    }

    public void loginByScanCode(String code, ResponseCallback<AuthResponse> callback) {
        call("loginByScanCode", AuthResponse.class, callback, "code", code);
    }

    public void login(Object appType, String account, String password, ResponseCallback<AuthResponse> callback) {
        call("login", AuthResponse.class, callback, "appType", appType, "account", account, "password", password);
    }

    public void bindThirdParty(String platform, String token, String openId, boolean force,
                               ResponseCallback<AuthResponse> callback) {
        call("bindThirdParty", AuthResponse.class, callback, "platform", platform, "token", token, "openId", openId,
                "force", force);
    }

    public void getLastLoginInfo(String account, ResponseCallback<SUserLastLoginInfoResponse> callback) {
        call("getLastLoginInfo", SUserLastLoginInfoResponse.class, callback, "account", account);
    }

    /** Reloads the signed-in session from the server. */
    public void refreshSession(ResponseCallback<ServiceResponse> callback) {
        call("refreshSession", ServiceResponse.class, callback);
    }

    public void refresh(ResponseCallback<ServiceResponse> callback) {
        refreshSession(callback);
    }

    // ---- scan-code login: the QR code shown here is scanned by the phone app ----

    public void loadQrCode(ResponseCallback<QRCodeInfo> callback) {
        call("loadQrCode", QRCodeInfo.class, callback);
    }

    public void checkQrCode(String qrCodeKey, ResponseCallback<QRCodeInfo> callback) {
        call("checkQrCode", QRCodeInfo.class, callback, "qrCodeKey", qrCodeKey);
    }

    public void cancelLoginByScanCode(String qrCodeKey, eQrCodeStatus status, ResponseCallback<ServiceResponse> callback) {
        call("cancelLoginByScanCode", ServiceResponse.class, callback, "qrCodeKey", qrCodeKey, "status", status);
    }

    // ---- verification codes and passwords ----

    /** captcha is the picture code, when the server asked for one. */
    public void sendVerifyCode(String phone, String captcha, eSMSType type, ResponseCallback<ServiceResponse> callback) {
        call("sendVerifyCode", ServiceResponse.class, callback, "phone", phone, "captcha", captcha, "type", type);
    }

    public void requestSmsCode(String phone, String captcha, eSMSType type, ResponseCallback<ServiceResponse> callback) {
        sendVerifyCode(phone, captcha, type, callback);
    }

    /** invalidate uses the code up; false keeps it valid for a following call (resetPassword). */
    public void checkVerifyCode(String phone, String code, boolean invalidate, ResponseCallback<ServiceResponse> callback) {
        call("checkVerifyCode", ServiceResponse.class, callback, "phone", phone, "code", code, "invalidate", invalidate);
    }

    public void bindMobile(String mobile, String code, String password, ResponseCallback<ServiceResponse> callback) {
        call("bindMobile", ServiceResponse.class, callback, "mobile", mobile, "code", code, "password", password);
    }

    /** Sets a new password with a verification code sent to phone. */
    public void resetPassword(String phone, String code, String password, ResponseCallback<ServiceResponse> callback) {
        call("resetPassword", ServiceResponse.class, callback, "phone", phone, "code", code, "password", password);
    }

    /** Sets a managed user's password. */
    public void resetPassword(String userId, String password, ResponseCallback<ApiResponseStatus> callback) {
        call("resetUserPassword", ApiResponseStatus.class, callback, "userId", userId, "password", password);
    }

    /** The signed-in user's own password, with his old one. */
    public void changePassword(String oldPassword, String password, ResponseCallback<ServiceResponse> callback) {
        call("changePassword", ServiceResponse.class, callback, "oldPassword", oldPassword, "password", password);
    }

    /** A guest account gets a user name and a password of its own. */
    public void bindAccount(String username, String password, ResponseCallback<ServiceResponse> callback) {
        call("bindAccount", ServiceResponse.class, callback, "username", username, "password", password);
    }

    // ---- profiles ----

    /** The signed-in user's profile, with his campuses and their subjects. */
    public void getMyProfile(ResponseCallback<MyProfileResponse> callback) {
        call("getMyProfile", MyProfileResponse.class, callback);
    }

    public void updateProfile(eUpdateProfileKey key, String value, ResponseCallback<ApiResponseStatus> callback) {
        call("updateProfile", ApiResponseStatus.class, callback, "key", key, "value", value);
    }

    /** The QR code parents scan to follow their child; page is the page it opens. */
    public void getParentQrCode(String code, String serverId, String page, String institutionCode,
                                gson_ParentQrCodeArgu.Data data, ResponseCallback<ParentQRCodelResponse> callback) {
        call("getParentQrCode", ParentQRCodelResponse.class, callback, "code", code, "serverId", serverId,
                "page", page, "institutionCode", institutionCode, "data", data);
    }

    // ---- users ----

    public void getUserInfo(String userId, ResponseCallback<UserInfoResponse> callback) {
        call("getUserInfo", UserInfoResponse.class, callback, "userId", userId);
    }

    /** Looks a user up by account (phone or user name). */
    public void findUser(String account, ResponseCallback<UserInfoResponse> callback) {
        call("findUser", UserInfoResponse.class, callback, "account", account);
    }

    /** Whether account has applied to join the institution. */
    public void checkApplicant(String account, ResponseCallback<ApplicantResponse> callback) {
        call("checkApplicant", ApplicantResponse.class, callback, "account", account);
    }

    /** How the signed-in teacher relates to userId (is it one of my students...). */
    public void getUserRelation(String userId, ResponseCallback<RelationResponse> callback) {
        call("getUserRelation", RelationResponse.class, callback, "userId", userId);
    }

    /** Registers a new account; the answer holds the new user. */
    public void register(RegisterOption option, ResponseCallback<AuthResponse> callback) {
        call("register", AuthResponse.class, callback, "option", option);
    }

    /** Self-registration: the owner of mobile, with the code sent to it, joins the institution instId. */
    public void registerInInstitution(String instId, String nickname, String mobile, String code, String password,
                                      ResponseCallback<ServiceResponse> callback) {
        call("registerInInstitution", ServiceResponse.class, callback, "instId", instId, "nickname", nickname,
                "mobile", mobile, "code", code, "password", password);
    }

    /** A super admin (by his adminToken) acts as role: a session of his own with that role. */
    public void switchRole(String adminToken, eGroupRole role, ResponseCallback<AuthResponse> callback) {
        call("switchRole", AuthResponse.class, callback, "adminToken", adminToken, "role", role);
    }

    public void updateUserInfo(Gson_UserInfo info, ResponseCallback<GetUserResponse> callback) {
        call("updateUserInfo", GetUserResponse.class, callback, "info", info);
    }

    public void updateUserInfo(String userId, gson_UpdateUserInfoArgu argu, ResponseCallback<GetUserResponse> callback) {
        call("updateUserInfo", GetUserResponse.class, callback, "userId", userId, "info", argu);
    }

    /** Sets the names the signed-in user sees for userId; null leaves one as it is. */
    public void updateUserRemark(String userId, String nickname, String nicknameNote, String remark,
                                 ResponseCallback<GetUserResponse> callback) {
        call("updateUserRemark", GetUserResponse.class, callback, "userId", userId, "nickname", nickname,
                "nicknameNote", nicknameNote, "remark", remark);
    }

    public void uploadPhoto(String userId, String photoUrl, FileUploadOption.eUploadImage type,
                            ResponseCallback<ApiResponseStatus> callback) {
        call("uploadPhoto", ApiResponseStatus.class, callback, "userId", userId, "photoUrl", photoUrl, "type", type);
    }

    /** The answer lists the students that could not be deleted, and why. */
    public void deleteStudent(String userId, ResponseCallback<DeleteStudentMessage> callback) {
        call("deleteStudent", DeleteStudentMessage.class, callback, "userId", userId);
    }

    /** Sets how long a user's account stays valid. */
    public void setUserTime(SUserTimeArgu argu, ResponseCallback<ApiResponseStatus> callback) {
        call("setUserTime", ApiResponseStatus.class, callback, "argu", argu);
    }
}
