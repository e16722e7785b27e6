// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
