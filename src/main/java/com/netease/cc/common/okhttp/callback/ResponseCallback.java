/*
 * Callback contract for one request: onResponse gets the parsed body, onError the failure, and
 * both get the same int id.
 */
package com.netease.cc.common.okhttp.callback;

/**
 * Hears a request's result on the main thread: the body as a JSONObject (null for an empty body),
 * or the failure.
 */
public interface ResponseCallback {

    void onResponse(Object response, int id);

    void onError(Exception e, int id);
}
