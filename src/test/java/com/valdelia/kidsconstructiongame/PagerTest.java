/*
 * Robolectric tests of the three item pagers opened from the title's buildings, vehicles and tools
 * buttons. The first test checks each pager's item count, first title and arrow visibility, then
 * steps the last one opened to its end and back. A second test taps the first vehicle picture and
 * expects its extra clip on GameState.vehiclePool.
 */
package com.valdelia.kidsconstructiongame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;

public class PagerTest extends ActivityTest {
    @Test
    public void eachPagerShowsItsOwnItemsAndStepsBetweenThem() throws Exception {
        start();
        ImageView[] menuButtons = {activity.buildingsButton, activity.vehiclesButton, activity.toolsButton};
        String[] firstNames = {"House", "Dump truck", "Hammer"};
        int[] counts = {14, 15, 17};
        for (int set = 0; set < 3; set++) {
            // Returns to the title before each set so its menu button is on screen.
            activity.showTitleScreen();
            tap(menuButtons[set]);
            idle(100);
            assertTrue(activity.itemPager.isShown());
            assertEquals(counts[set], activity.itemPager.getAdapter().getCount());
            assertEquals(firstNames[set], activity.titleText.getText().toString());
            assertEquals(View.GONE, activity.prevPageButton.getVisibility());
            assertEquals(View.VISIBLE, activity.nextPageButton.getVisibility());
        }
        // A SoundItem built for the house name gets a nonzero soundId.
        assertTrue(new SoundItem(new String(activity.getString(R.string.house)), 0, 1, activity).soundId != 0);
        // The tools pager, 17 items, is the one open now, and each step gets a second of looper
        // time to settle.
        tap(activity.nextPageButton);
        idle(1000);
        assertEquals(1, activity.itemPager.getCurrentItem());
        assertEquals("Drill", activity.titleText.getText().toString());
        assertEquals(View.VISIBLE, activity.prevPageButton.getVisibility());
        for (int i = 1; i < 16; i++) {
            tap(activity.nextPageButton);
            idle(1000);
        }
        assertEquals(16, activity.itemPager.getCurrentItem());
        assertEquals(View.GONE, activity.nextPageButton.getVisibility());
        tap(activity.prevPageButton);
        idle(1000);
        assertEquals(15, activity.itemPager.getCurrentItem());
    }

    @Test
    public void tapOnAPictureWithAnExtraClipPlaysIt() throws Exception {
        start();
        tap(activity.vehiclesButton);
        idle(1000);
        View firstPage = null;
        for (int i = 0; i < activity.itemPager.getChildCount(); i++) {
            // Of the pages the pager holds, the one with the smallest left edge is page 0.
            View page = activity.itemPager.getChildAt(i);
            if (firstPage == null || page.getLeft() < firstPage.getLeft()) {
                firstPage = page;
            }
        }
        tap(((RelativeLayout) firstPage).getChildAt(0));
        assertTrue(played(GameState.vehiclePool, R.raw._dumptruck));
    }
}
