/*
 * Wraps one private SharedPreferences file in a process-wide singleton. init must run once before
 * getInstance, and the typed getters and savers map straight onto that file.
 */
package com.jallenor.cn.listener;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persistent values, kept in one SharedPreferences file.
 * init(Context) runs at the app's start, before Constants.init.
 */
public class PreferenceManager {

    private static final String PREF_NAME = "jallenor_pref";

    private static PreferenceManager instance;

    private final SharedPreferences mPreferences;

    private PreferenceManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Later calls do nothing, so only the first context counts; its application context is used,
     * so no activity is held.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
    }

    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            // Any use before init fails here, including new Session(context).
            throw new RuntimeException("please init first!");
        }
        return instance;
    }

    public String getSaveStringData(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getSaveBooleanData(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getSaveIntData(String key, int defValue) {
        // Like the other getters, throws ClassCastException if the key holds a value of another
        // type.
        return mPreferences.getInt(key, defValue);
    }

    public void saveData(String key, String value) {
        // apply changes the in-memory value at once and writes the file in the background, so a
        // read right after sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public void saveData(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void saveData(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
