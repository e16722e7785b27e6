// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
// A signed-in account: flag 0 for success; platform 1 or 2 for the two sign-in apps.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int errorCode;
    public int platform = 1;
    public String open_id = "ysdk_player";
    public String nick_name = "player";
    public String pf = "ysdk_pf";
    public String pf_key = "ysdk_pfkey";
    public String accessToken = "ysdk_token";
    public String payToken = "ysdk_paytoken";

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
