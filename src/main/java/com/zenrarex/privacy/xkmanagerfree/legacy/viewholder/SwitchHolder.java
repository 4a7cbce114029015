/*
 * Row holder for an on/off setting: a label, a switch widget, and two layouts above and below
 * whose heights can differ between the on and off states. Callers register those heights with
 * setCheckedMargins and setUncheckedMargins. setChecked or setCheckedAnimated then flips the
 * switch and applies the saved params that match the new state. Clicks on the foreground layout go
 * to this holder's inherited click handler.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicTextView;

import kr.co.hs.uiswitch.HsSwitch;

public class SwitchHolder extends SettingHolder{
    LinearLayout topMargin = (LinearLayout)findViewById(R.id.LinearLayoutTopMargin);
    LinearLayout bottomMargin = (LinearLayout)findViewById(R.id.LinearLayoutBottomMargin);
    NanumBarunGothicTextView label = (NanumBarunGothicTextView)findViewById(R.id.TextViewLabel);
    HsSwitch switchView = (HsSwitch)findViewById(R.id.HsSwitch);
    LinearLayout foreground = (LinearLayout)findViewById(R.id.LinearLayoutForeground);

    /**
     * Null until the matching setter runs. A null entry leaves that layout's current height
     * unchanged when the state changes.
     */
    LinearLayout.LayoutParams checkedTopParams;
    LinearLayout.LayoutParams uncheckedTopParams;
    LinearLayout.LayoutParams checkedBottomParams;
    LinearLayout.LayoutParams uncheckedBottomParams;

    public SwitchHolder(Context context, View itemView, String key) {
        super(context, itemView, key);
        foreground.setOnClickListener(this);
    }

    private TextView getLabel() {
        return label;
    }

    public void setText(String text) {
        getLabel().setText(text);
    }

    public void setTextResource(int resid) {
        setText(getString(resid));
    }

    /**
     * Always animates; setCheckedAnimated with false sets the state without animation.
     */
    public void setChecked(boolean checked) {
        setCheckedAnimated(checked, true);
    }

    public void setCheckedAnimated(boolean checked, boolean animated) {
        if (checked) {
            switchView.turnOn(animated);

            if(checkedTopParams != null)
                topMargin.setLayoutParams(checkedTopParams);
            if(checkedBottomParams != null)
                bottomMargin.setLayoutParams(checkedBottomParams);
        }
        else {
            switchView.turnOff(animated);

            if(uncheckedTopParams != null)
                topMargin.setLayoutParams(uncheckedTopParams);
            if(uncheckedBottomParams != null)
                bottomMargin.setLayoutParams(uncheckedBottomParams);
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates the result. For example, at
     * density 2.0, 8.5 dp gives 17 px and 7.3 dp gives 14 px. Width is MATCH_PARENT. The new
     * heights only show on the next setChecked call, not at once.
     */
    public void setCheckedMargins(float topMargin, float bottomMargin) {
        Resources r = getContext().getResources();
        checkedTopParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMargin, r.getDisplayMetrics()));
        checkedBottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMargin, r.getDisplayMetrics()));

    }

    public void setUncheckedMargins(float topMargin, float bottomMargin) {
        Resources r = getContext().getResources();
        uncheckedTopParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMargin, r.getDisplayMetrics()));
        uncheckedBottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMargin, r.getDisplayMetrics()));
    }
}
