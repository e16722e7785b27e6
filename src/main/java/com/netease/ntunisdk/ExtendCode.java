package com.netease.ntunisdk;

/**
 * The respCode/respMsg pairs that SdkExtend's answers carry.
 */
public enum ExtendCode {
    SUCCESS(0, "success"),
    METHOD_NOT_FOUND(1, "methodId not exist"),
    UNKNOWN_ERROR(10000, "unknown error");

    private final int mCode;
    private final String mDescribe;

    ExtendCode(int code, String describe) {
        mCode = code;
        mDescribe = describe;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescribe() {
        return mDescribe;
    }
}
