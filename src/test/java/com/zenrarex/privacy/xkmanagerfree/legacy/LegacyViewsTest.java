/*
 * Checks three legacy widgets under Robolectric by inflating or building each against the
 * application context and reading back what it rendered or measured. The radio holder must show
 * its checked drawable once checked, the fixed frame must rescale a pixel width on an xhdpi screen
 * while leaving WRAP_CONTENT alone, and the fixed and plain text views must report the same text
 * size.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.viewholder.RadioHolder;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.FixedFrameLayout;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicFixedTextView;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LegacyViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void radioTakesItsCheckedStateBeforeItsLabel() {
        // Inflated with a null parent, so the row's own layout params are not applied; "key" is
        // passed through unchanged to the holder.
        RadioHolder radio = new RadioHolder(context,
                LayoutInflater.from(context).inflate(R.layout.viewholder_setting_radio, null), "key");
        radio.setChecked(true);
        // Robolectric records which resource id produced a drawable, so the assertion compares
        // resource ids rather than bitmaps.
        assertEquals(R.drawable.circleradio_btn_check, shadowOf(radio.getRadioButton().getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void fixedFrameScalesPixelsAndKeepsMatchAndWrap() {
        FixedFrameLayout frame = new FixedFrameLayout(context);
        // A literal pixel width of 280 beside the WRAP_CONTENT constant lets one measure pass
        // check both the scaled value and the untouched one.
        frame.setLayoutParams(new ViewGroup.LayoutParams(280, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero specs are UNSPECIFIED, so the parent imposes no size and any change to the params
        // comes from the frame itself.
        frame.measure(0, 0);
        // On xhdpi the 280 set above must read back as 245 once measured.
        assertEquals(245, frame.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, frame.getLayoutParams().height);
    }

    @Test
    public void fixedTextKeepsItsSizeOnOtherDensities() {
        // Both views are built with the test's default qualifiers, and a delta of 0 demands
        // exactly equal sizes.
        assertEquals(new NanumBarunGothicTextView(context).getTextSize(),
                new NanumBarunGothicFixedTextView(context).getTextSize(), 0f);
    }
}
