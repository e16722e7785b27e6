// Stand-in for the Douyin open SDK: an authorization (sign-in) request with its scope.
package com.bytedance.sdk.open.aweme.authorize.model;

public class Authorization {
    public static class Request {
        public String scope;
    }
}
