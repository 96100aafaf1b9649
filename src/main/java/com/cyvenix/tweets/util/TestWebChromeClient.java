/*
 * Hands the modern file-chooser callback to the wrapped client, while the legacy openFileChooser
 * answers null at once, so the page's upload request ends with no file unless a subclass overrides
 * it.
 */
package com.cyvenix.tweets.util;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 包装一个WebChromeClient，并补上Android 4.1~4.4 WebView调用的隐藏方法openFileChooser，
 * 以便子类统一处理网页选文件
 */
public class TestWebChromeClient extends WebChromeClient {
	private final WebChromeClient mWrapped;

	public TestWebChromeClient(WebChromeClient wrapped) {
		mWrapped = wrapped;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Only this callback is delegated; every other callback keeps the base WebChromeClient
		// behaviour, not the wrapped client's.
		return mWrapped.onShowFileChooser(webView, filePathCallback, fileChooserParams);
	}

	/**
	 * Android 4.1~4.4 选文件；默认不选，直接回调null
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		uploadMsg.onReceiveValue(null);
	}
}
