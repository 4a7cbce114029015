// Stand-in for the kr.co.hs helper library's version checker (not served anywhere): the app-store lookup it
// replaces can't be made here, so it never fakes a store and always answers "no forced update".
package kr.co.hs.versionchecker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class c {

    private static final String TAG = "VersionChecker";

    public interface a_2 {
        void a(boolean force, kr.co.hs.versionchecker.a.b update);
    }

    public static void a(Activity activity, final a_2 listener) {
        Log.i(TAG, "No app-store lookup is made here; answering no forced update.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(false, null);
            }
        });
    }
}
