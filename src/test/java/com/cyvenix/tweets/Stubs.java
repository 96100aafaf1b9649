package com.cyvenix.tweets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvenix.stubserver.StubServer;
import com.cyvenix.stubserver.wechat.WeChatApiStub;
import com.cyvenix.stubserver.wechat.WeChatAppStub;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Test helpers: the server replacement and the WeChat stand-ins, started once per JVM, and ways to wait and look. */
public final class Stubs {
	public static StubServer server;
	public static WeChatApiStub wxApi;
	public static WeChatAppStub wechat;
	private static final AtomicInteger requests = new AtomicInteger();

	private Stubs() {
	}

	/** Starts the stand-ins (once) and makes this test's application see WeChat installed. */
	public static synchronized void start() throws Exception {
		if (server == null) {
			server = StubServer.start(443, new File(System.getProperty("stub.data", "stubs/server/data")));
			wxApi = new WeChatApiStub().start();
			wechat = new WeChatAppStub(wxApi);
			// the app's HTTP client runs its requests here, counted for quiet()
			HttpUtil.client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
				@Override
				public void execute(Runnable request) {
					requests.incrementAndGet();
					super.execute(request);
				}

				@Override
				protected void afterExecute(Runnable request, Throwable t) {
					requests.decrementAndGet();
				}
			});
		}
		WeChatAppStub.install(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until cond holds; fails after timeoutMs. */
	public static void waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			sleep(10);
		}
	}

	/** The user publishes the article, then user 1 reads that copy the given number of times; returns its id. */
	public static String publishedAndRead(String uid, String articleId, int reads) throws Exception {
		String mine = post("sendArticle", "user_id=" + uid + "&article_id=" + articleId).getJSONObject("data").getString("article_id");
		for (int i = 0; i < reads; i++) {
			post("readArticle", "user_id=1&article_id=" + mine + "&table_name=r_user_article");
		}
		return mine;
	}

	/** Waits until the app's HTTP client has no request left and the main looper has handled their answers. */
	public static void quiet() {
		waitFor(() -> requests.get() == 0, 10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (HTTP calls, timers) run for ms while the main looper runs. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The next started activity intent of the app, waiting for it. */
	public static Intent nextStarted(long timeoutMs) {
		Application app = RuntimeEnvironment.getApplication();
		final Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
		return found[0];
	}

	/** The request the app sent to WeChat (an intent to the com.tencent.mm package), waiting for it. */
	public static Intent toWeChat(long timeoutMs) {
		Application app = RuntimeEnvironment.getApplication();
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		}, timeoutMs);
		return found[0];
	}

	/** Answers the app's pending WeChat request as the WeChat app would, through WXEntryActivity. */
	public static ActivityController<WXEntryActivity> answerWeChat(WeChatAppStub.Outcome outcome) {
		Application app = RuntimeEnvironment.getApplication();
		Intent back = wechat.answer(app, toWeChat(5000), outcome);
		return Robolectric.buildActivity(WXEntryActivity.class, back).setup();
	}

	/** Signs a new WeChat user in through LoginActivity and the stand-ins; returns the server's user id. */
	public static String signIn() throws Exception {
		start();
		wxApi.user = new WeChatApiStub.User();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.tv_wechat_login).performClick();
		answerWeChat(WeChatAppStub.Outcome.OK);
		waitFor(() -> !"".equals(SharePreferenceUtil.getParam("USER_ID", "") + ""), 10000);
		return SharePreferenceUtil.getParam("USER_ID", "") + "";
	}

	/** Scrolls the pull view's list to its last row and pulls up there, as a user asks for the next page. */
	public static void pullUpAtEnd(PullToRefreshBase<? extends AbsListView> pull) {
		AbsListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		settle(0);
		drag(pull, 100, 400, 100, 100);
	}

	/** A finger from (x0, y0) to (x1, y1) over v: down, ten moves 10 ms apart, up; then the main looper runs. */
	public static void drag(View v, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		settle(0);
	}

	/** Posts an action to the server's user.php as another client would; returns its answer, which must be code 200. */
	public static JSONObject post(String action, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/recommend/api/actions/user.php?a=" + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer;
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			answer = new JSONObject(in.useDelimiter("\\A").next());
		}
		assertEquals(answer.toString(), "200", answer.getString("code"));
		return answer;
	}

	/** The texts of the visible TextViews under v, in order, joined by " | ". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(sb.length() > 0 ? " | " : "").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** What an activity's window shows. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
