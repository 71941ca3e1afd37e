/*
 * Asks the app service for the newest version on a platform. The answer reaches the callback
 * parsed as NewestVersionResponse.
 */
package com.quanevan.service.app;

import com.quanevan.service.app.model.NewestVersionResponse;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceBase;

public class VersionService extends ServiceBase {
    public VersionService() {
        super("app");
    }

    public void getNewestVersion(String platform, ResponseCallback<NewestVersionResponse> callback) {
        call("getNewestVersion", NewestVersionResponse.class, callback, "platform", platform);
    }
}
