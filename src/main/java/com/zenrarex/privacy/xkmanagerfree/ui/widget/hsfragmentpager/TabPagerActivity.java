package com.zenrarex.privacy.xkmanagerfree.ui.widget.hsfragmentpager;

import android.support.annotation.LayoutRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zenrarex.privacy.xkmanagerfree.ui.widget.hsfragmentpager.HsFragmentPager.Page;
import com.zenrarex.privacy.xkmanagerfree.ui.widget.hsfragmentpager.HsFragmentPager.PageAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class TabPagerActivity extends AppCompatActivity{
	
		
	private HsFragmentPager pager;
	private TabLayout tabLayout;
	/**
	 * One adapter is created with the activity and reused by every bindTabsAndPager call.
	 */
	private final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
	public HsFragmentPager getPager() {
		return pager;
	}

	public void setPager(HsFragmentPager pager) {
		this.pager = pager;
	}

	/**
	 * Initialize views with given layout and view ids.
	 */
	public void initViews(@LayoutRes int layout, int tab, int pager) {
		super.setContentView(layout);
		bindTabsAndPager(
			(TabLayout) findViewById(tab),
			(HsFragmentPager) findViewById(pager));
	}
	
	public void bindTabsAndPager(TabLayout tl, HsFragmentPager pager) {
		this.tabLayout = tl;
		this.pager = pager;
		
		if(this.pager != null) {
			// Pages are added before setAdapter so the pager sees the full list when first
			// attached. With a null pager, onAdapterReady never runs.
			onAdapterReady(adapter);
			this.pager.setAdapter(adapter);
		
			if(this.tabLayout != null) {
				this.tabLayout.setupWithViewPager(this.pager);
				// Only GONE is switched to visible; an INVISIBLE tab layout stays hidden.
				if(this.tabLayout.getVisibility() == View.GONE) {
					this.tabLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Called when adapter ready.
	 * Override this method to add pages
	 * ({@link com.zenrarex.privacy.xkmanagerfree.ui.widget.hsfragmentpager.HsFragmentPager.PageFragment}-implemented 
	 * {@link android.support.v4.app.Fragment}s which represents a page of HsFragmentPager) to pager adapter.</br>
	 * It can look like this: </br>
	 *<dd><pre class="prettyprint">
	 * class MyTabPagerActivity extends TabPagerActivity {
	 * 	&#64;Override
 	 * 	protected void onAdapterReady(TabPagerAdapter adapter) {
	 * 		adapter.addPage("Page A", new PageAFragment());
	 * 		adapter.addPage("Page B", new PageBFragment());
	 * 		adapter.addPage("Page C", new PageCFragment());
	 * 	
	 * 		setOffscreenPageLimit(2);
	 * 	}
	 * }</pre></dd>
	 */
	protected abstract void onAdapterReady(TabPagerAdapter adapter);

	protected void refreshPages(){
		// Flags every current page for recreation through the overridden notifyDataSetChanged().
		adapter.notifyDataSetChanged();
	}

	protected void initPage(int position){
		adapter.markPageInitialized(position);
	}

	public TabPagerAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onBackPressed() {
		// Back proceeds unless a selected PageFragment returns false from canGoBack.
		boolean doBack = true;
		FragmentManager fm = getSupportFragmentManager();
		if(fm != null) {
			List<Fragment> fs = fm.getFragments();
			if(fs != null) {
				for(Fragment f : fs) {
					if(f != null) {
						if(f instanceof HsFragmentPager.PageFragment) {
							HsFragmentPager.PageFragment pf = (HsFragmentPager.PageFragment) f;
							if(pf.isSelected()) {
								boolean canGoBack = pf.canGoBack();
								// Once false, it stays false even if a later selected page allows
								// going back.
								doBack = (!doBack) ? false : canGoBack;
							}
						}
					}
				}
			}
		}
		if(doBack) {
			super.onBackPressed();
		}

	}

	/*
	 * Sets how many pages the pager keeps on each side of the current one.
	 */
	public void setOffscreenPageLimit(int limit) {
		// Throws if called before a pager is bound.
		pager.setOffscreenPageLimit(limit);
	}
	
	/**
	 * A {@link HsFragmentPager.PageAdapter} that keeps an internal list of pages and their titles.
	 * Call <code>activity.getAdapter().addPage(String, Page)</code> to add a page into this adapter. 
	 */
	public class TabPagerAdapter extends PageAdapter {

		private final List<Page> fragments = new ArrayList<Page>();
		private final List<String> titles = new ArrayList<String>();
		
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
	
		@Override
		public Page createPage(int position) {
			// Hands out the stored instance, so the same object returns whenever this position is
			// recreated. The position must be below getCount() or get throws.
			return fragments.get(position);
		}
	
		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// titles and fragments are only appended together in addPage, so their indices match.
			return titles.get(position);
		}
		
		public void addPage(String title, Page frg) {
			this.titles.add(title);
			this.fragments.add(frg);
			// Runs the overridden notifyDataSetChanged(), so every existing page is recreated after each addition.
			notifyDataSetChanged();
		}
	}
}
