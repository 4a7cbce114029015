/*
 * Checks TabPagerActivity through a subclass that inflates the report layout and adds two pages
 * once the adapter is ready. Each added page must get a tab with its title. Back must leave the
 * activity running while page A, whose canGoBack is false, is selected, and finish it once page B,
 * which returns true, is selected.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.widget.hsfragmentpager;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.zenrarex.privacy.xkmanagerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabPagerActivityTest {

    /**
     * Shows fixed notice content; canGoBack reports the back field, false unless set.
     */
    public static class Page extends HsFragmentPager.PageFragment {
        boolean back;

        @Override
        public void onCreateContent(ViewGroup root, Bundle state) {
            inflateContent(R.layout.fragment_notice);
        }

        @Override
        public boolean canGoBack() {
            return back;
        }
    }

    public static class Pages extends TabPagerActivity {
        final Page held = new Page();
        final Page free = new Page();

        @Override
        protected void onCreate(Bundle state) {
            // Set before super.onCreate so the theme is in place when initViews inflates the tab
            // layout and pager.
            setTheme(R.style.AppTheme);
            super.onCreate(state);
            initViews(R.layout.activity_report, R.id.TabLayout, R.id.HsFragmentPager);
        }

        @Override
        protected void onAdapterReady(TabPagerAdapter adapter) {
            // Only free is set to true; held keeps false, which gives the two back outcomes the
            // test expects.
            free.back = true;
            adapter.addPage("A", held);
            adapter.addPage("B", free);
        }
    }

    @Test
    public void addedPagesGetTabsAndBackWaitsForTheSelectedPage() {
        Pages activity = Robolectric.buildActivity(Pages.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.TabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("B", tabs.getTabAt(1).getText());

        // Tab 0, page A, is selected after setup, so this press must not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        tabs.getTabAt(1).select();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
