/*
 * Activity that puts a shared toolbar layout in as its content, inflates the requested layout into
 * that layout's content area and hides the view drawn below the toolbar. It is the same as
 * GenericToolbarActivity but without the API callbacks.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrarex.privacy.xkmanagerfree.R;

/**
 * A ToolbarActivity with Toolbar without elevation
 * <p/>
 */
public class ToolbarActivity extends BaseActivity {
    private LinearLayout contentLayout;
    private View contentView;
    private View elevationView;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(R.layout.layout_toolbaractivity);
        contentLayout = (LinearLayout) findViewById(R.id.LinearLayoutContentView);
        contentView = LayoutInflater.from(this).inflate(layoutResID, contentLayout,
                false);
        contentLayout.addView(contentView);

        elevationView = findViewById(R.id.ViewElevation);
        // Hidden with GONE, so it takes up no space and the content sits directly under the
        // toolbar.
        elevationView.setVisibility(View.GONE);
    }
}
