/*
 * Reads a NetResponse body as UTF-8 text and reports it to the request's NetResponseHandler. A 200
 * with a non-empty body gives onHandle(code, text), and other outcomes give null text. Code 1,
 * which lies outside the HTTP status range, marks a local failure: no response at all, or an error
 * while reading the stream.
 */
package com.netease.ntunisdk.httpdns.net;

import android.net.http.Headers;
import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 网络请求Http/Https，响应结果为字符串类型
 */
public class NetHttpdnsResquest extends NetRequest {
	
	/** 网络请求httpdns TAG */
	private static final String TAG = "NetHttpdnsResquest";

	/**
	 * constructor
	 * @param oriUrl
	 * @param host
	 * @param method
	 * @param header
	 * @param body
	 */
	public NetHttpdnsResquest(String oriUrl, String host, String method, Headers header, String body) {
		super(oriUrl, host, method, header, body);
	}
	
	/**
	 * constructor
	 * @param oriUrl
	 * @param host
	 * @param method
	 * @param header
	 * @param body
	 */
	public NetHttpdnsResquest(String oriUrl, String host, String method, HashMap<String, Object> header, String body) {
		super(oriUrl, host, method, header, body);
	}

	//NetResquestImpl接口方法
	@Override
	public void handle(NetResponse response) {
		super.handle(response);
		
		LogUtil.i(TAG, "NetStringRequest [handle] start");
		if(null != response) {
			int code = response.getmStatusCode();
			LogUtil.i(TAG, "NetStringRequest [handle] code=" + code);
			
			// The handler is taken from the request stored in the response, which NetCenter sets
			// to the request it sent.
			NetRequest request = response.getmRequest();
			if(200 == code) {
				InputStream inputStream = response.getmInputStream();
				
				try {
					InputStreamReader in = new InputStreamReader(inputStream, "utf-8");
		    		BufferedReader br = new BufferedReader(in);
		    		String line = null;
		    		StringBuilder cache = new StringBuilder();
		    		String result = null;
		    		
		    		//读行
					while((line = br.readLine()) != null) {
						cache.append(line);
					}
					result = cache.toString();
					if(TextUtils.isEmpty(result)) {
						// An empty body returns here without calling the handler, so the caller
						// gets no callback at all.
						return;
					}
					
					//网络结果
					LogUtil.i(TAG, TAG + " [handle] 网络内容=" + result);
					
					//结果回调
					if(null != request.getmNetResponseHandler()) {
			        	request.getmNetResponseHandler().onHandle(code, result);
					} else {
						LogUtil.i(TAG, TAG + " [handle] NetResponseHandler is null");
					}
				} catch(UnsupportedEncodingException e) {
					LogUtil.i(TAG, TAG + " [handle] UnsupportedEncodingException=" + e.toString());
					e.printStackTrace();
					// Outside the success path the handler is called without a null check, so it
					// must be set before the request is sent.
					request.getmNetResponseHandler().onHandle(1, null);
				} catch(IOException e) {
					LogUtil.i(TAG, TAG + " [handle] IOException=" + e.toString());
					e.printStackTrace();
					request.getmNetResponseHandler().onHandle(1, null);
		    	}
			} else {
				// Non-200 codes, including 3xx since redirects are not followed, are passed
				// through with null text.
				request.getmNetResponseHandler().onHandle(code, null);
			}
		} else {
			LogUtil.i(TAG, "NetStringRequest [handle] response is null");
			// With no response there is no request to read, so this object's own handler is used.
			getmNetResponseHandler().onHandle(1, null);
		}
	}
}
