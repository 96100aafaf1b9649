/*
 * Provides a shared base for the app's screens. onCreate registers the activity with AppManager
 * and sets up the window and volume keys, then calls the four abstract hooks in a fixed order:
 * loadContentView, initView, initData, setListener. Each time the screen starts, onStart reads the
 * clipboard and, if it holds one of two article link forms and showDialog is true, posts it to the
 * server. It then shows a copy-article dialog with the returned title and thumbnail, and
 * confirming it opens ArticleActivity. Subclasses also get title bar setup, navigation and
 * extra-reading helpers, and a progress dialog that is created lazily and dropped on dismiss.
 */
package com.cyvenix.tweets.activity;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.info.GetInsert;
import com.cyvenix.tweets.listener.CopyArticleListener;
import com.cyvenix.tweets.loadingbar.CustomProgressDialog;
import com.cyvenix.tweets.util.AppManager;
import com.cyvenix.tweets.util.DialogUtil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.StringUtil;
import com.cyvenix.tweets.view.SlideBackActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class BaseActivity extends SlideBackActivity implements View.OnClickListener {
	protected static SharePreferenceUtil shareUtils = null;
	/**
	 * Shared converters: gson reads and writes timestamps with milliseconds and writes null
	 * fields, while gsonShi handles time-of-day values only.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();
	public static Gson gsonShi = new GsonBuilder().setDateFormat("HH:mm:ss").serializeNulls().create();
	public Context mContext;

	protected ImageView imgLeft, imgRight;// 左右标题
	protected TextView tvRight, titleTxv;

	ClipboardManager clipboard = null;

	CustomProgressDialog progressDialog = null;
	/**
	 * Gates the clipboard prompt in onStart; it is reset to true on every onCreate, and since it
	 * is protected a subclass can clear it before onStart runs to suppress the prompt.
	 */
	protected boolean showDialog = true;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, which is why this precedes
		// loadContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Activity管理
		AppManager.getAppManager().addActivity(this);
		// 播放按键控制音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// setStatusBarColor exists only from Lollipop on; older versions keep the default status
		// bar.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		showDialog = true;
		// The layout must be set first so that findViewById calls in initView find the views, and
		// data is loaded before listeners are attached.
		loadContentView();
		// shareUtils is static, so every newly created activity replaces the shared instance.
		shareUtils = new SharePreferenceUtil(mContext);
		initView();
		initData();
		setListener();
	}

	/**
	 * 加载页面
	 */
	protected abstract void loadContentView();

	/**
	 * 初始化views:id findview等
	 */
	protected abstract void initView();

	/**
	 * 初始化要显示的数据
	 */
	protected abstract void initData();

	/**
	 * 设置监听
	 */
	protected abstract void setListener();

	/**
	 * 设置标题栏
	 */
	protected void initTitlebar(String title, int leftRes, int rightRes, String txt) {
		titleTxv = (TextView) findViewById(R.id.tv_title);
		titleTxv.setText(title);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setText(txt);

		// Resource ids are positive, so 0 means no button; the left icon turns INVISIBLE and keeps
		// its layout space, while the right icon turns GONE and gives its space up.
		if (leftRes > 0) {
			imgLeft.setImageResource(leftRes);
			imgLeft.setOnClickListener(this);
			imgLeft.setVisibility(View.VISIBLE);
		} else {
			imgLeft.setVisibility(View.INVISIBLE);
		}

		if (rightRes > 0) {
			imgRight.setImageResource(rightRes);
			imgRight.setOnClickListener(this);
			imgRight.setVisibility(View.VISIBLE);
		} else {
			imgRight.setVisibility(View.GONE);
		}

		// The right text is always set, but it only becomes clickable when StringUtil.isEmptyJson
		// reports it non-empty; clicks go to the subclass's onClick.
		if (!StringUtil.isEmptyJson(txt)) {
			tvRight.setOnClickListener(this);
		}
	}

	/**
	 * Activity跳转
	 */
	protected void startActivity(Class<?> cla) {
		startActivity(cla, null);
	}

	/**
	 * Activity跳转
	 */
	protected void startActivity(Class<?> cla, Bundle bundle) {
		Intent intent = new Intent();
		// Explicit intent: the target activity is named by class, and extras are copied only when
		// a bundle is given.
		intent.setClass(this, cla);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 根据Activity别名跳转
	 */
	protected void startActivity(String action) {
		startActivity(action, null);
	}

	/**
	 * 根据Activity别名跳转
	 */
	protected void startActivity(String action, Bundle bundle) {
		Intent intent = new Intent();
		// Implicit intent resolved by the action string; if no activity declares that action,
		// startActivity throws ActivityNotFoundException.
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected String getExtraByBundle(String key) {
		// Returns "" when the key is null or there are no extras; if extras exist but lack the
		// key, String.valueOf(null) yields the text "null".
		String resault = "";
		if (key != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				resault = String.valueOf(bundle.getSerializable(key));
			}
		}
		return resault;
	}

	protected Object getExtraObjectByBundle(String key) {
		if (key != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// Returns the stored Serializable as is; the caller casts it to the expected type.
				return bundle.getSerializable(key);
			}
		}
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The clipboard service is looked up once and cached for later starts.
		if (clipboard == null) {
			clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		}
		// getText returns null when the clipboard is empty, so nothing is requested then.
		if (!(clipboard.getText() == null)) {
			// Public-account article link: it is passed with an empty id and table name, so
			// getData takes the URL branch.
			if (clipboard.getText().toString().contains("https://mp.weixin.qq.com/s")) {
				if (showDialog) {
					getData(clipboard.getText().toString(), "", "");
				}
			} else if (clipboard.getText().toString().contains("://app-server.example/recommend/")) {
				if (showDialog) {
					// The app's own recommend link: article_id and table_name are read from its
					// query string and sent on to getData.
					getData(clipboard.getText().toString(), Uri.parse(clipboard.getText().toString()).getQueryParameter("article_id"), Uri.parse(clipboard.getText().toString()).getQueryParameter("table_name"));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from AppManager's tracking, pairing with the addActivity call in
		// onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 显示进度条
	 */
	protected void startProgressDialog(String msg) {
		// A dialog is built only when none exists, so msg is applied only at creation; calling
		// again while one is showing keeps the first message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			if (msg != null) {
				progressDialog.setMessage(msg);
			}
		}

		progressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next startProgressDialog build a fresh dialog with
			// its own message.
			progressDialog = null;
		}
	}

	// 获取剪切板数据
	private void getData(final String urlStr, final String article_id, final String table_name) {
		// This local Gson, not the configured static one, parses the response in the callback.
		Gson gson = new Gson();

		try {
			String url = "";
			RequestParams params = new RequestParams();
			//说明是公共账号
			if (article_id.equals("")) {
				params.put("url", StringUtil.toBase64String(urlStr));
				url = "/recommend/api/actions/user.php?a=getUrlInfo";
			} else {
				params.put("id", article_id);
				url = "/recommend/api/actions/web.php?a=getUserEdit";
			}

			Log.i("mylog", "获取url标题和图片json" + StringUtil.toBase64String(urlStr) + "+++" + article_id + "++++" + url);
			HttpUtil.post("https://app-server.example" + url, params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						Log.i("mylog", "获取url标题和图片" + jsonObj.toString());
						// The clipboard is cleared as soon as the server accepts the link, so the
						// next onStart does not prompt again for the same text.
						if (!(jsonObj == null) && jsonObj.getString("code").equals("200")) {
							clipboard.setText("");
							String title = "";
							String thumb = "";
							//说明是公共账号
							if (article_id.equals("")) {
								Article article = gson.fromJson(jsonObj.optString("data").toString(), Article.class);
								title = article.title;
								thumb = article.thumb;
							} else {
								// In the id branch the title and thumbnail sit inside the nested
								// insert_id object, not at the top level of data.
								GetInsert articleTemplate = gson.fromJson(jsonObj.optString("data").toString(), GetInsert.class);
								title = articleTemplate.insert_id.title;
								thumb = articleTemplate.insert_id.thumb;
							}
							DialogUtil.copyArticle(BaseActivity.this, title, thumb, new CopyArticleListener() {
								@Override
								public void onDismiss() {
									// Dismissing the dialog also clears the clipboard, so a
									// declined link is not offered again.
									clipboard.setText("");
								}

								@Override
								public void confirm() {
									Intent intent = new Intent(BaseActivity.this, ArticleActivity.class);
									//说明是公共账号
									if (article_id.equals("")) {
										intent.putExtra("article_id", "");
										intent.putExtra("table_name", "");
										intent.putExtra("isAddUrl", "yes");
										intent.putExtra("collect", "");
										intent.putExtra("url", urlStr);
									} else {
										intent.putExtra("article_id", article_id);
										intent.putExtra("table_name", table_name);
										intent.putExtra("isAddUrl", "no");
										intent.putExtra("collect", "");
										intent.putExtra("url", "");
										intent.putExtra("type", "1");
									}
									startActivity(intent);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, jsonObj);
				}

				public void onFailure(Throwable error, JSONObject jsonObj) {
					super.onFailure(error, jsonObj);
				}

				public void onFinish() {
					super.onFinish();
				}

			});
		} catch (Exception e) {
		}
	}
}
