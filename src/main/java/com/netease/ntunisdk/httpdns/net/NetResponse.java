package com.netease.ntunisdk.httpdns.net;

import java.io.InputStream;

/**
 * 网络请求结果类
 */
public class NetResponse {
	
	/** 网络结果TAG */
	private static final String TAG = "NOne_Response";
	
	/** 返回码 */
	private int mStatusCode;

	/** 请求实体 */
	private NetRequest mRequest;
	
	/** 请求结果流，http的数据都通过流获取 */
	private InputStream mInputStream;
	
	/**
	 * constructor
	 * @param code int
	 * @param request NetRequest
	 * @param inputStream InputStream
	 */
	public NetResponse(int code, NetRequest request, InputStream inputStream) {
		// NetCenter builds this only after getInputStream returned, so the stream is open; reading
		// it is left to the request's handle.
		this.mStatusCode = code;
		this.mRequest = request;
		this.mInputStream = inputStream;
	}

	/**
	 * 
	 * @return Integer
	 */
	public int getmStatusCode() {
		// The HTTP status; handlers also use 1 to signal failure, which is not a real HTTP status.
		return mStatusCode;
	}

	/**
	 * 
	 * @param mStatusCode Integer
	 */
	public void setmStatusCode(int mStatusCode) {
		this.mStatusCode = mStatusCode;
	}

	/**
	 * 
	 * @return NetRequest
	 */
	public NetRequest getmRequest() {
		return mRequest;
	}

	/**
	 * 
	 * @param mRequest NetRequest
	 */
	public void setmRequest(NetRequest mRequest) {
		this.mRequest = mRequest;
	}

	/**
	 * 
	 * @return InputStream
	 */
	public InputStream getmInputStream() {
		return mInputStream;
	}

	/**
	 * 
	 * @param mInputStream InputStream
	 */
	public void setmInputStream(InputStream mInputStream) {
		this.mInputStream = mInputStream;
	}
	
}
