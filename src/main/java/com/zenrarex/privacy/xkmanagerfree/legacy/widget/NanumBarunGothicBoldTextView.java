/*
 * Text view that sets the application's bold typeface on itself from each constructor, skipping it
 * in the layout editor. applyFont is protected so subclasses can add steps. Because the
 * constructor calls it, an override runs before the subclass's own fields are initialized.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;

public class NanumBarunGothicBoldTextView extends AppCompatTextView {
    public NanumBarunGothicBoldTextView(Context context) {
        super(context);
        applyFont(context,null);
    }

    public NanumBarunGothicBoldTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public NanumBarunGothicBoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    protected void applyFont(Context context, AttributeSet attrs) {
        if(!isInEditMode()) {
            Typeface font = null;
            try {
                font = (((XKManagerApplication)context.getApplicationContext()).getBoldFont());
            }
            catch (Exception e) {}
            setTypeface(font);
        }
    }
}
