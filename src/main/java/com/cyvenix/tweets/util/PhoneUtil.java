/*
 * Starts a direct phone call when the CALL_PHONE permission is held; otherwise it only asks for
 * that permission and dials nothing.
 */
package com.cyvenix.tweets.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PhoneUtil {

	/**
	 * 拨打电话，没有权限时先申请
	 */
	public static void call(Activity activity, Context context, String phone) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 comes back in the activity's permission result, and nothing here
			// retries the call, so it must be made again after a grant.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
