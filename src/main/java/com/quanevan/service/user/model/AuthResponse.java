/*
 * Login result holding the token, the user and the subject list, plus instId and an offlineMode
 * flag that is read through isOfflineMode.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 登录/切换机构的结果：令牌、用户和他可进入的科目。
 */
public class AuthResponse extends ServiceResponse {
    public String token;
    public SUser user;
    public List<SSubject> courses;
    /** 这次登录所在的机构（切换科目/校区后的）；空表示还没选 */
    public String instId;
    /** 没有网络时由本机给出的答复（离线模式），不是服务器的结果 */
    public boolean offlineMode;

    public boolean isOfflineMode() {
        return offlineMode;
    }
}
