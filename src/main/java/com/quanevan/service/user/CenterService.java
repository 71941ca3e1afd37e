package com.quanevan.service.user;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.user.model.UserServerResponse;

/**
 * The account center shared by all servers: it knows which servers a phone number has accounts
 * on, and sends the codes for signing in by phone.
 */
public class CenterService extends ServiceBase {
    /** What a verification code sent by SMS is for. */
    public enum eSMSType {
        login
    }

    public CenterService() {
        super("center");
    }

    /** product names the app the code is for. */
    public void sendSmsCode(String phone, String captcha, eSMSType type, String product,
                            ResponseCallback<ServiceResponse> callback) {
        call("sendSmsCode", ServiceResponse.class, callback, "phone", phone, "captcha", captcha, "type", type,
                "product", product);
    }

    public void queryUserServers(String phone, ResponseCallback<UserServerResponse> callback) {
        call("queryUserServers", UserServerResponse.class, callback, "phone", phone);
    }

    public void getUserServers(String phone, ResponseCallback<UserServerResponse> callback) {
        queryUserServers(phone, callback);
    }
}
