package com.zenrarex.privacy.xkmanagerfree.legacy.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicTextView;

/**
 * Row that shows only a label. The label getter is private, so text is set only through setText
 * or setTextResource.
 */
public class LabelOnlyHolder extends SettingHolder {
    NanumBarunGothicTextView label = (NanumBarunGothicTextView)findViewById(R.id.TextViewLabel);

    public LabelOnlyHolder(Context context, View itemView, String key) {
        super(context, itemView, key);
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
}
