// Stand-in for the kr.co.hs helper library's preference base class (not served anywhere): a thin wrapper
// over SharedPreferences whose puts go to one editor that commit() writes out.
package kr.co.hs.content.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BasePreference {

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public BasePreference(Context context) {
        this(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public BasePreference(Context context, String prefsName, int mode) {
        this(context.getSharedPreferences(prefsName, mode));
    }

    public BasePreference(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private synchronized SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public void putLong(String key, long value) {
        editor().putLong(key, value);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        if (value == null) {
            editor().remove(key);
        } else {
            editor().putString(key, value);
        }
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public synchronized boolean commit() {
        if (editor == null) {
            return true;
        }
        SharedPreferences.Editor pending = editor;
        editor = null;
        return pending.commit();
    }
}
