/*
 * Button that sets the application's bold typeface on itself during construction. From Lollipop
 * on, it also drops the state list animator, so pressing it adds no elevation animation. All three
 * constructors go through applyFont, and none of this runs in the layout editor.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;

public class NanumBarunGothicBoldButton extends AppCompatButton {

    public NanumBarunGothicBoldButton(Context context) {
        super(context);
        applyFont(context, null);
    }

    public NanumBarunGothicBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public NanumBarunGothicBoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        if(!isInEditMode()) {
            Typeface font = null;
            try {
                font = (((XKManagerApplication)context.getApplicationContext()).getBoldFont());
            }
            catch (Exception e) {}
            setTypeface(font);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setStateListAnimator(null);
            }
        }
    }
}
