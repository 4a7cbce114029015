/*
 * Bold text view whose text size is replaced once, at construction. The parent constructor calls
 * this override of applyFont, which sets the font and then runs the resize. The resize passes the
 * current pixel size through the application's toDimensionPixels and sets the result in raw
 * pixels.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;

public class NanumBarunGothicFixedBoldTextView extends NanumBarunGothicBoldTextView {

    public NanumBarunGothicFixedBoldTextView(Context context) {
        super(context);
    }

    public NanumBarunGothicFixedBoldTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NanumBarunGothicFixedBoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyFont(Context context, AttributeSet attrs) {
        super.applyFont(context, attrs);
        applyFixedTextSize();
    }

    private void applyFixedTextSize() {
        // COMPLEX_UNIT_PX means the result is not scaled again by density or by the user's font
        // size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ((XKManagerApplication) getContext().getApplicationContext()).toDimensionPixels(getTextSize()));
    }

}
