/*
 * Sets up the process when the application starts and holds static state that other code reads
 * through static getters. onCreate first installs the Android JSON wrapper classes and stores the
 * application context, then starts ACRA, reads licence values, starts the legacy UUID fetcher,
 * registers a minute-tick receiver and finally runs checkUpgrade. The context must be stored
 * before initACRA and checkUpgrade, because getUUID and getVersion read it. The
 * "Prefs_Fiskal1UpdateChecker" preferences file, opened with MODE_MULTI_PROCESS, holds the UUID,
 * the stored app version and the licence and variant check dates. The class also keeps a static
 * download lock that expires 30 minutes after it is set.
 */
package com.norvivo.freshap;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.norvivo.freshap.updater.Fiskal1BroadcastReceiver;
import com.norvivo.freshap.updater.Fiskal1UpdaterService;
import com.norvivo.freshap.util.JsonArrayWrapperAndroid;
import com.norvivo.freshap.util.JsonObjectWrapperAndroid;
import com.norvivo.freshap.util.LegacyUUIDFetcher;
import com.sydaria.freshap.jsonrpc.JSonArrayWrapper;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.UUID;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Reports are posted silently with only the listed fields, and CUSTOM_DATA carries the App and
 * UUID entries added in initACRA. The form URI given here is replaced in initACRA when that URL
 * can be built.
 */
@ReportsCrashes(
        // send http post to:
        formUri = "https://errors.example/errdump/errreport.php",
        formKey = ""
        ,
        mode = ReportingInteractionMode.SILENT,
        applicationLogFile = "/data/anr/traces.txt",
        customReportContent = {
                ReportField.PHONE_MODEL,
                ReportField.INSTALLATION_ID,
                ReportField.APP_VERSION_CODE,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT,
                ReportField.CUSTOM_DATA
            }
)

public class FreshApApplication extends Application {

    // Assigned in onCreate and returned by xgetResources, so it is null until onCreate has run.
    static Resources res;
    public static Context freshApContext;
    // Null until something calls setDeviceLegacyUUID, so getLegacyUUID can return null.
    public static String legacyUUID;
    private LegacyUUIDFetcher uuidFetcher;
    

    public static String getLegacyUUID() {
        return legacyUUID;
    }

    public void showStoredLicence() {
        String licenceDetail = "";
        String licenceLastCheck = "";
        String variantLastCheck = "";
        // The same preferences file that checkUpgrade and getUUID use. Missing keys come back as
        // the "missing ..." placeholder strings.
        SharedPreferences sharedPreferences = getSharedPreferences("Prefs_Fiskal1UpdateChecker", MODE_MULTI_PROCESS);
        licenceDetail = sharedPreferences.getString("licence_detail_new", "missing licenceDetail");
        licenceLastCheck = sharedPreferences.getString("licence_last_check_date_new", "missing licenceLastCheck");
        variantLastCheck = sharedPreferences.getString("variant_last_check_date_new", "missing variantLastCheck");

    }

    // Needs freshApContext to be set first. If the package lookup fails it returns 0, and
    // checkUpgrade then stops at its version comparison because the stored version is at least 0.
    public static int getVersion(){
        int version = 0;
        try {
            version = freshApContext.getPackageManager().getPackageInfo(freshApContext.getPackageName(), 0).versionCode;
            Log.e("FreshAp version: ", "" + version);
        } catch (PackageManager.NameNotFoundException e) {
            ACRAhandle.printStackTrace(e);
        }
        return version;
    }

    public static void setDeviceLegacyUUID(String uuid) {
            legacyUUID = uuid;
    }

    // Must run after freshApContext is assigned, because getUUID reads preferences through that
    // context.
    void initACRA(){
        ACRA.init(this);
        ACRA.getErrorReporter().putCustomData("App", getPackageName() );
        ACRA.getErrorReporter().putCustomData("UUID", getUUID(freshApContext) );
        try {
            // Reports go to the server every other call goes to (freshap.server, see F1URLConnection).
            ACRA.getConfig().setFormUri(new F1URLConnection(ACRA.getConfig().formUri()).getUrl().toString());
        } catch (MalformedURLException e) {
            ACRAhandle.printStackTrace(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed before any other start-up step, so that later code which builds JSON wrappers
        // gets the Android classes.
        JSonArrayWrapper.implementationClass = JsonArrayWrapperAndroid.class;
        JSonObjectWrapper.implementationClass = JsonObjectWrapperAndroid.class;
        // Assigned before initACRA, getVersion and checkUpgrade, since all three read this static.
        freshApContext = getApplicationContext();
        initACRA();
        try {
            // Division by zero sends a silent test report
            int result = 5 / 0;
        } catch (Exception ex) {
            // The division always throws ArithmeticException, so each onCreate hands one exception
            // to ACRA.
            ACRAhandle.e(ex);
        }
        showStoredLicence();
        res = getResources();
        // The fetcher is kept in a field, so it stays referenced after onCreate returns.
        uuidFetcher = new LegacyUUIDFetcher();
        uuidFetcher.bindUpdaterService();


        // ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, so this
        // receiver runs every minute while the process lives.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        BroadcastReceiver receiver = new Fiskal1BroadcastReceiver();
        registerReceiver(receiver, intentFilter);
        Log.e("Build.VERSION.SDK_INT", ""+ Build.VERSION.SDK_INT);
        Log.e("Build.VERSION_CODES.M", ""+ Build.VERSION_CODES.M);
        checkUpgrade();
    }

    // Does nothing unless the installed version is newer than the one stored. If it is newer, it
    // stores the new version and sets nextOnlineCheck and both last-check dates to twice
    // MINUTES_BETWEEN_CHECKS minutes ago. It also empties the licence detail and variant values,
    // so the next check treats them as due. On a first install the stored version defaults to 0,
    // so any positive versionCode starts this reset.
    void checkUpgrade(){
        Log.d("checkUpgrade", " ");
        SharedPreferences sharedPreferences = getSharedPreferences("Prefs_Fiskal1UpdateChecker", MODE_MULTI_PROCESS);
        String licenceLastCheck = sharedPreferences.getString("licence_last_check_date_new", "");
        String variantLastCheck = sharedPreferences.getString("variant_last_check_date_new", "");
        int version = getVersion();
        int stored_version = sharedPreferences.getInt("FreshAp_version", 0);
        long nextOnlineCheck = sharedPreferences.getLong("nextOnlineCheck", 0);
        String nextOnlineCheckDatetime = Fiskal1UpdaterService.getSqlDateTime(nextOnlineCheck);
        Log.d("checkUpgrade", "VARIANT_LAST_CHECK_DATE: " + variantLastCheck );
        Log.d("checkUpgrade", "LICENCE_LAST_CHECK_DATE: " + licenceLastCheck );
        Log.d("checkUpgrade", "      NEXT_ONLINE_CHECK: " + nextOnlineCheckDatetime + " :: " + nextOnlineCheck);
        Log.d("checkUpgrade", "        FRESHAP_VERSION: " + stored_version );
        Log.d("checkUpgrade", " device FreshAp version: " + version );
        // if the version have changed do required changes
        if(stored_version >= version) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear product and licence data and start check right away

        editor.putInt("FreshAp_version", version);

        // The 2L makes the product long arithmetic, so the millisecond offset cannot overflow int
        // for large MINUTES_BETWEEN_CHECKS.
        editor.putLong("nextOnlineCheck",
                System.currentTimeMillis() - Fiskal1UpdaterService.MINUTES_BETWEEN_CHECKS * 2L * 60 * 1000);

        editor.putString("licence_detail_new",
                "");
        editor.putString("licence_last_check_date_new",
               Fiskal1UpdaterService.getSqlDateTime(new Date(
                       System.currentTimeMillis() -
                       Fiskal1UpdaterService.MINUTES_BETWEEN_CHECKS * 2L * 60 * 1000)));
        editor.putString("licence_detail_new",
                "");

        editor.putString("variant_last_check_date_new",
                Fiskal1UpdaterService.getSqlDateTime(new Date(
                        System.currentTimeMillis() -
                        Fiskal1UpdaterService.MINUTES_BETWEEN_CHECKS * 2L * 60 * 1000)));
        editor.putString("variant_new",
                "");

        // commit writes synchronously, so the reset values are on disk before onCreate goes on.
        editor.commit();
    }

    public static Context getFreshApContext() {
        return freshApContext;
    }

    public static void setFreshApContext(Context freshApContext) {
        FreshApApplication.freshApContext = freshApContext;
    }

    // Returns the Resources captured in onCreate, and null before that.
    public static Resources xgetResources(){
        return res;
    }

    public static String getDisplayVersion() {
        return "";
    }

    // Makes a random UUID on the first call and saves it, so later calls return the same value. A
    // stored empty string counts as missing and is replaced.
    public static String getUUID(Context c){
        String uuid = "";
        SharedPreferences sharedPreferences = c.getSharedPreferences("Prefs_Fiskal1UpdateChecker", MODE_MULTI_PROCESS);
        uuid = sharedPreferences.getString("UUID", "");
        if(uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor  = sharedPreferences.edit();
            editor.putString("UUID", uuid);
            editor.commit();
        }
        return uuid;
    }

    // Epoch milliseconds set by setDownloadLock. Its default of 0 means isLocked is false until a
    // lock is set.
    private static long locked;

    public static void setDownloadLock(long lock){
        locked = lock;
    }

    public static boolean isLocked(){
        // Example: after setDownloadLock(t), isLocked is true until t + 1,800,000 ms, then false.
        return System.currentTimeMillis() < locked + (30 * 60 * 1000); //30 minutes
    }

}
