/*
 * Marks the spinner as opened in performClick and reports the opening, then reports the closing
 * the first time the window regains focus while that mark is set. The boolean flag is the only
 * state, and it ties each close report to one earlier open.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that tells a listener when its dropdown opens and closes. Closing is seen as the window
 * getting focus back after the dropdown was opened.
 */
public class XKSpinner extends AppCompatSpinner {
    SpinnerEventsListener spinnerEventsListener;
    boolean opened = false;

    public XKSpinner(Context context) {
        super(context);
    }

    public XKSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XKSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        spinnerEventsListener = listener;
    }

    @Override
    public boolean performClick() {
        // The flag is set before super.performClick opens the dropdown, so it is already in place
        // when focus moves away.
        opened = true;
        if (spinnerEventsListener != null) {
            spinnerEventsListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // A focus gain while not opened is ignored, and the flag is cleared here, so each open
        // gives at most one close report.
        if (opened && hasWindowFocus) {
            opened = false;
            if (spinnerEventsListener != null) {
                spinnerEventsListener.onSpinnerClosed(this);
            }
        }
    }

    public interface SpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }
}
