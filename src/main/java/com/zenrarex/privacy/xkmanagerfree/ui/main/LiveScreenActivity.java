/*
 * Reads the bitmap and the date that the application object keeps, and shows them. The date is
 * formatted as yyyy-MM-dd HH:mm:ss in the device's default locale and time zone. When no date is
 * stored, the date view keeps its layout text.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.ToolbarActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the last captured screen of the PC and the server time it was taken.
 */
public class LiveScreenActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livescreen);
        setPrevButtonVisible(true);

        ((ImageView) findViewById(R.id.ImageViewLiveScreen)).setImageBitmap(getApp().getCachedBitmap());
        Date date = getApp().getLastDate();
        if (date != null) {
            ((TextView) findViewById(R.id.TextViewDate)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        }
    }
}
