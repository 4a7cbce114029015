/*
 * Tracks whether the soft keyboard is showing by comparing the visible window frame with the root
 * view height on every global layout pass, and reports only changes to one optional listener; each
 * constructor registers the layout as its own global layout listener.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class KeyboardEventLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Sampled during construction, so the first layout pass reports only if the state differs from
	 * this sample.
	 */
	private boolean keyboardVisible = isKeyboardOpen();

	public KeyboardEventLayout(Context context) {
		super(context);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public KeyboardEventLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	public KeyboardEventLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	@Override
	public void onGlobalLayout() {
		boolean visible = isKeyboardOpen();
		if(keyboardVisible != visible){
			keyboardVisible = visible;
			notifyKeyboardState(keyboardVisible);
		}
	}
	
	private boolean isKeyboardOpen(){
		Rect rect = new Rect();
		getWindowVisibleDisplayFrame(rect);
		int rootHeight = getRootView().getHeight();
		// Example: root height 2000 and frame bottom 1200 give 800, above 300, so open.
		int heightDiff = rootHeight - rect.bottom;
		// the keyboard counts as open once it covers more than 15% of the root view
		return heightDiff > rootHeight*0.15;
	}
	
	public interface OnKeyboardStateListener{
		public void onKeyboardStateChanged(boolean visible);
	}
	
	OnKeyboardStateListener keyboardListener;
	
	protected void notifyKeyboardState(boolean visible){
		if(keyboardListener!=null) keyboardListener.onKeyboardStateChanged(visible);
	}
	
	/**
	 * Replaces any earlier listener; null stops notifications.
	 */
	public void setOnKeyboardStateListener(OnKeyboardStateListener listener){
		keyboardListener = listener;
	}
	
}
