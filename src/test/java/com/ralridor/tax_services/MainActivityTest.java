/*
 * Checks the screen MainActivity shows with no one logged in: a five-column category bar, the
 * organization chooser in place of the news list, and a settings item in the options menu.
 */
package com.ralridor.tax_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void anonymousStartShowsCategoryBarAndChooser() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		LinearLayout bar = (LinearLayout) activity.findViewById(R.id.main_linearlayout_category_layout);
		// The category bar's first child is the GridView holding the five titles.
		GridView grid = (GridView) bar.getChildAt(0);
		assertEquals(5, grid.getNumColumns());
		// Its width is exactly five column widths, so all five titles sit in one row.
		assertEquals(5 * grid.getColumnWidth(), grid.getLayoutParams().width);
		String[] titles = { "我的税务", "通知公告", "政策法规", "办税指南", "网站链接" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) grid.getChildAt(i)).getText().toString());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_button_chooseorganization).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_listview_news_list).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_textview_mytax_background).getVisibility());

		RoboMenu menu = new RoboMenu(activity);
		// The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu.
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));
	}
}
