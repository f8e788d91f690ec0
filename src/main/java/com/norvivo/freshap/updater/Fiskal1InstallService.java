/*
 * Downloads APKs over HTTP into the app's files directory and launches the system package
 * installer for each one. It works either as an IntentService fed a serialized list in its intent,
 * or as a plain object that a caller drives directly with a list and a progress listener. Both
 * list types are reduced to a single updateApk(name, url, package, ...) call. That call streams
 * the file and hands it to the installer, through a FileProvider on Android N and later or a file
 * Uri before that. It can then poll the installed version code until it rises. Callers set the
 * shared fields filesdir, activity and proggressListener before a run.
 */
package com.norvivo.freshap.updater;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.F1URLConnection;
import com.norvivo.freshap.FreshApFileProvider;
import com.norvivo.freshap.PropsData;
import com.sydaria.freshap.jsonrpc.msg.application.ApplicationApk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fiskal1InstallService extends IntentService {
    /**
     * When this is set, installer and launch intents are started from this activity instead of
     * from the service. This lets an instance created with new start activities.
     */
    public Activity activity;

    private String tag = this.getClass().getName();

    private DownloadProgressListener proggressListener = null;
    /**
     * This is the download target. onHandleIntent sets it from the service's own files directory;
     * otherwise it comes from the context passed to the install methods.
     */
    File filesdir;

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getName(), "recieved intent");

        if(intent.hasExtra("ApplicationApk")){
            List<ApplicationApk> listaNew = new ArrayList<ApplicationApk>();
            listaNew = (List<ApplicationApk>)intent.getSerializableExtra("ApplicationApk");

            filesdir = getFilesDir();
            installListaNew(listaNew, this.getApplicationContext(), null);
        } else {
            List<PropsData> lista = new ArrayList<PropsData>();
            lista = (List<PropsData>)intent.getSerializableExtra("PropsDATA");

            filesdir = getFilesDir();
            installLista(lista, this.getApplicationContext(), null);
        }

    }


    public Fiskal1InstallService() {
        super("Fiskal1InstallService");
    }

    public boolean installLista(List<PropsData> lista, Context context, DownloadProgressListener proggressListener) {
        // An instance built with new has no service context of its own, so the directory is taken
        // from the caller's context instead.
        if (filesdir == null) { filesdir = context.getFilesDir(); }

        this.proggressListener = proggressListener;

        boolean success = true;
        // Entries are processed in order, and the first updateApk that returns false ends the
        // loop. For example, in a list [a, b, c] where b fails, c is never downloaded.
        for (Iterator i = lista.iterator(); i.hasNext();) {
            PropsData pde = (PropsData) i.next();
            Log.d(this.getClass().getName(), "thread updateapk "+ pde.apk);
            if (!updateApk(pde, context)) {
                success = false;
                break;
            }
        }
        return success;
    }

    public boolean installListaNew(List<ApplicationApk> lista, Context context, DownloadProgressListener proggressListener) {
        if (filesdir == null) { filesdir = context.getFilesDir();}

        this.proggressListener = proggressListener;

        boolean success = true;
        for (Iterator i = lista.iterator(); i.hasNext();) {
            ApplicationApk applicationApk = (ApplicationApk) i.next();
            Log.d(this.getClass().getName(), "thread updateapk "+ applicationApk.getApkPath());
            if (!updateApk(applicationApk, context)) {
                success = false;
                break;
            }
        }
        return success;
    }

    /**
     * Get the currently installed app version code. This is not the version
     * name!
     *
     * @return int - the app version, or -1 if it couldn't be read.
     */
    private int getCurrentVersion(String packageName, Context context) {
        int currentVersion = -1;

        try {
            Log.d(getClass().getName(), "info: current package name: " + context.getPackageName());
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            Log.d(getClass().getName(), "info: version for: " + packageName + ": " + info.versionCode);
            currentVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ACRAhandle.e(e);
        }

        return currentVersion;
    }

    /**
     * Derives the file name from the path: "apps/foo.apk" loses ".apk" to become "apps/foo", then
     * the part after the last '/' gives "foo". The full path is still used as the download URL,
     * and waitForInstall is always true on this path.
     */
    private boolean updateApk(ApplicationApk applicationApk, Context context) {
        String apk = applicationApk.getApkPath();
        String pn = applicationApk.getPackageName();
        if (apk.endsWith(".apk"))
            apk = apk.substring(0, apk.lastIndexOf('.'));
        String name = apk;
        int pos = name.indexOf('/');
        if (pos > 0)
            name = name.substring(name.lastIndexOf('/')+1);
        return updateApk(name, applicationApk.getApkPath(), pn, true, null, context);
    }

    private boolean updateApk(PropsData pde, Context context) {
        // These entries carry only a base name, and the URL is built from it. For example, apk
        // "foo" is fetched from .../apk/foo.apk and saved as foo.apk.
        return updateApk(pde.apk, "https://server.example/FreshApServerME/apk/" + pde.apk + ".apk", pde.packagename, pde.waitForInstall, pde.forceStart, context);
    }

    /**
     * Returns true once the installer has been launched and, if requested, the wait has ended. Any
     * exception is reported through ACRAhandle and makes the method return false.
     */
    private boolean updateApk(String name, String url, String pname, boolean waitForInstall, String forceStart, Context context) {

        try
        {
            File dir = filesdir;
            Log.d(getClass().getName(), "dir=" + dir.getAbsolutePath() + "(exists="+dir.exists()+")");
            dir.mkdirs();
            File file = new File(dir, name + ".apk");

            // Removes a leftover copy so that the download writes a fresh file.
            if (file.exists())
                file.delete();

            // Connect to url
            HttpURLConnection c = new F1URLConnection(url).getConn();
            c.setRequestMethod("GET");
            c.setDoInput(true);
            c.setConnectTimeout(3000);
            // The connect timeout is short, but the read timeout is 30 minutes, so a slow server
            // or a large APK can still finish.
            c.setReadTimeout(1800000);/* Just 30 mins(1800000) Wait for server to response */
            c.connect(); /* Get connection from server */

            // This is -1 when the server sends no Content-Length header.
            int fileLength = c.getContentLength();

            Log.d("", "Response Code : " + c.getResponseCode());
            Log.d("", "Response Message : " + c.getResponseMessage());

            try (FileOutputStream fos = new FileOutputStream(file); InputStream is = c.getInputStream()) {
                byte[] buffer = new byte[1024];
                int len1 = 0;
                int total = 0;

                Log.d(this.getClass().getName(), "read/write");

                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                    total += len1;
                    // progress can only be reported when the content length is known
                    if (proggressListener!=null && fileLength/100 > 0) {
                        // The percentage is counted in whole hundredths of the length. For a
                        // 250000-byte file, fileLength/100 is 2500, so after 125000 bytes it
                        // reports 50. A length below 100, or -1, makes the divisor 0, and the
                        // check above skips those cases.
                        proggressListener.updateProgress(name, total/(fileLength/100));
                    }
                }
                fos.flush();
            } finally {
                // Disconnects even when the copy throws.
                c.disconnect();
            }

            Log.d(this.getClass().getName(), "create intent to install " + name);
            // The version is read before the installer runs so the wait loop can detect when it
            // increases. It is -1 if the package is not installed yet.
            int ver = getCurrentVersion(pname, context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FreshApFileProvider fap = new FreshApFileProvider();
                // FreshApFileProvider starts the install from activity. A false result ends this
                // entry with failure.
                if (!fap.startIntent(activity, file))
                    return false;
            } else {
                file.setReadable(true, false); // the installer reads the file from the app's files directory
                Intent inte = new Intent(Intent.ACTION_VIEW);
                inte.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityIntent(inte);
            }

            // A non-null forceStart also turns on the wait, so the launch below happens only after
            // polling stops.
            if (waitForInstall || forceStart!=null) {
                Log.d(this.getClass().getName(), "wait for installer to finish " + name);
                // The deadline is 1000*60*30 ms, which is 30 minutes from now.
                long timeout = System.currentTimeMillis() + (1000*60*30);
                do {
                    try {
                        Thread.currentThread().sleep(1000);
                        Log.d(this.getClass().getName(), "wait for installer to finish (wait some more) " + name);
                    } catch (InterruptedException ie) {
                        ACRAhandle.e(ie);
                        Log.d(this.getClass().getName(), "gre\u0161ka INST00");
                        Log.d(this.getClass().getName(), "" + ie.getMessage());
                    }
                } while ( ver >= getCurrentVersion(pname, context) && System.currentTimeMillis() < timeout);
                Log.d(this.getClass().getName(), "done waiting for installer to finish " + name);
                // Launches forceStart as pname's launcher component, even when the deadline passed
                // without a newer version.
                if (forceStart!=null) {
                    Log.d(this.getClass().getName(), "forcing " + pname+"/"+forceStart+" to start");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(pname, forceStart));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityIntent(intent);
                }
            }

            Log.d(this.getClass().getName(), "done");
            return true;
        }
        catch (IOException e)
        {
            ACRAhandle.e(e);
            Log.d(this.getClass().getName(), "greška INST01");
            Log.d(this.getClass().getName(), "" + e.getMessage());
        } catch (Exception e) {

            ACRAhandle.e(e);
            Log.d(this.getClass().getName(), "greška INST99");
            Log.d(this.getClass().getName(), "" + e.getMessage());
        }
        return false;
    }

    /**
     * Callers set FLAG_ACTIVITY_NEW_TASK on these intents, which is required when the service
     * context starts an activity.
     */
    private void startActivityIntent(Intent i) {
        if (activity!=null) {
            activity.startActivity(i);
        } else {
            startActivity(i);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface DownloadProgressListener {
        void updateProgress(String apk, int progress);
    }
}
