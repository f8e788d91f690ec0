/*
 * Serializable holder for an APK's details: file, package name, version code and version text. The
 * constructor sets forceStart to null and waitForInstall to false. Callers assign those two public
 * fields directly afterwards if they need other values.
 */
package com.norvivo.freshap;

import java.io.Serializable;

public class PropsData implements Serializable {
    public String apk;
    public String packagename;
    public String forceStart;
    public int versionCode;
    public String  versionInfo;
    public boolean waitForInstall;

    public PropsData(String apk, String packagename, int versionCode, String  versionInfo){
        this.packagename    = packagename;
        this.apk            = apk;
        this.versionCode    = versionCode;
        this.versionInfo    = versionInfo;
        this.forceStart     = null;
        this.waitForInstall = false;
    }
}
