/*
 * Robolectric tests that drive the app's main screen, starting from its home tab, and the screens
 * it opens, against a stub server seeded from a JSON file. Each test calls home() first, which
 * launches MainActivity and fills the shared fields main and addlt that homeView and most
 * assertions read. Helpers build touch drags, read TextViews and adapter rows, and take the next
 * started Intent, so a test can follow control from one screen to the next by launching each
 * recorded Intent itself. serveHome swaps in a second server with edited home content by writing
 * the edited seed to a temp file and pointing the app's preferences at it. setUp clears the
 * harness and the recording WeChat, Weibo and JPush fakes, and tearDown stops any second server
 * that is still set.
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priverix.ecampus.Zxing.demo.GetCodeActivity;
import com.priverix.ecampus.activity.APPProfile;
import com.priverix.ecampus.activity.AppPageActivity;
import com.priverix.ecampus.activity.ChildClassActivity;
import com.priverix.ecampus.activity.CityList;
import com.priverix.ecampus.activity.Directory;
import com.priverix.ecampus.activity.ResActivity;
import com.priverix.ecampus.activity.ResListActivity;
import com.priverix.ecampus.activity.SearchActivity;
import com.priverix.ecampus.activity.ShopActvitiy;
import com.priverix.ecampus.activity.maintabs.Child_Activity;
import com.priverix.ecampus.activity.maintabs.MainActivity;
import com.priverix.ecampus.util.MD5Util;
import com.priverix.ecampus.view.AutoTextView;
import com.priverix.ecampus.view.CountDownView;
import com.priverix.ecampus.view.ExtensionRefreshableView;
import com.priverix.ecampus.view.FocusMap;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import cn.jpush.android.api.JPushInterface;
import stubhost.Phone;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	/**
	 * Second stub server started by serveHome; tests that stop it themselves set it to null so
	 * tearDown does not stop it again.
	 */
	private StubServer other;
	/**
	 * Set by home(); its fragments list holds the tab pages, index 0 being the home tab.
	 */
	private MainActivity main;
	/**
	 * Home tab container that holds one child view per content block, in server order.
	 */
	private LinearLayout addlt;

	@Before
	public void setUp() throws Exception {
		// Resetting before each test keeps shares, push calls and started intents from an earlier
		// test from satisfying this test's checks.
		Phone.fresh();
		WXAPIFactory.testReset();
		WbShareHandler.shared.clear();
		JPushInterface.calls.clear();
	}

	@After
	public void tearDown() {
		if (other != null) {
			other.stop();
		}
	}

	// ---------------------------------------------------------------- helpers

	private void home() {
		// The wait ends on either blocks or a toast, so a failed load also stops it; the assertion
		// only fails if neither happens within 10 seconds.
		main = Phone.launch(MainActivity.class, new Intent());
		addlt = (LinearLayout) main.fragments.get(0).getView().findViewById(R.id.addlt);
		assertTrue(Phone.idleUntil(() -> addlt.getChildCount() > 0 || ShadowToast.getLatestToast() != null, 10000));
	}

	/**
	 * Valid only after home(), since it reads the view of the home fragment through main.
	 */
	private View homeView(int id) {
		return main.fragments.get(0).getView().findViewById(id);
	}

	private static JSONObject seed() throws Exception {
		// Reads the seed file again on every call, so callers get their own object they can change
		// without affecting other tests.
		return new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), StandardCharsets.UTF_8));
	}

	/** A stub server whose home page holds these blocks, set as the app's server. */
	private void serveHome(JSONArray blocks) throws Exception {
		JSONObject seed = seed();
		// Only the home page's block list is replaced; all other seed pages and data stay as they
		// are.
		seed.getJSONObject("home").put("content", blocks);
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		// The temp file is removed when the JVM exits, not when the test ends, because the server
		// still reads it.
		file.toFile().deleteOnExit();
		other = StubServer.start(0, file);
		// The app then talks to the new server for both its API and its resources.
		point(other.base());
	}

	private static void point(String base) {
		// commit() writes synchronously, so the next request the app builds already sees the new
		// base.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("app_ip", base).putString("res_ip", base).commit();
	}

	private static JSONObject post(String path, String body) throws Exception {
		// Sends with whatever BaseApplication.TOKEN holds at call time, so a test that logs in
		// must set the token first.
		return new JSONObject(Phone.post(path, body, BaseApplication.TOKEN));
	}


	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Sends a down event at (x0, ys[0]), then a move for each further y with x moved i/n of the
	 * way to x1, 10 ms apart, then an up at x1 and the last y. For example drag(v, 300, 20, 50,
	 * 50, 50) gives n = 3: down at x 300, moves at about 206.7 and 113.3, up at 20. With x0 equal
	 * to x1 and equal ys it acts as a tap; at least one y is required.
	 */
	private static void drag(View v, float x0, float x1, float... ys) {
		long t = SystemClock.uptimeMillis();
		int n = ys.length;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, ys[0], 0));
		for (int i = 1; i < n; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 10, MotionEvent.ACTION_UP, x1, ys[n - 1], 0));
	}

	private static Intent started(Class<?> type) {
		// Takes the intent off the recorded queue, so each call checks a different start.
		Intent intent = Phone.nextStarted();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so the text is what the adapter
		// holds now.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private void pullDown() {
		// Moves straight down from y 100 to 520, a 420-pixel pull, far enough to start a refresh.
		drag(homeView(R.id.lt), 200, 200, 100, 120, 220, 320, 420, 520);
	}

	/** Pulls the home page up past its end so the poster behind it shows. */
	private void openPoster() {
		View lt = homeView(R.id.lt);
		// The large offset scrolls to the bottom of the page, because the pull-up only starts from
		// the end of the content.
		homeView(R.id.scrollview).scrollTo(0, 100000);
		// Drags upward from y 300 to -300 to pull the page past its end.
		drag(lt, 200, 200, 300, 280, 200, 100, 0, -100, -200, -300);
		View header = ((ViewGroup) lt).getChildAt(0);
		// Waits until the header's top margin has moved both the page and the header out of view.
		// For example, with lt 800 high and the header 100 high it waits for -900.
		assertTrue(Phone.idleUntil(() -> ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin
				== -lt.getHeight() - header.getHeight(), 5000));
	}

	// ---------------------------------------------------------------- 1. home tab

	@Test
	public void homeShowsBlocksCountdownPosterAndRefreshes() throws Exception {
		home();
		// The default seed's home content gives six blocks, the first being the advert pager.
		assertEquals(6, addlt.getChildCount());
		assertTrue(addlt.getChildAt(0) instanceof FocusMap);
		LinearLayout apps = (LinearLayout) addlt.getChildAt(1).findViewById(R.id.applt);
		// The fourth entry in the app row is the add-app entry, not a seeded app.
		assertEquals(4, apps.getChildCount());
		assertEquals("添加应用", text(apps.getChildAt(3), R.id.text));
		AutoTextView notice = (AutoTextView) ((ViewGroup) addlt.getChildAt(2)).getChildAt(1);
		assertEquals("新人注册送20元礼包", ((TextView) notice.getCurrentView()).getText().toString());
		CountDownView countdown = (CountDownView) addlt.getChildAt(3).findViewById(R.id.countdown);
		assertEquals("05", text(countdown, R.id.hour));
		String sec = text(countdown, R.id.sec);
		// The seconds digit must change within 3 seconds, which shows the countdown is ticking and
		// not just drawn once.
		assertTrue(Phone.idleUntil(() -> !sec.equals(text(countdown, R.id.sec)), 3000));
		assertEquals("快充数据线", text(addlt.getChildAt(4), R.id.text3));
		assertEquals("￥39", text(addlt.getChildAt(5), R.id.text1_));
		assertEquals(View.VISIBLE, homeView(R.id.btn_bottom).getVisibility());

		// pull down: the header says it refreshes until the index comes back
		View lt = homeView(R.id.lt);
		pullDown();
		// The header shows the refreshing title as soon as the pull is released, before any reply.
		assertEquals("正在刷新", text(lt, R.id.refreshing_header_htv_title));
		assertTrue(Phone.idleUntil(() -> text(lt, R.id.refreshing_header_htv_title).equals("下拉刷新"), 10000));
		// The count is still six after the refresh, so reloaded blocks replace the old ones rather
		// than being added after them.
		assertEquals(6, addlt.getChildCount());

		// pull up past the end: the poster shows with the share button; a tap opens its page
		assertTrue(Phone.idleUntil(() -> ((ImageView) homeView(R.id.posters)).getDrawable() != null, 10000));
		// The share button stays hidden until the poster has been pulled into view.
		assertEquals(View.GONE, homeView(R.id.btn_share).getVisibility());
		openPoster();
		assertEquals(View.VISIBLE, homeView(R.id.btn_share).getVisibility());
		// A drag with no movement on the shown poster counts as a tap.
		drag(lt, 200, 200, 300, 300);
		assertTrue(Phone.idleUntil(Phone::peekStarted, 2000));
		assertEquals("page?id=welcome", started(Child_Activity.class).getStringExtra("http_url"));
	}

	@Test
	public void refreshableViewMadeInCodeTakesATap() {
		// Built with only a context, without layout attributes, to check that a tap alone leaves
		// the header in its idle state.
		ExtensionRefreshableView made = new ExtensionRefreshableView(RuntimeEnvironment.getApplication());
		drag(made, 10, 10, 10, 10);
		assertEquals("下拉刷新", text(made, R.id.refreshing_header_htv_title));
	}

	@Test
	public void everyBlockTypeIsBuiltUnknownOnesSkippedEmptyHidesBottomFailureSaysNoNetwork() throws Exception {
		JSONObject seed = seed();
		JSONArray blocks = seed.getJSONObject("home").getJSONArray("content");
		// Type 99 is a type the block builder does not handle; the expected count depends on it
		// adding no view.
		blocks.put(new JSONObject("{\"type\": 99, \"content\": []}"));
		// Appends the blocks of three other seed pages so the home page holds every block type
		// those pages use.
		for (String page : new String[] {"mall", "chuangke", "1"}) {
			JSONArray more = seed.getJSONObject("pages").getJSONObject(page).getJSONArray("content");
			for (int i = 0; i < more.length(); i++) {
				blocks.put(more.get(i));
			}
		}
		serveHome(blocks);
		home();
		assertTrue(Phone.idleUntil(() -> addlt.getChildCount() == 12, 5000));
		assertEquals("创客空间", text(addlt.getChildAt(9), R.id.text));
		assertEquals("新生必备", text(addlt.getChildAt(11), R.id.text));
		// Stopped before serveHome starts a replacement and overwrites the field.
		other.stop();

		serveHome(new JSONArray());
		pullDown();
		// An empty content array must clear all existing blocks, not keep the old ones.
		assertTrue(Phone.idleUntil(() -> addlt.getChildCount() == 0, 10000));
		assertEquals(View.GONE, homeView(R.id.btn_bottom).getVisibility());

		other.stop();
		// Cleared so tearDown does not stop this server a second time; the pull that follows then
		// finds no server and must raise the no-network toast.
		other = null;
		pullDown();
		assertTrue(Phone.idleUntil(() -> "当前无网络连接".equals(Phone.toast()), 10000));
	}

	// ---------------------------------------------------------------- 2. block taps

	@Test
	public void blockTapsOpenTheLinkedScreensWithTheirExtras() throws Exception {
		home();
		FocusMap adverts = (FocusMap) addlt.getChildAt(0);
		// A tap on the first advert slide.
		drag(adverts, 100, 100, 50, 50);
		assertEquals("page?id=welcome", started(Child_Activity.class).getStringExtra("http_url"));
		// Swipes from x 300 to 20 to move the pager to the next slide, whose tap then opens a
		// shop.
		drag(adverts, 300, 20, 50, 50, 50);
		drag(adverts, 100, 100, 50, 50);
		assertEquals(2, started(ShopActvitiy.class).getIntExtra("shop_id", 0));

		AutoTextView notice = (AutoTextView) ((ViewGroup) addlt.getChildAt(2)).getChildAt(1);
		notice.performClick();
		assertEquals("page?id=gift", started(Child_Activity.class).getStringExtra("http_url"));
		// Waits up to 6 seconds for the notice ticker to rotate to its second item, which links to
		// a shop instead of a page.
		assertTrue(Phone.idleUntil(() -> "数码店新品上架".equals(((TextView) notice.getCurrentView()).getText().toString()), 6000));
		notice.performClick();
		assertEquals(1, started(ShopActvitiy.class).getIntExtra("shop_id", 0));

		addlt.getChildAt(3).findViewById(R.id.countdown).performClick();
		Intent list = started(ResListActivity.class);
		assertEquals(11, list.getIntExtra("cid", 0));
		// A category block passes an empty cat_name, whereas search passes its keyword here.
		assertEquals("", list.getStringExtra("cat_name"));

		addlt.getChildAt(4).findViewById(R.id.lt1).performClick();
		assertEquals("2", started(ResActivity.class).getStringExtra("aid"));

		((ViewGroup) addlt.getChildAt(1).findViewById(R.id.applt)).getChildAt(1).performClick();
		assertEquals("1", started(AppPageActivity.class).getStringExtra("pageid"));
	}

	// ---------------------------------------------------------------- 3. share

	@Test
	public void shareGoesToWeiboAndWeChatFriendAndMoments() throws Exception {
		home();
		openPoster();
		int[] buttons = {R.id.btn_wb, R.id.btn_wx_f, R.id.btn_wx};
		for (int i = 0; i < 3; i++) {
			// Each round opens a new share dialog, because tapping a target closes the one before.
			homeView(R.id.btn_share).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(buttons[i]).performClick();
			assertFalse(dialog.isShowing());
			// Copied into a local variable because the lambda needs an effectively final value;
			// each round must add exactly one recorded share across both fakes.
			int shares = i + 1;
			assertTrue(Phone.idleUntil(() -> WbShareHandler.shared.size() + WXAPIFactory.sent.size() == shares, 10000));
		}
		// The Weibo button is tapped first, so its share is the only Weibo entry.
		WeiboMultiMessage weibo = WbShareHandler.shared.get(0);
		assertEquals("E校区，校园生活好帮手", weibo.title);
		assertEquals(Phone.server() + "/page?id=app", weibo.actionUrl);
		assertNotNull(weibo.image);
		// The WeChat friend button and then the Moments button were tapped, so the sent requests
		// come in that scene order.
		int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(i);
			assertEquals(scenes[i], req.scene);
			assertEquals(Phone.server() + "/page?id=app", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertEquals("E校区，校园生活好帮手", req.message.description);
			assertTrue(req.message.thumbData.length > 0);
		}
	}

	// ---------------------------------------------------------------- 4. 创客, mall, app pages

	@Test
	public void chuangkeMallAndAppPagesShowTitleAndBlocksRefreshAndSayWhenOffline() throws Exception {
		home();
		int[] tabs = {R.id.tab_2, R.id.tab_3};
		String[] titles = {"创客", "商城"};
		int[] blocks = {2, 3};
		for (int i = 0; i < 2; i++) {
			main.findViewById(tabs[i]).performClick();
			// Runs the tab switch's fragment transaction at once so the page's view exists before
			// it is read.
			main.getFragmentManager().executePendingTransactions();
			// Tab i maps to fragment i + 1, since fragment 0 is the home tab.
			View page = main.fragments.get(i + 1).getView();
			assertTrue(Phone.idleUntil(() -> ((ViewGroup) page.findViewById(R.id.lt)).getChildCount() > 0, 10000));
			assertEquals(titles[i], text(page, R.id.title));
			assertEquals(blocks[i], ((ViewGroup) page.findViewById(R.id.lt)).getChildCount());
			// Tab pages hide the back button; it is not checked on the separately launched app
			// page.
			assertEquals(View.GONE, page.findViewById(R.id.btn_back).getVisibility());
		}
		View mall = main.fragments.get(2).getView();
		drag(mall.findViewById(R.id.refreshlt), 100, 100, 50, 80, 200, 350, 500);
		assertEquals("正在刷新", text(mall, R.id.refreshing_header_htv_title));
		assertTrue(Phone.idleUntil(() -> text(mall, R.id.refreshing_header_htv_title).equals("下拉刷新"), 10000));
		// After a refresh the mall still holds three blocks, so they were replaced rather than
		// added.
		assertEquals(3, ((ViewGroup) mall.findViewById(R.id.lt)).getChildCount());

		main.findViewById(R.id.tab_2).performClick();
		main.getFragmentManager().executePendingTransactions();
		main.fragments.get(1).getView().findViewById(R.id.img1).performClick();
		// The recorded intent is launched as its own activity so the page loads with the same
		// pageid extra.
		Activity page = Phone.launch(AppPageActivity.class, started(AppPageActivity.class));
		assertTrue(Phone.idleUntil(() -> ((ViewGroup) page.findViewById(R.id.lt)).getChildCount() == 1, 10000));
		assertEquals("新生专区", text(page, R.id.title));

		// Nothing is expected to listen on port 1, so the page's request fails and it must show
		// the no-network toast.
		point("http://127.0.0.1:1/app");
		Phone.launch(AppPageActivity.class, new Intent().putExtra("pageid", "1"));
		assertTrue(Phone.idleUntil(() -> "当前无网络连接".equals(Phone.toast()), 10000));
	}

	// ---------------------------------------------------------------- 5. child categories

	@Test
	public void childCategoriesListTheChildrenAndATapOpensItsGoods() throws Exception {
		home();
		main.findViewById(R.id.tab_3).performClick();
		main.getFragmentManager().executePendingTransactions();
		ViewGroup lt = (ViewGroup) main.fragments.get(2).getView().findViewById(R.id.lt);
		assertTrue(Phone.idleUntil(() -> lt.getChildCount() > 0, 10000));
		lt.getChildAt(0).findViewById(R.id.lt1).performClick();
		Intent intent = started(ChildClassActivity.class);
		// The category id travels as a String extra, while ResListActivity takes an int cid.
		assertEquals("1", intent.getStringExtra("cid"));
		Activity classes = Phone.launch(ChildClassActivity.class, intent);
		assertEquals("数码", text(classes, R.id.title));
		ListView list = (ListView) classes.findViewById(R.id.list);
		assertTrue(Phone.idleUntil(() -> list.getAdapter() != null, 10000));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("电脑周边", row(list, 1, R.id.title));
		// Position 1 is the second child category, whose goods list is opened by its int id.
		list.performItemClick(null, 1, 1);
		Intent goods = started(ResListActivity.class);
		assertEquals(12, goods.getIntExtra("cid", 0));
		assertEquals("", goods.getStringExtra("cat_name"));
	}

	// ---------------------------------------------------------------- 6. app directory

	private static boolean added(int app) throws Exception {
		// Looks an app up by id in the current user's app list and reports whether the server
		// marks it added; an id that is not listed gives false.
		JSONArray apps = post("module_url", "type=applist").getJSONArray("content");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getInt("id") == app) {
				return apps.getJSONObject(i).getInt("is_add") == 1;
			}
		}
		return false;
	}

	@Test
	public void directoryAddsAnAppAndTheHomeRowShowsItThenRemovesIt() throws Exception {
		// Logs in as a seeded user with the MD5 of the password and stores the token, so both the
		// app's requests and post() act for that user.
		BaseApplication.TOKEN = post("Login_url", "username=13800000002&password=" + MD5Util.getMD5("abcdef")).getString("token");
		home();
		ViewGroup apps = (ViewGroup) addlt.getChildAt(1).findViewById(R.id.applt);
		// This user starts with one app plus the add-app entry.
		assertEquals(2, apps.getChildCount());
		apps.getChildAt(1).performClick();
		Intent toDirectory = started(Directory.class);
		Directory directory = Phone.launch(Directory.class, toDirectory);
		ListView list = (ListView) directory.findViewById(R.id.list);
		assertTrue(Phone.idleUntil(() -> list.getAdapter() != null, 10000));
		assertEquals("帮帮", row(list, 3, R.id.qlist_cell_name));
		assertEquals("未添加", row(list, 3, R.id.qlist_cell_date));
		list.performItemClick(null, 3, 3);
		Intent toProfile = started(APPProfile.class);
		APPProfile profile = Phone.launch(APPProfile.class, toProfile);
		assertEquals("同学互助", text(profile, R.id.content));
		profile.findViewById(R.id.btn_add).performClick();
		// The profile closes itself after the server has answered the add.
		assertTrue(Phone.idleUntil(profile::isFinishing, 10000));
		assertTrue(added(4));
		// Hands the profile's result to the directory, which makes it reload its list and show the
		// app as added.
		shadowOf(directory).receiveResult(toProfile, shadowOf(profile).getResultCode(), null);
		assertTrue(Phone.idleUntil(() -> row(list, 3, R.id.qlist_cell_date).equals("已添加"), 10000));
		directory.findViewById(R.id.btn_back).performClick();
		// Result code 1 from the directory tells the main screen to reload the home app row.
		assertEquals(1, shadowOf(directory).getResultCode());
		shadowOf(main).receiveResult(toDirectory, 1, null);
		// After the reload the row holds the two apps plus the add-app entry, with the new app at
		// index 1.
		assertTrue(Phone.idleUntil(() -> ((ViewGroup) addlt.getChildAt(1).findViewById(R.id.applt)).getChildCount() == 3, 10000));
		assertEquals("帮帮", text(((ViewGroup) addlt.getChildAt(1).findViewById(R.id.applt)).getChildAt(1), R.id.text));

		// removing closes the profile once the server has dropped the app
		list.performItemClick(null, 3, 3);
		APPProfile remove = Phone.launch(APPProfile.class, started(APPProfile.class));
		// Once the app has been added, the same button offers removal instead.
		assertEquals("取消应用", text(remove, R.id.btn_add));
		remove.findViewById(R.id.btn_add).performClick();
		assertTrue(Phone.idleUntil(remove::isFinishing, 10000));
		assertEquals(1, shadowOf(remove).getResultCode());
		// Waits for the button to become clickable again, which marks the end of the remove
		// request.
		assertTrue(Phone.idleUntil(() -> remove.findViewById(R.id.btn_add).isClickable(), 10000));
		assertFalse(added(4));
	}

	// ---------------------------------------------------------------- 7. search

	@Test
	public void searchKeepsTheKeywordOpensTheListAndRefusesAnEmptyOne() throws Exception {
		home();
		homeView(R.id.search_btn).performClick();
		SearchActivity search = Phone.launch(SearchActivity.class, started(SearchActivity.class));
		((EditText) search.findViewById(R.id.search_edit)).setText("耳机");
		search.findViewById(R.id.btn_search).performClick();
		// A non-empty keyword closes the search screen and saves the keyword first in the history.
		assertTrue(search.isFinishing());
		assertEquals("耳机", BaseApplication.SearchHistory.get(0));
		Intent results = started(ResListActivity.class);
		// A cid of 0 together with cat_name makes the list search by keyword instead of by
		// category.
		assertEquals(0, results.getIntExtra("cid", -1));
		assertEquals("耳机", results.getStringExtra("cat_name"));

		Activity list = Phone.launch(ResListActivity.class, results);
		// The list's search bar shows the keyword and how many goods matched.
		assertTrue(Phone.idleUntil(() -> text(list, R.id.btn_search).equals("耳机（1件商品）"), 10000));
		list.findViewById(R.id.btn_search).performClick();
		SearchActivity again = Phone.launch(SearchActivity.class, started(SearchActivity.class));
		// The reopened search shows the saved history, newest first.
		assertEquals("耳机", row((ListView) again.findViewById(R.id.search_list), 0, R.id.title));
		// The search box in this new screen starts empty, so this search must be refused with a
		// toast and must start nothing.
		again.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索关键字", Phone.toast());
		assertFalse(again.isFinishing());
		assertFalse(Phone.peekStarted());
	}

	// ---------------------------------------------------------------- 8. school picker

	@Test
	public void schoolPickerGoesTwoLevelsDownAndTheChoiceReachesSessionHomeAndHeaders() throws Exception {
		home();
		homeView(R.id.diqu).performClick();
		Intent toPicker = started(CityList.class);
		CityList picker = Phone.launch(CityList.class, toPicker);
		assertEquals("学校选择", text(picker, R.id.title));
		ListView list = (ListView) picker.findViewById(R.id.list_city);
		assertTrue(Phone.idleUntil(() -> list.getAdapter() != null, 10000));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("S", row(list, 1, R.id.title));
		assertEquals("上海", row(list, 1, R.id.city));
		// Tapping a province replaces the list with that province's schools instead of opening a
		// new screen.
		list.performItemClick(null, 0, 0);
		assertTrue(Phone.idleUntil(() -> list.getAdapter().getCount() == 2 && row(list, 1, R.id.city).equals("理工学院"), 10000));
		assertEquals("北京", row(list, 0, R.id.title));
		View second = list.getAdapter().getView(1, null, list);
		// In the school level only the first row shows the province heading.
		assertEquals(View.GONE, second.findViewById(R.id.title).getVisibility());

		picker.findViewById(R.id.btn_back).performClick();
		// Back from the school level returns to the province level instead of closing the picker.
		assertFalse(picker.isFinishing());
		assertTrue(Phone.idleUntil(() -> row(list, 1, R.id.city).equals("上海"), 10000));
		list.performItemClick(null, 0, 0);
		assertTrue(Phone.idleUntil(() -> row(list, 1, R.id.city).equals("理工学院"), 10000));
		list.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		// Result code 101 reports a chosen school; the choice is saved in the session and set as
		// one push tag made of the province and school names.
		assertEquals(101, shadowOf(picker).getResultCode());
		Session session = Session.get(RuntimeEnvironment.getApplication());
		assertEquals("北京", session.getProvince());
		assertEquals("理工学院", session.getCity());
		assertTrue(JPushInterface.calls.contains("setTags:[北京理工学院]"));

		// Passing the result to the main screen updates its school label and reloads the home
		// page.
		shadowOf(main).receiveResult(toPicker, 101, null);
		assertEquals("理工学院", text(homeView(R.id.diqu), R.id.diqutv));
		// the home page names the school the request's headers carried
		assertTrue(Phone.idleUntil(() -> text(addlt.getChildAt(3), R.id.text1).equals("理工学院"), 10000));
	}

	// ---------------------------------------------------------------- 9. location

	@Test
	public void oneLocationFixGoesToTheSessionAndNoFixChangesNothing() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before home() so the app can ask it for updates when the screen
		// starts.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		home();
		Session session = Session.get(RuntimeEnvironment.getApplication());
		// Before any fix the session holds zero latitude and longitude, joined by a double bar.
		assertEquals("0||0", session.getLocation());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.99);
		fix.setLongitude(116.31);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		// A single fix is stored as latitude, double bar, longitude.
		assertTrue(Phone.idleUntil(() -> "39.99||116.31".equals(session.getLocation()), 2000));
	}

	// ---------------------------------------------------------------- 10. QR scan

	private static byte[] frame(String text) throws Exception {
		// An NV21 frame of 640 by 480 takes 640 * 480 * 3 / 2 = 460800 bytes: a full-size
		// brightness plane followed by a half-size color plane.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// Brightness 255 everywhere gives a white frame.
		java.util.Arrays.fill(nv21, (byte) 255);
		// The color bytes after the brightness plane are set to 128, the neutral value, so the
		// frame has no color cast.
		java.util.Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		// A null text returns the blank frame, for checking that a frame with no code changes
		// nothing.
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (code.get(x, y)) {
						// Each dark module becomes black brightness, placed at offset (170, 90),
						// which centers the 300-pixel code since (640 - 300) / 2 = 170 and (480 -
						// 300) / 2 = 90.
						nv21[(y + 90) * 640 + x + 170] = 0;
					}
				}
			}
		}
		return nv21;
	}

	@Test
	public void scanDecodesACameraFrameAndWaitsOnAFrameWithNoCode() throws Exception {
		home();
		homeView(R.id.erweima).performClick();
		GetCodeActivity scan = Phone.launch(GetCodeActivity.class, started(GetCodeActivity.class));
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// The surface callbacks are called directly so the activity opens its camera and starts
		// the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera is read from a private field by reflection to reach its Robolectric shadow.
		Field field = GetCodeActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		ShadowCamera camera = shadowOf((Camera) field.get(scan));
		assertTrue(camera.isPreviewing());
		String hint = text(scan, R.id.txtResult);
		camera.invokePreviewCallback(frame(null));
		// A frame with no code must leave the hint text as it was.
		assertEquals(hint, text(scan, R.id.txtResult));
		camera.invokePreviewCallback(frame("E校区 扫一扫"));
		assertEquals("E校区 扫一扫", text(scan, R.id.txtResult));
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		// Destroying the surface must release the camera.
		assertTrue(camera.isReleased());
	}
}
