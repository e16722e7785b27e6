package com.netease.ntunisdk.httpdns.net;

import android.net.http.Headers;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求抽象类
 */
public abstract class NetRequest implements NetResquestImpl {
	
	/** 网络请求TAG */
	private static final String TAG = "NOne_Request";
	
	/** 请求地址 */
	private String mUrl;
	
	/** 真实域名 */
	private String mHost;

	/** 请求头Headers */
	private Headers mHeaders;
	
	/** 请求头hashmap */
	private HashMap<String, Object> mHeaderMap;
	
	/** 请求内容 */
	private String mBody;
	
	/** 请求方式，默认GET */
	private String mMethod = "GET";
	
	/** 连接超时时间，默认5000，单位ms */
	private int mConnectTimeOut = 5 * 1000;
	
	/** 读取超时时间，默认5000，单位ms */
	private int mReadTimeOut = 5 * 1000;
	
	/** 请求参数**/
	private Map<String, Object> mParams;
	
	/** 起始位置 **/
	private String mStart = "-1";
	
	/** 结束位置 **/
	private String mEnd = "-1";
	
	/** 解析回调 */
	private NetResponseHandler mNetResponseHandler = null;
	
	/**
	 * constructor
	 * @param oriUrl
	 * @param host
	 * @param method
	 * @param headers
	 * @param body
	 */
	public NetRequest(String oriUrl, String host, String method, Headers headers, String body) {
		// This form keeps the Headers object and leaves the header map null. The method passed in
		// replaces the "GET" default, even when it is null.
		this.mUrl = oriUrl;
		this.mHost = host;
		this.mMethod = method;
		this.mHeaders = headers;
		this.mBody = body;
	}
	
	/**
	 * constructor
	 * @param oriUrl
	 * @param host
	 * @param method
	 * @param header
	 * @param body
	 */
	public NetRequest(String oriUrl, String host, String method, HashMap<String, Object> header, String body) {
		// This form keeps the header map and leaves the Headers object null; map values must be
		// Strings to be sent.
		this.mUrl = oriUrl;
		this.mHost = host;
		this.mMethod = method;
		this.mHeaderMap = header;
		this.mBody = body;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getmUrl() {
		return mUrl;
	}

	/**
	 * 
	 * @param mUrl String
	 */
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	/**
	 * 
	 * @return String
	 */
	public String getmHost() {
		return mHost;
	}

	/**
	 * 
	 * @param mHost String
	 */
	public void setmHost(String mHost) {
		this.mHost = mHost;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getmMethod() {
		return mMethod;
	}

	/**
	 * 
	 * @param mMethod String
	 */
	public void setmMethod(String mMethod) {
		this.mMethod = mMethod;
	}

	/**
	 * 
	 * @return Headers
	 */
	public Headers getmHeaders() {
		return mHeaders;
	}

	/**
	 * 
	 * @param mHeaders Headers
	 */
	public void setmHeaders(Headers mHeaders) {
		this.mHeaders = mHeaders;
	}

	/**
	 * 
	 * @return String
	 */
	public String getmBody() {
		return mBody;
	}

	/**
	 * 
	 * @param mBody String
	 */
	public void setmBody(String mBody) {
		this.mBody = mBody;
	}

	/**
	 * 
	 * @return int
	 */
	public int getmConnectTimeOut() {
		// Milliseconds, 5000 by default; 0 means no limit.
		return mConnectTimeOut;
	}

	/**
	 * 
	 * @param mConnectTimeOut int
	 */
	public void setmConnectTimeOut(int mConnectTimeOut) {
		this.mConnectTimeOut = mConnectTimeOut;
	}

	/**
	 * 
	 * @return int
	 */
	public int getmReadTimeOut() {
		return mReadTimeOut;
	}

	/**
	 * 
	 * @param mReadTimeOut int
	 */
	public void setmReadTimeOut(int mReadTimeOut) {
		this.mReadTimeOut = mReadTimeOut;
	}


	/**
	 * 
	 * @return Map&lt;String, Object&gt;
	 */
	public Map<String, Object> getmParams() {
		// Sent as the query for GET and as the body for POST, joined as key=value pairs.
		return mParams;
	}

	/**
	 * 
	 * @param mParam Map&lt;String, Object&gt;
	 */
	public void setmParams(Map<String, Object> mParam) {
		this.mParams = mParam;
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getmStart() {
		// "-1" (the default) or empty means no Range header.
		return mStart;
	}

	/**
	 * 
	 * @param mStart String
	 */
	public void setmStart(String mStart) {
		this.mStart = mStart;
	}

	/**
	 * 
	 * @return String
	 */
	public String getmEnd() {
		// "-1" (the default) or empty leaves the range open-ended.
		return mEnd;
	}

	/**
	 * 
	 * @param mEnd String
	 */
	public void setmEnd(String mEnd) {
		this.mEnd = mEnd;
	}
	
	/**
	 * 
	 * @return HashMap&lt;String, Object&gt;
	 */
	public HashMap<String, Object> getmHeaderMap() {
		return mHeaderMap;
	}

	/**
	 * 
	 * @param mHeaderMap HashMap&lt;String, Object&gt;
	 */
	public void setmHeaderMap(HashMap<String, Object> mHeaderMap) {
		this.mHeaderMap = mHeaderMap;
	}
	
	/**
	 * 
	 * @return NetResponseHandler
	 */
	public NetResponseHandler getmNetResponseHandler() {
		return mNetResponseHandler;
	}

	/**
	 * 
	 * @param mNetResponseHandler NetResponseHandler
	 */
	public void setmNetResponseHandler(NetResponseHandler mNetResponseHandler) {
		this.mNetResponseHandler = mNetResponseHandler;
	}
	
	/**
	 * Does nothing by default; NetProxy passes the response here, null on failure.
	 */
	@Override
	public void handle(NetResponse nResponse) {
	}

	@Override
	public String toString() {
		// The body and the Headers object are not included.
		String msg = "NetRequest mUrl=" + mUrl + ", mHost=" + mHost + ", mMethod=" + mMethod;
		if(null != mHeaderMap) {
			msg += ", mHeaderMap=" + mHeaderMap.toString();
		}
		if(null != mParams) {
			msg += ", mParams=" + mParams.toString();
		}
		return msg;
	}
	
}
