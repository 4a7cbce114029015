/*
 * Regular-font counterpart of the fixed bold text view. applyFont, called from the parent
 * constructor, sets the font and then resizes the text.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;

public class NanumBarunGothicFixedTextView extends NanumBarunGothicTextView {

    public NanumBarunGothicFixedTextView(Context context) {
        super(context);
    }

    public NanumBarunGothicFixedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NanumBarunGothicFixedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyFont(Context context, AttributeSet attrs) {
        super.applyFont(context, attrs);
        applyFixedTextSize();
    }

    private void applyFixedTextSize() {
        // getTextSize returns pixels, so the converted value is applied with COMPLEX_UNIT_PX and
        // escapes any further density or font-scale scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ((XKManagerApplication) getContext().getApplicationContext()).toDimensionPixels(getTextSize()));

    }
}
