/*
 * A single shared instance sends a request synchronously on the calling thread and passes the
 * result to that request's own handle method.
 */
package com.netease.ntunisdk.httpdns.net;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

/**
 * 网络请求中心代理类
 */
public class NetProxy {
	
	/** 网络请求代理TAG */
	private static final String TAG = "Net_Proxy";
	
	/** NetProxy instance */
	private static NetProxy mNetproxy = null;
	
	/**
	 * constructor
	 */
	private NetProxy() {
	}

	/**
	 * 获取NetProxy实体实例
	 * @return NetProxy
	 */
	public static NetProxy getInstance() {
		if(null == mNetproxy) {
			mNetproxy = new NetProxy();
		}
		
		return mNetproxy;
	}
	
	/**
	 * 发送网络请求
	 * @param request NetRequest
	 */
	public void sendRequest(NetRequest request) {
		LogUtil.i(TAG, "NetProxy [sendRequest]");
		NetResponse respon = NetCenter.excute(request);
		// respon may be null; handle must cope with that, as NetHttpdnsResquest does by reporting
		// code 1.
		request.handle(respon);
	}
}
