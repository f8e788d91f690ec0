/*
 * Hands an APK file to the system package installer through a content URI from this FileProvider
 * and reports whether the installer activity could be started.
 */
package com.norvivo.freshap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class FreshApFileProvider extends FileProvider {
    /** Returns false when the installer could not be started. */
    public boolean startIntent(Activity oActivity, File destination) {


        // Logs the authority built from the running package name, while the lookup below uses the
        // fixed "com.norvivo.freshap" authority, so the two match only for that package.
        Log.d("PROVIDER", FreshApApplication.getFreshApContext().getPackageName() + ".fileprovider");
        try {

            // need a proper content provider URI
            Uri oUri = FileProvider.getUriForFile(oActivity, "com.norvivo.freshap" + ".fileprovider", destination);

            Intent oIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            oIntent.setData(oUri);
            // The read grant lets the installer open the content URI. setFlags replaces any flags
            // already on the intent.
            oIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            oActivity.startActivity(oIntent);
            return true;

        } catch (Exception oException) {
            // Any exception ends here, including IllegalArgumentException from getUriForFile for a
            // file outside the provider's configured paths and ActivityNotFoundException when no
            // installer handles the intent.
            ACRAhandle.printStackTrace(oException);
            return false;
        }
    }
}
