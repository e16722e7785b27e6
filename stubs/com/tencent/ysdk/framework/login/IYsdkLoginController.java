// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
package com.tencent.ysdk.framework.login;

public interface IYsdkLoginController {
    void onGameLoginSuccess();
}
