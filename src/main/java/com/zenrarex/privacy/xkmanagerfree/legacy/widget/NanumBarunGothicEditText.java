/*
 * Edit text that applies the application's regular typeface from every constructor, except in the
 * layout editor. Unlike the button variants, it keeps its state list animator.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;

public class NanumBarunGothicEditText extends AppCompatEditText{
    public NanumBarunGothicEditText(Context context) {
        super(context);
        applyFont(context, null);
    }

    public NanumBarunGothicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public NanumBarunGothicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        if(!isInEditMode()) {
            Typeface font = null;
            try {
                font = (((XKManagerApplication)context.getApplicationContext()).getRegularFont());
            }
            catch (Exception e) {}
            setTypeface(font);
        }
    }
}
