/*
 * Copies one application's four fields between this object and a JSonObjectWrapper. fromJSonObject
 * is the only way to set the fields, so a new instance has null strings and version 0 until it is
 * read.
 */
package com.sydaria.freshap.jsonrpc.msg.application;

import com.sydaria.freshap.jsonrpc.JSonException;
import com.sydaria.freshap.jsonrpc.JSonObjectWrapper;
import com.sydaria.freshap.jsonrpc.JSonSerializable;

/**
 * One installable application of the "apks" array: its package, versionCode, the full download
 * URL of its apk and an optional version text (a tab marks a line break).
 */
public class ApplicationApk extends JSonSerializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_VERSION = "version";
    public static final String KEY_APK_PATH = "apkPath";
    public static final String KEY_VERSION_INFO = "versionInfo";

    private String packageName;
    private int version;
    private String apkPath;
    private String versionInfo;

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public String getApkPath() {
        return apkPath;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    @Override
    public JSonObjectWrapper toJSonObject() throws JSonException {
        JSonObjectWrapper obj = new JSonObjectWrapper();
        // All four keys are written, even when versionInfo is null.
        obj.put(KEY_PACKAGE_NAME, getPackageName());
        obj.put(KEY_VERSION, getVersion());
        obj.put(KEY_APK_PATH, getApkPath());
        obj.put(KEY_VERSION_INFO, getVersionInfo());
        return obj;
    }

    @Override
    public void fromJSonObject(JSonObjectWrapper obj) throws JSonException {
        packageName = obj.getString(KEY_PACKAGE_NAME);
        // packageName, version and apkPath are required, and any error there stops the read.
        // versionInfo is checked with has() first and otherwise left null.
        version = obj.getInt(KEY_VERSION);
        apkPath = obj.getString(KEY_APK_PATH);
        versionInfo = obj.has(KEY_VERSION_INFO) ? obj.getString(KEY_VERSION_INFO) : null;
    }
}
