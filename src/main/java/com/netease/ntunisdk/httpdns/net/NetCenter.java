/*
 * Sends one HTTP or HTTPS request described by a NetRequest through HttpURLConnection and wraps
 * the status code, the request and the response stream in a NetResponse. excute picks excuteHttp
 * or excuteHttps by URL scheme. Both follow the same steps: join the parameters into a query
 * string, add it to the URL for GET, and swap a domain suffix in the URL and Host header when the
 * global area from HttpDNSProxy is set and not "0". They then set headers, Range and Host before
 * connecting. The HTTPS path also installs a socket factory and a hostname verifier that checks
 * the certificate against the Host header. Exceptions raised while connecting are logged and give
 * a null result.
 */
package com.netease.ntunisdk.httpdns.net;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 网络连接中心
 */
public class NetCenter {
	
	/** 网络连接TAG */
	private static final String TAG = "Net";
	
	/**
	 * contructor
	 */
	public NetCenter() {
		
	}
	
	/**
	 * 执行网络请求，网络请求可以是http请求，也可以是https请求
	 * @param request NetRequest
	 * @return NetResponse
	 */
	public static NetResponse excute(NetRequest request) {
		LogUtil.i(TAG, "NetCenter [excute]");
		// Stays null when the request is null, its URL is empty, or the URL starts with neither
		// scheme.
		NetResponse respon = null;
		if(null == request) {
			LogUtil.i(TAG, "NetCenter [excute] request error");
		} else {
			String oriUrl = request.getmUrl();
			LogUtil.i(TAG, "NetCenter [excute] oriUrl=" + oriUrl);
			
			if(!TextUtils.isEmpty(oriUrl)) {
				// https is tested first because every https URL also starts with http.
				if(oriUrl.startsWith("https")) {
					LogUtil.i(TAG, "NetCenter [excute] excuteHttps");
					respon = excuteHttps(request);
				} else if(oriUrl.startsWith("http")) {
					LogUtil.i(TAG, "NetCenter [excute] excuteHttp");
					respon = excuteHttp(request);
				}
			} else {
				LogUtil.i(TAG, "NetCenter [excute] oriUrl error");
			}
		}
		
		return respon;
	}
	
	/**
	 * 执行http网络请求
	 * @param request NetRequest
	 * @return NetResponse
	 */
	public static NetResponse excuteHttp(NetRequest request) {
		LogUtil.i(TAG, "NetCenter [excuteHttp]");
		NetResponse respon = null;
		if(null == request) {
			LogUtil.i(TAG, "NetCenter [excuteHttp] request error");
		} else {
			String oriUrl = request.getmUrl();
			String host = request.getmHost();
			String method = request.getmMethod();
			int connectTimeOut = request.getmConnectTimeOut();
			int readTimeOut = request.getmReadTimeOut();
			// The area comes from the shared HttpDNSProxy singleton, not from the request, so the
			// same request can reach a different host depending on global state at the time of the
			// call.
			String area = HttpDNSProxy.getInstance().getmArea();
			Map<String, Object> mParam = request.getmParams();
			
			LogUtil.i(TAG, "NetCenter [excuteHttp] oriUrl=" + oriUrl +
					", host=" + host + 
					", method=" + method +  
					", connectTimeOut=" + connectTimeOut + 
					", readTimeOut=" + readTimeOut);

            //参数检查
            if(TextUtils.isEmpty(oriUrl)) {
            	LogUtil.i(TAG, "NetCenter [excuteHttp] oriUrl error");
            }
            if(TextUtils.isEmpty(method)) {
            	LogUtil.i(TAG, "NetCenter [excuteHttp] method error");
            }
            
            //构造参数
            StringBuilder tp = new StringBuilder();
            // tp holds key=value pairs joined by &, in the map's iteration order, with each value
            // turned to text by append. For GET it goes into the URL and for POST it becomes the
            // body. Example: {a=1, b=2} gives a=1&b=2.
            if(mParam != null && mParam.size() > 0) {
	           	LogUtil.i(TAG, "NetCenter [excuteHttp] mParam=" + mParam.toString());
	           	Set<Entry<String, Object>> entrys = mParam.entrySet();
	            for(Entry<String, Object> entry : entrys) {
	            	if(tp.length() > 0) {
	        			tp.append("&");
	        		}
	            	tp.append(entry.getKey());
	            	tp.append("=");
	            	tp.append(entry.getValue());
	            }
	           	
	            //GET方式，将参数加入到URL
	            if("GET".equalsIgnoreCase(method) && tp.length() > 0) {
            		// Example with the parameter a=1: a URL ending in ? becomes …?a=1, one already
            		// holding ?x=0 becomes …?x=0&a=1, and one with no ? becomes …?a=1.
            		if(oriUrl.endsWith("?")) {
            			oriUrl = oriUrl + tp.toString();
            		} else if(oriUrl.contains("?")) {
            			oriUrl = oriUrl + "&" + tp.toString();
            		} else {
            			oriUrl = oriUrl + "?" + tp.toString();
            		}
	            }
            }
            
            //非默认区域时替换域名
            if(!TextUtils.isEmpty(area) && !"0".equals(area)) {
            	// This runs on the whole URL after the query is attached, so matching text inside
            	// parameter values is replaced too.
            	oriUrl = oriUrl.replaceAll("netease.com", "easebar.com");
            	LogUtil.i(TAG, "NetCenter [excute] oriUrl easebar oriUrl=" + oriUrl);
            }
            
            //链接
            try {
	        	URL url = new URL(oriUrl);
	        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        	// Redirects are not followed, so a 3xx status reaches the caller as the response
	        	// code.
	        	conn.setInstanceFollowRedirects(false);  
	        	conn.setConnectTimeout(connectTimeOut);
	        	conn.setReadTimeout(readTimeOut);
	     		// Output stays off unless the POST branch below turns it on.
	     		conn.setDoOutput(false);
	     		conn.setRequestProperty("Accept-Encoding", "");
	     		// Any method other than POST is replaced by GET further down, before connecting.
	     		conn.setRequestMethod(method);
	     		
	        	//添加headers
	     		HashMap<String, Object> headerMap = request.getmHeaderMap();
	     		if(headerMap != null && headerMap.size() >0) {
	     			Set<Entry<String, Object>> entry = headerMap.entrySet();
		        	for(Entry<String, Object> header : entry){
		        		LogUtil.i(TAG, "NetCenter [excuteHttp] entry.getKey()=" + header.getKey() +", entry.getValue()=" + header.getValue());
		        		// Header values are cast to String. A value of another type throws
		        		// ClassCastException, which the last catch handles, so the method returns
		        		// null.
		        		conn.setRequestProperty(header.getKey(), (String) header.getValue());
		           	}
	     		}
	        	
			
		     	//设置Range请求头
        		String start = request.getmStart();
        		String end = request.getmEnd();
        		// The default "-1" means no Range header. Start "100" with end "-1" gives
        		// bytes=100-, and start "0" with end "499" gives bytes=0-499.
        		if(!TextUtils.isEmpty(start) && !"-1".equals(start)) {
    	           	LogUtil.i(TAG, "NetCenter [excuteHttp] set start&end");
    	           	StringBuilder sb = new StringBuilder();
    	           	sb.append("bytes=");
    	           	sb.append(start);
    	           	sb.append("-");
    	           	if(!TextUtils.isEmpty(end) && !"-1".equals(end)) {
    	           		sb.append(end);
    	           	}
    	           	conn.setRequestProperty("Range", sb.toString());
    	        }
		     	
		     	//重新设置HOST
		     	if(!TextUtils.isEmpty(host)) {
		     		//非默认区域时替换域名
		            if(!TextUtils.isEmpty(area) && !"0".equals(area)) {
		            	// The same suffix swap as the URL is applied here, so the Host header and
		            	// the URL stay in step.
		            	host = host.replaceAll("netease.com", "easebar.com");
		            	LogUtil.i(TAG, "NetCenter [excute] host easebar host=" + host);
		            }
		            // An explicit Host replaces the one taken from the URL, so the URL can name a
		            // different address than the domain the server sees.
		            conn.setRequestProperty("Host", host);
		     	}
			
	     		//POST方式，将参数写入请求体
	     		// Written last: getOutputStream opens the connection, and no header can be set after it.
		     	if("POST".equalsIgnoreCase(method)) {
		        	LogUtil.i(TAG, "NetCenter [excuteHttp] post");
		        	conn.setDoOutput(true);
		        	OutputStream os = conn.getOutputStream();
		        	BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		        	wr.write(tp.toString());
		        	wr.flush();
		        	wr.close();
		        	os.close();
		     	} else {
		     		conn.setRequestMethod("GET");
		     	}
		        LogUtil.i(TAG, "NetCenter [excuteHttp] connect");
		        // For POST, getOutputStream has already opened the connection, and connect is then
		        // ignored.
		        conn.connect();
		        LogUtil.i(TAG, "NetCenter [excuteHttp] connect finished");
		        
		        // For a status of 400 or above, getInputStream throws, so the IOException catch
		        // leaves the result null instead of carrying that code.
		        respon = new NetResponse(conn.getResponseCode(), request, conn.getInputStream());
	        } catch (MalformedURLException e) {
				LogUtil.i(TAG, "NetCenter [excuteHttp] MalformedURLException=" + e);
				e.printStackTrace();
	        } catch (IOException e) {
	        	LogUtil.i(TAG, "NetCenter [excuteHttp] IOException=" + e);
				e.printStackTrace();
			} catch(Exception e) {
				// Runtime exceptions, such as the header cast, are caught too, so callers only
				// ever see null for a failure here.
				LogUtil.i(TAG, "NetCenter [excuteHttp] Exception=" + e);
				e.printStackTrace();
			}
		}
		
		return respon;
	}
	
	/**
	 * 执行https网络请求
	 * @param request NetRequest
	 * @return NetResponse
	 */
	public static NetResponse excuteHttps(NetRequest request) {
		// Follows the same steps as excuteHttp, plus the TLS setup before connecting. The
		// parameter, Range and Host handling match the comments there.
		LogUtil.i(TAG, "NetCenter [excuteHttps]");
		NetResponse respon = null;
		if(null == request) {
			LogUtil.i(TAG, "NetCenter [excuteHttps] request error");
		} else {
			String oriUrl = request.getmUrl();
			String host = request.getmHost();
			String method = request.getmMethod();
			int connectTimeOut = request.getmConnectTimeOut();
			int readTimeOut = request.getmReadTimeOut();
			String area = HttpDNSProxy.getInstance().getmArea();
			Map<String, Object> mParam = request.getmParams();
			
			LogUtil.i(TAG, "NetCenter [excuteHttps] oriUrl=" + oriUrl +
					", host=" + host + 
					", method=" + method +  
					", connectTimeOut=" + connectTimeOut + 
					", readTimeOut=" + readTimeOut);

            //参数检查
            if(TextUtils.isEmpty(oriUrl)) {
            	LogUtil.i(TAG, "NetCenter [excuteHttps] oriUrl error");
            }
            if(TextUtils.isEmpty(method)) {
            	LogUtil.i(TAG, "NetCenter [excuteHttps] method error");
            }
            
            //构造参数
            StringBuilder tp = new StringBuilder();
            if(mParam != null && mParam.size() > 0) {
	           	LogUtil.i(TAG, "NetCenter [excuteHttps] mParam=" + mParam.toString());
	           	Set<Entry<String, Object>> entrys = mParam.entrySet();
	            for(Entry<String, Object> entry : entrys) {
	            	if(tp.length() > 0) {
	        			tp.append("&");
	        		}
	            	tp.append(entry.getKey());
	            	tp.append("=");
	            	tp.append(entry.getValue());
	            }
	            
	            //GET方式，将参数加入到URL
	            if("GET".equalsIgnoreCase(method) && tp.length() > 0) {
            		if(oriUrl.endsWith("?")) {
            			oriUrl = oriUrl + tp.toString();
            		} else if(oriUrl.contains("?")) {
            			oriUrl = oriUrl + "&" + tp.toString();
            		} else {
            			oriUrl = oriUrl + "?" + tp.toString();
            		}
	            }
            }
            
            //非默认区域时替换域名
            if(!TextUtils.isEmpty(area) && !"0".equals(area)) {
            	oriUrl = oriUrl.replaceAll("netease.com", "easebar.com");
            	LogUtil.i(TAG, "NetCenter [excute] oriUrl easebar oriUrl=" + oriUrl);
            }
            
            //链接
            try {
	        	URL url = new URL(oriUrl);
	        	// The cast only succeeds for an https URL, which excute guarantees. A direct call
	        	// with an http URL throws ClassCastException, which the last catch handles.
	        	HttpsURLConnection mHttpsConn = (HttpsURLConnection) url.openConnection();
	        	mHttpsConn.setInstanceFollowRedirects(false);  
	        	mHttpsConn.setConnectTimeout(connectTimeOut);
	        	mHttpsConn.setReadTimeout(readTimeOut);
	        	mHttpsConn.setDoOutput(false);
	        	mHttpsConn.setRequestProperty("Accept-Encoding", "");
	        	mHttpsConn.setRequestMethod(method);
			
	     		//添加headers
		     	HashMap<String, Object> headerMap = request.getmHeaderMap();
		     	if(headerMap != null && headerMap.size() >0) {
		     		Set<Entry<String, Object>> entry = headerMap.entrySet();
		        	for(Entry<String, Object> header : entry){
		        		LogUtil.i(TAG, "NetCenter [excuteHttps] entry.getKey()=" + header.getKey() +", entry.getValue()=" + header.getValue());
		        		mHttpsConn.setRequestProperty(header.getKey(), (String) header.getValue());
		           	}
		     	}
	        	
		     	
		     	//设置Range请求头
        		String start = request.getmStart();
        		String end = request.getmEnd();
        		if(!TextUtils.isEmpty(start) && !"-1".equals(start)) {
    	           	LogUtil.i(TAG, "NetCenter [excuteHttps] set start&end");
    	           	StringBuilder sb = new StringBuilder();
    	           	sb.append("bytes=");
    	           	sb.append(start);
    	           	sb.append("-");
    	           	if(!TextUtils.isEmpty(end) && !"-1".equals(end)) {
    	           		sb.append(end);
    	           	}
    	           	mHttpsConn.setRequestProperty("Range", sb.toString());
    	        }
		     	
		     	//重新设置HOST
		     	if(!TextUtils.isEmpty(host)) {
		     		//非默认区域时替换域名
		            if(!TextUtils.isEmpty(area) && !"0".equals(area)) {
		            	host = host.replaceAll("netease.com", "easebar.com");
		            	LogUtil.i(TAG, "NetCenter [excute] host easebar host=" + host);
		            }
		     		mHttpsConn.setRequestProperty("Host", host);
		     	}
		     	//设置socket工厂对象
				TlsSniSocketFactory sslSocketFactory = new TlsSniSocketFactory(mHttpsConn);
				// The factory is built from this connection and must be set before connect,
				// because HttpsURLConnection rejects a new factory once connected.
				mHttpsConn.setSSLSocketFactory(sslSocketFactory);
				//设置域名校验，按请求的Host头校验证书
				mHttpsConn.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						String host = null;
						
						try{
							host = mHttpsConn.getRequestProperty("Host");
							if(TextUtils.isEmpty(host)) {
								host = hostname;
							}
						} catch(Exception e) {
							// If reading the property throws, host stays null and verification
							// returns false.
							LogUtil.i(TAG, "NetCenter [excuteHttps] verify Exception=" + e.toString());
							e.printStackTrace();
						}
						
						if(!TextUtils.isEmpty(host)) {
							// The platform's default verifier does the actual match; only the name
							// passed to it is changed.
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
						}
						
						return false;
					}
				});
				
		     	//POST方式，将参数写入请求体
			    // Written last: getOutputStream opens the connection, and no header can be set after it.
		     	if("POST".equalsIgnoreCase(method)) {
		        	LogUtil.i(TAG, "NetCenter [excuteHttps] post");
		        	mHttpsConn.setDoOutput(true);
		        	OutputStream os = mHttpsConn.getOutputStream();
			        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			        wr.write(tp.toString());
			        wr.flush();
			        wr.close();
			        os.close();
		     	} else {
		     		// Any method other than POST is sent as GET.
		     		mHttpsConn.setRequestMethod("GET");
		     	}
			    mHttpsConn.connect();
			    LogUtil.i(TAG, "NetCenter [excuteHttps] connect");
			    // As in excuteHttp, a status of 400 or above makes getInputStream throw, and the
			    // result stays null.
			    respon = new NetResponse(mHttpsConn.getResponseCode(), request, mHttpsConn.getInputStream());
			} catch (MalformedURLException e) {
				LogUtil.i(TAG, "NetCenter [excuteHttps] MalformedURLException=" + e);
				e.printStackTrace();
		    } catch (IOException e) {
		       	LogUtil.i(TAG, "NetCenter [excuteHttps] IOException=" + e);
				e.printStackTrace();
			} catch(Exception e) {
				LogUtil.i(TAG, "NetCenter [excuteHttps] Exception=" + e);
				e.printStackTrace();
			}
		}
		
		return respon;
	}
}
