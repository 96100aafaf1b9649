package com.cyvenix.tweets.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cyvenix.tweets.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * 图片工具：加载（universal-image-loader，由MyApplication初始化）、选图、上传
 */
public class ImageUntil {

	/**
	 * Gray is shown while loading, for an empty address, and on failure. RGB_565 stores 2 bytes
	 * per pixel instead of ARGB_8888's 4.
	 */
	private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.gray).showImageForEmptyUri(R.color.gray).showImageOnFail(R.color.gray)
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	// 启动页广告每次都是新地址，不缓存
	private static final DisplayImageOptions START_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false).build();

	public static void loadImage(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(toUri(url), imageView, IMAGE_OPTIONS);
	}

	/**
	 * 头像，地址为空（未登录）时显示默认底色
	 */
	public static void loadAvatarImage(Context context, String url, ImageView imageView) {
		loadImage(context, url, imageView);
	}

	public static void loadStartImage(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(toUri(url), imageView, START_OPTIONS);
	}

	// 本地文件路径转为file://
	private static String toUri(String url) {
		return url != null && url.startsWith("/") ? "file://" + url : url;
	}

	/**
	 * 下载图片（须在子线程调用），失败为null
	 */
	public static Bitmap getBitmap(String url) {
		// loadImageSync blocks until the image is downloaded and decoded, which is why a worker
		// thread is required.
		return ImageLoader.getInstance().loadImageSync(url);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// JPEG at quality 85 drops any alpha channel. The bitmap is recycled only after compress
		// has written its bytes, and only when needRecycle asks for it; after that the caller must
		// not use it.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 打开相册选图
	 */
	public static void openPic(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 选中图片的文件路径，取不到时为""
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		// content Uris are resolved through MediaStore's DATA column, and any other scheme, such
		// as file, uses the Uri's path directly.
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null) {
				try {
					// A missing row or a null DATA value gives "", and the finally block closes
					// the cursor on every path.
					if (cursor.moveToFirst() && cursor.getString(0) != null) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
			return "";
		}
		return uri.getPath() == null ? "" : uri.getPath();
	}

	/**
	 * multipart/form-data上传文件，files为 字段名->文件路径，返回服务器应答；失败为""
	 */
	public static String formUpload(String urlStr, Map<String, String> files, String contentType) {
		// Adding the current time to the boundary makes it unlikely to occur inside the file
		// bytes.
		String boundary = "----TweetsBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			// The connection times out after 10 s and each read after 30 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> entry : files.entrySet()) {
				File file = new File(entry.getValue());
				// An empty contentType means each file's type is guessed from its name, with
				// application/octet-stream as the fallback; a non-empty contentType applies to
				// every file.
				String type = TextUtils.isEmpty(contentType) ? URLConnection.guessContentTypeFromName(file.getName()) : contentType;
				// For the entry "file" → "/x/a.jpg", this writes "--" + boundary, then
				// name="file"; filename="a.jpg", then Content-Type image/jpeg, then a blank line.
				// The file bytes follow, then a CRLF.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter adds "--" after the boundary; without it the server cannot
			// find the end of the body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// getInputStream completes the request and throws for an HTTP error status, which
			// lands in the catch and returns "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so "\n" is added back after each line and the result
				// always ends with a newline when non-empty.
				result.append(line).append("\n");
			}
			reader.close();
			return result.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// disconnect runs in finally, so the connection is released on both success and
			// failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
