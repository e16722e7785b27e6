package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

/**
 * One order: what the game sells, and the status the channel gives it.
 */
public class OrderInfo {
    private final String productId;
    private String productName;
    private String orderDesc;
    private String orderCurrency;
    private String orderEtc;
    private String signature;
    private float productCurrentPrice;
    private int count = 1;
    private int orderStatus;
    /** Product id of each channel, keyed by channel name. */
    private final Map<String, String> sdkPids = new HashMap<String, String>();

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public float getProductCurrentPrice() {
        return productCurrentPrice;
    }

    public void setProductCurrentPrice(float productCurrentPrice) {
        this.productCurrentPrice = productCurrentPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Map<String, String> getSdkPids() {
        return sdkPids;
    }

    @Override
    public String toString() {
        return "OrderInfo{productId=" + productId + ", count=" + count + ", status=" + orderStatus + "}";
    }
}
