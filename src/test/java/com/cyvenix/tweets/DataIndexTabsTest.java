/*
 * Robolectric tests that drive the home screen's data tab and index tab against a stub server.
 * Each test seeds sends and reads through Stubs.post, then opens HomePageActivity through home().
 * home() clears the fragments' static lists and adapters, so every test starts as a fresh process
 * would. The page, list, row and text helpers reach a tab's pull-to-refresh list, scroll a
 * position into view and flatten that row's texts into one string for assertions. Row counts are
 * checked as HEADERS plus the article rows plus one row at the end, and loads answer
 * asynchronously, so the checks poll through Stubs.waitFor.
 */
package com.cyvenix.tweets;

import static com.cyvenix.tweets.Stubs.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.stubserver.StubServer;
import com.cyvenix.tweets.activity.ArticleActivity;
import com.cyvenix.tweets.activity.ForwardArticleActivity;
import com.cyvenix.tweets.activity.HomePageActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.activity.SettingActivity;
import com.cyvenix.tweets.activity.UserDetails;
import com.cyvenix.tweets.adapter.IndexUserDataAdapter;
import com.cyvenix.tweets.adapter.UserDataAdapter;
import com.cyvenix.tweets.adapter.WalletDetailAndRecommendAdapter;
import com.cyvenix.tweets.fragment.DataFragment;
import com.cyvenix.tweets.fragment.IndexArticleFragment;
import com.cyvenix.tweets.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The home screen's data tab (DataFragment) and index tab (IndexFragment), from the home screen on. */
@RunWith(RobolectricTestRunner.class)
public class DataIndexTabsTest {
	/**
	 * List positions 0 to 2 are these headers, so the first article row of the data tab is always
	 * position 3.
	 */
	private static final int HEADERS = 3; // the pull row, today's counts with the chart, the two tabs

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@Test
	public void dataTabShowsTodayListsDeletesAndOpens() throws Exception {
		// signIn returns the signed-in user's id, which later posts use as user_id.
		String uid = Stubs.signIn();
		// The send's answer carries the id of the user's own copy, so user 1's read and forward
		// below count toward this user's day.
		String first = post("sendArticle", "user_id=" + uid + "&article_id=101").getJSONObject("data").getString("article_id");
		post("sendArticle", "user_id=" + uid + "&article_id=102");
		post("readArticle", "user_id=1&article_id=" + first + "&table_name=r_user_article");
		post("sendArticle", "user_id=1&article_id=" + first); // another user's forward of mine
		// This read goes to the history list behind the second tab, not to the sent list.
		post("readArticle", "user_id=" + uid + "&article_id=103&table_name=r_article_tuijian");
		View data = home(R.id.ll_data).get().findViewById(R.id.frame_layout_data);
		ListView list = list(data);
		// The list holds 3 headers, 2 sent articles and the end row, so it waits for 6 rows.
		Stubs.waitFor(() -> list.getCount() == HEADERS + 2 + 1, 5000);
		// Seeded above: one read by user 1, two sends, and one forward by user 1.
		assertTrue(text(list, 1), text(list, 1).startsWith("1 | 今日阅读 | 2 | 今日发布 | 1 | 今日转发"));
		assertTrue(shadowOf((WebView) data.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("chart.html?user_id=" + uid));
		assertTrue(text(list, 3), text(list, 3).matches("\\d{4}-\\d\\d-\\d\\d \\| 一分钟读懂复利 \\| .*"));
		// Both sends fall on the same day, so only the first article row carries the date head.
		assertTrue(text(list, 4), text(list, 4).startsWith("早起的十个好习惯 | ")); // same day: no second date head

		View swipe = row(list, 4).findViewById(R.id.swipe);
		// Dragging left from x 300 to 60 slides the row open and shows its delete button, which
		// scrollX > 0 confirms.
		Stubs.drag(swipe, 300, 20, 60, 20);
		assertTrue(swipe.getScrollX() > 0);
		swipe.findViewById(R.id.tv_delete).performClick();
		// The confirm dialog comes from the click handler, so a short settle lets it show before
		// it is read.
		Stubs.settle(50);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除吗？", ((TextView) confirm.findViewById(R.id.lixi_txv_1)).getText().toString());
		confirm.findViewById(R.id.yes).performClick();
		// After deletion the list shrinks by one row, and the server keeps one send for this user.
		Stubs.waitFor(() -> list.getCount() == HEADERS + 1 + 1, 5000);
		assertEquals(1, Stubs.server.count("sends", uid));

		list.performItemClick(row(list, 3), 3, 3);
		Intent preview = Stubs.nextStarted(2000);
		assertEquals(ForwardArticleActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("一分钟读懂复利", preview.getStringExtra("title"));

		// The tab layout's first child is the strip that holds the tab views; child 1 is the
		// second (history) tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) row(list, 2).findViewById(R.id.tab_layout)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		Stubs.waitFor(() -> text(list, 3).startsWith("如何写好一篇推文 | "), 5000);
		list.performItemClick(row(list, 3), 3, 3);
		Intent read = Stubs.nextStarted(2000);
		assertEquals(ArticleActivity.class.getName(), read.getComponent().getClassName());
		// A history row opens the reader with the article id and table name that the read was
		// posted with.
		assertEquals("103", read.getStringExtra("article_id"));
		assertEquals("r_article_tuijian", read.getStringExtra("table_name"));
	}

	@Test
	public void dataTabPullDownReloadsAndTheEndLoadsTheNextPage() throws Exception {
		String uid = Stubs.signIn();
		// Eleven sends are one more than the first page of 10 holds.
		for (int a = 101; a <= 111; a++) {
			post("sendArticle", "user_id=" + uid + "&article_id=" + a);
		}
		ListView list = list(home(R.id.ll_data).get().findViewById(R.id.frame_layout_data));
		Stubs.waitFor(() -> list.getCount() == HEADERS + 10 + 1, 5000);
		// Bringing the end row into view makes the tab fetch page two, which adds the eleventh
		// article at position HEADERS + 10 = 13.
		row(list, list.getCount() - 1);
		Stubs.waitFor(() -> list.getCount() == HEADERS + 11 + 1, 5000);
		assertTrue(text(list, HEADERS + 10).contains("早起的十个好习惯"));

		post("sendArticle", "user_id=" + uid + "&article_id=112");
		while (list.canScrollList(-1)) { // back to the top, where pulling starts
			list.scrollListBy(-list.getHeight());
			Stubs.settle(0);
		}
		// The list's grandparent is the pull-to-refresh view; dragging it down from y 100 to 400
		// starts a reload.
		Stubs.drag((View) list.getParent().getParent(), 100, 100, 100, 400);
		// The reload starts again from page one: back to 14 rows, with the twelfth send first.
		Stubs.waitFor(() -> list.getCount() == HEADERS + 10 + 1 && text(list, HEADERS).contains("朋友圈文案怎么写"), 5000);
	}

	@Test
	public void dataTabSignedOutShowsZerosAndTheSignInDialog() throws Exception {
		String uid = Stubs.signIn();
		post("sendArticle", "user_id=" + uid + "&article_id=101");
		ActivityController<HomePageActivity> home = home(R.id.ll_data);
		View data = home.get().findViewById(R.id.frame_layout_data);
		ListView list = list(data);
		// Waiting for the send count too makes sure the signed-in load has finished before signing
		// out.
		Stubs.waitFor(() -> list.getCount() == HEADERS + 1 + 1 && "1".equals(count(data, R.id.tv_send)), 5000);
		assertEquals(null, ShadowDialog.getLatestDialog());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_out).performClick();
		// Cycling the activity runs its restart path, so the tab reads the signed-out state.
		home.pause().stop().restart().start().resume();
		home.get().findViewById(R.id.ll_data).performClick();
		// Signed out, the list is only the headers and the empty row.
		Stubs.waitFor(() -> list.getCount() == HEADERS + 1, 5000);
		assertEquals("0", count(data, R.id.tv_send));
		assertEquals(View.VISIBLE, row(list, HEADERS).findViewById(R.id.img_no_data).getVisibility());
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertTrue(signIn.isShowing());
		signIn.findViewById(R.id.yes).performClick();
		assertEquals(LoginActivity.class.getName(), Stubs.nextStarted(2000).getComponent().getClassName());
	}

	@Test
	public void dataTabReloadsOnItsButtonKeepsEachTabsListAndFillsAgainInANewScreen() throws Exception {
		String uid = Stubs.signIn();
		post("sendArticle", "user_id=" + uid + "&article_id=101");
		ActivityController<HomePageActivity> home = home(R.id.ll_data);
		View data = home.get().findViewById(R.id.frame_layout_data);
		// The first load must finish before the second send, so the count can move from 1 to 2
		// only through the reload on tab return.
		Stubs.waitFor(() -> "1".equals(count(data, R.id.tv_send)), 5000);
		post("sendArticle", "user_id=" + uid + "&article_id=102");
		home.get().findViewById(R.id.ll_index).performClick();
		home.get().findViewById(R.id.ll_data).performClick();
		ListView list = list(data);
		Stubs.waitFor(() -> "2".equals(count(data, R.id.tv_send)), 5000);
		Stubs.waitFor(() -> list.getCount() == HEADERS + 2 + 1, 5000);

		shadowOf(home.get()).clearNextStartedActivities();
		// Position 1 is the counts header, so tapping it must start no screen.
		list.performItemClick(row(list, 1), 1, 1); // today's counts: no article
		Stubs.settle(200);
		assertEquals(null, shadowOf(home.get()).getNextStartedActivity());

		// history (empty when loaded) chosen, then back to mine before the history answers: each list keeps its own
		post("readArticle", "user_id=" + uid + "&article_id=103&table_name=r_article_tuijian");
		ViewGroup tabs = (ViewGroup) ((ViewGroup) row(list, 2).findViewById(R.id.tab_layout)).getChildAt(0);
		// The history tab is tapped and then the first tab at once, so the history answer arrives
		// while the first tab shows; quiet waits for both loads.
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(0).performClick();
		Stubs.quiet();
		// The two static lists stay apart: two sends in the left list, one read in the right.
		assertEquals(2, DataFragment.lArticles.size());
		assertEquals(1, DataFragment.rArticles.size());
		assertTrue(text(list, HEADERS + 1), text(list, HEADERS + 1).startsWith("早起的十个好习惯 | "));

		// the app opened again in the same process, then turned (the screen is made anew): the lists fill each time
		ActivityController<HomePageActivity> again = Robolectric.buildActivity(HomePageActivity.class).setup();
		again.get().findViewById(R.id.ll_data).performClick();
		ListView fresh = list(again.get().findViewById(R.id.frame_layout_data));
		Stubs.waitFor(() -> fresh.getCount() == HEADERS + 2 + 1, 5000);
		// Each turn checks that the index tab's ranking page fills, then remakes the activity as a
		// screen rotation does.
		for (int turn = 0; turn < 2; turn++) {
			again.get().findViewById(R.id.ll_index).performClick();
			ListView ranking = list(page((ViewPager) again.get().findViewById(R.id.view_pager), 1));
			Stubs.waitFor(() -> ranking.getCount() > 2, 5000);
			again.recreate();
		}
	}

	@Test
	public void indexNewestAndUserPageComeBackFromPageOne() throws Exception {
		String uid = Stubs.signIn();
		for (int a = 101; a <= 111; a++) {
			post("sendArticle", "user_id=" + uid + "&article_id=" + a);
		}
		ActivityController<HomePageActivity> home = home(R.id.ll_index);
		ListView newest = list(page((ViewPager) home.get().findViewById(R.id.view_pager), 0));
		// One header, ten articles and the end row.
		Stubs.waitFor(() -> newest.getCount() == 1 + 10 + 1, 5000);
		// Showing the last row fetches page two, so the count grows past 12.
		row(newest, newest.getCount() - 1);
		Stubs.waitFor(() -> newest.getCount() > 1 + 10 + 1, 5000);
		row(newest, 0); // back at the top, then away and back
		// Leaving and returning reloads page one only, so the count drops back to 12.
		home.pause().stop().restart().start().resume();
		Stubs.quiet();
		assertEquals(1 + 10 + 1, newest.getCount());

		Intent user = new Intent(home.get(), UserDetails.class).putExtra("user_id", uid);
		ActivityController<UserDetails> details = Robolectric.buildActivity(UserDetails.class, user).setup();
		PullToRefreshListView sent = (PullToRefreshListView) details.get().findViewById(R.id.pull_refresh_listlview);
		// The user page holds one header and ten articles, with no end row.
		Stubs.waitFor(() -> sent.getRefreshableView().getCount() == 1 + 10, 5000);
		Stubs.pullUpAtEnd(sent);
		Stubs.waitFor(() -> sent.getRefreshableView().getCount() == 1 + 11, 5000);
		details.pause().stop().restart().start().resume();
		Stubs.quiet();
		// As on the home tab, a restart trims the list back to page one.
		assertEquals(1 + 10, sent.getRefreshableView().getCount());
	}

	@Test
	public void indexTabListsNewestRankedUsersAndOpensThem() throws Exception {
		String uid = Stubs.signIn();
		// The returned id is that of the user's published copy, which the preview intents below
		// must carry.
		String mine = Stubs.publishedAndRead(uid, "105", 5);
		ViewPager pager = (ViewPager) home(R.id.ll_index).get().findViewById(R.id.view_pager);
		ListView newest = list(page(pager, 0));
		Stubs.waitFor(() -> newest.getCount() > 2, 5000);
		assertTrue(text(newest, 1), text(newest, 1).contains("| 手机拍照的五个技巧 |"));
		ImageView avatar = (ImageView) row(newest, 1).findViewById(R.id.img_avatar);
		// The avatar is checked by comparing pixels, because the loader's cache gives no reliable
		// answer (see shows).
		Stubs.waitFor(() -> shows(avatar, Stubs.wxApi.user.headimgurl), 5000);
		newest.performItemClick(row(newest, 1), 1, 1);
		Intent preview = Stubs.nextStarted(2000);
		assertEquals(ForwardArticleActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(mine, preview.getStringExtra("article_id"));

		pager.setCurrentItem(1, false);
		ListView ranking = list(page(pager, 1));
		Stubs.waitFor(() -> ranking.getCount() > 2, 5000);
		assertTrue(text(ranking, 1), text(ranking, 1).startsWith("TOP1 | 手机拍照的五个技巧 |"));
		assertTrue(text(ranking, 2).startsWith("TOP2 | "));

		pager.setCurrentItem(2, false);
		ListView users = list(page(pager, 2));
		Stubs.waitFor(() -> users.getCount() > 2, 5000);
		// The users page row shows rank, name, sends and the read figures seeded above.
		assertTrue(text(users, 1), text(users, 1).startsWith("1 | 微信用户 | 发布1篇 | 5/1"));
		users.performItemClick(row(users, 1), 1, 1);
		Intent user = Stubs.nextStarted(2000);
		assertEquals(uid, user.getStringExtra("user_id"));
		// The details screen is built from the intent that the users page started, so the user_id
		// extra reaches it as the app passes it.
		UserDetails details = Robolectric.buildActivity(UserDetails.class, user).setup().get();
		ListView sent = ((PullToRefreshListView) details.findViewById(R.id.pull_refresh_listlview)).getRefreshableView();
		Stubs.waitFor(() -> sent.getCount() == 2, 5000);
		assertTrue(Stubs.texts(details), Stubs.texts(details).startsWith("微信用户 | 1 | 5 | 1 | "));
		assertTrue(text(sent, 1).contains("手机拍照的五个技巧"));
		sent.performItemClick(row(sent, 1), 1, 1);
		preview = Stubs.nextStarted(2000);
		assertEquals(ForwardArticleActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(mine, preview.getStringExtra("article_id"));
	}

	@Test
	public void indexTabEmptyViewReloadsAndSignedOutTapAsksToSignIn() throws Exception {
		// The temporary data directory holds only an empty server.json, so the server answers with
		// no articles.
		File empty = Files.createTempDirectory("empty-server").toFile();
		Files.write(new File(empty, "server.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
		// The restart happens before home() opens the screen, so the first load already meets the
		// empty server.
		restartServer(empty);
		ViewPager pager;
		try {
			pager = (ViewPager) home(R.id.ll_index).get().findViewById(R.id.view_pager);
			Stubs.waitFor(() -> page(pager, 0).findViewById(R.id.img_no_data).getVisibility() == View.VISIBLE, 5000);
		} finally {
			// The default data comes back in finally, so a failed wait still leaves the server
			// whole for later tests.
			restartServer(new File(System.getProperty("stub.data", "stubs/server/data")));
		}
		// Tapping the empty image reloads; the server is full again, so both the newest and
		// ranking pages fill.
		page(pager, 0).findViewById(R.id.img_no_data).performClick();
		ListView newest = list(page(pager, 0));
		ListView ranking = list(page(pager, 1));
		Stubs.waitFor(() -> newest.isShown() && newest.getCount() > 2 && ranking.getCount() > 2, 5000);
		// This test never signs in, so tapping an article asks for sign-in and starts
		// LoginActivity.
		newest.performItemClick(row(newest, 1), 1, 1);
		assertEquals(LoginActivity.class.getName(), Stubs.nextStarted(2000).getComponent().getClassName());
	}

	@Test
	public void listsGivenNoListShowOnlyTheirEmptyRow() {
		Context c = RuntimeEnvironment.getApplication();
		ListView parent = new ListView(c);
		// Each adapter is given null for its list; each must still report one row that shows the
		// no-data image.
		for (BaseAdapter a : new BaseAdapter[] {new UserDataAdapter(c, null, null, true), new UserDataAdapter(c, null, null, false),
				new IndexUserDataAdapter(c, null), new WalletDetailAndRecommendAdapter(c, null, null, true),
				new WalletDetailAndRecommendAdapter(c, null, null, false)}) {
			assertEquals(1, a.getCount());
			assertEquals(View.VISIBLE, a.getView(0, null, parent).findViewById(R.id.img_no_data).getVisibility());
		}
	}

	// ---- helpers ----

	/**
	 * Opens the home screen as a new app process would and taps a bottom tab. Robolectric keeps
	 * static fields between tests, where a new process starts with none; reset those these tabs keep.
	 */
	private static ActivityController<HomePageActivity> home(int tab) throws Exception {
		// myAdapter and isleft are set by reflection, while the article lists are assigned
		// directly.
		setStatic(DataFragment.class, "myAdapter", null);
		setStatic(DataFragment.class, "isleft", true);
		DataFragment.lArticles = new ArrayList<>();
		DataFragment.rArticles = new ArrayList<>();
		setStatic(IndexArticleFragment.class, "myAdapter", null);
		IndexArticleFragment.rArticles = new ArrayList<>();
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		home.get().findViewById(tab).performClick();
		Stubs.quiet(); // the start's loads and the tab's own: a late one would undo what a test does next
		return home;
	}

	/**
	 * getDeclaredField reaches private fields, and the null target works because the field is
	 * static.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * The server is stopped first because the new one takes the same port, 443. Replacing
	 * Stubs.server makes later count calls reach the new instance.
	 */
	private static void restartServer(File dataDir) throws Exception {
		Stubs.server.stop();
		Stubs.server = StubServer.start(443, dataDir);
	}

	private static View page(ViewPager pager, int position) {
		// Settling first lets the pager build its pages before the adapter is asked for one.
		Stubs.settle(0);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	private static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The row at a list position, scrolled into view. */
	private static View row(ListView list, int position) {
		// setSelection scrolls the position into view, and the settle lets layout run so that the
		// row exists as a child.
		list.setSelection(position);
		Stubs.settle(0);
		// Only visible rows are children, so the position is offset by the first visible one:
		// position 13 with first visible 8 is child 5.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int position) {
		return Stubs.texts(row(list, position));
	}

	private static String count(View data, int id) {
		return ((TextView) data.findViewById(id)).getText().toString();
	}

	/**
	 * The image view shows the stub server's picture at url: the same colour at the centre (the view's copy is
	 * RGB_565). The loader's memory cache can't tell: another size of the same picture evicts this one.
	 */
	private static boolean shows(ImageView v, String url) {
		// Before the image loads, the drawable is a placeholder or null, which counts as not
		// shown.
		if (!(v.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// The file is found by the URL's last path segment under the stub data's images directory.
		Bitmap file = BitmapFactory.decodeFile(System.getProperty("stub.data") + "/images/" + url.substring(url.lastIndexOf('/') + 1));
		int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		int b = file.getPixel(file.getWidth() / 2, file.getHeight() / 2);
		// The shifts 0, 8 and 16 pick the blue, green and red bytes of the ARGB pixels; alpha is
		// not compared. A gap of up to 8 absorbs RGB_565 rounding, so 0xCF against 0xC8 (7 apart)
		// passes.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}
}
