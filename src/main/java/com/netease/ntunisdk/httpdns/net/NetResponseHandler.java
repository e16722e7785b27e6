package com.netease.ntunisdk.httpdns.net;

/**
 * 网络请求结果回调
 */
public interface NetResponseHandler {
	
	/**
	 * @param statusCode the HTTP status, or 1 when the request failed
	 * @param result the body, or null
	 */
	void onHandle(int statusCode, String result);
}
