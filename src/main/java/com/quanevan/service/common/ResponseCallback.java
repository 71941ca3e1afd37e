package com.quanevan.service.common;

/**
 * Receives a service call's answer on the main thread: the response, or the exception that kept it
 * from arriving.
 */
public interface ResponseCallback<T> {
    void onResponse(T response, Exception e);
}
