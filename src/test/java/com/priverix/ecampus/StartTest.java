/*
 * Tests the app's start: launching FirstActivity, which finishes and leads through the advert
 * gallery to the main tab screen, and the confirm-before-leaving dialog that the back key brings
 * up on the main screen.
 */
package com.priverix.ecampus;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.priverix.ecampus.activity.Big_Gallery;
import com.priverix.ecampus.activity.FirstActivity;
import com.priverix.ecampus.activity.maintabs.ChuangkeFragment;
import com.priverix.ecampus.activity.maintabs.HomePageFragment;
import com.priverix.ecampus.activity.maintabs.MainActivity;
import com.priverix.ecampus.view.FocusGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsAdvertsThenMainScreenWithFourTabs() throws Exception {
		Phone.fresh();
		// Clears earlier statistics calls so the check below sees only this launch.
		StatService.calls.clear();
		Activity first = Phone.launch(FirstActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(first.isFinishing());
		Phone.pointAtServer();
		final Big_Gallery gallery = (Big_Gallery) Phone.follow();
		final FocusGallery pages = (FocusGallery) gallery.findViewById(R.id.gall);
		assertTrue(Phone.idleUntil(() -> pages.getAdapter() != null, 10000));
		LinearLayout dots = (LinearLayout) gallery.findViewById(R.id.myfocus_layout);
		// The gallery shows one indicator dot for each advert page.
		assertEquals(pages.getCount(), dots.getChildCount());
		// The gallery moves on to the main screen by itself; the longer wait allows for its
		// timing.
		assertTrue(Phone.idleUntil(Phone::peekStarted, 20000));
		assertTrue(gallery.isFinishing());

		MainActivity main = (MainActivity) Phone.follow();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.tab_content) instanceof HomePageFragment);
		assertTrue(StatService.calls.contains("onResume:MainActivity"));
		ImageView tab2 = (ImageView) main.findViewById(R.id.tab_2);
		tab2.performClick();
		main.getFragmentManager().executePendingTransactions();
		// Tab 2 shows the ChuangkeFragment and hides the home fragment at index 0.
		assertTrue(main.fragments.get(1) instanceof ChuangkeFragment);
		assertTrue(main.fragments.get(1).isVisible());
		assertFalse(main.fragments.get(0).isVisible());
		assertEquals(Theme.tab2_1, shadowOf(tab2.getDrawable()).getCreatedFromResId());
		final LinearLayout blocks = (LinearLayout) main.fragments.get(1).getView().findViewById(R.id.lt);
		// The tab's blocks are added once its content loads, so the child count is polled.
		assertTrue(Phone.idleUntil(() -> blocks.getChildCount() > 0, 10000));
	}

	@Test
	public void backAsksBeforeLeavingAndStayKeepsTheAppOpen() throws Exception {
		Phone.fresh();
		MainActivity main = Phone.launch(MainActivity.class, new Intent());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		BaseDialog dialog = null;
		// Takes the last BaseDialog among those shown, as other dialogs may also be listed.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof BaseDialog) {
				dialog = (BaseDialog) shown;
			}
		}
		assertTrue(dialog.isShowing());
		assertEquals("确定退出吗？", ((TextView) dialog.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		Button stay = (Button) dialog.findViewById(R.id.dialog_generic_btn_button2);
		assertEquals("再逛逛", stay.getText().toString());
		// The stay button closes the dialog and leaves the main screen running.
		stay.performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}
}
