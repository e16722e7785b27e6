// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
// The account's real-name state: realName 1 when registered, adultType 2 for an adult.
package com.tencent.ysdk.module.antiaddiction.model;

public class CertificationRect {
    public int errorCode;
    public String msg = "";
    public int realName = 1;
    public int adultType = 2;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public int isRealName() {
        return realName;
    }

    public int getAdultType() {
        return adultType;
    }
}
