package com.zenrarex.privacy.xkmanagerfree.ui.widget.hsfragmentpager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class HsFragmentPager extends ViewPager{
	public interface Page {
		boolean isSelected();
		HsFragmentPager getPager();
		PageAdapter getAdapter();
		void setPosition(int position);
		int getPosition();
	}
	
	/**
	 * Fragment pager adapter whose items implement {@link HsFragmentPager.Page}.
	 * Positions marked as initialized are dropped and recreated on the next data change.
	 */
	public abstract static class PageAdapter extends FragmentPagerAdapter {	
		
		public PageAdapter(FragmentManager fm) {super(fm);}
		
		@Override
		public Fragment getItem(int position) {
			Page page = createPage(position);
			page.setPosition(position);
			// A freshly created page starts unflagged, so getItemPosition keeps it until
			// markPageInitialized or notifyDataSetChanged flags its position.
			initialized.put(position, false);
			return (Fragment) page;
		}
		
		public abstract Page createPage(int position);
		
		private HashMap<Integer, Boolean> initialized = new HashMap<>();
		
		private boolean isPageInitialized(Page page) {
			try {
				int pos = page.getPosition();
				// A negative position counts as uninitialized. A position never created has no
				// entry, so unboxing the null throws and the catch returns false.
				return (pos<0) ? false : initialized.get(pos);
			} catch (Exception e) {}
			return false;
		}
		
		@Override
		public int getItemPosition(Object obj) {
			if(obj instanceof Page) {
				Page page = (Page) obj;
				if(isPageInitialized(page)) {
					// The flag is cleared before returning POSITION_NONE so the recreated page is not dropped
					// again on the next pass.
					setInitialized(page.getPosition(), false);
					return POSITION_NONE;
				}
			}
			return super.getItemPosition(obj);
		}
		
		private void setInitialized(int position, boolean b) {
			initialized.put(position, b);
		}
		
		public void markPageInitialized(int position) {
			setInitialized(position, true);
			// Flags only this position, unlike notifyDataSetChanged, which flags every position below getCount().
			super.notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Every existing position is flagged, so each page is dropped and recreated on the
			// next getItemPosition pass.
			for(int i = 0; i < getCount(); i++) {
				setInitialized(i, true);
			}
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * A {@link Fragment} that represents a page of {@link HsFragmentPager}.
	 * Subclasses build their view in {@link #onCreateContent}, usually by calling {@link #inflateContent}.
	 */
	public abstract static class PageFragment extends Fragment implements Page {
		int position;
		
		@Override
		public void setPosition(int p) {position = p;}
		@Override
		public int getPosition() {return position;}
		
		@Override
		public HsFragmentPager getPager() {
			// Returns null when getActivity() gives null. Any other host must be a TabPagerActivity or the
			// cast throws.
			TabPagerActivity tpa = (TabPagerActivity) getActivity();
			return tpa != null ? tpa.getPager() : null;
		}
		
		@Override
		public PageAdapter getAdapter() {
			TabPagerActivity tpa = (TabPagerActivity) getActivity();
			return tpa != null ? tpa.getAdapter() : null;
		}
		
		@Override
		public boolean isSelected(){
			// Throws if getPager() returns null.
			return position == getPager().getCurrentItem();
		}
		
		public boolean canGoBack() {
			return true;
		}
		
		
		private ViewGroup container;
		private View contentView;
		
		public abstract void onCreateContent(@Nullable ViewGroup root, @Nullable Bundle savedInstanceState);
		
		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			// inflateContent must run inside onCreateContent for its view to be returned here.
			// Otherwise super.onCreateView supplies the view.
			this.container = container;
			onCreateContent(container, savedInstanceState);
			return contentView != null ? contentView : super.onCreateView(inflater, container, savedInstanceState);
		}
		
		protected void inflateContent(int res) {
			// The false argument leaves attaching to the caller; container only supplies layout
			// parameters.
			contentView = getLayoutInflater().inflate(res, container, false);
		}
		
		protected View findViewInContent(int res) {
			return contentView != null ? contentView.findViewById(res) : null;
		}
	}
	
	private PageChangeDispatcher changeDispatcher = null;
	
	public HsFragmentPager(Context context) {
		super(context);
	}
	
	public HsFragmentPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	class PageChangeDispatcher implements ViewPager.OnPageChangeListener {

		private int scrollState = SCROLL_STATE_IDLE;
		private int selectedPosition = 0;
		private HsFragmentPager pager;
		private HsFragmentPager.OnPageChangedListener listener;
		
		public PageChangeDispatcher(HsFragmentPager pager, OnPageChangedListener listener) {
			this.pager = pager;
			this.listener = listener;
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			// onPageScrollStateChanged reports it when the state returns to idle, so the listener hears of a
			// page only after scrolling stops. A change with no scroll is reported here at once.
			selectedPosition = position;
			if(scrollState == SCROLL_STATE_IDLE && listener != null)
				listener.onPageChanged(pager, selectedPosition);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			this.scrollState = state;
			if(scrollState == SCROLL_STATE_IDLE && listener != null) 
				listener.onPageChanged(pager, selectedPosition);			
		}
	}
	
	public interface OnPageChangedListener {
		/**
		 * Called when current page changed.
		 * @param position New position of current page.
		 */
		void onPageChanged(HsFragmentPager hfp, int position);
	}
	
	public void setOnPageChangedListener(HsFragmentPager.OnPageChangedListener listener) {
		// Each call replaces the dispatcher that an earlier call registered.
		if (this.changeDispatcher != null) super.removeOnPageChangeListener(this.changeDispatcher);
		this.changeDispatcher = new PageChangeDispatcher(this, listener);
		super.addOnPageChangeListener(this.changeDispatcher);
	}
}
