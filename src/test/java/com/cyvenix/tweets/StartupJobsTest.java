/*
 * Checks start-up behaviour against the stub server: the splash ad and skip, the image loader and
 * hot-fix log lines, the update check that downloads an apk and hands it to the installer,
 * bottom-tab switching, double-back exit, and swipe-back. setUp starts the stubs and sets the
 * server version to the installed versionName, so by default no update is offered; the update
 * tests raise it to 9.9.9. Started activities are read from the application shadow's queue, and
 * drainStarted empties that queue before any action whose start a test then checks.
 */
package com.cyvenix.tweets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenix.tweets.activity.AdvertSettingActivity;
import com.cyvenix.tweets.activity.HomePageActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.activity.SearchActivity;
import com.cyvenix.tweets.activity.WelcomeActivity;
import com.cyvenix.tweets.http.ApiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** Splash, hot-fix start-up, update check, bottom tabs, swipe back. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
	/**
	 * The page the splash ad must load in its WebView when tapped.
	 */
	private static final String AD_URL = "https://service.example/recommend/tweets_assistant/guide/index.html";
	private Application app;

	@Before
	public void setUp() throws Exception {
		Stubs.start();
		app = RuntimeEnvironment.getApplication();
		setUpVersion();
	}

	private void setUpVersion() {
		try {
			// Matching the installed versionName makes the update check find nothing newer.
			Stubs.server.setVersion(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void splashShowsStartAdAndTappedAdOpensItsLinkUntilBackGoesHome() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ImageView ad = w.findViewById(R.id.img_start_bg);
		TextView number = w.findViewById(R.id.ntv_number);
		// The ad counts as shown only once it is visible and has a drawable loaded.
		Stubs.waitFor(() -> ad.getVisibility() == View.VISIBLE && ad.getDrawable() != null, 5000);
		assertTrue(number.getText().toString(), number.getText().toString().matches("[12] \\| 跳过"));

		ad.performClick();
		assertEquals(View.VISIBLE, w.findViewById(R.id.rl_webview).getVisibility());
		assertEquals(AD_URL, shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
		// Waits for longer than the countdown, which starts at 1 or 2, could run. With the ad page
		// open, the countdown must not close the splash.
		Stubs.settle(2300);
		assertFalse("the countdown must not leave the ad page", w.isFinishing());

		w.findViewById(R.id.img_left).performClick();
		assertEquals(HomePageActivity.class.getName(), Stubs.nextStarted(1000).getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void skipOrBackOpensHomeAtOnceAndOnlyOnceAndSignedInVisitIsLogged() throws Exception {
		String user = Stubs.signIn();
		// Sign-in may have queued starts; emptying the queue lets the loop below read exactly the
		// two home starts, in order.
		drainStarted();
		WelcomeActivity skipped = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		skipped.findViewById(R.id.ntv_number).performClick();
		WelcomeActivity backed = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		back(backed);
		for (Activity w : new Activity[] {skipped, backed}) {
			assertEquals(HomePageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			assertTrue(w.isFinishing());
		}
		// While signed in, each splash visit is recorded on the server, so two visits are
		// expected.
		Stubs.waitFor(() -> Stubs.server.count("visits", user) == 2, 10000);
		Stubs.waitFor(() -> backed.findViewById(R.id.img_start_bg).getVisibility() == View.VISIBLE, 5000);
		// After the ad appears and the countdown time passes, a second home start would mean one
		// splash opened home twice.
		Stubs.settle(2300);
		assertNull("home opened twice", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void appStartSetsUpImageLoaderAndAsksHotFixForPatch() {
		// "nitialize" matches the log text whether or not its first letter is capitalised.
		assertTrue(logged("ImageLoader", "nitialize ImageLoader"));
		assertTrue(logged("code", "no new patch"));
	}

	@Test
	public void newerServerVersionDownloadsApkAndHandsItToInstaller() throws Exception {
		Stubs.server.setVersion("9.9.9");
		// A newer server version combined with the storage permission is what makes home offer the
		// download.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(HomePageActivity.class).setup();
		Stubs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,确定要下载吗？", shadowOf(offer).getMessage().toString());

		// Empties the queue so the next started intent is the installer's.
		drainStarted();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the progress dialog is shown before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue("progress shown", progress instanceof ProgressDialog);
		Intent install = Stubs.nextStarted(10000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The URI is expected to end with the download folder and the version as the file name.
		assertEquals("content://com.wpc.tweets/tweets/android_tweets/9.9.9", install.getData().toString());
		assertFalse(progress.isShowing());

		// The downloaded file must match the stub server's apk byte for byte.
		byte[] apk = Files.readAllBytes(new File(System.getProperty("stub.data"), "tweets.apk").toPath());
		assertArrayEquals(apk, Files.readAllBytes(new File(ApiUtils.FILE + "/android_tweets", "9.9.9").toPath()));
	}

	@Test
	public void missingStoragePermissionIsAskedForAndSameVersionOffersNothing() {
		Stubs.server.setVersion("9.9.9");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		Stubs.settle(1000);
		// Without storage permission, home requests it and shows no offer even though the server
		// version is newer.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Puts the server back to the installed version, so even with the permission granted no
		// offer appears.
		setUpVersion();
		Robolectric.buildActivity(HomePageActivity.class).setup();
		Stubs.settle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tabsSwitchPagesAndIconsAndDataTabAsksSignedOutUserToSignIn() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		int[] tabs = {R.id.ll_data, R.id.ll_index, R.id.ll_my, R.id.ll_recommend};
		int[] pages = {R.id.frame_layout_data, R.id.frame_layout_index, R.id.frame_layout_my, R.id.frame_layout_home};
		int[] icons = {R.id.img_data, R.id.img_index, R.id.img_my, R.id.img_recommend};
		int[] on = {R.mipmap.icon_shuju_blue, R.mipmap.icon_index_blue, R.mipmap.icon_my_blue, R.mipmap.icon_recommend_blue};
		int[] off = {R.mipmap.icon_shuju_hui, R.mipmap.icon_index_hui, R.mipmap.icon_my_gray, R.mipmap.icon_recommend_gray};
		// After each tab click, only that tab's page is visible and its icon uses the blue
		// resource, while the others are gone and gray.
		for (int t = 0; t < tabs.length; t++) {
			home.findViewById(tabs[t]).performClick();
			Stubs.settle(100);
			for (int i = 0; i < tabs.length; i++) {
				assertEquals(i == t ? View.VISIBLE : View.GONE, home.findViewById(pages[i]).getVisibility());
				ImageView icon = home.findViewById(icons[i]);
				assertEquals(i == t ? on[i] : off[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
			// Signed out, the data tab opens a sign-in dialog whose yes button starts
			// LoginActivity.
			if (tabs[t] == R.id.ll_data) {
				Dialog login = ShadowDialog.getLatestDialog();
				assertTrue(login.isShowing());
				drainStarted();
				login.findViewById(R.id.yes).performClick();
				assertEquals(LoginActivity.class.getName(), Stubs.nextStarted(1000).getComponent().getClassName());
			}
		}
	}

	@Test
	public void backOnceWarnsAndTwiceWithinTwoSecondsExits() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		back(home);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// 2200 ms is past the two-second window, so the next press only warns again.
		Stubs.settle(2200);
		ShadowToast.reset();
		back(home);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse("a press after 2 s only warns again", home.isFinishing());

		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException the test can catch. The empty checkPermission
		// lets the original manager be restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			// A third press within two seconds of the second should exit with status 0.
			back(home);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exit);
		assertTrue(home.isFinishing());
	}

	@Test
	public void swipeFromLeftEdgeClosesSecondaryScreenButNotSplashHomeOrAdSetting() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		drainStarted();
		home.findViewById(R.id.img_search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, Stubs.nextStarted(1000)).setup().get();
		swipe(search);
		assertTrue(search.isFinishing());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity adSetting = Robolectric.buildActivity(AdvertSettingActivity.class).setup().get();
		// A swipe must not close the splash, home or ad-setting screens.
		for (Activity a : new Activity[] {welcome, home, adSetting}) {
			swipe(a);
			assertFalse(a.getClass().getSimpleName(), a.isFinishing());
		}
		welcome.findViewById(R.id.ntv_number).performClick();
	}

	private void drainStarted() {
		// getNextStartedActivity removes each intent it returns, so looping until null empties the
		// queue.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	private static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void swipe(Activity a) {
		// After the drag through Stubs.drag, the settle lets any finish triggered by the gesture
		// run before the caller checks isFinishing.
		Stubs.drag(a.getWindow().getDecorView(), 5, 200, 255, 200);
		Stubs.settle(50);
	}
}
