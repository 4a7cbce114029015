/*
 * Plain TextView, not the AppCompat one, that sets the application's regular typeface from each
 * constructor outside the layout editor; the lint warning about that choice is suppressed.
 * Subclasses can override the protected applyFont to add steps after the font is set.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;

@SuppressLint("AppCompatCustomView")
public class NanumBarunGothicTextView extends TextView{
    public NanumBarunGothicTextView(Context context) {
        super(context);
        applyFont(context, null);
    }

    public NanumBarunGothicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public NanumBarunGothicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    protected void applyFont(Context context, AttributeSet attrs) {
        if(!isInEditMode()) {
            Typeface font = null;
            try {
                font = (((XKManagerApplication) context.getApplicationContext()).getRegularFont());
            } catch (Exception e) {
            }
            setTypeface(font);
        }
    }
}
