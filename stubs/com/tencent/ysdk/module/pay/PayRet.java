// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
// A payment's answer: ret 0 with payState 0 paid, 1 cancelled, 2 failed, -1 unknown; ret 1 with flag.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo;
}
