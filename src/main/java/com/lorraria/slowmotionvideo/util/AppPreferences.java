/*
 * Opens the app's private shared preferences file, named app_preferences, and holds it in a field
 * for the object's lifetime.
 */
package com.lorraria.slowmotionvideo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }
}
