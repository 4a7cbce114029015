/*
 * Row holder that shows one regular-font label. Text set by string or by string resource ends up
 * in the same view. getLabel exposes that view so callers and subclasses such as SummaryHolder can
 * restyle it.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicTextView;

public class LabelHolder extends SettingHolder {
    NanumBarunGothicTextView label = (NanumBarunGothicTextView)findViewById(R.id.TextViewLabel);

    public LabelHolder(Context context, View itemView, String key) {
        super(context, itemView, key);
    }

    public TextView getLabel() {
        return label;
    }

    public void setText(String text) {
        getLabel().setText(text);
    }

    public void setTextResource(int resid) {
        setText(getString(resid));
    }
}
