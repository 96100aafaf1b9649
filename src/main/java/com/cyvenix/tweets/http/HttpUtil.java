/*
 * Wraps one static AsyncHttpClient in static GET and POST helpers; the client is set up once with
 * a 20-second timeout and an Api-Version header. The POST overloads send either form parameters or
 * a JSON string body typed application/json. Two POST overloads and one GET overload first read a
 * stored token through SharePreferenceUtil and add request headers. Those headers stay on the
 * shared client, so they go with every later request, whichever helper sends it. Each request
 * helper prints and swallows exceptions, so a failure while building or sending a request is not
 * reported to the handler.
 */
package com.cyvenix.tweets.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Public and mutable. The static block sends its value when the class loads, and some
	 * overloads add the header again, so a later change to code takes effect on their next
	 * request.
	 */
	public static String code = "4";
	public static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(20000);// 设置链接超时
		client.addHeader("Api-Version", code);// 设置客户端版本
	}

	//基础请求用例
	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) { 
		try {
			client.post(urlString, params, res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 外链请求用例
	public static void post(Context mContext, String urlString,
			JSONObject jsonParams, AsyncHttpResponseHandler res) { 
		try {
			// A null jsonParams leaves entity null, so the request goes out with no body but still
			// declares application/json.
			StringEntity entity = null;//SE格式的数据进行传参。  
	        if (jsonParams != null)  
	            entity = new StringEntity(jsonParams.toString(), "UTF-8");  
			client.post(mContext, urlString, entity, "application/json", res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发给自己服务器的请求,添加请求头部
	 * 
	 * @param mContext
	 * @param urlString
	 * @param jsonParams
	 * @param res
	 */
	public static void post(Context mContext, String urlString,
			JSONObject jsonParams, JsonHttpResponseHandler res) { 
		try {
			StringEntity entity = null;//SE格式的数据进行传参。  
	        if (jsonParams != null)  
	            entity = new StringEntity(jsonParams.toString(), "UTF-8");  
			SharePreferenceUtil shareUtils = new SharePreferenceUtil(mContext);
			String token = "Bearer "
					+ shareUtils.getParam(ApiUtils.ACCESS_TOKEN, "");
			if (!token.equals("")) {
				// 发给自己服务器的请求
				client.addHeader("Authorization", "Bearer "
						+ shareUtils.getParam(ApiUtils.PERSONAL_TOKEN, ""));// 设置令牌
				client.addHeader("Terminal-Type",
						"Android " + getPackageInfo(mContext).versionCode);// 设置客户端版本
				client.addHeader("Api-Version", code);// 设置客户端版本
			}
			client.post(mContext, urlString, entity, "application/json", res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static PackageInfo getPackageInfo(Context mContext) {
		PackageInfo pi = null;
		try {
			PackageManager pm = mContext.getPackageManager();
			pi = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when the package lookup throws; callers read versionCode from the result.
		return pi;
	}

	public static void get(String urlString, BinaryHttpResponseHandler bHandler) {
		try {
			client.get(urlString, bHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		try {
			client.get(urlString, params, res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 基础请求用例
	public static void post(String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// Java picks this overload over the AsyncHttpResponseHandler one whenever the handler's
		// static type is JsonHttpResponseHandler or a subclass, so such callers get the logging
		// and the refreshed Api-Version header.
		try {
			Log.i("mylog","请求json"+params.toString());
			client.addHeader("Api-Version", code);// 设置客户端版本
			client.post(getAbsoluteUrl(url), params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void post(String url, HashMap<String, byte[]> hashMap,
			JsonHttpResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams(hashMap);
			client.post(getAbsoluteUrl(url), params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void post(String url, JSONObject postData,
			JsonHttpResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			if (postData != null) {
				// The whole JSON object is sent as a single form field named postData, not as a
				// JSON body.
				params.put("postData", postData.toString());
			}
			client.post(getAbsoluteUrl(url), params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Returns its input unchanged, so every URL passed to the overloads that call it must
		// already be absolute.
		return relativeUrl;
	}

	public static void get(Context mContext, String urlString,
			RequestParams params, JsonHttpResponseHandler res) {
		try {
			// 设置请求头部
			SharePreferenceUtil shareUtils = new SharePreferenceUtil(mContext);
			// Example: a stored value abc gives the token string Token abc, which only decides
			// whether to send. The header named Token carries the raw abc without the prefix.
			String token = (shareUtils
					.getParam(ApiUtils.ACCESS_TOKEN, "").equals("") ? ""
					: "Token "
							+ shareUtils.getParam(ApiUtils.ACCESS_TOKEN, ""))
					+ "";
			if (!token.equals("")) {
				// 发给自己服务器的请求
				client.addHeader("Token",
						shareUtils.getParam(ApiUtils.ACCESS_TOKEN, "") + "");
			}
			client.get(urlString, params, res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 支持自定义请求头部的请求
     * @param context
     * @param url
     * @param params
     * @param responseHandler
     */
    public static void post(Context context,String url, RequestParams params, JsonHttpResponseHandler responseHandler) { 
    	try {
			SharePreferenceUtil shareUtils = new SharePreferenceUtil(context);
			String token = (shareUtils
					.getParam(ApiUtils.ACCESS_TOKEN, "").equals("") ? ""
					: "Token "
							+ shareUtils.getParam(ApiUtils.ACCESS_TOKEN, ""))
					+ "";
			// Same rule as the GET helper: the Token header is added only when a value is stored,
			// and it carries that value without the prefix.
			if (!token.equals("")) {
				// 发给自己服务器的请求
				client.addHeader("Token",
						shareUtils.getParam(ApiUtils.ACCESS_TOKEN, "") + "");
			}
			client.post(getAbsoluteUrl(url), params, responseHandler); 
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
