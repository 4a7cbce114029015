/*
 * Row holder for a button setting. It looks up a frame and a bold label in the row view and lets
 * callers set the label from a string or a string resource. Clicks on the whole frame, not only on
 * the text, go to the listener the caller supplies.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicBoldTextView;

public class ButtonHolder extends SettingHolder{
    FrameLayout buttonFrame = (FrameLayout)findViewById(R.id.FrameLayoutButton);
    NanumBarunGothicBoldTextView textView = (NanumBarunGothicBoldTextView)findViewById(R.id.TextViewTemp);

    public ButtonHolder(Context context, View itemView, String key) {
        super(context, itemView, key);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextResource(int resid) {
        setText(getString(resid));
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonFrame.setOnClickListener(listener);
    }
}
