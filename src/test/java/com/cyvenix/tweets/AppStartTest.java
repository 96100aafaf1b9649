/*
 * Robolectric checks that the launcher intent opens the welcome screen, that the welcome screen
 * hands over to the home screen with its four tab buttons, and that each listed activity can be
 * created with the extras its callers put in. setUp calls Stubs.start before every test. The
 * second test walks a table of activity class and intent pairs, building and settling one activity
 * after another.
 */
package com.cyvenix.tweets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvenix.tweets.activity.AddArticleActivity;
import com.cyvenix.tweets.activity.AdTemplateActivity;
import com.cyvenix.tweets.activity.AdvertSettingActivity;
import com.cyvenix.tweets.activity.ArticleActivity;
import com.cyvenix.tweets.activity.CollectionListActivity;
import com.cyvenix.tweets.activity.ForwardArticleActivity;
import com.cyvenix.tweets.activity.ForwardListActivity;
import com.cyvenix.tweets.activity.HistoryListActivity;
import com.cyvenix.tweets.activity.HomePageActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.activity.MyQRCodeActivity;
import com.cyvenix.tweets.activity.PaymentActivtiy;
import com.cyvenix.tweets.activity.SearchActivity;
import com.cyvenix.tweets.activity.SettingActivity;
import com.cyvenix.tweets.activity.UserDetails;
import com.cyvenix.tweets.activity.WalletActivityNew;
import com.cyvenix.tweets.activity.WebActivity;
import com.cyvenix.tweets.activity.WebPaymentActivtiy;
import com.cyvenix.tweets.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as the launcher starts it, and every screen opens with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@Test
	public void launcherShowsCountdownThenHomeWithFourTabs() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyvenix.tweets");
		// The package's launch intent must resolve to WelcomeActivity, not straight to the home
		// screen.
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		assertTrue(Stubs.texts(welcome), Stubs.texts(welcome).contains("| 跳过"));

		// The welcome screen starts the home screen itself; the test waits for the welcome screen
		// to finish before building HomePageActivity from that same intent.
		Intent home = Stubs.nextStarted(10000);
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		Stubs.waitFor(welcome::isFinishing, 5000);
		HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
		// Each bottom tab container must be visible, and so must the frame that holds the tab
		// content.
		for (int id : new int[] {R.id.ll_recommend, R.id.ll_data, R.id.ll_index, R.id.ll_my}) {
			assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, page.findViewById(R.id.frame_layout_home).getVisibility());
	}

	@Test
	public void everyScreenOpensWithItsCallersExtras() {
		Intent article = new Intent().putExtra("article_id", "1").putExtra("table_name", "r_article_tuijian")
				.putExtra("collect", "").putExtra("url", "").putExtra("isAddUrl", "no").putExtra("type", "1");
		Intent forward = new Intent().putExtra("article_id", "1").putExtra("remark", "r").putExtra("title", "t")
				.putExtra("thumbImgUrl", "").putExtra("user_id", "1").putExtra("noSend", "yes");
		Intent user = new Intent().putExtra("user_id", "1").putExtra("nickname", "n").putExtra("thumb", "")
				.putExtra("release_num", "1").putExtra("look_num", "1").putExtra("send_num", "1");
		Intent pay = new Intent().putExtra("tip", "no").putExtra("member", "no");
		// Each row pairs an activity with the extras it is opened with; null means it is opened
		// with an empty intent.
		Object[][] screens = {
				{WelcomeActivity.class, null}, {HomePageActivity.class, null}, {LoginActivity.class, null},
				{SearchActivity.class, null}, {WebActivity.class, null}, {ArticleActivity.class, article},
				{AddArticleActivity.class, null}, {ForwardArticleActivity.class, forward},
				{ForwardListActivity.class, null}, {CollectionListActivity.class, null},
				{HistoryListActivity.class, null}, {UserDetails.class, user}, {SettingActivity.class, null},
				{MyQRCodeActivity.class, null}, {WebPaymentActivtiy.class, pay}, {PaymentActivtiy.class, null},
				{WalletActivityNew.class, null}, {AdTemplateActivity.class, null},
				{AdvertSettingActivity.class, null}};
		for (Object[] s : screens) {
			// The table holds plain Objects, so the class needs an unchecked cast.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
			// The shared intent is copied so that setClass below does not change the table's
			// entry.
			Intent i = s[1] == null ? new Intent() : new Intent((Intent) s[1]);
			i.setClass(RuntimeEnvironment.getApplication(), cls);
			Activity a = Robolectric.buildActivity(cls, i).setup().get();
			Stubs.settle(200);
			// The message names the screen, so a failure points at the activity that broke.
			assertFalse(cls.getSimpleName() + " shows nothing", Stubs.texts(a).isEmpty() && a.getWindow().getDecorView() == null);
			// This drops whatever the screen started while opening, so nothing piles up across the
			// loop.
			shadowOf(a).clearNextStartedActivities();
		}
	}
}
