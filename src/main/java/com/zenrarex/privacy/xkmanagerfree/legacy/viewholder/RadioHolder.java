/*
 * Row holder for one radio choice: a label plus an image button whose picture shows whether the
 * choice is checked. setChecked picks one of two drawables, and setRadioImage loads it through the
 * base holder's context. The picture is the only record of the checked state, so a reused row
 * shows whatever was last set until setChecked runs again.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.R;

public class RadioHolder extends SettingHolder {
    TextView label = (TextView) findViewById(R.id.TextViewLabel);
    ImageButton radioButton = (ImageButton) findViewById(R.id.ImageButtonRadio);

    public RadioHolder(Context context, View itemView, String key) {
        super(context, itemView, key);
    }

    public TextView getLabel() {
        return label;
    }

    public ImageButton getRadioButton() {
        return radioButton;
    }

    public void setText(String text) {
        getLabel().setText(text);
    }

    public void setTextResource(int resid) {
        setText(getString(resid));
    }

    public void setRadioImage(int res) {
        getRadioButton().setImageDrawable(getDrawable(res));
    }

    public void setChecked(boolean checked) {
        if(checked)
            setRadioImage(R.drawable.circleradio_btn_check);
        else
            setRadioImage(R.drawable.circleradio_btn_none);
    }
}
