/*
 * Robolectric tests for membership checks, the payment web page, the wallet, ad templates, new ads
 * and contact, each run against the stub server through Stubs. Tests build activities directly and
 * tap views through click or tap. They read the results from the screens started (next,
 * Stubs.nextStarted), the toasts and dialogs Robolectric records, and the stub server's counters.
 * Started intents queue on each activity's shadow, so tests clear them first when the check must
 * see only one tap's start. Loads answer asynchronously, so most checks poll with Stubs.waitFor,
 * and Stubs.quiet is used where a late answer would spoil the next step.
 */
package com.cyvenix.tweets;

import static com.cyvenix.tweets.Stubs.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenix.tweets.activity.AdTemplateActivity;
import com.cyvenix.tweets.activity.AdvertSettingActivity;
import com.cyvenix.tweets.activity.HomePageActivity;
import com.cyvenix.tweets.activity.PaymentActivtiy;
import com.cyvenix.tweets.activity.WalletActivityNew;
import com.cyvenix.tweets.activity.WebPaymentActivtiy;
import com.cyvenix.tweets.fragment.AdOpenFragment;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.view.PullToRefreshGridView;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.google.common.io.ByteStreams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

/** Membership, wallet, ad templates, new ad, contact us. */
@RunWith(RobolectricTestRunner.class)
public class MembershipWalletAdsTest {
	/**
	 * An absolute path to a picture in the stub data, used both as the gallery result and as the
	 * bytes the upload must keep.
	 */
	private static final File PICTURE = new File("stubs/server/data/images/thumb1.png").getAbsoluteFile();

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@Test
	public void membershipCheckSendsUnpaidUsersToPaymentPage() throws Exception {
		String id = Stubs.signIn();
		HomePageActivity home = myTab();
		// An unpaid user tapping membership gets the payment page with tip "no" and member "0";
		// the wallet and ad entries give tip "yes" instead.
		click(home, R.id.ll_pay);
		Intent order = next(WebPaymentActivtiy.class);
		assertEquals("no", order.getStringExtra("tip"));
		assertEquals("0", order.getStringExtra("member"));
		click(home, R.id.tv_my_wallet);
		assertEquals("yes", next(WebPaymentActivtiy.class).getStringExtra("tip"));
		click(home, R.id.tv_advertisement);
		assertEquals("yes", next(WebPaymentActivtiy.class).getStringExtra("tip"));

		// The end time is in seconds: now plus 30 × 86400 = 2,592,000 seconds, which is 30 days.
		Stubs.server.setEndTime(id, System.currentTimeMillis() / 1000 + 30 * 86400);
		// A new home screen is needed so that the profile is read again with the new end time.
		home = myTab();
		click(home, R.id.ll_pay);
		// A paid user still reaches the payment page, with member "1", while the wallet and ads
		// open their own screens.
		assertEquals("1", next(WebPaymentActivtiy.class).getStringExtra("member"));
		click(home, R.id.tv_my_wallet);
		next(WalletActivityNew.class);
		click(home, R.id.tv_advertisement);
		next(AdTemplateActivity.class);
	}

	@Test
	public void orderPageHandsPaymentLinksToSystemAndDialsOnlyFromAppPages() throws Exception {
		// CALL_PHONE is granted up front so that the dial path can start its call intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebPaymentActivtiy.class).putExtra("tip", "no").putExtra("member", "0");
		WebPaymentActivtiy pay = Robolectric.buildActivity(WebPaymentActivtiy.class, i).setup().get();
		WebView web = pay.findViewById(R.id.webview);
		assertTrue(web.getUrl(), web.getUrl().startsWith("https://app.example/recommend/tweets_assistant/order1.html?user_id="));
		// Each payment-app scheme link is taken over by the client (it returns true) and handed to
		// the system as ACTION_VIEW with the same link.
		for (String link : new String[] {"weixin://wap/pay?prepayid=1", "alipays://platformapi/startapp?x=1"}) {
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
			Intent sys = shadowOf(pay).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, sys.getAction());
			assertEquals(link, sys.getDataString());
		}
		// With checkActivities on, starting an intent that nothing resolves fails, so the page
		// shows its missing-app toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a phone without the payment app
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=2"));
		assertEquals("未安装支付应用", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// The JS bridge's postMessage takes a phone number and places a call while the page is the
		// app's own order page.
		Object js = shadowOf(web).getJavascriptInterface("webPaymentDetail");
		Method post = js.getClass().getMethod("postMessage", String.class);
		post.setAccessible(true);
		post.invoke(js, "4000000000");
		Stubs.settle(50);
		Intent call = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// After a page on another host is requested, neither the link nor a postMessage starts
		// anything.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/pay.html");
		assertNull(shadowOf(pay).getNextStartedActivity());
		post.invoke(js, "4000000000");
		Stubs.settle(50);
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void planCardsHighlightTheTappedOne() {
		PaymentActivtiy pay = Robolectric.buildActivity(PaymentActivtiy.class).setup().get();
		int[] cards = {R.id.ll_bg_one, R.id.ll_bg_two, R.id.ll_bg_three, R.id.ll_bg_four};
		int[] titles = {R.id.tv_title_one, R.id.tv_title_two, R.id.tv_title_three, R.id.tv_title_four};
		int on = pay.getResources().getColor(R.color.pay_zi);
		// Card 2 and then card 0 are tapped, so both a move away and a move back are checked.
		for (int tapped : new int[] {2, 0}) {
			click(pay, cards[tapped]);
			for (int c = 0; c < 4; c++) {
				int color = ((TextView) pay.findViewById(titles[c])).getCurrentTextColor();
				// Only the tapped card's title takes the pay_zi colour; every other card's title
				// must not.
				assertEquals("card " + c, c == tapped, color == on);
			}
		}
	}

	@Test
	public void walletShowsRewardsAndReferralsExplainsAndConfirmsWithdraw() throws Exception {
		// 种子用户 1：用户 2 读过他发布的文章，由此成为他推荐的人
		SharePreferenceUtil.setParam("USER_ID", "1");
		// USER_ID and OPENID are set directly instead of signing in, so the wallet loads the seed
		// user's data.
		SharePreferenceUtil.setParam("OPENID", "seed-openid-1");
		WalletActivityNew wallet = Robolectric.buildActivity(WalletActivityNew.class).setup().get();
		ListView lv = ((PullToRefreshListView) wallet.findViewById(R.id.listview)).getRefreshableView();
		Stubs.waitFor(() -> rows(lv).contains("0.10") && rows(lv).contains("1.00"), 10000);
		// Reward rows carry the label "奖励"; the referral label must not appear on the first tab.
		assertTrue(rows(lv).contains("奖励 | ") && !rows(lv).contains("推荐奖励"));
		Stubs.quiet(); // onCreate and onStart each load the rewards; a late answer is read as the tab then chosen

		// Adapter position 2 is the tab header; child 1 of the tab strip is the referrals tab.
		TabLayout tabs = lv.getAdapter().getView(2, null, lv).findViewById(R.id.tab_layout);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
		Stubs.waitFor(() -> rows(lv).contains("阿强"), 10000);
		// The referral list replaces the reward rows rather than adding to them.
		assertFalse(rows(lv).contains("1.00"));

		// The right icon opens an explanation dialog.
		click(wallet, R.id.img_right);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Adapter position 1 holds the wallet page's web view, whose myWalletInterface bridge
		// starts a withdrawal.
		WebView web = (WebView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.webview);
		Object js = shadowOf(web).getJavascriptInterface("myWalletInterface");
		Method extract = js.getClass().getMethod("extract", String.class);
		extract.setAccessible(true);
		extract.invoke(js, "12.30");
		Stubs.settle(50);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("12.30", ((TextView) confirm.findViewById(R.id.tv_money)).getText().toString());
		confirm.findViewById(R.id.tv_confirm).performClick();
		// Confirming calls withdraw() in the page and closes the dialog.
		assertEquals("javascript:withdraw()", shadowOf(web).getLastLoadedUrl());
		assertFalse(confirm.isShowing());
	}

	@Test
	public void walletTabKeepsItsPagedRowsWhenChosenAgain() throws Exception {
		String uid = Stubs.signIn();
		// Eleven read rewards make a first page of 10, so a second page exists.
		Stubs.publishedAndRead(uid, "101", 11);
		WalletActivityNew wallet = Robolectric.buildActivity(WalletActivityNew.class).setup().get();
		ListView lv = ((PullToRefreshListView) wallet.findViewById(R.id.listview)).getRefreshableView();
		// The list holds 3 headers, 10 rewards and the end row.
		Stubs.waitFor(() -> lv.getCount() == 3 + 10 + 1, 10000);
		lv.setSelection(lv.getCount() - 1);
		Stubs.waitFor(() -> lv.getCount() > 3 + 10 + 1, 10000);
		Stubs.quiet();
		lv.setSelection(0);
		Stubs.quiet();
		int paged = lv.getCount();
		// Choosing the other tab and then coming back must keep the paged rows, not fall back to
		// page one.
		TabLayout tabs = lv.getAdapter().getView(2, null, lv).findViewById(R.id.tab_layout);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
		((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
		Stubs.quiet();
		assertEquals(paged, lv.getCount());
	}

	@Test
	public void startAdsPageOnAndTheTemplatesSurviveBeingMadeAnew() throws Exception {
		String uid = Stubs.signIn();
		for (int i = 0; i < 11; i++) {
			// Eleven start-screen ads, one more than the grid's first page of 10.
			post("insertUserStartAdvertisement", "user_id=" + uid + "&thumb=images/ad_start.png&url=https://shop.example.com/" + i);
		}
		ActivityController<AdTemplateActivity> t = templates();
		PullToRefreshGridView ptr = (PullToRefreshGridView) page(t.get(), 0);
		GridView grid = ptr.getRefreshableView();
		Stubs.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10, 10000);
		Stubs.pullUpAtEnd(ptr);
		// Page two brings the grid to 12: the 11 ads plus one more entry, as 2 saved ads later
		// give 3.
		Stubs.waitFor(() -> grid.getAdapter().getCount() == 12, 10000);

		t.recreate(); // turned, or brought back after the system closed the app
		GridView again = ((PullToRefreshGridView) page(t.get(), 0)).getRefreshableView();
		// A remade activity starts from page one again, with 10 entries.
		Stubs.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 10, 10000);
	}

	@Test
	public void templatesSetAndUnsetTheDefaultStartAndBottomAd() throws Exception {
		Stubs.signIn();
		AdTemplateActivity t = templates().get();
		GridView grid = ((PullToRefreshGridView) page(t, 0)).getRefreshableView();
		Stubs.waitFor(() -> rows(grid).contains("设置默认"), 10000);
		// Tapping the first template makes it the default ("使用中"); a fresh templates screen shows
		// the same state, read from the server.
		grid.performItemClick(null, 0, 0);
		Stubs.waitFor(() -> rows(grid).startsWith("使用中"), 10000);
		GridView again = ((PullToRefreshGridView) page(templates().get(), 0)).getRefreshableView();
		Stubs.waitFor(() -> rows(again).startsWith("使用中"), 10000);
		// Tapping the default again unsets it.
		again.performItemClick(null, 0, 0);
		Stubs.waitFor(() -> rows(again).startsWith("设置默认"), 10000);

		tapTab(t, 1);
		ListView list = ((PullToRefreshListView) page(t, 1)).getRefreshableView();
		Stubs.waitFor(() -> rows(list).contains("图文广告"), 10000);
		// Position 2 counts the list header, so this taps the second ad row.
		list.performItemClick(null, 2, 0);
		// Only the tapped picture-and-text ad is in use, and the picture ad stays unset.
		Stubs.waitFor(() -> rows(list).matches("图片广告 \\| 设置默认 \\|\\| 图文广告 .* 使用中 \\|\\| "), 10000);
	}

	@Test
	public void newBottomAdIsCheckedUploadedSavedListedAndDeletable() throws Exception {
		String id = Stubs.signIn();
		ActivityController<AdTemplateActivity> tc = templates();
		AdTemplateActivity t = tc.get();
		// The right button starts the new-ad screen; next() takes that intent and it is launched
		// as given.
		click(t, R.id.tv_right);
		AdvertSettingActivity ad = Robolectric.buildActivity(AdvertSettingActivity.class, next(AdvertSettingActivity.class)).setup().get();
		click(ad, R.id.ivbottom_advert_pictext);
		// Each submit is refused with a toast for the first field still wrong: picture, title,
		// description, link, then a link that is not well formed ("shop").
		submit(ad, R.id.tv_bottom_out, "请选择图片");
		pickPicture(ad, R.id.ll_bottom_updtepic, R.id.iv_bottom_updtepic);
		submit(ad, R.id.tv_bottom_out, "请输入主标题");
		type(ad, R.id.et_bottom_title, "春季新品");
		submit(ad, R.id.tv_bottom_out, "请输入描述文字");
		type(ad, R.id.et_bottom_content, "全场八折");
		submit(ad, R.id.tv_bottom_out, "请填写链接");
		type(ad, R.id.et_linkorphone, "shop");
		submit(ad, R.id.tv_bottom_out, "请输入正确的链接");
		type(ad, R.id.et_linkorphone, "http://shop.example.com/new");
		click(ad, R.id.tv_bottom_out);
		// The screen finishes once the ad is saved, so that is what the test waits for.
		Stubs.waitFor(ad::isFinishing, 10000);
		assertEquals(1, Stubs.server.count("ads", id));
		// the saved ad's picture address gives back the uploaded picture
		String thumb = post("getAdvertisementList", "user_id=" + id + "&type=2&pages=1").getJSONArray("data").getJSONObject(0).getString("thumb");
		// The saved ad's thumb URL gives back exactly the picked file's bytes.
		try (InputStream in = new URL(thumb).openStream()) {
			assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), ByteStreams.toByteArray(in));
		}

		// Cycling the templates screen makes it load again, so the new ad is listed.
		tc.pause().stop().restart().start().resume();
		tapTab(t, 1);
		ListView list = ((PullToRefreshListView) page(t, 1)).getRefreshableView();
		Stubs.waitFor(() -> rows(list).startsWith("图文广告 | 春季新品 | 全场八折 | 设置默认 || "), 10000);
		View row = list.getAdapter().getView(1, null, list);
		// Delete asks for confirmation; yes removes the row and the server's copy.
		row.findViewById(R.id.img_delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(Stubs.texts(ask.getWindow().getDecorView()).contains("确定要删除吗？"));
		ask.findViewById(R.id.yes).performClick();
		Stubs.waitFor(() -> !rows(list).contains("春季新品"), 10000);
		assertEquals(0, Stubs.server.count("ads", id));
	}

	@Test
	public void fullScreenAdTakesLinkOrPhoneAsTheSwitchShows() throws Exception {
		String id = Stubs.signIn();
		AdvertSettingActivity ad = Robolectric.buildActivity(AdvertSettingActivity.class).setup().get();
		// The switch is turned by a touch (see tap); the full-screen section then shows and the
		// bottom section hides.
		tap(ad.findViewById(R.id.switch_advert));
		assertEquals(View.VISIBLE, ad.findViewById(R.id.ll_advert_full).getVisibility());
		assertEquals(View.GONE, ad.findViewById(R.id.ll_advert_bottom).getVisibility());
		pickPicture(ad, R.id.ll_full_updtepic, R.id.iv_full_updtepic);
		// The link-or-phone switch set to phone makes a URL fail with the phone error, and a phone
		// number then passes.
		tap(ad.findViewById(R.id.full_switch_linkorphone));
		type(ad, R.id.full_et_linkorphone, "http://shop.example.com");
		submit(ad, R.id.tv_full_out, "请输入正确的电话");
		type(ad, R.id.full_et_linkorphone, "400-1234567");
		click(ad, R.id.tv_full_out);
		Stubs.waitFor(ad::isFinishing, 10000);

		// 再开一次，开关在"链接"上，链接就该通过
		AdvertSettingActivity second = Robolectric.buildActivity(AdvertSettingActivity.class).setup().get();
		tap(second.findViewById(R.id.switch_advert));
		pickPicture(second, R.id.ll_full_updtepic, R.id.iv_full_updtepic);
		type(second, R.id.full_et_linkorphone, "http://shop.example.com");
		click(second, R.id.tv_full_out);
		Stubs.waitFor(second::isFinishing, 10000);
		// Both full-screen ads were saved.
		assertEquals(2, Stubs.server.count("ads", id));

		GridView grid = ((PullToRefreshGridView) page(templates().get(), 0)).getRefreshableView();
		// Two user ads plus one more entry give 3.
		Stubs.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000);

		View sw = Robolectric.buildActivity(AdvertSettingActivity.class).setup().get().findViewById(R.id.switch_advert);
		long t = SystemClock.uptimeMillis(); // dragged, the slider follows the finger
		// A press, then a 20 px move with no lift; invalidation shows that the slider redraws
		// during the drag.
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(sw).clearWasInvalidated();
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 25, 5, 0));
		assertTrue(shadowOf(sw).wasInvalidated());
	}

	@Test
	public void contactUsDialsTheServiceNumber() {
		// An empty OPENID still lets contact dial, so it needs no sign-in.
		SharePreferenceUtil.setParam("OPENID", "");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		click(home, R.id.ll_my);
		// Starts from opening the My tab are cleared, so nextStarted sees only the call.
		shadowOf(home).clearNextStartedActivities();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(home, R.id.ll_callwe);
		Intent call = Stubs.nextStarted(2000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-00000000", call.getDataString());
	}

	// ---- helpers ----

	/** Home screen on the My tab, the profile loaded from the server. */
	private HomePageActivity myTab() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		click(home, R.id.ll_my);
		// The expiry label's prefix appears once the profile has loaded, which is when membership
		// taps can be judged.
		Stubs.waitFor(() -> Stubs.texts(home.findViewById(R.id.tv_pay_time)).startsWith("到期时间:"), 10000);
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// A short settle lets posted work, such as dialogs and starts, run after the click.
		Stubs.settle(50);
	}

	/** The next started screen, which must be of class c. */
	private static Intent next(Class<?> c) {
		// Waits up to 5 seconds for a started intent and fails if it is for another class.
		Intent i = Stubs.nextStarted(5000);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static ActivityController<AdTemplateActivity> templates() {
		return Robolectric.buildActivity(AdTemplateActivity.class).setup();
	}

	/** The pull view of the templates' page n (0 start-screen ads, 1 bottom ads). */
	private static View page(AdTemplateActivity t, int n) {
		for (Fragment f : t.getSupportFragmentManager().getFragments()) {
			// Page 0 is the AdOpenFragment; page 1 is the first fragment of any other type.
			if (f instanceof AdOpenFragment == (n == 0)) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + n);
	}

	private static void tapTab(Activity a, int n) {
		TabLayout tabs = a.findViewById(R.id.tab_layout);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(n).performClick();
		Stubs.settle(50);
	}

	/** What the list's rows (headers left out) show, row by row. */
	private static String rows(AbsListView lv) {
		Adapter a = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		// ListViews skip their header rows and GridViews start at 0; a null adapter gives an empty
		// string. Each row's texts end with " || ".
		for (int i = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0; a != null && i < a.getCount(); i++) {
			sb.append(Stubs.texts(a.getView(i, null, lv))).append(" || ");
		}
		return sb.toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void submit(Activity a, int id, String refusal) {
		click(a, id);
		// Checks the latest toast, so each call must be the one that raises it.
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	/** A tap as the finger gives it (the switches act on touch, not on performClick). */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A press and lift at (5, 5), 50 ms apart.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Stubs.settle(50);
	}

	/** Taps the upload area, picks a real picture in the gallery; waits for the upload and the picture shown. */
	private static void pickPicture(Activity a, int areaId, int imageId) {
		// Mounted storage and the read permission let the picker path go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The upload count before the pick lets the wait see this upload arrive.
		int before = Stubs.server.count("uploads", null);
		click(a, areaId);
		// The tap must have started ACTION_PICK for a result.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The file URI goes back as the picker's result, as a gallery would return it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PICTURE)));
		ImageView image = a.findViewById(imageId);
		// Done once the upload is counted, the progress dialog has closed and the image view holds
		// a bitmap.
		Stubs.waitFor(() -> Stubs.server.count("uploads", null) > before && !ShadowDialog.getLatestDialog().isShowing()
				&& image.getDrawable() instanceof BitmapDrawable, 10000);
		Stubs.settle(100);
		assertEquals(View.VISIBLE, image.getVisibility());
		// Once the picture is shown, the upload area hides and the image takes its place.
		assertEquals(View.GONE, a.findViewById(areaId).getVisibility());
	}
}
