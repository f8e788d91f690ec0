/*
 * Saves a language code in the private "language" preferences and applies a code to the locale of
 * the context's resources. get returns the stored code, falling back to "mn" when none is saved.
 * setStored chains get into set, so calling it at start-up applies the last stored choice. store
 * only saves the code and does not change the configuration.
 */
package com.norvivo.freshap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class Lang {
    final String TAG = "### Lang ### ";

    final String SHARED_PREF_LANGUAGE = "language";
    final String SHARED_PREF_LANG = "lang";
    final String SHARED_PREF_LANG_DEF = "mn";

    /**
     * Used by every method for both preferences and resources, so it must not be null.
     */
    Context context = null;

    public Lang(Context context){
        this.context = context;
    }
    public String get(){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_LANGUAGE, context.MODE_PRIVATE);
        String lang_code = sharedPreferences.getString(SHARED_PREF_LANG, SHARED_PREF_LANG_DEF);
        Log.e(TAG, "get: "+ lang_code);
        return lang_code;
    }
    public void store(String lang){
        Log.e(TAG, "store: "+ lang);
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_LANGUAGE, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHARED_PREF_LANG, lang);
        // apply writes asynchronously but updates the in-memory preferences at once, so an
        // immediate get already returns the new code.
        editor.apply();
    }
    public void set(String lang){
        Log.e(TAG, "set: "+ lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Log.e(TAG, "Build.VERSION.SDK_INT             : "+ Build.VERSION.SDK_INT );
        Log.e(TAG, "Build.VERSION_CODES.JELLY_BEAN_MR1: "+ Build.VERSION_CODES.JELLY_BEAN_MR1 );

        // Below API 17 the locale is left unchanged, so updateConfiguration reapplies the current
        // configuration without a language change.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Lower-casing normalises the code, so "EN" becomes "en" and matches the lowercase
            // codes stored elsewhere.
            conf.setLocale(new Locale(lang.toLowerCase()));
        }
        res.updateConfiguration(conf, dm);
    }
    public void setStored(){
        String mylang = get();
        Log.e(TAG, "setStored: "+ mylang);
        set(mylang);
    }
}
