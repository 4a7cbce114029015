/*
 * Button that takes the application's regular typeface, set from each constructor outside the
 * layout editor. On Lollipop and later it also clears the state list animator, which removes the
 * default press elevation animation.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;

public class NanumBarunGothicButton extends AppCompatButton {
    public NanumBarunGothicButton(Context context) {
        super(context);
        applyFont(context, null);
    }

    public NanumBarunGothicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public NanumBarunGothicButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setStateListAnimator(null);
            }
        }
    }
}
