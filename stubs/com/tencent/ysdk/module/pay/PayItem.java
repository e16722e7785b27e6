// Stand-in for YSDK (the app-store SDK: sign-in and billing) that SdkMyApp calls.
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public String name;
    public String desc;
    public int price;
    public int num;
    public String unit;
}
