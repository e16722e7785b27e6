// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
// The stand-in has no login screen of its own, so these options change nothing in it.
package com.tencent.ysdk.framework.login;

public class YsdkLoginConfig {
    public static class Builder {
        public Builder configPhoneLoginPlatform(boolean on) {
            return this;
        }

        public Builder configCouponViewShownInActivityClassName(String name) {
            return this;
        }

        public Builder configYsdkAutoLogin(boolean on) {
            return this;
        }

        public Builder configSkipYsdkAntiAddiction(boolean skip) {
            return this;
        }

        public Builder configYsdkAntiAddictionDialog(boolean on) {
            return this;
        }

        public YsdkLoginConfig create() {
            return new YsdkLoginConfig();
        }
    }
}
