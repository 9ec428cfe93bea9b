/*
 * Robolectric tests that drive the campus shop's goods list, shop page, product page, big picture
 * gallery and review screens, with each screen loading its data from the server that Phone
 * reaches. Each test calls Phone.fresh(), launches an activity with its extras, then waits on
 * Phone.idleUntil for the loaded state before tapping views. Results are checked through views,
 * the next started Intent, the last toast or a direct server call. The helpers at the end hide
 * header rows, fake finger gestures, pick rows in filter popups and set up accounts. offline()
 * changes the stored server address, and it stays changed until a test calls
 * Phone.pointAtServer().
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.priverix.ecampus.activity.LoginActivity;
import com.priverix.ecampus.activity.NotReviews;
import com.priverix.ecampus.activity.ResActivity;
import com.priverix.ecampus.activity.ResBigGallery;
import com.priverix.ecampus.activity.ResListActivity;
import com.priverix.ecampus.activity.Reviews;
import com.priverix.ecampus.activity.SearchActivity;
import com.priverix.ecampus.activity.ShopActvitiy;
import com.priverix.ecampus.activity.WriteReviews;
import com.priverix.ecampus.view.FocusGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubhost.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner swaps in shadow classes for the framework; shadowOf reads from them the
 * resource id a drawable was made from and the latest popup window.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	// ------------------------------------------------------------ goods and shop list

	@Test
	public void goodsListPagesRefreshesTogglesToShopsAndOpensRows() throws Exception {
		Phone.fresh();
		// A cid of 0 with an empty cat_name gives the unfiltered list, and the count text below
		// shows it holds 14 goods.
		ResListActivity a = Phone.launch(ResListActivity.class, new Intent().putExtra("cid", 0).putExtra("cat_name", ""));
		ListView list = (ListView) a.findViewById(R.id.list);
		TextView search = (TextView) a.findViewById(R.id.btn_search);
		// Only the first page of 10 of the 14 goods is loaded, so the footer still offers to load
		// more.
		assertTrue(Phone.idleUntil(() -> rows(list) == 10, 10000));
		assertEquals("（14件商品）", search.getText().toString());
		assertEquals("加载更多", footer(a));
		// Reaching the end loads the next page: 10 + 4 = 14, after which the footer says there are
		// no more.
		scroll(list, 1);
		assertTrue(Phone.idleUntil(() -> rows(list) == 14, 10000));
		assertEquals("没有更多了", footer(a));
		scroll(list, -1);
		// From the top, a 1200 px pull down starting at y = 10 is a refresh, which reloads only
		// the first page and brings the count back to 10.
		drag(list, 10, 1200);
		assertTrue(Phone.idleUntil(() -> rows(list) == 10, 10000));
		assertEquals("加载更多", footer(a));

		// The same button toggles between goods and shops, and the count text switches to the shop
		// count.
		a.findViewById(R.id.btn_sai).performClick();
		assertTrue(Phone.idleUntil(() -> search.getText().toString().equals("（3家店铺）"), 10000));
		assertEquals(3, rows(list));
		// Adapter row 2 is the third shop, whose button opens ShopActvitiy with the int extra
		// shop_id 3.
		row(list, 2).findViewById(R.id.btn).performClick();
		Intent shop = Phone.nextStarted();
		assertEquals(ShopActvitiy.class.getName(), shop.getComponent().getClassName());
		assertEquals(3, shop.getIntExtra("shop_id", 0));
		// The product picture in a shop row sends aid as a String, here "2".
		row(list, 0).findViewById(R.id.img2).performClick();
		assertEquals("2", Phone.nextStarted().getStringExtra("aid"));
		// the row of a shop with five products, reused for one with three, keeps no fifth product
		View reused = row(list, 2);
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, reused, list);
		// The getView call above rebinds row 2's view for position 1, whose shop has fewer
		// products, so a tap on the fifth picture must start nothing.
		reused.findViewById(R.id.img5).performClick();
		assertFalse(Phone.peekStarted());

		// back to goods: the row listener set by the toggle sends "aid" as the String ResActivity reads
		a.findViewById(R.id.btn_sai).performClick();
		assertTrue(Phone.idleUntil(() -> search.getText().toString().equals("（14件商品）"), 10000));
		// The condition never holds, so this only lets 200 ms pass so that the rows are laid out
		// before the tap.
		Phone.idleUntil(() -> false, 200);
		// The item position counts header views, so with one header, position 3 is the view that
		// row(list, 2) returns; its product has aid "3".
		list.performItemClick(row(list, 2), 3, 0);
		Intent product = Phone.nextStarted();
		assertEquals(ResActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("3", product.getStringExtra("aid"));

		// The count text doubles as the way into the search screen.
		search.performClick();
		assertEquals(SearchActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
	}

	@Test
	public void filterPopupsNarrowAndSortAndKeepTheKeyword() throws Exception {
		Phone.fresh();
		ResListActivity a = Phone.launch(ResListActivity.class, new Intent().putExtra("cid", 0).putExtra("cat_name", ""));
		ListView list = (ListView) a.findViewById(R.id.list);
		TextView search = (TextView) a.findViewById(R.id.btn_search);
		assertTrue(Phone.idleUntil(() -> rows(list) == 10, 10000));

		// Picking an area narrows the 14 goods to 3, and the opener then shows the picked label.
		pick(a, R.id.txt_theme, R.id.lv, "西校区");
		assertTrue(Phone.idleUntil(() -> search.getText().toString().equals("（3件商品）"), 10000));
		assertEquals("西校区", ((TextView) a.findViewById(R.id.txt_theme)).getText().toString());
		// Sorting by lowest price must put a known product in adapter row 0.
		pick(a, R.id.txt_recommended, R.id.lv, "价格最低");
		assertTrue(Phone.idleUntil(() -> "柠檬茶".equals(title(list, 0)), 10000));
		// The category popup has two levels: a group in lv, then a category in lv2.
		pick(a, R.id.txt_city, R.id.lv, "食品");
		// a row the first list inflates later keeps the group picked
		ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		// With no convertView, getView inflates a new row 0, as the list does when it scrolls
		// back; the lv2 pick after it checks that the picked group survives.
		groups.getAdapter().getView(0, null, groups);
		// An opener of 0 skips the tap and picks from the popup that is already open.
		pick(null, 0, R.id.lv2, "零食");
		assertTrue(Phone.idleUntil(() -> search.getText().toString().equals("（1件商品）"), 10000));
		assertEquals("薯片大礼包", title(list, 0));
		assertEquals("零食", ((TextView) a.findViewById(R.id.txt_city)).getText().toString());

		// a category picked on a keyword search keeps the keyword
		a = Phone.launch(ResListActivity.class, new Intent().putExtra("cid", 0).putExtra("cat_name", "笔"));
		TextView search2 = (TextView) a.findViewById(R.id.btn_search);
		assertTrue(Phone.idleUntil(() -> search2.getText().toString().equals("笔（4件商品）"), 10000));
		pick(a, R.id.txt_city, R.id.lv, "生活");
		pick(null, 0, R.id.lv2, "文具");
		// The category narrows the keyword's 4 results to 3 while the keyword stays in the text.
		assertTrue(Phone.idleUntil(() -> search2.getText().toString().equals("笔（3件商品）"), 10000));
	}

	@Test
	public void emptyAndFailedListsShowTheirPicturesAndATapRetries() throws Exception {
		Phone.fresh();
		// A keyword with no matches shows the empty-list picture in the loadfail view.
		ResListActivity a = Phone.launch(ResListActivity.class, new Intent().putExtra("cid", 0).putExtra("cat_name", "没有这件"));
		ImageView pic = (ImageView) a.findViewById(R.id.loadfail);
		assertTrue(Phone.idleUntil(() -> pic.getVisibility() == View.VISIBLE, 10000));
		assertEquals(R.drawable.kongbai_null, shadowOf(pic.getDrawable()).getCreatedFromResId());

		// With the closed port set, the load fails, so the failed picture shows and the list is
		// hidden.
		offline();
		a = Phone.launch(ResListActivity.class, new Intent().putExtra("cid", 21));
		ImageView failed = (ImageView) a.findViewById(R.id.loadfail);
		assertTrue(Phone.idleUntil(() -> failed.getVisibility() == View.VISIBLE, 10000));
		assertEquals(R.drawable.kongbai_failed, shadowOf(failed.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.list).getVisibility());
		// After the address is restored, a tap on the failed picture loads again, shows the one
		// row and hides the picture.
		Phone.pointAtServer();
		failed.performClick();
		ListView list = (ListView) a.findViewById(R.id.list);
		assertTrue(Phone.idleUntil(() -> rows(list) == 1 && list.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, failed.getVisibility());
	}

	// ------------------------------------------------------------ shop page

	@Test
	public void shopPageShowsHeaderMenuStylesPagesAndCategories() throws Exception {
		Phone.fresh();
		// Shop 3 has 7 products; its first page shows 6.
		ShopActvitiy s = Phone.launch(ShopActvitiy.class, new Intent().putExtra("shop_id", 3));
		ListView list = (ListView) s.findViewById(R.id.list);
		assertTrue(Phone.idleUntil(() -> rows(list) == 6, 10000));
		assertEquals("文具小铺", text(s, R.id.title));
		assertEquals("所在地：东校区图书馆旁", text(s, R.id.txt_shop_addr));
		assertEquals("商品数：7", text(s, R.id.txt_goods_count));
		assertEquals(3f, ((RatingBar) s.findViewById(R.id.rat_shop_rating)).getRating(), 0);
		// Shop 3 shows the lt section and menu style 3, whose menu_lt_3 holds three category
		// entries.
		assertEquals(View.VISIBLE, s.findViewById(R.id.lt).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.menu_title_3).getVisibility());
		ViewGroup menu = (ViewGroup) s.findViewById(R.id.menu_lt_3);
		assertEquals(3, menu.getChildCount());
		scroll(list, 1);
		assertTrue(Phone.idleUntil(() -> rows(list) == 7, 10000));
		assertEquals("没有更多了", footer(s));
		((TextView) menu.getChildAt(2).findViewById(R.id.text)).performClick();
		// The third category entry narrows the list to 3 products.
		assertTrue(Phone.idleUntil(() -> rows(list) == 3, 10000));
		Phone.idleUntil(() -> false, 200);
		row(list, 0).performClick();
		assertEquals("12", Phone.nextStarted().getStringExtra("aid"));
		// back returns to all products before it closes the shop
		s.findViewById(R.id.btn_back).performClick();
		// Back first returns to all 6 products and leaves the activity open.
		assertTrue(Phone.idleUntil(() -> rows(list) == 6, 10000));
		assertFalse(s.isFinishing());

		// Shop 1 uses menu style 2, whose menu_sv_2 list stays hidden until title_btn is tapped.
		ShopActvitiy s1 = Phone.launch(ShopActvitiy.class, new Intent().putExtra("shop_id", 1));
		ListView list1 = (ListView) s1.findViewById(R.id.list);
		assertTrue(Phone.idleUntil(() -> rows(list1) == 4, 10000));
		assertEquals(View.VISIBLE, s1.findViewById(R.id.menu_title_2).getVisibility());
		assertEquals("全部商品", text(s1, R.id.title_text));
		assertEquals(View.GONE, s1.findViewById(R.id.menu_sv_2).getVisibility());
		s1.findViewById(R.id.title_btn).performClick();
		assertEquals(View.VISIBLE, s1.findViewById(R.id.menu_sv_2).getVisibility());

		// Shop 2 uses menu style 1 and hides the lt section.
		ShopActvitiy s2 = Phone.launch(ShopActvitiy.class, new Intent().putExtra("shop_id", 2));
		ListView list2 = (ListView) s2.findViewById(R.id.list);
		assertTrue(Phone.idleUntil(() -> rows(list2) == 2, 10000));
		assertEquals(View.VISIBLE, s2.findViewById(R.id.menu_title_1).getVisibility());
		assertEquals(View.GONE, s2.findViewById(R.id.lt).getVisibility());
		assertEquals(3, ((ViewGroup) s2.findViewById(R.id.menu_lt_1)).getChildCount());
		Phone.idleUntil(() -> false, 200);
		// lt2 in the row opens product "5".
		row(list2, 0).findViewById(R.id.lt2).performClick();
		assertEquals("5", Phone.nextStarted().getStringExtra("aid"));
	}

	@Test
	public void signedOutCartTapLogsInThenAddsToTheCart() throws Exception {
		Phone.fresh();
		ShopActvitiy s = Phone.launch(ShopActvitiy.class, new Intent().putExtra("shop_id", 1));
		ListView list = (ListView) s.findViewById(R.id.list);
		assertTrue(Phone.idleUntil(() -> rows(list) == 4, 10000));
		Phone.idleUntil(() -> false, 200);
		// Signed out, the cart button on row 1 opens the login screen instead of adding.
		row(list, 1).findViewById(R.id.car).performClick();
		Intent login = Phone.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Login finishes with result code 2.
		Activity done = login(login, newUser(), "123456");
		assertEquals(2, shadowOf(done).getResultCode());
		// Handing the login result to the shop activity, as startActivityForResult would, makes it
		// finish the pending add, which ends in the toast and a cart entry on the server.
		shadowOf(s).receiveResult(login, 2, shadowOf(done).getResultIntent());
		assertTrue(Phone.idleUntil(() -> "已加入购物车".equals(Phone.toast()), 10000));
		assertTrue(http("cart_url", "").contains("蓝牙耳机"));
	}

	// ------------------------------------------------------------ product page and big gallery

	@Test
	public void productPageShowsTheProductAndAddsTheChosenCount() throws Exception {
		Phone.fresh();
		// Signing in first lets the add button reach the cart without the login detour.
		login(new Intent(), newUser(), "123456");
		// ResActivity reads aid as a String, not an int.
		ResActivity p = Phone.launch(ResActivity.class, new Intent().putExtra("aid", "1"));
		assertTrue(Phone.idleUntil(() -> text(p, R.id.name).equals("快充数据线"), 10000));
		assertEquals("￥19.9", text(p, R.id.price));
		assertEquals("￥29", text(p, R.id.price_old));
		assertEquals("1米快充，耐弯折", text(p, R.id.description));
		assertEquals("商品评价（1）", text(p, R.id.count));
		assertEquals("很好用，充电很快", ((TextView) p.findViewById(R.id.addlt).findViewById(R.id.evaluation)).getText().toString());
		p.findViewById(R.id.btn_shop).performClick();
		assertEquals(1, Phone.nextStarted().getIntExtra("shop_id", 0));

		p.findViewById(R.id.btn_jia).performClick();
		p.findViewById(R.id.btn_jia).performClick();
		p.findViewById(R.id.btn_jia).performClick();
		// The count starts at 1: three plus taps give 4, and one minus tap gives 3.
		p.findViewById(R.id.btn_jian).performClick();
		assertEquals("3", text(p, R.id.count_text));
		p.findViewById(R.id.add_btn).performClick();
		assertTrue(Phone.idleUntil(() -> "已加入购物车".equals(Phone.toast()), 10000));
		// The server's cart must record the chosen quantity, not 1.
		assertTrue(http("cart_url", "").contains("数量 3"));
	}

	@Test
	public void productPictureOpensTheBigGalleryWithADotPerPicture() throws Exception {
		Phone.fresh();
		// Product 4 has two pictures, so the gallery gets two pages and two dots.
		ResActivity p = Phone.launch(ResActivity.class, new Intent().putExtra("aid", "4"));
		assertTrue(Phone.idleUntil(() -> text(p, R.id.name).equals("薯片大礼包"), 10000));
		p.findViewById(R.id.img).performClick();
		// follow() returns the activity that the picture tap started.
		ResBigGallery g = (ResBigGallery) Phone.follow();
		FocusGallery pages = (FocusGallery) g.findViewById(R.id.gall);
		ViewGroup dots = (ViewGroup) g.findViewById(R.id.myfocus_layout);
		assertEquals(2, pages.getCount());
		assertEquals(2, dots.getChildCount());
		// The first page counts as shown only once its image has a drawable.
		assertTrue(Phone.idleUntil(() -> pages.getChildCount() > 0
				&& ((ImageView) pages.getChildAt(0).findViewById(R.id.imageList_img)).getDrawable() != null, 10000));
		// Selecting page 1 must switch dot 1 to the focus drawable and dot 0 back to the plain
		// one.
		pages.setSelection(1);
		assertTrue(Phone.idleUntil(() -> shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId() == R.drawable.home_focus_radius, 5000));
		assertEquals(R.drawable.home_radius, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	// ------------------------------------------------------------ reviews

	@Test
	public void myReviewsPageUpAndDownAndOpenThePendingList() throws Exception {
		Phone.fresh();
		// A fixed account that already has reviews on the server.
		login(new Intent(), "13800000002", "abcdef");
		Reviews r = Phone.launch(Reviews.class, new Intent());
		ListView list = (ListView) r.findViewById(R.id.xListView);
		// count, unlike rows, includes any header and footer views of the wrapped adapter.
		assertTrue(Phone.idleUntil(() -> count(list) == 6, 10000));
		assertEquals(View.GONE, r.findViewById(R.id.txt_subnum).getVisibility());
		View pull = r.findViewById(R.id.main_pull_refresh_view);
		scroll(list, 1);
		// At the end, a drag up of 1200 px from 10 px above the bottom asks for more: 6 becomes 8.
		drag(pull, pull.getHeight() - 10, -1200);
		assertTrue(Phone.idleUntil(() -> count(list) == 8, 10000));
		scroll(list, -1);
		// A pull down from the top refreshes back to the first 6.
		drag(pull, 10, 1200);
		assertTrue(Phone.idleUntil(() -> count(list) == 6, 10000));
		r.findViewById(R.id.btn_weidianpin).performClick();
		assertEquals(NotReviews.class.getName(), Phone.nextStarted().getComponent().getClassName());
	}

	@Test
	public void reviewListsShowEmptyAndFailedPanels() throws Exception {
		Phone.fresh();
		// Signing in before going offline lets the login succeed while the review load fails.
		login(new Intent(), newUser(), "123456");
		offline();
		Reviews r = Phone.launch(Reviews.class, new Intent());
		ImageView pic = (ImageView) r.findViewById(R.id.img_loadfailed);
		assertTrue(Phone.idleUntil(() -> r.findViewById(R.id.load_failed).getVisibility() == View.VISIBLE, 10000));
		assertEquals(R.drawable.kongbai_failed, shadowOf(pic.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, r.findViewById(R.id.main_pull_refresh_view).getVisibility());
		Phone.pointAtServer();
		// A tap retries, and a new user has no reviews, so the empty picture replaces the failed
		// one.
		r.findViewById(R.id.load_failed).performClick();
		assertTrue(Phone.idleUntil(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() == R.drawable.kongbai_null, 10000));
		// a pull for more on the empty list is answered without a crash
		View pull = r.findViewById(R.id.main_pull_refresh_view);
		// The panel must be hidden after a load-more pull on the empty list.
		drag(pull, pull.getHeight() - 10, -1200);
		assertTrue(Phone.idleUntil(() -> r.findViewById(R.id.load_failed).getVisibility() == View.GONE, 10000));
	}

	@Test
	public void writtenReviewLeavesThePendingListAndShowsInMyReviews() throws Exception {
		Phone.fresh();
		login(new Intent(), newUser(), "123456");
		// An order is placed directly on the server, and its id is read from the JSON reply.
		String order = new org.json.JSONObject(http("addorder", "id=8||1&post_method=1&all_price=2")).getString("order_id");
		// The order is paid through the server so that it counts as waiting for a review.
		http("getpaymethod", "order_id=" + order + "&pay_method=2");

		Reviews r = Phone.launch(Reviews.class, new Intent());
		// The badge on my reviews shows the one order that waits for a review.
		assertTrue(Phone.idleUntil(() -> r.findViewById(R.id.txt_subnum).getVisibility() == View.VISIBLE, 10000));
		assertEquals("1", text(r, R.id.txt_subnum));
		r.findViewById(R.id.btn_weidianpin).performClick();
		NotReviews n = (NotReviews) Phone.follow();
		ListView pending = (ListView) n.findViewById(R.id.xListView);
		// The wait needs both the adapter count and a laid-out row, because the checks read
		// getChildAt(0).
		assertTrue(Phone.idleUntil(() -> count(pending) == 1 && pending.getChildCount() == 1, 10000));
		assertEquals("中性笔", text(pending.getChildAt(0), R.id.reviews_title));
		pending.getChildAt(0).findViewById(R.id.reviews_submit).performClick();
		WriteReviews w = (WriteReviews) Phone.follow();
		// The write screen shows the order id and the price, with all_price=2 shown as ￥2.00.
		assertEquals(order, text(w, R.id.order_id));
		assertEquals("￥2.00", text(w, R.id.reviews_pirce));
		((RatingBar) w.findViewById(R.id.pinfen_WriteReviews)).setRating(5);
		((RatingBar) w.findViewById(R.id.zhiliang_WriteReviews)).setRating(4);
		((EditText) w.findViewById(R.id.pinlun_WriteReviews)).setText("写字很顺&好用");
		// The speed rating is still unset, so submitting shows the toast, the screen stays open
		// and the server still lists the order as uncommented.
		w.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先评分！", Phone.toast());
		assertFalse(w.isFinishing());
		assertTrue(http("uncomment_url", "").contains(order));
		((RatingBar) w.findViewById(R.id.sudu_WriteReviews)).setRating(3);
		// With all three ratings set, the submit succeeds and the screen closes.
		w.findViewById(R.id.btn_submit).performClick();
		assertTrue(Phone.idleUntil(w::isFinishing, 10000));

		// Calling onResume makes the pending list reload; it is now empty and shows the empty
		// picture.
		new Instrumentation().callActivityOnResume(n);
		ImageView none = (ImageView) n.findViewById(R.id.img_loadfailed);
		assertTrue(Phone.idleUntil(() -> n.findViewById(R.id.load_failed).getVisibility() == View.VISIBLE
				&& shadowOf(none.getDrawable()).getCreatedFromResId() == R.drawable.kongbai_null, 10000));
		// On resume, my reviews show the new review and the badge is hidden.
		new Instrumentation().callActivityOnResume(r);
		ListView mine = (ListView) r.findViewById(R.id.xListView);
		assertTrue(Phone.idleUntil(() -> count(mine) == 1 && r.findViewById(R.id.txt_subnum).getVisibility() == View.GONE, 10000));
		// The result is ignored; this only gives the row up to 2000 ms to be laid out.
		Phone.idleUntil(() -> mine.getChildCount() == 1, 2000);
		// The "&" in the text must come back intact from the server.
		assertEquals("写字很顺&好用", text(mine.getChildAt(0), R.id.evaluation));
		assertEquals(3f, ((RatingBar) mine.getChildAt(0).findViewById(R.id.sudu)).getRating(), 0);
	}

	// ------------------------------------------------------------ helpers

	/** Rows of a list's own adapter (headers and footers left out). */
	private static int rows(ListView list) {
		// Header and footer views are left out by reading the wrapped adapter.
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// -1 with no adapter yet, so a wait for a count keeps polling.
		return a == null ? -1 : a.getCount();
	}

	private static int count(ListView list) {
		// Counts all adapter rows, header and footer views included when the list wraps its
		// adapter.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Scrolls a list to its end (dir 1) or top (-1) as a finger would. */
	private static void scroll(ListView list, int dir) {
		// At most 40 steps of 200 px (8000 px), each followed by 30 ms idle so that the list can
		// react and start loading.
		for (int i = 0; i < 40 && list.canScrollVertically(dir); i++) {
			list.scrollListBy(200 * dir);
			Phone.idleUntil(() -> false, 30);
		}
	}

	/** The laid-out view of adapter row i. */
	private static View row(ListView list, int i) {
		// The child index is the adapter row plus the headers minus the first visible position;
		// for example, row 2 with one header and nothing scrolled is child 3. A row that is off
		// screen gives null.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String title(ListView list, int i) {
		View v = row(list, i);
		// null for a row that is not laid out, so a wait that compares titles keeps polling.
		return v == null ? null : text(v, R.id.title);
	}

	private static String footer(Activity a) {
		return text(a, R.id.mFtvTitle);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}


	/** Opens a filter popup (tap on opener, unless 0) and taps the row showing label in its list. */
	private static void pick(Activity a, int opener, int listId, String label) {
		// An opener of 0 means the popup is already open.
		if (opener != 0) {
			a.findViewById(opener).performClick();
		}
		// The application shadow returns the most recently shown popup, which the opener's tap
		// just showed.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) w.getContentView().findViewById(listId);
		// A one-element array, because the lambda cannot assign a local variable.
		TextView[] hit = new TextView[1];
		// The label is the assertion message. Each poll scans every laid-out row's address text
		// and keeps the last match.
		assertTrue(label, Phone.idleUntil(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.address);
				hit[0] = t.getText().toString().equals(label) ? t : hit[0];
			}
			return hit[0] != null;
		}, 5000));
		((View) hit[0].getParent()).performClick();
	}

	/** A finger pulling from y by dy pixels. */
	private static void drag(View v, float y, float dy) {
		// All events share the down time t. The four moves come 20 ms apart, each covering a
		// quarter of dy; for y = 10 and dy = 1200, they reach 310, 610, 910 and 1210, and the up
		// comes at 1210 at t + 100.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20, y + dy * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y + dy, 0));
	}

	/** Registers a new e-mail account (so tests don't share server state); returns its name. */
	private static String newUser() throws Exception {
		// nanoTime makes each address different, so every call registers a new account.
		String mail = "g" + System.nanoTime() + "@test.cn";
		// The password is sent as its MD5, matching the fixed "123456" used to sign in.
		http("registerForEmail", "email=" + mail + "&password=" + com.priverix.ecampus.util.MD5Util.getMD5("123456"));
		return mail;
	}

	/** Signs in through the login screen; returns it (finished, with its result). */
	private static Activity login(Intent intent, String user, String password) {
		LoginActivity l = Phone.launch(LoginActivity.class, intent);
		((EditText) l.findViewById(R.id.UserEdit)).setText(user);
		((EditText) l.findViewById(R.id.PassEdit)).setText(password);
		l.findViewById(R.id.btnSubmit).performClick();
		// Sign-in is complete once the login screen finishes.
		assertTrue(Phone.idleUntil(l::isFinishing, 10000));
		return l;
	}

	/** The setting points at a closed port: every call fails. */
	private static void offline() {
		// Port 1 on localhost refuses connections; commit writes the setting synchronously, so the
		// next launch already uses it.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("app_ip", "http://127.0.0.1:1/app").commit();
	}

	/** A call of the signed-in user straight to the server (state set-up and checks). */
	private static String http(String path, String form) throws Exception {
		// It uses BaseApplication.TOKEN, so it acts for whoever signed in last through login().
		return Phone.post(path, form, BaseApplication.TOKEN);
	}
}
