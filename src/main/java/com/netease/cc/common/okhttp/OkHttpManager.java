/*
 * Sends GET requests and returns JSON on the main thread. A request is made with get(), given a
 * URL and parameters, and sent by execute. execute first lets the shared manager's callback change
 * the parameters, then puts them in the query in insertion order and enqueues the call on OkHttp's
 * threads. Every outcome is posted through a Handler on the main looper, so responseCallback
 * always runs there. onResponse and onError both receive 0 as their second argument.
 */
package com.netease.cc.common.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.okhttp.callback.ResponseCallback;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * GET requests over OkHttp. Each request's parameters pass through {@link #callback} before it is
 * sent; the body comes back parsed to a JSONObject on the main thread.
 */
public class OkHttpManager {

    private static OkHttpManager mInstance;
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Created along with the manager, so that results reach the main thread whichever thread sent
     * the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Sees each request's parameters before it is sent. */
    public Callback callback;

    public static OkHttpManager getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpManager.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpManager();
                }
            }
        }
        return mInstance;
    }

    public static GetRequest get() {
        return new GetRequest();
    }

    public interface Callback {
        void onRequest(Map<String, String> params);
    }

    /** Signs each request: adds "sign", the MD5 of its parameters sorted by name. */
    public static class EncryptionCallbackImp implements Callback {
        @Override
        public void onRequest(Map<String, String> params) {
            StringBuilder text = new StringBuilder();
            // TreeMap sorts by key, so {b=2, a=1} gives "a=1&b=2&", with the trailing & included.
            // A "sign" already present is hashed too and then replaced.
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
                // BigInteger drops leading zero bytes, and %032x pads the result back to 32
                // lowercase hex digits. The sign comes last in the query because it is added after
                // the others.
                params.put("sign", String.format("%032x", new BigInteger(1, md5)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class GetRequest {
        private String mUrl;
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public GetRequest url(String url) {
            mUrl = url;
            return this;
        }

        public GetRequest addParam(String key, Object value) {
            // String.valueOf turns null into "null". A repeated key takes the new value but keeps
            // its first position.
            mParams.put(key, String.valueOf(value));
            return this;
        }

        /**
         * Returns this unchanged; the URL is only assembled in execute.
         */
        public GetRequest build() {
            return this;
        }

        public void execute(final ResponseCallback responseCallback) {
            final OkHttpManager manager = getInstance();
            if (manager.callback != null) {
                manager.callback.onRequest(mParams);
            }
            // A URL that is not http or https makes HttpUrl.get throw here, on the caller's
            // thread, after the callback has run and before anything is sent.
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
            manager.mClient.newCall(new Request.Builder().url(url.build()).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    manager.mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onError(e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Try-with-resources closes the body on every path.
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            // A non-2xx status is turned into an exception so that it reaches
                            // onError through the same catch as the other failures.
                            throw new IOException("HTTP " + response.code());
                        }
                        String text = body.string();
                        // A blank body gives onResponse a null JSONObject; text that is not JSON
                        // throws and ends in onError.
                        JSONObject json = text.trim().isEmpty() ? null : new JSONObject(text);
                        manager.mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseCallback.onResponse(json, 0);
                            }
                        });
                    } catch (Exception e) {
                        manager.mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseCallback.onError(e, 0);
                            }
                        });
                    }
                }
            });
        }
    }
}
