/*
 * Reads and writes values in one shared preferences file for the whole app, choosing the typed
 * setter or getter from the runtime type of the value or of the default. The context comes from
 * MyApplication when it has one, else from the application context saved by any constructed
 * instance, so at least one of these must be set before the static methods run.
 */
package com.cyvenix.tweets.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyvenix.tweets.application.MyApplication;

/**
 * 全应用共用一个SharedPreferences，既可实例调用也可静态调用
 */
public class SharePreferenceUtil {
	private static final String FILE_NAME = "tweets_share";
	@SuppressLint("StaticFieldLeak")
	private static Context appContext;

	public SharePreferenceUtil(Context context) {
		// 某些页面调用时context可能还为null
		if (context != null) {
			// The application context is kept instead of the given one so that the static field
			// does not hold on to an Activity.
			appContext = context.getApplicationContext();
		}
	}

	private static SharedPreferences getSp() {
		Context context = MyApplication.getContext() != null ? MyApplication.getContext() : appContext;
		// If neither context source is set, context is null and this line throws
		// NullPointerException.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据，按值的类型存
	 */
	public static void setParam(String key, Object object) {
		SharedPreferences.Editor editor = getSp().edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else {
			// Any other type, such as Double, is stored as its toString text.
			editor.putString(key, object == null ? null : object.toString());
		}
		editor.apply();
	}

	/**
	 * 读取数据，按默认值的类型取
	 */
	public static Object getParam(String key, Object defaultObject) {
		SharedPreferences sp = getSp();
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		}
		// A default of any other type reads the key as a string, so the default must have the type
		// the value was saved with; reading an int key with a String default throws
		// ClassCastException.
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}
}
