package com.netease.ntunisdk.httpdns.net;

/**
 * 网络请求结果处理接口
 */
public interface NetResquestImpl {
	
	/**
	 * @param response NetResponse, null when the request failed
	 */
	void handle(NetResponse response);
}
