package com.cyvenix.tweets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvenix.stubserver.wechat.WeChatApiStub;
import com.cyvenix.stubserver.wechat.WeChatAppStub.Outcome;
import com.cyvenix.tweets.activity.ArticleActivity;
import com.cyvenix.tweets.activity.ForwardArticleActivity;
import com.cyvenix.tweets.activity.HomePageActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.activity.UserDetails;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.view.PullToRefreshListView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** WeChat sign-in and sharing through the WeChat stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WeChatSignInShareTest {

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@Test
	public void signedOutListTapSignsInAndMyTabShowsProfile() {
		WeChatApiStub.User user = Stubs.wxApi.user = new WeChatApiStub.User();
		// The nickname embeds five characters of the new openid, so the name the My tab must show
		// belongs to this user and not to one from an earlier test.
		user.nickname = "测试用户" + user.openid.substring(1, 6);
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		Intent login = tapFirstListArticle(home.get(), LoginActivity.class);
		// The home screen is stopped while the login screen is in front and restarted after
		// sign-in, so the My tab is read after a return to home.
		home.pause().stop();

		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, login).setup();
		screen.get().findViewById(R.id.tv_wechat_login).performClick();
		Stubs.answerWeChat(Outcome.OK);
		// LoginActivity finishing is the sign that sign-in completed; the stored USER_ID must then
		// equal the id the stub server gave this openid.
		Stubs.waitFor(screen.get()::isFinishing, 10000);
		assertEquals(Stubs.server.userId(user.openid), pref("USER_ID"));

		home.restart().resume();
		home.get().findViewById(R.id.ll_my).performClick();
		TextView name = (TextView) home.get().findViewById(R.id.tv_username);
		Stubs.waitFor(() -> user.nickname.equals(name.getText().toString()), 10000);
	}

	@Test
	public void cancelOrDenialSaysLoginFailedAndStaysSignedOut() {
		for (Outcome outcome : new Outcome[] {Outcome.CANCEL, Outcome.DENIED}) {
			// Clears earlier toasts so the check below sees only this round's toast, not the one
			// left by the previous outcome.
			ShadowToast.reset();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.tv_wechat_login).performClick();
			Stubs.answerWeChat(outcome);
			// Gives the WXEntryActivity answer time to reach LoginActivity; a failed sign-in
			// leaves the screen open and writes neither OPENID nor USER_ID.
			Stubs.settle(300);
			assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
			assertEquals("", pref("OPENID"));
			assertEquals("", pref("USER_ID"));
		}
	}

	@Test
	public void publishAndShareRecordsSendCancelledShareRemovesNone() throws Exception {
		String userId = Stubs.signIn();
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		Intent open = tapFirstListArticle(home.get(), ArticleActivity.class);
		ActivityController<ArticleActivity> article = Robolectric.buildActivity(ArticleActivity.class, open).setup();
		WebView web = (WebView) article.get().findViewById(R.id.webview);
		// Robolectric runs no page script, so the test takes the object the activity registered as
		// articleDetail and, in shareFrom, hands it the JSON that the page's saveArticle would
		// send back.
		Object page = shadowOf(web).getJavascriptInterface("articleDetail");
		String saved = "{\"title\":\"我的推文\",\"remark\":\"说明\",\"a_id\":\"" + open.getStringExtra("article_id")
				+ "\",\"url\":\"http://api.example/share\",\"thumb\":\"http://api.example/recommend/images/thumb1.png\",\"status\":\"1\"}";

		article.get().findViewById(R.id.tv_right).performClick();
		// The right title button only asks the page to save; in this test the share pop-up is
		// opened through saveArticleDetail inside shareFrom.
		assertEquals("javascript:saveArticle()", shadowOf(web).getLastLoadedUrl());
		shareFrom(article, page, saved, R.id.ll_wechat, Outcome.OK);
		Stubs.waitFor(() -> Stubs.server.count("sends", userId) == 1, 10000);

		shareFrom(article, page, saved, R.id.ll_wechat_circle, Outcome.CANCEL);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		// A cancelled share must add no send; the second of settling lets any late request arrive
		// before the count is checked again.
		Stubs.settle(1000);
		assertEquals(1, Stubs.server.count("sends", userId));

		// an article with no thumbnail is still shared, with no picture
		shareFrom(article, page, saved.replace("http://api.example/recommend/images/thumb1.png", ""), R.id.ll_wechat, Outcome.OK);
		Stubs.waitFor(() -> Stubs.server.count("sends", userId) == 2, 10000);
	}

	@Test
	public void previewShareRecordsForwardUnlessOpenedWithNoSend() throws Exception {
		String userId = Stubs.signIn();
		Intent details = new Intent(RuntimeEnvironment.getApplication(), UserDetails.class).putExtra("user_id", "1")
				.putExtra("nickname", "小美").putExtra("thumb", "").putExtra("release_num", "1")
				.putExtra("look_num", "0").putExtra("send_num", "1");
		UserDetails page = Robolectric.buildActivity(UserDetails.class, details).setup().get();
		// Row 1 is the one tapped, which is why the wait inside needs more than one adapter item.
		Intent preview = tapFirstRow((PullToRefreshListView) page.findViewById(R.id.pull_refresh_listlview),
				ForwardArticleActivity.class);
		ActivityController<ForwardArticleActivity> forward =
				Robolectric.buildActivity(ForwardArticleActivity.class, preview).setup();
		// With no page callback on this screen, the right title button opens the share pop-up
		// directly.
		forward.get().findViewById(R.id.tv_right).performClick();
		shareFrom(forward, null, null, R.id.ll_wechat, Outcome.OK);
		Stubs.waitFor(() -> Stubs.server.count("sends", userId) == 1, 10000);
		forward.get().findViewById(R.id.tv_right).performClick();
		shareFrom(forward, null, null, R.id.ll_wechat, Outcome.CANCEL);
		forward.pause().stop().destroy();

		// a cancel records nothing; the index tab opens others' articles with noSend "yes": sharing them records nothing
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		home.get().findViewById(R.id.ll_index).performClick();
		View tab = home.get().findViewById(R.id.frame_layout_index);
		Stubs.waitFor(() -> tab.findViewById(R.id.listview) != null, 5000);
		Intent indexed = tapFirstRow((PullToRefreshListView) tab.findViewById(R.id.listview), ForwardArticleActivity.class);
		// Articles opened from the index tab carry noSend "yes"; sharing one still shows the
		// success toast, but the user's send count must stay at the one recorded from the preview
		// above.
		assertEquals("yes", indexed.getStringExtra("noSend"));
		forward = Robolectric.buildActivity(ForwardArticleActivity.class, indexed).setup();
		forward.get().findViewById(R.id.tv_right).performClick();
		shareFrom(forward, null, null, R.id.ll_wechat_circle, Outcome.OK);
		assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
		Stubs.settle(1000);
		assertEquals(1, Stubs.server.count("sends", userId));
	}

	/** Opens the share pop-up (through the page's callback when given), taps a target and answers in WeChat. */
	private static void shareFrom(ActivityController<? extends Activity> screen, Object page, String saved, int target,
			Outcome outcome) throws Exception {
		if (page != null) {
			// getMethod finds only public methods, and setAccessible still lets the call through
			// when the interface's class itself is not public.
			Method save = page.getClass().getMethod("saveArticleDetail", String.class);
			save.setAccessible(true);
			save.invoke(page, saved);
			// Lets the main looper run what the callback posted, so the pop-up is showing before
			// it is looked up.
			Stubs.settle(50);
		}
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(target).performClick();
		// The screen is paused and stopped before WeChat answers and resumed afterwards, the
		// lifecycle an app goes through while WeChat is in front.
		screen.pause().stop();
		Stubs.answerWeChat(outcome);
		screen.restart().resume();
	}

	/** Waits for the home list's articles and taps the first; returns the screen it opens. */
	private static Intent tapFirstListArticle(HomePageActivity home, Class<? extends Activity> expected) {
		// The rows are added to ll_addview only after the stub server answers, so the tap waits
		// until at least one exists.
		Stubs.waitFor(() -> home.findViewById(R.id.ll_addview) != null
				&& ((LinearLayout) home.findViewById(R.id.ll_addview)).getChildCount() > 0, 10000);
		LinearLayout rows = (LinearLayout) home.findViewById(R.id.ll_addview);
		rows.getChildAt(0).performClick();
		return started(expected);
	}

	private static Intent tapFirstRow(PullToRefreshListView list, Class<? extends Activity> expected) {
		ListView lv = list.getRefreshableView();
		Stubs.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1, 10000);
		lv.performItemClick(lv, 1, lv.getAdapter().getItemId(1));
		return started(expected);
	}

	private static Intent started(Class<? extends Activity> expected) {
		Intent i;
		do {
			// Each call waits up to 5 s for one more started intent; intents for other screens are
			// discarded, and if none of the expected class comes the wait fails with a timeout.
			i = Stubs.nextStarted(5000);
		} while (!expected.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	private static String pref(String key) {
		// Concatenation turns whatever getParam returns into text, so a missing key compares as
		// the empty default.
		return "" + SharePreferenceUtil.getParam(key, "");
	}
}
