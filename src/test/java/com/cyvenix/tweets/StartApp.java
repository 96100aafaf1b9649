package com.cyvenix.tweets;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenix.tweets.activity.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher does (README: "Start the app"): the server replacement and the
 * WeChat stand-ins run, the launcher activity is started, and each screen it reaches prints what it shows.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Stubs.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(splash, "splash");
		Intent next = Stubs.nextStarted(15000);
		show(splash, "splash, as it closes");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
		Stubs.settle(3000);
		show(home, "home tab");
		int[] tabs = {R.id.ll_data, R.id.ll_index, R.id.ll_my, R.id.ll_recommend};
		String[] names = {"data tab", "index tab", "my tab", "home tab again"};
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			Stubs.settle(2000);
			show(home, names[i]);
		}

		// sign in as a user does: the My tab's avatar opens the sign-in screen, WeChat (stand-in) agrees
		home.findViewById(R.id.ll_my).performClick();
		org.robolectric.Shadows.shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.frame_layout_my).findViewById(R.id.img_avatar).performClick();
		org.robolectric.android.controller.ActivityController<?> login = Robolectric.buildActivity(
				com.cyvenix.tweets.activity.LoginActivity.class, Stubs.nextStarted(5000)).setup();
		show((Activity) login.get(), "sign-in");
		login.get().findViewById(R.id.tv_wechat_login).performClick();
		Stubs.answerWeChat(com.cyvenix.stubserver.wechat.WeChatAppStub.Outcome.OK);
		Stubs.waitFor(((Activity) login.get())::isFinishing, 15000);
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		Stubs.settle(3000);
		show(home, "home tab, signed in");
		home.findViewById(R.id.ll_my).performClick();
		Stubs.settle(2000);
		show(home, "my tab, signed in");
	}

	private static void show(Activity a, String what) {
		System.out.println("\n=== " + a.getClass().getSimpleName() + " (" + what + ") ===");
		print(a.getWindow().getDecorView(), "");
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.content.Context c = d == null ? null : d.getContext();
		while (c instanceof android.content.ContextWrapper && c != a) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		if (d != null && d.isShowing() && c == a) {
			System.out.println("(dialog) " + Stubs.texts(d.getWindow().getDecorView()));
		}
	}

	/** A small group of texts (a list row, a bar of buttons) prints on one line. */
	private static boolean isRow(ViewGroup g) {
		String t = Stubs.texts(g);
		return g.getHeight() > 0 && g.getHeight() <= 160 && t.length() < 100 && t.split(" \\| ").length >= 3;
	}

	/** Prints the visible texts, one view a line, and each TabLayout's tabs. */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TabLayout) {
			TabLayout t = (TabLayout) v;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < t.getTabCount(); i++) {
				sb.append(i == t.getSelectedTabPosition() ? " [" : " ").append(t.getTabAt(i).getText())
						.append(i == t.getSelectedTabPosition() ? "]" : "");
			}
			System.out.println(indent + "tabs:" + sb);
			return;
		}
		if (v instanceof android.widget.TextView) {
			CharSequence s = ((android.widget.TextView) v).getText();
			if (s != null && s.toString().trim().length() > 0) {
				System.out.println(indent + s.toString().replace('\n', ' '));
			}
		} else if (v instanceof android.widget.ImageView && v.getId() != View.NO_ID) {
			System.out.println(indent + "[image " + RuntimeEnvironment.getApplication().getResources()
					.getResourceEntryName(v.getId()) + "]");
		}
		if (v instanceof android.widget.AdapterView) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String row = Stubs.texts(g.getChildAt(i)).replace('\n', ' ');
				if (row.length() > 0) {
					System.out.println(indent + "  - " + row);
				}
			}
		} else if (v instanceof ViewGroup && isRow((ViewGroup) v)) {
			System.out.println(indent + "- " + Stubs.texts(v).replace('\n', ' '));
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				// a ViewPager shows only the page at its scroll position
				if (!(v instanceof android.support.v4.view.ViewPager) || c.getLeft() == v.getScrollX()) {
					print(c, indent);
				}
			}
		}
	}
}
