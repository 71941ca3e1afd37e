package com.quanevan.service.common;

import com.google.gson.JsonObject;

/**
 * One server service: its methods send their arguments by name.
 */
public class ServiceBase {
    private final String name;

    protected ServiceBase(String name) {
        this.name = name;
    }

    /** args are name, value pairs. */
    protected <T> void call(String method, Class<T> type, ResponseCallback<T> callback, Object... args) {
        JsonObject body = new JsonObject();
        for (int i = 0; i + 1 < args.length; i += 2) {
            body.add((String) args[i], ServiceClient.gson.toJsonTree(args[i + 1]));
        }
        ServiceClient.post(name, method, body, type, callback);
    }
}
