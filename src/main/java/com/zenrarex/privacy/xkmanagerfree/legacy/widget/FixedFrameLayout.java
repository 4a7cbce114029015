/*
 * Frame layout that rescales its own fixed width and height once, on its first measure. Pixel
 * sizes from the layout are turned into dp and multiplied by a fixed factor on two screen
 * densities. Other densities keep the sizes as given, and negative MATCH_PARENT or WRAP_CONTENT
 * values are never touched.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrarex.privacy.xkmanagerfree.XKManagerApplication;

public class FixedFrameLayout extends FrameLayout {
    private ViewGroup.LayoutParams originalParams = null;

    public FixedFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FixedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs once per view, because originalParams is non-null afterwards. The params object is
        // the one the view holds, so the new sizes are written in place rather than through
        // setLayoutParams.
        if(originalParams == null) {
            originalParams = getLayoutParams();

            int densityDpi = getDensityDpi();
            float w = originalParams.width;
            float h = originalParams.height;

            // Example: a width of 200 px at xhdpi with density 2.0 becomes 200 / 2 * 1.75 = 175.
            // At xxxhdpi with density 4.0 it becomes 200 / 4 * 3.5 = 175.
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_XHIGH: {
                    float density = getDensity();
                    w = w / density * 1.75f;
                    h = h / density * 1.75f;
                    break;
                }
                case DisplayMetrics.DENSITY_XXXHIGH: {
                    float density = getDensity();
                    w = w / density * 3.5f;
                    h = h / density * 3.5f;
                    break;
                }
            }

            // Fractions are truncated by the int cast. MATCH_PARENT and WRAP_CONTENT are negative
            // and stay as they are.
            if (originalParams.height > 0) originalParams.height = (int)h;
            if (originalParams.width > 0) originalParams.width = (int)w;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private float getDensity() {
        return ((XKManagerApplication)getContext().getApplicationContext()).getDensity();
    }

    private int getDensityDpi() {
        return ((XKManagerApplication)getContext().getApplicationContext()).getDensityDpi();
    }
}
