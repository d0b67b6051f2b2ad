/*
 * Stand-in for the Tray library's AppPreferences, which no registry here serves: the app's settings,
 * kept in the app's SharedPreferences so that they last across restarts and every activity sees them.
 * Only the members the app calls.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.NoSuchElementException;

public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    /** Throws when the key was never saved. */
    public String getString(String key) {
        if (!prefs.contains(key)) throw new NoSuchElementException(key);
        return prefs.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
