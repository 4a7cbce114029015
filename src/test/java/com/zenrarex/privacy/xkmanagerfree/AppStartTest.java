/*
 * Checks the launch path in Robolectric. The test finds the launcher activity through the package
 * manager instead of naming a class, builds it through setup and drains the main looper. It then
 * asserts the Application class, that the login layout is shown and the splash layout hidden, and
 * that a dialog exists. Finally it prints the visible texts of the screen and of the dialog so
 * they can be read in the output.
 */
package com.zenrarex.privacy.xkmanagerfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android does: the launcher activity the manifest names, in the manifest's
 * Application, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsLoginFormAndMobileDataQuestion() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the manifest declares no launcher activity
        // for the package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Draining the main looper lets work the activity posted to the main thread run before the
        // checks.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getApplication() instanceof XKManagerApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayoutLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LinearLayoutSplash).getVisibility());
        // The test only asserts that a dialog exists; what the dialog says is only printed.
        assertNotNull(ShadowDialog.getLatestDialog());
        System.out.println("Screen: " + visibleTexts(activity.getWindow().getDecorView()));
        System.out.println("Dialog: " + visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /**
     * Walks the view tree depth first, skipping any view that is not VISIBLE together with all of
     * its children. A TextView with text adds "[text] ", while an empty one with a hint adds
     * "(hint) " instead.
     */
    static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) out.append('[').append(text).append("] ");
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() == 0 && hint != null) out.append('(').append(hint).append(") ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
