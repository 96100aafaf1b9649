/*
 * Builds the app's modal dialogs on the shared R.style.add_dialog theme and hands the user's
 * choices back through listener callbacks. It also runs an update flow. Most methods inflate a
 * layout, look up its views, wire click handlers that call the listener and then dismiss, and show
 * the dialog. The update path runs showUpdateDialog, then downFile on a worker thread writing
 * under ApiUtils.FILE/android_tweets, then down on MyApplication.handler, then update to launch
 * the package installer. downFile and the Runnables it posts share the static counters totalLength
 * and downedFileLength.
 */
package com.cyvenix.tweets.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.application.MyApplication;
import com.cyvenix.tweets.http.ApiUtils;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.listener.ConfirmCleanListener;
import com.cyvenix.tweets.listener.CopyArticleListener;
import com.cyvenix.tweets.listener.DeleteListener;
import com.cyvenix.tweets.view.CountDownTextView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class DialogUtil {

	/**
	 * Loads url into the dialog's ImageView through ImageUntil before showing; tapping outside
	 * closes it.
	 */
	public static void getQRCode(final Context context,String url) {
		final Dialog dialog = new Dialog(context,
				R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_qr_code);
		ImageView imgQrcode = (ImageView) dialog
				.findViewById(R.id.img_qrcode);
		ImageUntil.loadImage(context, url, imgQrcode);
		dialog.show();
	}
	public static void login(
			final Context context,String userId){
		// Prompts only when userId is exactly empty, and any other value returns without a dialog;
		// a null userId throws on equals. Yes opens LoginActivity, then dismisses.
		if(userId.equals("")){
			final Dialog dialog = new Dialog(context, R.style.add_dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dialog_data_login);
			TextView yesTxv = (TextView) dialog.findViewById(R.id.yes);
			yesTxv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentLogin=new Intent(context,LoginActivity.class);
					context.startActivity(intentLogin);
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}
	/**
	 * Yes runs listener.confirm() and closes the dialog; closing it by tapping outside skips the
	 * callback.
	 */
	public static void Recharge(
			final Context context,CopyArticleListener listener){
		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_huiyuan);
		TextView yesTxv = (TextView) dialog.findViewById(R.id.yes);
		yesTxv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.confirm();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Static layout with no handlers of its own; only an outside tap or back closes it.
	 */
	public static void showExplain(Context context){
		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_explain);
		dialog.show();
	}
	/**
	 * Puts money into tv_money unformatted, exactly as passed; tv_confirm calls listener.confirm()
	 * and then dismisses.
	 */
	public static void showExtract(Context context,final String money,CopyArticleListener listener){
		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_extract);
		TextView tvMoney= (TextView) dialog.findViewById(R.id.tv_money);
		TextView tvConfirm=(TextView)dialog.findViewById(R.id.tv_confirm);
		tvMoney.setText(money);
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.confirm();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Both buttons close the dialog but go to different callbacks: yes passes article to
	 * listener.confirm and no passes it to listener.clean. An outside tap closes it with neither,
	 * so a caller gets at most one callback, not exactly one.
	 */
	public static void ConfirmClean(
			final Context context, String title,Article  article,
			final ConfirmCleanListener listener) {

		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_yes_no);

		TextView titleTxv = (TextView) dialog.findViewById(R.id.lixi_txv_1);
		TextView yesTxv = (TextView) dialog.findViewById(R.id.yes);
		TextView noTxv = (TextView) dialog.findViewById(R.id.no);
		titleTxv.setText(title);

		yesTxv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.confirm(article);
				dialog.dismiss();
			}
		});

		noTxv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.clean(article);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Shares dialog_yes_no with ConfirmClean, but here only yes acts, passing id and type to
	 * listener.delete; no just dismisses.
	 */
	public static void delete(
			final Context context, String title,
			final String id,final String type, final DeleteListener listener) {

		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_yes_no);

		TextView titleTxv = (TextView) dialog.findViewById(R.id.lixi_txv_1);
		TextView yesTxv = (TextView) dialog.findViewById(R.id.yes);
		TextView noTxv = (TextView) dialog.findViewById(R.id.no);
		titleTxv.setText(title);

		yesTxv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.delete(id,type);
				dialog.dismiss();
			}
		});

		noTxv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Two steps: the proving button requests a code through getTicket, then confirm checks the
	 * typed code before passing the phone number on.
	 */
	public static void setPhone(final Context context, String title, final ConfirmCleanListener listener) {
		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_set_phone);
		final EditText etPhone = (EditText) dialog.findViewById(R.id.et_phone);
		final EditText etProving = (EditText) dialog.findViewById(R.id.et_proving);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		final TextView tvCode = (TextView) dialog.findViewById(R.id.tv_code);
		TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);
		final CountDownTextView tvProving = (CountDownTextView) dialog.findViewById(R.id.tv_proving);
		tvProving.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// countDown starts before the phone check, so the timer runs even when the field
				// is empty and no request is sent.
				tvProving.countDown();
				if(!etPhone.getText().toString().equals("")){
					getTicket(context, etPhone.getText().toString(), tvCode);
				}else{
					ToastUtil.ToastMsgShort(context,"请先输入手机号");
				}

			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Compares the typed code with the text getTicket writes into tvCode on a 200
				// reply. On a match the phone number goes to listener.confirm(String) and the
				// dialog closes; otherwise a toast shows and the dialog stays open.
				if(tvCode.getText().toString().equals(etProving.getText().toString())){
					listener.confirm(etPhone.getText().toString());
					dialog.dismiss();
				}else{
					ToastUtil.ToastMsgShort(context,"验证码输入错误");
				}
			}
		});
		dialog.show();
	}

	/**
	 * Shows a thumbnail and title; tv_edit calls listener.confirm().
	 */
	public static void copyArticle(
			final Context context, String title,String imgurl, final CopyArticleListener listener) {

		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_copy_article);

		TextView tvEdit = (TextView) dialog.findViewById(R.id.tv_edit);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
		final ImageView imgThumb= (ImageView) dialog.findViewById(R.id.img_thumb);
		tvTitle.setText(title);
		ImageUntil.loadImage(context, imgurl, imgThumb);
		tvTitle.setText(title);
		tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.confirm();
				dialog.dismiss();
			}
		});
		// Runs on every dismissal, whether it comes from tv_edit, an outside tap or back, so an
		// edit tap yields confirm() followed by onDismiss().
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				listener.onDismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Posts phone as a form parameter; any exception thrown while the request is being built is
	 * caught and ignored.
	 */
	private static void getTicket(final Context mContext, String phone, final TextView tvCode) {
		try {
			RequestParams params=new RequestParams();
			params.put("phone",phone);
			HttpUtil.post("https://sms.example/recommend/api/actions/base.php?a=send_msg",params,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode,JSONObject jsonObj) {
					try{
						Log.i("mylog","code=" + jsonObj.getString("code"));
						if(jsonObj!=null){
							// Only code "200" counts as sent: data is written into tvCode, which
							// setPhone later compares with the user's input, and any other code
							// toasts the server's msg. A reply lacking these keys makes getString
							// throw a JSONException, which the catch below absorbs.
							if(   (jsonObj.getString("code").equals("200"))){
								ToastUtil.ToastMsgShort(mContext,"发送成功");
									tvCode.setText("" + jsonObj.getString("data"));

							}else{
								ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, jsonObj);
				}

				@Override
				public void onFailure(Throwable error, JSONObject jsonObj) {
					super.onFailure(error, jsonObj);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * The prompt cannot be cancelled and has only a positive button. Agreeing clears
	 * MyApplication.isUpdata, which update sets back to true once the installer starts. It then
	 * sets progressDialog up as a horizontal bar and starts downFile.
	 */
	public static void showUpdateDialog(Context mContext, final String downloadurl, final String version, final ProgressDialog progressDialog, Handler handler) {

			AlertDialog.Builder builder=new AlertDialog.Builder(mContext).setTitle("提示").setMessage("发现新版本,确定要下载吗？");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.isUpdata=false;
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setTitle("更新");
					progressDialog.setMessage("下载中...");
					progressDialog.setIndeterminate(false);
					progressDialog.setProgress(100);
					progressDialog.setCancelable(true);
					downFile(mContext, downloadurl,version,progressDialog,handler);

				}
			});
			builder.create().show();

	}
	/**
	 * Written by downFile's worker thread and read by the Runnables it posts; downFile zeroes
	 * downedFileLength at each start.
	 */
	static long totalLength;
	static int downedFileLength=0;
	/**
	 * Shows the dialog and streams url into ApiUtils.FILE/android_tweets/name on a new thread in
	 * reads of up to 1024 bytes, tracking progress in KiB. On success down() closes the dialog and
	 * starts the install; on ClientProtocolException or IOException the dialog is dismissed and no
	 * install starts.
	 */
	public static void downFile(final Context context, final String url, final String name,
								final ProgressDialog progressDialog,final Handler handler) {
		progressDialog.show();
		downedFileLength = 0;
		// Creates the parent first so that the nested directory can be made inside it.
		FileUtils.createDirFile(ApiUtils.FILE);
		FileUtils.createDirFile(ApiUtils.FILE+"/android_tweets");
		final File file = new File(ApiUtils.FILE+"/android_tweets", name);
		FileProvider.getUriForFile(context, "com.wpc.tweets", file);
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response
							.getEntity();
					 totalLength = entity.getContentLength();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The cast applies before the division, so the max is in whole KiB:
							// 5,242,880 bytes gives 5120. An unknown length (-1 from
							// getContentLength) gives 0.
							progressDialog.setMax((int) totalLength/1024);
						}
					});
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						fileOutputStream = new FileOutputStream(file);
						byte[] buf=new byte[1024];
						int ch;
						// read returns -1 at end of stream. Each chunk adds its byte count, and
						// the posted update shows whole KiB, so 3,000 bytes gives 2. The Runnable
						// reads the field when it runs, so it may show a later total.
						while((ch=is.read(buf))!=-1){
							fileOutputStream.write(buf, 0, ch);
							downedFileLength+=ch;
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.setProgress(downedFileLength/1024);
								}
							});
						}
					}
					fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						// Reached only after the whole stream has been written and closed.
						down(context, name, progressDialog);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
		}.start();
	}
	/**
	 * Moves to MyApplication.handler's thread to cancel the progress dialog and launch the
	 * installer, since downFile calls this from its worker thread.
	 */
	static void down(final Context context,final String name,final ProgressDialog progressDialog) {
		MyApplication.handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.cancel();
				update(context,name);
			}
		});
	}
	/**
	 * Rebuilds the same path downFile wrote to, so name must match. FLAG_ACTIVITY_NEW_TASK lets a
	 * context that is not an Activity start the installer.
	 */
	static void update(Context context,String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(ApiUtils.FILE+"/android_tweets", name);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri apkUri= FileProvider.getUriForFile(context, "com.wpc.tweets", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}

		context.startActivity(intent);
		// Set as soon as startActivity returns, without waiting for the installation to finish.
		MyApplication.isUpdata=true;
	}
}
