/*
 * Stores one boolean login flag in its own private preferences file, so it survives app restarts;
 * it reads false until something writes it.
 */
package com.lanrivel.evoapp.Util;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers whether the user is logged in, across app starts. */
public class Shared {
    private static final String PREFS = "evoLoginStatus";
    private static final String LOGIN_STATUS = "login_status";
    private final SharedPreferences preferences;

    public Shared(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean readLoginStatud() {
        return preferences.getBoolean(LOGIN_STATUS, false);
    }

    public void writeLoginStatus(boolean status) {
        // commit writes synchronously, so the flag is stored before this method returns.
        preferences.edit().putBoolean(LOGIN_STATUS, status).commit();
    }
}
