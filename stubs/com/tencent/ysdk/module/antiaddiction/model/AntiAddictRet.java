// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
// An anti-addiction instruction: type 1 or 2 a text prompt, 3 a web page; modal 1 ends the play.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int modal;
    public int type;
    public String title;
    public String content;
    public String url;
    public String ruleFamily;
}
