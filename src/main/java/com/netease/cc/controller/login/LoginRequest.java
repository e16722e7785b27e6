/*
 * Login flow: create fills a Builder with the credential fields, and build freezes them plus
 * autoLogin into a JSON body. execute sends that body through TcpClient and stores the reply in
 * the static reply field.
 */
package com.netease.cc.controller.login;

import com.netease.cc.common.log.CLog;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TcpClient;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Logs in to the live server over the TCP channel (command sid 3, cid 1); keeps the reply. */
public class LoginRequest {

    private static final String TAG = "LoginRequest";
    /** The live server's last login reply. */
    public static JSONObject reply;
    private final JSONObject mBody;

    private LoginRequest(JSONObject body) {
        mBody = body;
    }

    public static Builder create(int type, String account, String token, String phone) {
        return new Builder(type, account, token, phone);
    }

    public void execute() {
        // The shared tag TAG lets removeRequest("LoginRequest") drop every pending login at once.
        TcpClient.getInstance().send((short) 3, (short) 1, mBody, TAG, new TcpResponseHandler() {
            @Override
            public void onResponse(String actionTag, short sid, short cid, JsonData jsonData) {
                // Runs on the main thread, which is where reply is written.
                reply = jsonData.mJsonData;
                CLog.i(TAG, "login reply: " + reply);
            }
        });
    }

    public static class Builder {
        /**
         * The keys type, account, token, phone and autoLogin become the top-level fields of the
         * login body.
         */
        private final Map<String, Object> mBody = new HashMap<>();
        public boolean autoLogin;

        Builder(int type, String account, String token, String phone) {
            mBody.put("type", type);
            mBody.put("account", account);
            mBody.put("token", token);
            mBody.put("phone", phone);
        }

        public LoginRequest build() {
            // autoLogin is copied only here, so it must be set before build; each build makes a
            // separate JSONObject.
            mBody.put("autoLogin", autoLogin);
            return new LoginRequest(new JSONObject(mBody));
        }
    }
}
