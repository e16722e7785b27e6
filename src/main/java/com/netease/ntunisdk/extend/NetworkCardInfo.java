/*
 * Lists the device's network interfaces as JSON and sends the list back through
 * ExtendFuncManager.answer. setSdkExtend must supply the channel before answerNetworkCards runs,
 * because the answer goes out with whatever mSdkExtend holds at that moment, which is null until
 * it is set. The list is written into the request object itself, so the same object is passed on
 * as the answer.
 */
package com.netease.ntunisdk.extend;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Reads the device's network cards and answers with them through the channel it was given.
 */
public class NetworkCardInfo {
    private static final String TAG = "NetworkCardInfo";
    private static NetworkCardInfo mInstance;
    private SdkExtend mSdkExtend;

    public static NetworkCardInfo getInstance() {
        if (mInstance == null) {
            synchronized (NetworkCardInfo.class) {
                if (mInstance == null) {
                    mInstance = new NetworkCardInfo();
                }
            }
        }
        return mInstance;
    }

    public void setSdkExtend(SdkExtend sdkExtend) {
        mSdkExtend = sdkExtend;
    }

    /** Answers the request with each card's name, whether it is up, and its addresses. */
    void answerNetworkCards(JSONObject request) throws JSONException {
        ExtendCode code = ExtendCode.SUCCESS;
        try {
            JSONArray cards = new JSONArray();
            // Each interface becomes an object with name, up and addresses; an interface with no
            // addresses gets an empty array.
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                JSONArray addresses = new JSONArray();
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    addresses.put(address.getHostAddress());
                }
                cards.put(new JSONObject().put("name", nic.getName()).put("up", nic.isUp())
                        .put("addresses", addresses));
            }
            // The list is added only after every interface has been read. A SocketException midway
            // therefore leaves the request without networkCards, and the answer goes out with
            // UNKNOWN_ERROR.
            request.put("networkCards", cards);
        } catch (SocketException e) {
            UniSdkUtils.e(TAG, "network cards: " + e.getMessage());
            code = ExtendCode.UNKNOWN_ERROR;
        }
        // A JSONException while building the list escapes the method before this line, so no
        // answer is sent in that case.
        ExtendFuncManager.answer(mSdkExtend, request, code);
    }
}
