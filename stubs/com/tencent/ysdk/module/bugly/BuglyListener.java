// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
