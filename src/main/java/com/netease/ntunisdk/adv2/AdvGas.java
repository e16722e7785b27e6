package com.netease.ntunisdk.adv2;

/**
 * The ad-confirm service's answer, as AdvUtil.confirmAdv hands it on.
 */
public class AdvGas {
    public enum AdvGasCallbackResult {
        SUCCESS, FAIL
    }

    public interface AdvGasCallback {
        /** answer is the service's reply, or the error when it could not be asked. */
        void onResult(AdvGasCallbackResult result, String answer);
    }
}
