/*
 * Extends the label row with a summary text view. The summary is looked up in the same row view
 * and set from a string or a string resource, the same way as the label.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.R;

public class SummaryHolder extends LabelHolder {
    TextView summary = (TextView)findViewById(R.id.TextViewSummary);

    public SummaryHolder(Context context, View itemView, String key) {
        super(context, itemView, key);
    }

    public TextView getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        getSummary().setText(summary);
    }

    public void setSummaryResource(int resid) {
        setSummary(getString(resid));
    }
}
