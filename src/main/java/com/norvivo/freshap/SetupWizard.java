/*
 * Hosts the setup flow. It puts one of two fragments into a single container, chosen from a
 * timestamped "store" entry in a private preferences file. onCreate publishes the instance and
 * application context in static fields, applies the stored language, requests storage permission,
 * starts a geolocation lookup, then picks the fragment. A store entry counts for 35 minutes after
 * it was written, and showStore rewrites it, so each display of the store restarts that window.
 * The current fragment is kept statically, so menu actions and the static showError reach
 * whichever fragment is showing.
 */
package com.norvivo.freshap;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.norvivo.freshap.fragment.AppStoreFragment;
import com.norvivo.freshap.fragment.BaseFragment;
import com.norvivo.freshap.fragment.FormFragment;
import com.norvivo.freshap.util.GeoLocation;

import java.util.Date;

public class SetupWizard extends AppCompatActivity {
    private String tag = this.getClass().getName();
    private String UUID;
    public static Context context;
    public static SetupWizard sw;
    /**
     * True between onStart and onStop; volatile so reads from other threads see the latest value.
     */
    public static volatile boolean running;
    public static Context getContext(){return context;}

    ProgressDialog ringProgressDialog = null;

    String TAG="SetupWizard";

    private static TextView errorView = null;
    private static BaseFragment baseFragment = null;

    private Menu menu = null;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(tag, "onConfigurationChanged");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(tag, "onSaveInstanceState");
    }

    /**
     * Returns true only when a runtime request was launched, meaning API 23 or later with the
     * permission not yet granted; the answer comes back to the activity's permission-result
     * callback under request code 897.
     */
    public boolean askForPermissions(){
        Log.e("Build.VERSION.SDK_INT",""+Build.VERSION.SDK_INT);
        Log.e("Build.VERSION_CODES.M",""+Build.VERSION_CODES.M);
        // Below API 23, permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        int checkSelfPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.e("checkSelfPermission",""+checkSelfPermission);
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, permissions, 897);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so fragments and static helpers created below can already reach this instance
        // and context.
        sw = this;
        context = getApplicationContext();
        String shared = context.getFilesDir().getParentFile().getAbsolutePath();
        Log.e(TAG, "shared: " + shared);
        Lang l = new Lang(context);
        l.setStored();
        setContentView(R.layout.activity_setup_wizard);
        askForPermissions();
        GeoLocation.getGeoLocation(context);
        // Must follow setContentView, because the fragment is placed into a container from that
        // layout.
        showStoreOrForm();
    }

    void showStoreOrForm() {
        if (isStoreOK())
            showStore();
        else
            showForm();
    }

    void setLanguageToolbar(String lang) {
        // A null code means the toolbar should show whatever language Lang currently reports.
        if (lang == null)
            lang = new Lang(getApplicationContext()).get();
        int flag = MyLanguage.getFlag(lang);
        String title = MyLanguage.getTitle(lang);
        setLanguageIcon(lang, flag, title);
    }

    /**
     * Clearing the code makes isStoreOK reject the entry afterwards, since an empty code always
     * fails; the fragment is told before the activity finishes.
     */
    void doLogout(){
        setStore("");
        if (baseFragment != null)
            baseFragment.handleLogout();
        finish();
    }


    void doLanguageChange(String code, int flag, String title) {
        Log.e(TAG, "doLanguageChange code: " + code + " title: " + title);

        // The code is both stored and applied before the toolbar and fragment are updated, so they
        // see the new language.
        Lang l = new Lang(context);
        l.store(code);
        l.set(code);

        setLanguageIcon(code, flag, title);

        String cn = baseFragment.getClass().getName();
        String cs = baseFragment.getClass().getSimpleName();
        Log.e(TAG, "doLanguageChange baseFragment: " + cn);
        Log.e(TAG, "doLanguageChange baseFragment: " + cs);

        if (baseFragment != null) {
            baseFragment.showError();
            baseFragment.languageChange(code);
        }
    }

    void setLanguageIcon(String code, int flag, String title) {
        // The menu is null until onCreateOptionsMenu runs; that method calls setLanguageToolbar
        // itself, so early calls lose nothing.
        if (menu == null)
            return;
        MenuItem lang = menu.findItem(R.id.action_language);
        if (lang != null) {
            lang.setTitle(title);
            lang.setIcon(flag);
        }

        MenuItem logout = menu.findItem(R.id.action_logout);
        if (logout != null) {
            switch (code) {
                // default shares the "en" branch, so any code not listed gets the English title.
                default:
                case "en":
                    logout.setTitle("Logout");
                    break;
                case "sr":
                    logout.setTitle("Izlaz");
                    break;
                case "hr":
                    logout.setTitle("Izlazak");
                    break;
                case "mn":
                    logout.setTitle("Odjava");
                    break;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Saved before inflation, because setLanguageToolbar below reaches setLanguageIcon, which
        // reads this field.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_menu, menu);
        setLanguageToolbar(null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_logout:
                doLogout();
                return true;

            case R.id.lang_mn:
                doLanguageChange("mn", R.drawable.flag_me, "Crnogorski");
                return true;

            case R.id.lang_sr:
                doLanguageChange("sr", R.drawable.flag_sr, "Srpski");
                return true;

            case R.id.lang_hr:
                doLanguageChange("hr", R.drawable.flag_hr, "Hrvatski");
                return true;

            case R.id.lang_en:
                doLanguageChange("en", R.drawable.flag_gb, "English");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //*****************************************************************
    //STORE
    //*****************************************************************
    SharedPreferences getStorePref() {
        // Stays null if opening the file throws; callers then fail inside their own try blocks and
        // fall back to their defaults.
        SharedPreferences storePref = null;
        try {
            storePref = context.getSharedPreferences("store.pref", Context.MODE_PRIVATE);
        } catch (Exception e) {
            ACRAhandle.printStackTrace(e);
        }
        return storePref;
    }

    /**
     * Formats milliseconds since the epoch as " :: " followed by Date's default text in the local
     * time zone.
     */
    String showTimestamp(long ts) {
        Date date = new Date(ts);
        return " :: " + date;
    }

    /**
     * Example: ts written at 10:00:00.000 plus 2,100,000 ms gives 10:35:00.000; at exactly that
     * time the code is still valid, and one millisecond later it is not. An empty code, a missing
     * ts (read as 0) or any exception yields false.
     */
    boolean isStoreOK() {
        boolean ok = false;
        try {
            SharedPreferences storePref = getStorePref();
            String storeCode = storePref.getString("store", "");

            if (storeCode.equals(""))
                return false;

            long now = System.currentTimeMillis();
            long ts = storePref.getLong("ts", 0L);
            if (0 == ts)
                return false;
            // the stored store code expires after 35 minutes
            long delta = 2100000L;
            if (now > ts + delta)
                storeCode = "";
            ok = !storeCode.equals("");
        } catch (Exception e) {
            ACRAhandle.printStackTrace(e);
        }
        return ok;
    }

    /**
     * Code and timestamp are always written together, even for an empty code; commit writes
     * synchronously before returning.
     */
    void setStore(String code) {
        try {
            SharedPreferences storePref = getStorePref();
            SharedPreferences.Editor editor = storePref.edit();
            editor.putString("store", code);
            editor.putLong("ts", new Date().getTime());
            editor.commit();
        } catch (Exception e) {
            ACRAhandle.printStackTrace(e);
        }
        return;
    }

    //*****************************************************************
    //END STORE

    public void showForm() {
        // replace leaves only one fragment in the container, and the static field is updated to
        // point at it.
        baseFragment = new FormFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.setup_wizard_fragment, baseFragment).commit();
    }

    public void showStore() {
        // Refreshes the timestamp, so a later isStoreOK succeeds for another 35 minutes.
        setStore("OK");
        baseFragment = new AppStoreFragment(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.setup_wizard_fragment, baseFragment).commit();
    }

    public static void showError(String errorText){
        // Silently dropped when no fragment has been shown yet.
        if (baseFragment != null)
            baseFragment.showError(errorText);
    }

    public String getUUID(){
        // Re-read on every call and cached in the field, which is only a copy of the last result.
        UUID = FreshApApplication.getUUID(FreshApApplication.freshApContext);
        return UUID;
    }

    /**
     * Shows the store's refresh countdown as the action bar's subtitle; "" removes it.
     */
    public void setAppCounter(String msg) {
        ActionBar actionBar = getSupportActionBar();
        // Ignored when the theme supplies no action bar.
        if (actionBar != null)
            actionBar.setSubtitle(msg.isEmpty() ? null : msg);
    }


    @Override
    protected void onStart() {
        super.onStart();
        running = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        running = false;
    }
}
