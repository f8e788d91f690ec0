/*
 * Holds app-wide static settings: mutable feature and UI switches, time spans in milliseconds, and
 * the server base URL with the REST paths built from it. The non-final fields can be changed at
 * run time. The final URLs are fixed when the class is initialised.
 */
package com.norvivo.freshap;

public class FreshApSettings {

    public static String apkURL = "";
    public static int progressDialogCloseDelay = 50;
    public static boolean preventFreshApUpdate = false;
    public static boolean hideTrgovina = true;
    public static boolean hideDevIcon = true;
    public static boolean hideAplikacije = true;
    public static boolean hideDevStuff = true;
    public static boolean hideUserData = true;
    public static boolean hidePostavke = false;
    public static boolean hideLicence = false;

    /**
     * The spans are in milliseconds: 60,000 = 60 × 1000, 3,600,000 = 60 × 60,000, and 86,400,000 =
     * 24 × 3,600,000.
     */
    public static final int ONE_MINUTE = 60000;
    public static final int ONE_HOUR = 3600000;
    public static final int ONE_DAY = 86400000;

    /**
     * 259,200,000 = 3 × 86,400,000.
     */
    public static final int EXPIRY_DAYS_MILLISECONDS = 259200000; // 3 days

    /**
     * 43,200,000 = 12 × 3,600,000, and 900,000 below = 15 × 60,000.
     */
    public static final int EXPIRY_SOFT_MILLISECONDS_ACTIVE = 43200000; // 12 hours
    public static final int EXPIRY_SOFT_MILLISECONDS_NOT_ACTIVE = 900000; // 15 minutes

    /**
     * 14,400,000 = 4 × 3,600,000.
     */
    public static final int VARIANT_CHECK_MILLISECONDS = 14400000; // 4 hours

    /**
     * Has no trailing slash, so every path appended to it starts with "/".
     */
    public static final String BASE_HOST = "https://server.example/FreshApServerME";

    public static final String CMD = "";

    /**
     * The command strings are relative paths with no leading slash.
     */
    public static final String CMD_MESSAGE_LIST = "message/list";
    public static final String CMD_MESSAGE_GET_FOR_UUID = "message/getForUuid";

    public static final String CMD_LICENCE_LIST = "licence/list";
    public static final String CMD_LICENCE_INSTALL_LIST = "licence/installList";
    public static final String CMD_LICENCE_CODE_INSTALL_LIST = "licence/installListByCode";
    public static final String CMD_LICENCE_SET_NICKANME = "licence/setNickname";
    public static final String CMD_LICENCE_ACTIVATE = "licence/activate";

    /**
     * Example: TENANT_API becomes BASE_HOST followed by "/rest/v1/user/tenant".
     */
    public static final String TENANT_API = BASE_HOST + "/rest/v1/user/tenant";
    public static final String TENANT_LOGIN_FORM = BASE_HOST + "/rest/v1/user/tenantLoginForm";
    public static final String TENANT_REGISTER_FORM = BASE_HOST + "/rest/v1/user/tenantRegisterForm";
    public static final String TENANT_SETTINGS_FORM = BASE_HOST + "/rest/v1/user/tenantSettingsForm";
    public static final String TENANT_GENERATE_NEW_PASSWORD = BASE_HOST + "/rest/v1/user/tenantGenerateNewPassword";

    /**
     * Ends with a slash so an image file name can be appended directly. It is not final and can be
     * changed.
     */
    public static String iconURL = "https://images.example/storage/product_images/";

}
