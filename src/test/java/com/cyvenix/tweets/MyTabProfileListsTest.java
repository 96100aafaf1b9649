/*
 * Drives the home screen's My tab against the stub server that Stubs.start runs before each test.
 * It covers redirects to sign-in while signed out, profile counts and expiry taken from the
 * server, the phone-binding dialog with its countdown, sign-out from settings, and the published,
 * favourites and history lists with paging and delete. Tests seed data with Stubs.post, then open
 * screens through myTab or openList, which keep their controllers in home and list so lifecycle
 * calls can later reload them. List tests use elevenRows, which seeds one item more than the
 * ten-row first page so that a pull-up has to load a second page.
 */
package com.cyvenix.tweets;

import static com.cyvenix.tweets.Stubs.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.tweets.activity.ArticleActivity;
import com.cyvenix.tweets.activity.CollectionListActivity;
import com.cyvenix.tweets.activity.ForwardArticleActivity;
import com.cyvenix.tweets.activity.ForwardListActivity;
import com.cyvenix.tweets.activity.HistoryListActivity;
import com.cyvenix.tweets.activity.HomePageActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.activity.MyQRCodeActivity;
import com.cyvenix.tweets.activity.SettingActivity;
import com.cyvenix.tweets.http.ApiUtils;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The My tab: profile, phone, settings, my published / favourites / history lists, my code. */
@RunWith(RobolectricTestRunner.class)
public class MyTabProfileListsTest {
	/**
	 * Controller from the latest myTab call; tests pause, stop and restart it around sign-in and
	 * sign-out so the My tab reloads for the new state.
	 */
	private ActivityController<HomePageActivity> home;
	/**
	 * Controller from the latest openList call; comeBack drives its lifecycle to check how the
	 * list reloads.
	 */
	private ActivityController<? extends Activity> list;

	@Before
	public void setUp() throws Exception {
		// Must run first, because every test and helper here reaches the stub server through
		// Stubs.post or Stubs.server.
		Stubs.start();
	}

	@Test
	public void signedOutShowsZerosAndAsksSignInThenProfileComesFromServer() throws Exception {
		// Opened before any sign-in, so the tab should show the signed-out name, the bind-phone
		// prompt and zero in all three counts.
		View page = myTab();
		assertEquals("未登录", text(page, R.id.tv_username));
		assertEquals("点击绑定手机", text(page, R.id.tv_mobile));
		for (int id : new int[] {R.id.tv_release_num, R.id.tv_collect_num, R.id.tv_look_num}) {
			assertEquals("0", text(page, id));
		}
		// While signed out, every entry here, the avatar and the phone line included, must start
		// LoginActivity. Stubs.nextStarted consumes each intent, so the next loop pass sees only
		// the start its own click caused.
		for (int id : new int[] {R.id.tv_forward, R.id.tv_collection, R.id.tv_history, R.id.tv_my_code,
				R.id.tv_my_wallet, R.id.tv_advertisement, R.id.ll_pay, R.id.img_avatar, R.id.tv_mobile}) {
			page.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), Stubs.nextStarted(2000).getComponent().getClassName());
		}

		// Home is paused and stopped before signing in, so the restart below goes through resume
		// and fetches the profile for the new user.
		home.pause().stop();
		String uid = Stubs.signIn();
		post("sendArticle", "user_id=" + uid + "&table_name=r_article_tuijian&article_id=&new_id=101");
		// The copy that sendArticle made is looked up through userSendList and then read under
		// user_id=1. The three counts asserted as 1 below come from the send, the collect and this
		// read.
		String copy = post("userSendList", "user_id=" + uid).getJSONArray("data").getJSONObject(0).getString("article_id");
		post("readArticle", "user_id=1&article_id=" + copy);
		// The server end time for this user must show up on the tab as the expiry line asserted
		// below.
		Stubs.server.setEndTime(uid, 1893499200L);
		home.restart().resume();
		// The username changing marks the profile response as applied, so the assertions after it
		// read settled values.
		Stubs.waitFor(() -> "微信用户".equals(text(page, R.id.tv_username)), 5000);
		assertEquals("点击绑定手机", text(page, R.id.tv_mobile));
		assertEquals("1", text(page, R.id.tv_release_num));
		assertEquals("1", text(page, R.id.tv_collect_num));
		assertEquals("1", text(page, R.id.tv_look_num));
		assertEquals("到期时间:2030-01-01", text(page, R.id.tv_pay_time));
		ImageView avatar = (ImageView) page.findViewById(R.id.img_avatar);
		// The avatar bitmap loads asynchronously, so the test polls for a BitmapDrawable instead
		// of asserting once.
		Stubs.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable, 5000);
	}

	@Test
	public void phoneIsSavedWithTheSentCodeAfterTheCountdownStarts() throws Exception {
		Stubs.signIn();
		View page = myTab();
		// Once signed in, the phone line opens the phone dialog instead of starting sign-in.
		page.findViewById(R.id.tv_mobile).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("完善手机号", text(dialog, R.id.tv_title));
		((EditText) dialog.findViewById(R.id.et_phone)).setText("13800001111");
		TextView proving = (TextView) dialog.findViewById(R.id.tv_proving);
		proving.performClick();
		Stubs.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Right after a successful send the countdown label reads 59 s and the button stops taking
		// clicks.
		assertEquals("59 s", proving.getText().toString());
		assertFalse(proving.isClickable());
		// Fifty-eight one-second steps of the main looper move the label from 59 s to 1 s. One
		// more second restores the original label and clickability.
		for (int s = 1; s <= 58; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("1 s", proving.getText().toString());
		assertFalse(proving.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码", proving.getText().toString());
		assertTrue(proving.isClickable());

		((EditText) dialog.findViewById(R.id.et_proving)).setText(text(dialog, R.id.tv_code));
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertFalse(dialog.isShowing());
		Stubs.waitFor(() -> "13800001111".equals(text(page, R.id.tv_mobile)), 5000);
		// Reads the profile back using the stored OPENID, which proves the number was saved on the
		// server and not only displayed.
		assertEquals("13800001111", post("getUserInfo", "usercode=" + SharePreferenceUtil.getParam("OPENID", ""))
				.getJSONObject("data").getString("mobile"));
	}

	@Test
	public void phoneDialogRefusesAWrongCodeAndAnEmptyNumber() throws Exception {
		Stubs.signIn();
		View page = myTab();
		// The avatar opens the same phone dialog once the user is signed in.
		page.findViewById(R.id.img_avatar).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_phone)).setText("13800002222");
		dialog.findViewById(R.id.tv_proving).performClick();
		// Waits for the sent code to appear, so that the leading "x" below makes the entered code
		// wrong for certain.
		Stubs.waitFor(() -> !text(dialog, R.id.tv_code).isEmpty(), 5000);
		((EditText) dialog.findViewById(R.id.et_proving)).setText("x" + text(dialog, R.id.tv_code));
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Gives any pending save time to land before the test checks that the phone line is
		// unchanged.
		Stubs.settle(300);
		assertEquals("点击绑定手机", text(page, R.id.tv_mobile));
		dialog.cancel();

		// A second, fresh dialog has an empty number field, so asking for a code must be refused
		// with a toast.
		page.findViewById(R.id.tv_mobile).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.tv_proving).performClick();
		assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsShowVersionAndSignOutLeavesMyTabSignedOut() throws Exception {
		Stubs.signIn();
		View page = myTab();
		Stubs.waitFor(() -> "微信用户".equals(text(page, R.id.tv_username)), 5000);
		page.findViewById(R.id.img_setting).performClick();
		Intent i = Stubs.nextStarted(2000);
		assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
		home.pause().stop();
		// Robolectric does not run started activities by itself, so SettingActivity is built from
		// the captured intent.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, i).setup().get();
		assertEquals("1.0.1", text(setting.getWindow().getDecorView(), R.id.tv_update));
		setting.findViewById(R.id.tv_out).performClick();
		assertTrue(setting.isFinishing());
		// Signing out must clear both the stored user id and the OPENID; the My tab checks below
		// depend on this.
		assertEquals("", SharePreferenceUtil.getParam("USER_ID", ""));
		assertEquals("", SharePreferenceUtil.getParam("OPENID", ""));
		home.restart().resume();
		// After the resume, the settle lets the tab refresh into its signed-out state before the
		// assertions.
		Stubs.settle(300);
		assertEquals("未登录", text(page, R.id.tv_username));
		assertEquals("0", text(page, R.id.tv_release_num));
		page.findViewById(R.id.tv_forward).performClick();
		assertEquals(LoginActivity.class.getName(), Stubs.nextStarted(2000).getComponent().getClassName());
	}

	@Test
	public void myPublishedPagesOpensThePreviewAndDeletesAfterConfirm() throws Exception {
		String uid = Stubs.signIn();
		ListView lv = elevenRows("sendArticle", "user_id=" + uid + "&article_id=&new_id=", R.id.tv_forward, ForwardListActivity.class);
		// top scrolls back so that row position 1 is laid out and row() can find it.
		top(lv);
		// The first entry of userSendList is expected to be the item in the first row below the
		// header.
		JSONObject newest = post("userSendList", "user_id=" + uid).getJSONArray("data").getJSONObject(0);
		// Position 1 is used because the header occupies position 0.
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent preview = Stubs.nextStarted(2000);
		assertEquals(ForwardArticleActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(newest.getString("article_id"), preview.getStringExtra("article_id"));
		assertEquals(newest.getString("title"), preview.getStringExtra("title"));
		// comeBack resets the list to page 1, so 10 rows are shown before the delete.
		comeBack(lv);

		deleteRow(lv, 1);
		Stubs.waitFor(() -> rows(lv) == 9, 5000);
		// Deleting one of 11 items leaves 10 on the server. The list shows 9 because only page 1
		// (10 rows) was loaded before the delete.
		assertEquals(10, Stubs.server.count("sends", uid));
		assertFalse(Stubs.texts(lv).contains(newest.getString("title")));
	}

	@Test
	public void favouritesPageAndDeleteAfterConfirm() throws Exception {
		String uid = Stubs.signIn();
		ListView lv = elevenRows("collectArticle", "user_id=" + uid + "&table_name=r_article_tuijian&article_id=",
				R.id.tv_collection, CollectionListActivity.class);
		comeBack(lv);
		// Here comeBack runs before top, so the row to delete is found on the reloaded first page.
		top(lv);
		deleteRow(lv, 1);
		Stubs.waitFor(() -> rows(lv) == 9, 5000);
		assertEquals(10, Stubs.server.count("collects", uid));
	}

	@Test
	public void historyPagesAndOpensTheArticle() throws Exception {
		String uid = Stubs.signIn();
		ListView lv = elevenRows("readArticle", "user_id=" + uid + "&table_name=r_article_tuijian&article_id=",
				R.id.tv_history, HistoryListActivity.class);
		top(lv);
		// The first entry of getReadList is expected to be the newest read, shown at position 1.
		JSONObject last = post("getReadList", "user_id=" + uid).getJSONArray("data").getJSONObject(0);
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent article = Stubs.nextStarted(2000);
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(last.getString("article_id"), article.getStringExtra("article_id"));
		assertEquals(last.getString("table_name"), article.getStringExtra("table_name"));
		// The list marks articles it opens with isAddUrl "no".
		assertEquals("no", article.getStringExtra("isAddUrl"));
		comeBack(lv);
	}

	@Test
	public void emptyListsShowTheEmptyView() throws Exception {
		Stubs.signIn();
		for (int id : new int[] {R.id.tv_forward, R.id.tv_collection, R.id.tv_history}) {
			// Maps each entry to the screen it must start. With nothing seeded after sign-in, each
			// list must show img_no_data.
			Class<? extends Activity> cls = id == R.id.tv_forward ? ForwardListActivity.class
					: id == R.id.tv_collection ? CollectionListActivity.class : HistoryListActivity.class;
			Activity list = openList(id, cls);
			Stubs.waitFor(() -> list.findViewById(R.id.img_no_data).getVisibility() == View.VISIBLE, 5000);
		}
	}

	@Test
	public void myCodeShowsTheUsersSharePage() throws Exception {
		String uid = Stubs.signIn();
		Activity code = openList(R.id.tv_my_code, MyQRCodeActivity.class);
		WebView web = (WebView) code.findViewById(R.id.webview);
		// The code screen loads SHARE_IMG with the signed-in user's id as the user_id query.
		assertEquals(ApiUtils.SHARE_IMG + "?user_id=" + uid, shadowOf(web).getLastLoadedUrl());
	}

	// ---- helpers ----

	/** The home screen with the My tab chosen; returns the tab's view (other tabs' rows reuse its ids). */
	private View myTab() {
		// setup runs create, start and resume, so the home screen's start-up requests begin here.
		home = Robolectric.buildActivity(HomePageActivity.class).setup();
		home.get().findViewById(R.id.ll_my).performClick();
		Stubs.settle(100);
		// Drops the starts the home screen made on its own, so Stubs.nextStarted in the tests
		// returns only starts the test caused.
		shadowOf(home.get()).clearNextStartedActivities();
		return home.get().findViewById(R.id.frame_layout_my);
	}

	/** Taps a My tab entry and opens the screen it starts. */
	private Activity openList(int entry, Class<? extends Activity> cls) {
		myTab().findViewById(entry).performClick();
		Intent i = Stubs.nextStarted(2000);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Kept in the field so comeBack can drive this screen's lifecycle.
		list = Robolectric.buildActivity(cls, i).setup();
		return list.get();
	}

	/** Leaves the list paged to page 2 and comes back: it shows page 1 again, each row once. */
	private void comeBack(ListView lv) {
		list.pause().stop().restart().start().resume();
		// Waits for the page-1 reload. The settle and the second check catch any extra page
		// appended afterwards, which would push the count above 10.
		Stubs.waitFor(() -> rows(lv) == 10, 5000);
		Stubs.settle(300);
		assertEquals(10, rows(lv));
	}

	/** Scrolls the list back to its top and lays it out. */
	private static void top(ListView lv) {
		lv.setSelection(0);
		// Lets the main looper run for 100 ms so the selection change is laid out before rows are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The laid-out row view at a list position (the header is position 0). */
	private static View row(ListView lv, int position) {
		// getChildAt counts from the first visible row, so this finds only on-screen positions;
		// for example, with the header at first visible position 0, position 1 is child 1.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static int rows(ListView lv) {
		// getCount includes header and footer views. For example, 11 items with one header and one
		// footer gives 13 - 1 - 1 = 11.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Posts the server action for articles 101-111 (form ends with the article id's name), opens the My tab
	 * list, waits for its first page, then pulls up from its end until it holds all 11 rows.
	 */
	private ListView elevenRows(String action, String form, int entry, Class<? extends Activity> cls) throws Exception {
		// The form ends with the id's parameter name, so appending a gives ids 101 to 111: eleven
		// items, one more than a page.
		for (int a = 101; a <= 111; a++) {
			post(action, form + a);
		}
		PullToRefreshListView ptr = (PullToRefreshListView) openList(entry, cls).findViewById(R.id.pull_refresh_listlview);
		ListView lv = ptr.getRefreshableView();
		Stubs.waitFor(() -> rows(lv) == 10, 5000);
		// With the first page of 10 shown, a pull-up at the end must load the eleventh row.
		Stubs.pullUpAtEnd(ptr);
		Stubs.waitFor(() -> rows(lv) == 11, 5000);
		return lv;
	}

	/** Taps a row's delete button and confirms in the dialog. */
	private static void deleteRow(ListView lv, int position) {
		row(lv, position).findViewById(R.id.tv_delete).performClick();
		// Runs the main looper so the confirmation dialog is shown before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除吗？", text(confirm, R.id.lixi_txv_1));
		// Only the yes button in the dialog sends the delete; tapping the row button alone only
		// asks.
		confirm.findViewById(R.id.yes).performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * An overload for Dialog, because a Dialog is not a View and has its own findViewById.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
