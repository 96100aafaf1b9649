/*
 * Drives the home screen's category tabs and their article pages, the my-categories pop-up, the
 * search screen and the course button through Robolectric, after Stubs.start in setUp. Most steps
 * act through the views themselves with clicks, key events and touch sequences, then read the
 * result back as text from Stubs.texts. The private helpers either turn a view tree into
 * comparable strings (chipTexts, names) or play a gesture (tap, longDrag, search), and page
 * reaches a category's PullToRefreshScrollView through the pager's adapter.
 */
package com.cyvenix.tweets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvenix.tweets.activity.ArticleActivity;
import com.cyvenix.tweets.activity.HomePageActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.activity.SearchActivity;
import com.cyvenix.tweets.activity.WebActivity;
import com.cyvenix.tweets.http.ApiUtils;
import com.cyvenix.tweets.tag.AddPinDao;
import com.cyvenix.tweets.tag.RecyclerView_Add_Adapter;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.view.PullToRefreshScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home categories and their lists, my categories, search, course. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListsSearchTest {

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@Test
	public void categoriesShowTabsAndPagedArticles() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		LinearLayout tabs = home.findViewById(R.id.mRadioGroup_content_IntegralShop);
		Stubs.waitFor(() -> tabs.getChildCount() == 4, 10000);
		// Tabs come back in server order, and selecting the third tab must move the pager to index
		// 2.
		assertEquals("推荐 | 健康 | 美食 | 旅行", Stubs.texts(tabs));
		ViewPager pager = home.findViewById(R.id.mViewPager_IntegralShop);
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		LinearLayout food = page(pager, 2).findViewById(R.id.ll_addview);
		Stubs.waitFor(() -> food.getChildCount() == 3, 10000);
		assertTrue(Stubs.texts(food).startsWith("夏日凉面的三种吃法 | 美食公众号"));

		tabs.getChildAt(0).performClick();
		PullToRefreshScrollView pull = page(pager, 0);
		LinearLayout rows = pull.findViewById(R.id.ll_addview);
		Stubs.waitFor(() -> rows.getChildCount() == 10, 10000);
		ImageView thumb = rows.getChildAt(0).findViewById(R.id.img_item_article);
		// The test waits for the first row's thumbnail to become a loaded bitmap before it checks
		// the row's text.
		Stubs.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable, 10000);
		assertTrue(Stubs.texts(rows.getChildAt(0)).startsWith("朋友圈文案怎么写 | 推荐公众号"));

		// Scrolling past the end is clamped to the content, so the upward drag that follows pulls
		// up for the next page and 10 rows become 12.
		pull.getRefreshableView().scrollTo(0, 100000);
		Stubs.drag(pull, 100, 400, 100, 100);
		Stubs.waitFor(() -> rows.getChildCount() == 12, 10000);
		assertTrue(Stubs.texts(rows.getChildAt(11)).startsWith("早起的十个好习惯"));
		// Back at the top, a downward drag refreshes, which replaces the list with the first page
		// of 10 again.
		pull.getRefreshableView().scrollTo(0, 0);
		Stubs.drag(pull, 100, 400, 100, 700);
		Stubs.waitFor(() -> rows.getChildCount() == 10, 10000);
	}

	/** The category page at index (a HomeArticleFragment's view). */
	private static PullToRefreshScrollView page(ViewPager pager, int index) {
		return (PullToRefreshScrollView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	@Test
	public void failedLoadShowsRetryThatLoadsAgain() {
		SharePreferenceUtil.setParam("USER_ID", "999999"); // 服务器不认识的用户：getIndex 报错
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		View retry = home.findViewById(R.id.ll_no_data);
		Stubs.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000);
		// Clearing the id before the retry lets the second load succeed; the retry view must then
		// hide and the four tabs must appear.
		SharePreferenceUtil.setParam("USER_ID", "");
		retry.performClick();
		LinearLayout tabs = home.findViewById(R.id.mRadioGroup_content_IntegralShop);
		Stubs.waitFor(() -> tabs.getChildCount() == 4 && retry.getVisibility() == View.GONE, 10000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.mViewPager_IntegralShop).getVisibility());
	}

	@Test
	public void myCategoriesMoveChipsAndReloadTabs() throws Exception {
		Stubs.signIn();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		LinearLayout tabs = home.findViewById(R.id.mRadioGroup_content_IntegralShop);
		Stubs.waitFor(() -> tabs.getChildCount() == 4, 10000);
		RecyclerView chips = openMyCategories(home);
		assertEquals("我的频道|推荐|健康|美食|旅行|||", chipTexts(chips)); // 新用户：全部分类都是"我的"

		tap(chips, 2); // 健康
		// Tapping one of my chips moves it under the recommend header with a + in front, and the
		// tabs reload without it.
		assertEquals("我的频道|推荐|美食|旅行|频道推荐|+健康||", chipTexts(chips));
		Stubs.waitFor(() -> Stubs.texts(tabs).equals("推荐 | 美食 | 旅行"), 10000);
		longDrag(chips, 3, 2); // 旅行 拖到 美食 上
		longDrag(chips, 5, 3); // +健康 拖到另一组：不动
		tap(chips, 6); // 无
		// After the drag, 旅行 sits before 美食 in the list, yet the tabs keep the old order; the
		// cross-group drag and the tap on a blank slot changed nothing.
		assertEquals("我的频道|推荐|旅行|美食|频道推荐|+健康||", chipTexts(chips));
		assertEquals("推荐 | 美食 | 旅行", Stubs.texts(tabs));

		// 关掉再打开：显示服务器的分类（拖动在下次点选时才保存）
		chips.getRootView().findViewById(R.id.imagebutton_add_back).performClick();
		chips = openMyCategories(home);
		assertEquals("我的频道|推荐|美食|旅行|频道推荐|+健康||", chipTexts(chips));
		// Repeating the drag and then tapping +健康 saves both: the tabs take the dragged order with
		// 健康 added at the end, and its page loads health articles.
		longDrag(chips, 3, 2);
		tap(chips, 5); // +健康
		Stubs.waitFor(() -> Stubs.texts(tabs).equals("推荐 | 旅行 | 美食 | 健康"), 10000);
		assertEquals("我的频道|推荐|旅行|美食|健康|||", chipTexts(chips));
		LinearLayout health = page(home.findViewById(R.id.mViewPager_IntegralShop), 3).findViewById(R.id.ll_addview);
		Stubs.waitFor(() -> Stubs.texts(health).startsWith("办公室颈椎操 | 健康公众号"), 10000);

		for (int left = 4; left > 0; left--) { // takes each out of "mine", the last one too
			tap(chips, 1);
		}
		// With every chip taken out, the recommend header follows the mine header directly.
		assertTrue(chipTexts(chips), chipTexts(chips).startsWith("我的频道|频道推荐|"));
	}

	@Test
	public void searchKeepsHistoryPagesAndOpensResults() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.img_search).performClick();
		Intent started = Stubs.nextStarted(5000);
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
		EditText box = search.findViewById(R.id.et_search);
		GridView history = search.findViewById(R.id.listView);
		LinearLayout rows = search.findViewById(R.id.ll_addview);

		search(box, "早");
		Stubs.waitFor(() -> rows.getChildCount() == 2, 10000); // 早起的十个好习惯、十分钟快手早餐
		search(box, "看看"); // 每篇摘要都有：21 篇
		Stubs.waitFor(() -> rows.getChildCount() == 10, 10000);
		PullToRefreshScrollView pull = search.findViewById(R.id.pull_refresh_scrollview);
		pull.getRefreshableView().scrollTo(0, 100000);
		Stubs.drag(pull, 100, 400, 100, 100);
		Stubs.waitFor(() -> rows.getChildCount() == 20, 10000);
		search(box, "看看"); // 重新搜索：又从第一页起
		Stubs.waitFor(() -> rows.getChildCount() == 10, 10000);
		assertTrue(Stubs.texts(rows.getChildAt(0)).startsWith("古镇一日游攻略"));

		box.setText("");
		assertEquals("看看|早|", names(history)); // 新的在前，不重复
		// Typing filters the history down to matching entries.
		box.setText("早");
		assertEquals("早|", names(history));
		// Clicking a history entry runs that search again.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		Stubs.waitFor(() -> rows.getChildCount() == 2, 10000);
		assertTrue(Stubs.texts(rows.getChildAt(0)).startsWith("十分钟快手早餐"));

		rows.getChildAt(0).performClick(); // 未登录：去登录
		assertEquals(LoginActivity.class.getName(), Stubs.nextStarted(5000).getComponent().getClassName());
		// After signing in, the same row opens the article with its id and logs exactly one read
		// for that user.
		String userId = Stubs.signIn();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		rows.getChildAt(0).performClick();
		Intent article = Stubs.nextStarted(5000);
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("116", article.getStringExtra("article_id"));
		Stubs.waitFor(() -> Stubs.server.count("reads", userId) == 1, 5000);

		search(box, "没有这样的文章");
		View empty = search.findViewById(R.id.img_no_data);
		Stubs.waitFor(() -> empty.getVisibility() == View.VISIBLE, 10000);
		box.setText("");
		// Clearing the history empties the grid and hides the whole history section.
		search.findViewById(R.id.img_clear).performClick();
		assertEquals("", names(history));
		assertEquals(View.GONE, search.findViewById(R.id.sv_history).getVisibility());
	}

	private static void search(EditText box, String text) {
		// Enter is sent as a down key event and an up key event, the way a keyboard press reaches
		// the box's key handling.
		box.setText(text);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The search history as shown, one name after another. */
	private static String names(GridView history) {
		// Each item view is built fresh from the adapter with no recycled view, so the string
		// follows the adapter's data even for items the grid has not laid out; an empty history
		// gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < history.getAdapter().getCount(); i++) {
			sb.append(Stubs.texts(history.getAdapter().getView(i, null, history))).append('|');
		}
		return sb.toString();
	}

	@Test
	public void courseButtonShowsTheGuide() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.img_course).performClick();
		Intent started = Stubs.nextStarted(5000);
		WebActivity course = Robolectric.buildActivity(WebActivity.class, started).setup().get();
		assertEquals(ApiUtils.COURSE, shadowOf((WebView) course.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private static RecyclerView openMyCategories(HomePageActivity home) {
		home.findViewById(R.id.img_my_tag).performClick();
		// A one-element array lets the lambda hand back the popup it found.
		PopupWindow[] pop = new PopupWindow[1];
		Stubs.waitFor(() -> (pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
				&& pop[0].isShowing(), 10000);
		RecyclerView chips = pop[0].getContentView().findViewById(R.id.recylerView_add);
		// Seven item views must be bound, matching the seven fields chipTexts produces for a new
		// user.
		Stubs.waitFor(() -> chips.getChildCount() == 7, 5000);
		return chips;
	}

	@Test
	public void chipDraggedOverTwoOthersAtOnceLandsWhereTheViewShowsIt() {
		List<AddPinDao> chips = new ArrayList<>();
		for (String name : new String[] {"我的频道", "推荐", "健康", "美食", "旅行"}) {
			AddPinDao chip = new AddPinDao();
			chip.setTag(chips.isEmpty() ? 0 : 1);
			chip.setMessage(name);
			chips.add(chip);
		}
		// Moving position 2 to 4 in one call must shift the two chips after 健康 one place left and
		// put 健康 at index 4, giving 推荐, 美食, 旅行, 健康.
		new RecyclerView_Add_Adapter(chips, RuntimeEnvironment.getApplication()).onMove(2, 4); // announced as a move
		StringBuilder order = new StringBuilder();
		for (AddPinDao chip : chips) {
			order.append(chip.getMessage()).append('|');
		}
		assertEquals("我的频道|推荐|美食|旅行|健康|", order.toString());
	}

	/** The pop-up's items in adapter order, each as the text it shows. */
	private static String chipTexts(RecyclerView rv) {
		// Pending layout is let finish first, because each position below needs a bound view
		// holder.
		Stubs.settle(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
			String t = Stubs.texts(rv.findViewHolderForAdapterPosition(i).itemView);
			// Only the item's first text is kept, so any further texts inside a chip stay out of
			// the string; each item ends with '|', blanks included.
			sb.append(t.contains(" | ") ? t.substring(0, t.indexOf(" | ")) : t).append('|');
		}
		return sb.toString();
	}

	private static void tap(RecyclerView rv, int pos) {
		View c = rv.findViewHolderForAdapterPosition(pos).itemView;
		// Coordinates come from the child's bounds inside the RecyclerView, which is the frame
		// that dispatchTouchEvent on rv works in.
		float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, well short of a long press, so the touch counts as a
		// tap.
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Stubs.settle(0);
	}

	/** Long press on the item at from, then drag it over the item at to and let go. */
	private static void longDrag(RecyclerView rv, int from, int to) {
		View a = rv.findViewHolderForAdapterPosition(from).itemView, b = rv.findViewHolderForAdapterPosition(to).itemView;
		float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
		// For example, a at left 0 and b at left 200 give dx 240, so the finger ends 40 px past
		// b's left edge.
		float dx = 1.2f * (b.getLeft() - a.getLeft()), dy = 1.2f * (b.getTop() - a.getTop()); // 越过目标一点
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the down past the long-press timeout lets the drag start before any move
		// arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// Ten equal steps of a tenth each, 20 ms apart, make the list see a gradual drag.
		for (int i = 1; i <= 10; i++) {
			rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 松手后的动画
		rv.draw(new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888))); // 画完才收尾
	}
}
