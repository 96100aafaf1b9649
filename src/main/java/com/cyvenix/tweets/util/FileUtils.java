/*
 * Two small file helpers: one creates a directory together with any missing parents, and one takes
 * the path part of a Uri.
 */
package com.cyvenix.tweets.util;

import android.net.Uri;

import java.io.File;

public class FileUtils {

	/**
	 * 目录不存在时创建
	 */
	public static void createDirFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 文件Uri(file://或不带scheme)对应的路径，取不到时为""
	 */
	public static String getPath(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return "";
		}
		return uri.getPath();
	}
}
