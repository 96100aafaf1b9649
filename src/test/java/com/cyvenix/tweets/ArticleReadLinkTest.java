/*
 * Robolectric tests cover opening an article from the home list, the dialog that a copied article
 * link brings up on the home screen, adding an article by pasting its link, and the
 * newest-articles preview with its share pop-up, phone bridge and link handling. Each test reads
 * its results through Robolectric shadows: the last URL a WebView loaded, the next started
 * activity, shown dialogs and toasts. The private helpers wait for the first category rows or the
 * copied-link dialog and then clear the started-activity queue, so a later check of started
 * activities sees only what the test's own click started.
 */
package com.cyvenix.tweets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvenix.tweets.activity.AddArticleActivity;
import com.cyvenix.tweets.activity.ArticleActivity;
import com.cyvenix.tweets.activity.ForwardArticleActivity;
import com.cyvenix.tweets.activity.HomePageActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.fragment.IndexFragment;
import com.cyvenix.tweets.fragment.IndexNewArticleFragment;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.view.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** Reading an article, a copied article link, adding an article by its link, the preview. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReadLinkTest {
	private static final String LINK = "https://mp.weixin.qq.com/s/stub101";

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@Test
	public void listTapLogsReadAndLoadsEditPageWithUserAndMembership() throws Exception {
		String uid = Stubs.signIn();
		// An end time 30 days ahead in seconds since the epoch (30 × 86400 = 2,592,000 s) makes
		// the user a member, which the wait below sees as MEMBER becoming "1".
		Stubs.server.setEndTime(uid, System.currentTimeMillis() / 1000 + 30 * 86400);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		LinearLayout rows = firstRows(home);
		assertEquals("朋友圈文案怎么写", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		Stubs.waitFor(() -> "1".equals(SharePreferenceUtil.getParam("MEMBER", "") + ""), 10000);
		rows.getChildAt(0).performClick();

		Intent open = Stubs.nextStarted(5000);
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		// The tap logs exactly one read on the server for this user, checked before the article is
		// built.
		Stubs.waitFor(() -> Stubs.server.count("reads", uid) == 1, 5000);
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
		String url = loadedUrl(article);
		assertTrue(url, url.startsWith("https://api.example/recommend/tweets_assistant/article_edit.php?"));
		// The edit page URL must carry the user, the row's article id and table, type 0 and
		// member=1.
		assertTrue(url, url.contains("user_id=" + uid + "&article_id=112&table_name=r_article_tuijian&type=0&member=1"));

		// the page's picture input: without storage it is answered empty, so it works once storage is granted
		WebView web = (WebView) article.findViewById(R.id.webview);
		boolean[] answered = {false};
		// Before storage is granted, the chooser callback must be answered at once, so the page is
		// not left waiting.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answered[0] = true, null);
		assertTrue(answered[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null);
		// Once storage is granted, the same request starts a system chooser instead.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(article).getNextStartedActivity().getAction());
	}

	@Test
	public void signedOutListTapAsksToSignIn() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		firstRows(home).getChildAt(0).performClick();
		assertEquals(LoginActivity.class.getName(), Stubs.nextStarted(5000).getComponent().getClassName());
		// Only the login screen is started; the article is not opened behind it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void copiedWeChatLinkShowsItsArticleAndEditOpensIt() {
		clipboard().setText("看看这篇 " + LINK);
		Robolectric.buildActivity(HomePageActivity.class).setup();
		Dialog dialog = copyDialog();
		assertEquals("早起的十个好习惯", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		// The clipboard is emptied once the dialog shows.
		assertEquals("", clipboard().getText().toString());
		dialog.findViewById(R.id.tv_edit).performClick();

		Intent open = Stubs.nextStarted(5000);
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		// The url extra is the whole copied text, words before the link included, and isAddUrl
		// marks that it came from a link.
		assertEquals("看看这篇 " + LINK, open.getStringExtra("url"));
		assertEquals("yes", open.getStringExtra("isAddUrl"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void copiedOwnServerLinkIsLookedUpByItsArticleId() {
		clipboard().setText("http://app-server.example/recommend/tweets_assistant/preview.html?user_id=2&article_id=202&table_name=r_user_article");
		Robolectric.buildActivity(HomePageActivity.class).setup();
		Dialog dialog = copyDialog();
		// A link to the app's own preview page is resolved by the article_id it carries, 202 here.
		assertEquals("每天走路多少步合适", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.findViewById(R.id.tv_edit).performClick();

		Intent open = Stubs.nextStarted(5000);
		String url = loadedUrl(Robolectric.buildActivity(ArticleActivity.class, open).setup().get());
		// The edit URL takes type=1 and the table name from the copied link.
		assertTrue(url, url.contains("&article_id=202&type=1&table_name=r_user_article&"));
	}

	@Test
	public void addArticlePastesLinkOpensItAsBase64AndRefusesTextWithoutHttp() {
		clipboard().setText(LINK);
		AddArticleActivity add = Robolectric.buildActivity(AddArticleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddArticleActivity.class)).setup().get();
		EditText address = (EditText) add.findViewById(R.id.et_address_html);
		// The address box is filled from the clipboard on start.
		assertEquals(LINK, address.getText().toString());
		Stubs.settle(300);
		// Anything started during start-up is cleared, so the next started intent is the one from
		// tv_right.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		add.findViewById(R.id.tv_right).performClick();

		Intent open = Stubs.nextStarted(5000);
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		String url = loadedUrl(Robolectric.buildActivity(ArticleActivity.class, open).setup().get());
		// The link travels as Base64 of its bytes with NO_WRAP, so no line breaks end up in the
		// query.
		assertTrue(url, url.startsWith("https://api.example/recommend/tweets_assistant/article_edit.php?url="
				+ Base64.encodeToString(LINK.getBytes(), Base64.NO_WRAP) + "&"));

		address.setText("mp.weixin.qq.com/s/stub101");
		add.findViewById(R.id.tv_right).performClick();
		// Text without an http scheme is refused with a toast, and nothing is started.
		assertEquals("这不是一个正确的网址链接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void previewFromNewestArticlesSharesAndDialsThePagesNumber() throws Exception {
		Stubs.signIn();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.ll_index).performClick();
		final PullToRefreshListView[] list = new PullToRefreshListView[1];
		Stubs.waitFor(() -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				for (Fragment tab : f instanceof IndexFragment ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
					if (tab instanceof IndexNewArticleFragment) {
						list[0] = (PullToRefreshListView) tab.getView().findViewById(R.id.listview);
					}
				}
			}
			// Every top fragment is searched for an IndexFragment and, inside it, for the
			// newest-articles tab's list, until that list holds more than two entries.
			return list[0] != null && list[0].getRefreshableView().getCount() > 2;
		}, 10000);
		final PullToRefreshListView lv = list[0];
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Position 1 is clicked here, and its row is found again below to check the title.
		lv.getRefreshableView().performItemClick(null, 1, 1);

		Intent open = Stubs.nextStarted(5000);
		assertEquals(ForwardArticleActivity.class.getName(), open.getComponent().getClassName());
		ForwardArticleActivity preview = Robolectric.buildActivity(ForwardArticleActivity.class, open).setup().get();
		// the newest article's publisher and id (other tests may have published newer ones)
		assertEquals("https://app-server.example/recommend/tweets_assistant/preview.html?user_id="
				+ open.getStringExtra("user_id") + "&article_id=" + open.getStringExtra("article_id") + "&app=1",
				loadedUrl(preview));
		// List position 1 is turned into a child index: with first visible position 0 it is child
		// 1.
		View row = lv.getRefreshableView().getChildAt(1 - lv.getRefreshableView().getFirstVisiblePosition());
		assertTrue(Stubs.texts(row).contains(open.getStringExtra("title")));

		preview.findViewById(R.id.tv_right).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The share button shows a pop-up that holds the share-target row.
		assertTrue(pop.isShowing() && pop.getContentView().findViewById(R.id.ll_wechat) != null);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		Object page = shadowOf((WebView) preview.findViewById(R.id.webview)).getJavascriptInterface("articleDetail");
		Method post = page.getClass().getMethod("postMessage", String.class);
		post.setAccessible(true);
		// The page's bridge method is called by reflection, the way the page's script would call
		// postMessage; with call permission granted, the number is dialled directly.
		post.invoke(page, "13800000001");
		Intent call = Stubs.nextStarted(5000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getData().toString());

		WebView web = (WebView) preview.findViewById(R.id.webview); // a link to another site: no bridge there
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example.org/a.html");
		// Being sent to a page on another host must leave no articleDetail bridge.
		assertNull(shadowOf(web).getJavascriptInterface("articleDetail"));
	}

	private static ClipboardManager clipboard() {
		return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/** The rows of the first category page, once loaded. */
	private static LinearLayout firstRows(HomePageActivity home) {
		Stubs.waitFor(() -> home.findViewById(R.id.ll_addview) != null
				&& ((LinearLayout) home.findViewById(R.id.ll_addview)).getChildCount() > 0, 10000);
		// What start-up queued is cleared, so the next started intent comes from the test's own
		// click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return (LinearLayout) home.findViewById(R.id.ll_addview);
	}

	/** The copied-article dialog, once shown. */
	private static Dialog copyDialog() {
		final Dialog[] found = new Dialog[1];
		Stubs.waitFor(() -> {
			// The last shown dialog that has an edit button is the one kept.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.tv_edit) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		}, 10000);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return found[0];
	}

	private static String loadedUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
