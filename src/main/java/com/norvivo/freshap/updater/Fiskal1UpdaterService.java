/*
 * Runs as an Android service that answers client requests sent through a Messenger and checks a
 * server in the background for newer app versions and marketing notices. On creation it deletes
 * leftover .apk files, registers a time-tick receiver and starts a worker thread that arms a
 * Timer; each timer run calls checkForUpdatesProc and then schedules the next run a minute later.
 * Licence, variant and init data come from the server through FreshapServerRequestUtil and are
 * cached in shared preferences with "yyyy-MM-dd HH:mm:ss" timestamps; handler cases decide from
 * the cache's age whether to reply from it or refresh it first. The PREFS_NAME preferences file,
 * the static timer fields and the lazily built date format are shared by the handler, the threads
 * and the static helpers.
 */
package com.norvivo.freshap.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.F1URLConnection;
import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.PropsData;
import com.norvivo.freshap.R;
import com.norvivo.freshap.util.ApkUpdateChecker;
import com.norvivo.freshap.util.AppInfoThread;
import com.norvivo.freshap.util.FreshapServerRequestUtil;
import com.norvivo.freshap.util.PosCommsUtil;
import com.sydaria.freshap.jsonrpc.msg.InitDataResponse;
import com.sydaria.freshap.jsonrpc.msg.LicenseResponse;
import com.sydaria.freshap.jsonrpc.msg.license.LicenseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fiskal1UpdaterService extends Service
{
    private static final String TAG                                  = "Fiskal1UpdaterService";

    /**
     * Only applied after a successful version fetch, when checkForUpdatesProc stores now plus this
     * many minutes as nextOnlineCheck; 20 minutes gives a gap of 1,200,000 ms. It is public static
     * and not final, so other code can change the gap at runtime.
     */
    public static int           MINUTES_BETWEEN_CHECKS               = 20;
    public static int           MINUTES_NAG_THRESHOLD                = 3 * 60;
    public final static String  PREFS_NAME                           = "Prefs_Fiskal1UpdateChecker";
    public static final String  SERVER_PATH                          = "https://server.example/FreshApServerME/apk/";
    /**
     * Base URL for both property downloads, the version list (getVersionInfo) and the marketing
     * notice (getMarketingInfo).
     */
    public static final String  REGSERVER_PATH                       = "https://server.example/FreshApServerME/static/";
    public static final String  VERSION_INFO                         = "fiskal1.props";
    public static final String  MARKETING_INFO                       = "marketing.props";
    public static final String  REGSERVER_REGISTERKEY                = "regkey.php";

    /**
     * Name of the boolean extra that onStart reads; when it is true, a forced check runs and skips
     * the nextOnlineCheck throttle.
     */
    public static final String  INTENT_FORCE_UPDATE                  = "com.norvivo.updater.FORCE_UPDATE";

    /**
     * Message codes. MSG_REQUEST_UUID is answered with MSG_DELIVER_UUID, MSG_GET_LICENSE with
     * MSG_SEND_LICENSE and MSG_GET_USERS with MSG_SEND_INIT_DATA. MSG_GET_VARIANT_CODE uses the
     * same code for the request and the reply.
     */
    static final int            MSG_REQUEST_UUID                     = 1;
    static final int            MSG_DELIVER_UUID                     = 2;
    static final int            MSG_SEND_LICENSE                     = 3;
    static final int            MSG_SEND_INIT_DATA                   = 4;
    static final int            MSG_GET_VARIANT_CODE                 = 7;
    /**
     * MSG_CHECK_FOR_UPDATES starts checkForUpdate, which replies on a worker thread with
     * MSG_UPDATES_RESPONSE.
     */
    private static final int    MSG_CHECK_FOR_UPDATES                = 100;
    private static final int    MSG_UPDATES_RESPONSE                 = 101;

    static final int            MSG_GET_LICENSE                      = 200;
    static final int            MSG_GET_USERS                        = 201;
    public static final String  LICENCE_STATUS_ACTIVE                = "ACTIVE";
    public static final String  LICENCE_STATUS_INACTIVE              = "INACTIVE";
    /**
     * Despite its name, this is a preferences key; it stores the whole licence JSON (toJSon form)
     * that MSG_GET_VARIANT_CODE hands back.
     */
    public static final String  SERVER_JSON_KEY_LICENCE_VARIANT      = "variant_new";
    /**
     * The last-check keys hold text from getSqlDateTime and are read back with parseSqlDate, so
     * both sides must keep the same pattern.
     */
    public static final String  SHARED_PREF_VARIANT_LAST_CHECK_DATE  = "variant_last_check_date_new";
    /**
     * Holds LicenseResponse.toString(), which MSG_GET_LICENSE later rebuilds with
     * LicenseResponse.constructFrom.
     */
    public static final String  SHARED_PREF_LICENCE_DETAIL           = "licence_detail_new";
    /**
     * isLicenceExpired reads this as a day-only "yyyy-MM-dd" string, not as a full date-time.
     */
    public static final String  SHARED_PREF_LICENCE_EXPIRATION_DATE  = "licence_expiry_date_new";
    public static final String  SHARED_PREF_LICENCE_LAST_CHECK_DATE  = "licence_last_check_date_new";
    /**
     * This key lives in the separate "FreshDataUsers" preferences file, not in PREFS_NAME.
     */
    public static final String  SHARED_PREF_INIT_DATA                = "init_data";
    public static final String  SHARED_PREF_FRESHAP_VERSION          = "FreshAp_version";

    /**
     * Holds the same text as the literal key used in checkForUpdatesProc: epoch milliseconds
     * before which non-forced checks return early.
     */
    public static final String  SHARED_NEXT_ONLINE_CHECK             = "nextOnlineCheck";

    private static final int    REGISTRATION_STATE_UNKNOWN           = 0;
    private static final int    REGISTRATION_STATE_UNREGISTERED      = 1;
    private static final int    REGISTRATION_STATE_REGISTRATION_PENDING = 2;
    private static final int    REGISTRATION_STATE_REGISTERED        = 3;

    /**
     * Set to this service in onCreate, before the worker thread starts. The timer task and
     * ForceUpdateThread pass it to checkForUpdatesProc, so it must not be null when they run.
     */
    private Context             ctx;

    /**
     * Holds the replyTo of the most recent MSG_GET_LICENSE. The licence callbacks read this field
     * when they complete; they do not keep their own copy.
     */
    Messenger                   incomingMessenger                    = null;

    /**
     * Built lazily by setSqlDateTimeFormat and shared by every static date helper; it uses the
     * device's default locale and time zone.
     */
    private static DateFormat   sqlDateTimeFormat;

    /**
     * Picks the cache age after which a MSG_GET_LICENSE refresh is attempted. It starts at
     * 43,200,000 ms (12 hours) and drops to 900,000 ms (15 minutes) if any entry in body.licenses
     * has a status other than exactly "ACTIVE" (case-sensitive). Example: statuses [ACTIVE,
     * INACTIVE] give 900,000. If the text is "{}" or lacks body, get throws, the exception is
     * swallowed and 43,200,000 is returned.
     */
    public int getExpirySoft(String licenceDetail) {
     	int EXPIRY_SOFT = 43200000;
     	try {
     		JSONObject jObject = new JSONObject(licenceDetail);
     		JSONObject jBody = (JSONObject) jObject.get("body");

     		JSONArray licenses = jBody.getJSONArray("licenses");
     		int licenceStatusArrLn = licenses.length();
     		for (int m = 0; m < licenceStatusArrLn; m++) {
     			JSONObject licenceStatusO = (JSONObject) licenses.get(m);
     			String status = licenceStatusO.getString("status");
     			if (!status.equals("ACTIVE")) {
     				EXPIRY_SOFT = 15 * 60 * 1000;
     			}
     		}
     	} catch (Exception ex) {}
     	return EXPIRY_SOFT;
     }

    /**
     * Changes the status in place on the one entry of the applications map whose key matches the
     * hard-coded string; other applications keep their status. The MSG_GET_LICENSE failure path
     * uses it to mark stale cached data before sending it.
     */
    private void setLicenseStatus(LicenseResponse licenceResponse, String status) {
     	Map<String, LicenseApplication> appList = licenceResponse.getApplications();

     	Iterator<String> iter = appList.keySet().iterator();
     	while (iter.hasNext()) {
     		String key = iter.next();
     		if (key.equals("com.norvivo.posmobile")) {
     			LicenseApplication value = appList.get(key);
     			value.setStatus(status);
     		}
     	}
     }
    /**
     * Called at the start of every checkForUpdatesProc run to keep the licence and variant caches
     * warm, so later client requests can be served from preferences. A missing timestamp is
     * treated as "now", which makes the age 0, but the empty-string test still forces a request.
     * Otherwise a request is sent when either age exceeds 7,200,000 ms (2 hours). Example: licence
     * checked 3 hours ago and variant 1 hour ago gives licenceDiff 10,800,000, so a request goes
     * out.
     */
    private static void updateLicenceInfo(final Context ctx) {
        final SharedPreferences appVariantPrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        final String uuid = appVariantPrefs.getString("UUID", "");
        final String licenceLastCheckDate = appVariantPrefs.getString(SHARED_PREF_LICENCE_LAST_CHECK_DATE, "");
        final String variantLastCheckDate = appVariantPrefs.getString(SHARED_PREF_VARIANT_LAST_CHECK_DATE, "");
        // parseSqlDate returns null for a stored value it cannot parse; getTime below then throws,
        // and checkForUpdatesProc catches that around this call.
        final Date  licenceLastCheck = (licenceLastCheckDate.equals("") ? parseSqlDate(getSqlDateTime(new Date())):parseSqlDate(licenceLastCheckDate));
        final Date  variantLastCheck = (variantLastCheckDate.equals("") ? parseSqlDate(getSqlDateTime(new Date())):parseSqlDate(variantLastCheckDate));
        final Date  now = new Date();

        final Long liVal = licenceLastCheck.getTime();
        final Long vaVal = variantLastCheck.getTime();

        final Long nowVal = now.getTime();

        final Long licenceDiff = nowVal - liVal;
        final Long variantDiff = nowVal - vaVal;

        // refresh when never checked or when either check is older than two hours
        if ((licenceLastCheckDate.equals("") || variantLastCheckDate.equals(""))||((licenceDiff > 2*60*60*1000)||(variantDiff > 2*60*60*1000))) {
			// The request is asynchronous, so this method returns before the caches are updated.
			// On failure only a log entry is written and the old values stay.
			FreshapServerRequestUtil.requestLicenseAsync(uuid, new FreshapServerRequestUtil.LicenseReqeustCallback() {
					@Override
					public void onReceive(LicenseResponse response) {
						Map<String, String> varianti = new HashMap<String, String>();
						varianti.put("Variant", response.toJSon().toString());
						varianti.put("code", response.toJSon().toString());
						varianti.put("License", response.toJSon().toString());

						SharedPreferences.Editor editor = appVariantPrefs.edit();
						// The variant JSON is written at once by commit(). The other three keys
						// are written when apply() runs below; the editor is the same one, so they
						// are not lost.
						editor.putString(SERVER_JSON_KEY_LICENCE_VARIANT, response.toJSon().toString()).commit();
						editor.putString(SHARED_PREF_VARIANT_LAST_CHECK_DATE, getSqlDateTime(new Date()));
						// Both the licence detail and the variant are refreshed together, along
						// with both timestamps, so one response resets both ages used by
						// MSG_GET_LICENSE and MSG_GET_VARIANT_CODE.
						editor.putString(SHARED_PREF_LICENCE_DETAIL, response.toString());
						editor.putString(SHARED_PREF_LICENCE_LAST_CHECK_DATE, getSqlDateTime(new Date()));
						editor.apply();
						Log.d("MSG_GET_VARIANT_CODE", "Variant sent! " + response.toJSon().toString());
					}

					@Override
					public void onFail(Exception _ex) {
						Log.e(TAG, "FAILED TO GET LICENSE", _ex);
					}
				}
			);
        }
	}

    /**
     * onBind returns this messenger's binder. The handler is created while the service is
     * constructed on the main thread, so handleMessage runs on the main looper and anything slow
     * has to be async or threaded.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Dispatches client messages by msg.what; codes it does not know fall through to Handler's
     * default handling.
     */
    class IncomingHandler extends Handler
    {
        private void saveVariantLastCheckDate() {
            // store current date-time as last check date-time
            final SharedPreferences sharedPref = Fiskal1UpdaterService.this.getSharedPreferences(PREFS_NAME, MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(SHARED_PREF_VARIANT_LAST_CHECK_DATE, getSqlDateTime(new Date()));
            editor.apply();
        }

        /**
         * Called from both successful network paths of MSG_GET_LICENSE. Storing the timestamp
         * resets the age that decides between cache and server on the next request.
         */
        private void saveLicenceData(final LicenseResponse _licence) {
            // store current date-time as last check date-time
            final SharedPreferences sharedPref = Fiskal1UpdaterService.this.getSharedPreferences(PREFS_NAME, MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(SHARED_PREF_LICENCE_DETAIL, _licence.toString());
            editor.putString(SHARED_PREF_LICENCE_LAST_CHECK_DATE, getSqlDateTime(new Date()));
            editor.apply();
        }

        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
                case MSG_REQUEST_UUID:
                    requestUuid(msg);
                    break;
                case MSG_CHECK_FOR_UPDATES :
                    checkForUpdate(msg);
                    break;
                case MSG_GET_LICENSE:
                    Log.d("MSG_GET_LICENSE", "Sending license...");
                    // Stored in the field so that the async callbacks below can address the reply.
                    incomingMessenger = msg.replyTo;
                    final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_MULTI_PROCESS);
                    // "{}" is the marker for "nothing cached"; the conditions below compare
                    // against it, against "" and against an empty licenses array.
                    final String licenceDetail = settings.getString(SHARED_PREF_LICENCE_DETAIL, "{}");
                    final String licenceLastCheckDate = settings.getString(SHARED_PREF_LICENCE_LAST_CHECK_DATE, "");
                    // With no stored timestamp the age becomes 0; the cache is still rejected if
                    // the detail is empty.
                    final Date lastCheck = (licenceLastCheckDate.equals("") ? parseSqlDate(getSqlDateTime(new Date())):parseSqlDate(licenceLastCheckDate));
                    final Date now = new Date();

                    // The soft limit depends on the cached content: 12 hours when every licence is
                    // ACTIVE, 15 minutes otherwise.
                    final int EXPIRY_SOFT_MILLISEC = getExpirySoft(licenceDetail);
                    // Hard limit of 259,200,000 ms (3 days). Cache older than this is never sent
                    // unchanged.
                    final int EXPIRY_DAYS_MILLISEC = 259200000;
                    final Long lastCheckVal = lastCheck.getTime();
                    final Long nowVal = now.getTime();
                    final Long diff = nowVal - lastCheckVal;
                    Log.e("=== lastCheck", ""+lastCheckVal);
                    Log.e("===       now", ""+nowVal);
                    Log.e("===      diff", ""+diff);
                    Log.e("EXPIRY_DAYS_MILLISEC", ""+(EXPIRY_DAYS_MILLISEC / 1000) + " sec");
                    Log.e("EXPIRY_SOFT_MILLISEC", ""+(EXPIRY_SOFT_MILLISEC / 1000) + " sec");
                    // The cache counts as usable only if it is younger than 3 days, is not "{}" or
                    // "", and does not contain the exact text "licenses":[] (no whitespace).
                    // Inside this branch, an age at or past the soft limit triggers a refresh.
                    // Example: all licences ACTIVE and checked 13 hours ago gives diff 46,800,000
                    // ≥ 43,200,000, so the server is asked; checked 5 hours ago, the cache is sent
                    // directly.
                    if ((diff < EXPIRY_DAYS_MILLISEC) && !licenceDetail.equals("{}") && !licenceDetail.equals("") && (licenceDetail.indexOf("\"licenses\":[]") <= -1) ) {
                        // we have something in shared preferences
                        // & we have checked this in last three days
                        if (((diff < EXPIRY_DAYS_MILLISEC) && (diff >= EXPIRY_SOFT_MILLISEC)) || licenceLastCheckDate.equals("") || (licenceDetail.indexOf("\"licenses\":[]") > -1)) {
                            // get data from server
                            FreshapServerRequestUtil.requestLicenseAsync(getUuid(), new FreshapServerRequestUtil.LicenseReqeustCallback() {
									@Override
									public void onReceive(LicenseResponse response) {
										saveLicenceData(response);
										PosCommsUtil.sendMessage(msg, incomingMessenger, MSG_SEND_LICENSE, "License", response.toJSon().toString());
										Log.d("MSG_GET_LICENSE", "License sent! " + response.toJSon().toString());
									}
									@Override
									public void onFail(Exception _ex) {
										Log.e(TAG, "FAILED TO GET LICENSE", _ex);
										try {
											// During a soft refresh the cache is still under 3
											// days old, so on a network failure it is sent with
											// its statuses unchanged.
											LicenseResponse a = (LicenseResponse) LicenseResponse.constructFrom(licenceDetail);
                                            PosCommsUtil.sendMessage(msg, incomingMessenger, MSG_SEND_LICENSE, "License", a.toJSon().toString());
										} catch (Exception e) {
											ACRAhandle.e(e);
										}
									}
								});
                        } else {
                            // we have valid licence info in shared preferences
                            // use cached data
                            try {
                                // Rebuilds the response from the stored toString() form and sends
                                // it in toJSon form, the same shape the network path sends.
                                LicenseResponse a = (LicenseResponse) LicenseResponse.constructFrom(licenceDetail);
                                PosCommsUtil.sendMessage(msg, incomingMessenger, MSG_SEND_LICENSE, "License", a.toJSon().toString());
                                Log.d("MSG_GET_LICENSE", "License sent! " + a.toJSon().toString());
                            } catch (Exception ex) {
                                ACRAhandle.printStackTrace(ex);
                                Log.e(TAG, "FAILED TO GET LICENSE", ex);
                            }
                        }
                    } else {
                        // no data in shared preferences or history is older than three days
                        // get new data from server
                    	FreshapServerRequestUtil.requestLicenseAsync(getUuid(), new FreshapServerRequestUtil.LicenseReqeustCallback() {
														// Hard path: the cache is missing, empty or older
														// than 3 days. On success the reply comes from the
														// server and is cached.
														@Override
														public void onReceive(LicenseResponse response) {
															saveLicenceData(response);
															PosCommsUtil.sendMessage(msg, incomingMessenger, MSG_SEND_LICENSE, "License", response.toJSon().toString());
															Log.d("MSG_GET_LICENSE", "License sent! " + response.toJSon().toString());
														}
														@Override
														public void onFail(Exception _ex) {
															Log.e(TAG, "FAILED TO GET LICENSE", _ex);
															// On failure, a non-empty cache is still sent, but
															// the hard-coded application is forced to INACTIVE
															// first. Example: last check 4 days ago while
															// offline, so the client receives INACTIVE. With no
															// usable cache the client gets no reply at all.
															if (!licenceDetail.equals("{}") && !licenceDetail.equals("") && (licenceDetail.indexOf("\"licenses\":[]") <= -1)) {
																try {
																	LicenseResponse a = (LicenseResponse) LicenseResponse.constructFrom(licenceDetail);
																	setLicenseStatus(a, LICENCE_STATUS_INACTIVE);

																	PosCommsUtil.sendMessage(msg, incomingMessenger, MSG_SEND_LICENSE, "License", a.toJSon().toString());
																} catch (Exception e) {
																	ACRAhandle.e(e);
																}
                                                            }
														}
													});
                    }
                    break;
                // Unlike the licence case, the reply target is captured in a local variable, so
                // overlapping variant requests each reply to their own client.
                case MSG_GET_VARIANT_CODE:
                    Log.d("MSG_GET_VARIANT_CODE", "Sending variant...");
                    final Messenger incomingMessengerVariant = msg.replyTo;
                    Log.d("MSG_GET_VARIANT_CODE", "Sending...");
                    try {
                        final SharedPreferences appVariantPrefs = getApplicationContext().getSharedPreferences(
                                PREFS_NAME, MODE_MULTI_PROCESS);
                        final String variantCode = appVariantPrefs.getString(SERVER_JSON_KEY_LICENCE_VARIANT, "");
                        final String variantLastCheckDate = appVariantPrefs.getString(SHARED_PREF_VARIANT_LAST_CHECK_DATE, "");
                        // An empty timestamp gives an age of 0; the code must also be non-empty
                        // for the cache to be used, so a first request still goes to the server.
                        final Date  variantLastCheck = (variantLastCheckDate.equals("") ? parseSqlDate(getSqlDateTime(new Date())):parseSqlDate(variantLastCheckDate));
                        final Date  variantNow = new Date();
                        final Long  variantLastCheckVal = variantLastCheck.getTime();
                        final Long  variantNowVal = variantNow.getTime();

                        final Long variantDiff = variantNowVal - variantLastCheckVal;

                        // The cache is used when it is at most 14,400,000 ms (4 hours) old,
                        // including exactly 4 hours, and holds licences. The reply carries the
                        // stored JSON under both "code" and "License".
                        if ((variantDiff <= (4*60*60*1000)/*4hours*/) && !(variantCode.equals("")) && !(variantCode.indexOf("\"licenses\":[]") > -1)) {
                            Log.d("VARIANT","returning from shared prefs");
                            Message clientMsg = Message.obtain(null, MSG_GET_VARIANT_CODE, 0, 0);
                            final Bundle bundle = new Bundle();
                            bundle.putString("code", variantCode);
                            bundle.putString("License", variantCode);
                            clientMsg.setData(bundle);
                            // Sent directly; a RemoteException from a dead client ends in the
                            // outer catch.
                            msg.replyTo.send(clientMsg);
                        } else {
                            Log.d("VARIANT","refreshing variant from server");

                            // getUuid returns null when no UUID is stored, and that null is passed
                            // on unchanged.
                            FreshapServerRequestUtil.requestLicenseAsync(getUuid(), new FreshapServerRequestUtil.LicenseReqeustCallback() {
                                    @Override
                                    public void onReceive(LicenseResponse response) {
                                            HashMap<String, String> varianti = new HashMap<String, String>();
                                            varianti.put("Variant", response.toJSon().toString());
                                            varianti.put("code", response.toJSon().toString());
                                            varianti.put("License", response.toJSon().toString());

                                            SharedPreferences.Editor editor = appVariantPrefs.edit();
                                            editor.putString(SERVER_JSON_KEY_LICENCE_VARIANT, response.toJSon().toString()).commit();
                                            editor.putString(SHARED_PREF_VARIANT_LAST_CHECK_DATE, getSqlDateTime(new Date()));
                                            editor.apply();

                                            // The refreshed reply carries the same JSON under
                                            // "Variant", "code" and "License".
                                            PosCommsUtil.sendMessage(msg, incomingMessengerVariant, MSG_GET_VARIANT_CODE, varianti);
                                            Log.d("MSG_GET_VARIANT_CODE", "Variant sent! " + response.toJSon().toString());
                                    }
                                    @Override
                                    public void onFail(Exception _ex) {
                                            Log.d(TAG, "FAILED TO GET VARIANT " + variantCode);
                                            HashMap<String, String> varianti = new HashMap<String, String>();
                                            // On failure the cached code is sent whatever its age,
                                            // as long as it is non-empty and has licences;
                                            // otherwise no reply is sent.
                                            if (!variantCode.equals("") && !(variantCode.indexOf("\"licenses\":[]") > -1))
                                            {
                                                Log.d("VARIANT","returning from shared prefs");
                                                varianti.put("Variant", variantCode);
                                                varianti.put("code", variantCode);
                                                varianti.put("License", variantCode);

                                                PosCommsUtil.sendMessage(msg, incomingMessengerVariant, MSG_GET_VARIANT_CODE, varianti);
                                            }
                                        Log.e(TAG, "FAILED TO GET LICENSE", _ex);
                                    }
                                });
                        }
                        Log.d("MSG_GET_VARIANT_CODE", "Sent! Variant = " + variantCode);
                    } catch (Exception ex) {
                        Log.d("MSG_GET_VARIANT_CODE", "ERROR!");
                        ACRAhandle.e(ex);
                    }
                    break;
                case MSG_GET_USERS:
                    Log.d("MSG_GET_USERS", "Sending...");
                    final Messenger incomingMessengerUsers = msg.replyTo;
                    //get initdata from shared preferences
                    final SharedPreferences sharedPref = Fiskal1UpdaterService.this.getSharedPreferences("FreshDataUsers", MODE_PRIVATE);
                    String initData = sharedPref.getString(SHARED_PREF_INIT_DATA, "{}");
                    // The server is asked only while the stored value is the "{}" default; once a
                    // value is stored, every later request is served from it with no refresh here.
                    if (initData.equals("{}")) {
                        FreshapServerRequestUtil.requestInitDataAsync(getUuid(), new FreshapServerRequestUtil.InitDataRequestCallback() {
									@Override
									public void onReceive(InitDataResponse response) {
										Log.e("MSG_GET_USERS", "response: >" + response + "<");
										try {
											// The response goes through toString and constructFrom
											// before use. The reply is sent before the value is
											// cached, and any exception in this block means
											// neither reply nor cache from that point on.
											InitDataResponse init = (InitDataResponse) InitDataResponse.constructFrom(response.toString());

											PosCommsUtil.sendMessage(msg, incomingMessengerUsers, MSG_SEND_INIT_DATA, "Init_Data", init.toJSon().toString());

											SharedPreferences.Editor editor = sharedPref.edit();
											editor.putString(SHARED_PREF_INIT_DATA, init.toString());
											editor.apply();
											Log.d(TAG, "InitData sent! From server InitData = " + init.toJSon().toString());
										} catch (Exception ex) {
											ACRAhandle.printStackTrace(ex);
										}
									}

									@Override
									public void onFail(Exception _ex) {
										// On a failed fetch the client receives no reply.
										Log.e(TAG, "FAILED TO GET INIT DATA\n " + _ex.getMessage());
									}
								});
                    } else {
                        try {
                            InitDataResponse init = (InitDataResponse) InitDataResponse.constructFrom(initData);
                            PosCommsUtil.sendMessage(msg, incomingMessengerUsers, MSG_SEND_INIT_DATA, "Init_Data", init.toJSon().toString());
                            Log.d(TAG, "InitData sent! From SharedPrefs InitData = " + init.toJSon().toString());
                        } catch (Exception ex) {
                            ACRAhandle.printStackTrace(ex);
                        }
                    }
                    break;
                default :
                    super.handleMessage(msg);
            }
        }

        /**
         * Returns the "value" of the first element whose "name" equals elementName, or "" when no
         * element matches or the match has no "value". Example: [{"name":"a","value":"1"}] with
         * "a" gives "1". An element that is not a JSON object throws JSONException.
         */
        private String getElementValue(JSONArray jsonArray, String elementName) throws JSONException {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).has("name")
                        && elementName.equals(jsonArray.getJSONObject(i).getString("name"))) {
                    return jsonArray.getJSONObject(i).has("value") ? jsonArray.getJSONObject(i).getString("value")
                            : "";
                }
            }
            return "";
        }
        /**
         * Returns null, not "", when no UUID is stored or the application context is missing.
         */
        private String getUuid() {
            Context ctx = getApplicationContext();
            if (ctx != null)
            {
                SharedPreferences sharedPref = ctx.getSharedPreferences(PREFS_NAME, MODE_MULTI_PROCESS);
                String uuid = sharedPref.getString("UUID", "");
                if (uuid.length() > 0) return uuid;
            }
            return null;
        }
        /**
         * Replies only when a UUID is stored; the Bundle carries it together with the "sercon"
         * value ("" if absent). With no UUID or no context the client gets no reply and has to ask
         * again.
         */
        private void requestUuid(Message msg)
        {
            Log.d(this.getClass().getName(), ">>MSG_REQUEST_UUID!");
            Context ctx = getApplicationContext();
            if (ctx != null)
            {
                Message clientMsg = null;
                SharedPreferences sharedPref = ctx.getSharedPreferences(PREFS_NAME, MODE_MULTI_PROCESS);
                String uuid = sharedPref.getString("UUID", "");
                if (uuid.length() > 0)
                {
                    clientMsg = Message.obtain(null, MSG_DELIVER_UUID, 0, 0);
                    Bundle bundle = new Bundle();
                    bundle.putString("UUID", uuid);
                    bundle.putString("sercon", sharedPref.getString("sercon", ""));
                    clientMsg.setData(bundle);
                    try
                    {
                        msg.replyTo.send(clientMsg);
                        Log.d(this.getClass().getName(), ">>replied with " + uuid);
                    }
                    catch (RemoteException e)
                    {
                        ACRAhandle.e(e);
                        Log.d(this.getClass().getName(), ">>not replied (RemoteException)\n" + e.getMessage());
                    }
                }
                else
                {
                    Log.d(this.getClass().getName(), ">>not replied (have no uuid yet)");
                }
            }
            else
            {
                Log.d(this.getClass().getName(), ">>not replied (have no context)");
            }
        }
        /**
         * Runs on an AppInfoThread so the network work stays off the main looper. After the base
         * run() finishes, getResponse() supplies the entries; any exception, including a failed
         * send, is reported to ACRAhandle and no reply goes out.
         */
        private void checkForUpdate(Message msg) {
        		// the request Message is recycled when this handler returns, so the reply goes to replyTo
        		final Messenger replyTo = msg.replyTo;
        		AppInfoThread appinfoT = new AppInfoThread() {
        			@Override
        			public void run() {
        				super.run();
        				try {
        					JSONArray fresh_data = getResponse();
        					JSONArray updates = new JSONArray();
        					for(int i=0; i<fresh_data.length(); i++ ) {
        						JSONObject appinfo = fresh_data.getJSONObject(i); 
        						// Each entry's lowercased "name" is used as the package name. A
        						// package that is not installed gives -1, so any entry with
        						// version 0 or higher is listed as an update.
        						int currentVersion = getCurrentVersion(getApplicationContext(), appinfo.getString("name").toLowerCase());
        						int nxVersion = appinfo.getInt("version");
        						Log.d("UPDATE", "current: " + currentVersion +", latest: " + nxVersion);
        						if(currentVersion < nxVersion) { updates.put(appinfo);}
        					}
        					Message clientMsg = Message.obtain(null, MSG_UPDATES_RESPONSE, 0, 0);
        					Bundle bundle = new Bundle();
        					// The client receives only the entries whose server version is higher,
        					// as a JSON array string under "updates"; the array may be empty.
        					bundle.putString("updates", updates.toString());
        					clientMsg.setData(bundle);
        					replyTo.send(clientMsg);
        				} catch (Exception e) {
        					ACRAhandle.e(e);
        				}
        			}
        		};
        		appinfoT.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(this.getClass().getName(), "onBind");
        return mMessenger.getBinder();
    }

    /**
     * Order matters: the .apk cleanup runs first, ctx is set before the worker thread starts (the
     * timer task passes ctx on), then the receiver is registered and the toast shown.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(this.getClass().getName(), "APK cleanup START");
        Context appCtx = getApplicationContext();
        if (appCtx != null)
        {
            File apkStorageDir = getApplicationContext().getFilesDir();
            if (apkStorageDir != null)
            {
                File filesinfolder[] = apkStorageDir.listFiles();
                Log.d(this.getClass().getName(), "APK cleanup - files total " + filesinfolder.length);
                for (int i = 0; i < filesinfolder.length; i++)
                {
                    // Only regular files directly in the files directory, whose name ends in
                    // ".apk" in any letter case, are deleted; subdirectories are not searched.
                    if (filesinfolder[i].isFile() && filesinfolder[i].getName().toLowerCase().endsWith(".apk"))
                    {
                        Log.d(this.getClass().getName(), "APK cleanup - delete file " + filesinfolder[i].getName());
                        filesinfolder[i].delete();
                    }
                }
            }
            else
            {
                Log.d(this.getClass().getName(), "APK cleanup FAILED: filesdir is null");
            }
        }
        else
        {
            Log.d(this.getClass().getName(), "APK cleanup FAILED: app context is null");
        }
        Log.d(this.getClass().getName(), "APK cleanup DONE");

        ctx = Fiskal1UpdaterService.this;
        Log.d(this.getClass().getName(), "onCreate in");
        Log.d(this.getClass().getName(), "register receiver for ACTION_TIME_TICK intent");
        // The same singleton instance must be passed to unregisterReceiver in onDestroy, so
        // getInstance has to keep returning it. ACTION_TIME_TICK is delivered once a minute.
        registerReceiver(Fiskal1BroadcastReceiver.getInstance(), new IntentFilter(Intent.ACTION_TIME_TICK));
        Log.d(this.getClass().getName(), "WorkerThread about to be started");
        // The worker thread only arms the first timer run, 30 seconds later, and then ends.
        new WorkerThread().start();
        Log.d(this.getClass().getName(), "WorkerThread started");
        Toast.makeText(ctx, this.getString(R.string.FreshAp_service_started), Toast.LENGTH_LONG).show();
        Log.d(this.getClass().getName(), "onCreate out");
    }

    /**
     * Without the INTENT_FORCE_UPDATE extra set to true, a start request does nothing beyond what
     * onCreate already set up.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        Log.d(this.getClass().getName(), "onStart in");
        boolean bStart = false;
        if (intent != null)
        {
            bStart = intent.getBooleanExtra(INTENT_FORCE_UPDATE, false);
        }
        if (bStart)
        {
            Log.d(this.getClass().getName(), "force Start in");
            // The forced check runs on its own thread, since it does blocking network I/O that the
            // main thread cannot do.
            new ForceUpdateThread().start();
            Log.d(this.getClass().getName(), "force Start out");
        }
        Log.d(this.getClass().getName(), "onStart out");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(this.getClass().getName(), "onDestroy in");
        // Cancels whichever Timer the static field holds now; each timer run replaces it, so this
        // is always the latest one.
        unregisterReceiver(Fiskal1BroadcastReceiver.getInstance());
        if (timer_checkUpdates != null)
            timer_checkUpdates.cancel();
    }

    /**
     * Returns true once any non-null network reports connected; after that bRet stays true.
     * Example: Wi-Fi disconnected and mobile connected gives true. An empty array gives false.
     */
    private boolean isOnline(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] ninfos = cm.getAllNetworkInfo();
        boolean bRet = false;
        for (int i = 0; i < ninfos.length; i++)
        {
            NetworkInfo ni = ninfos[i];
            if (ni != null)
            {
                if (bRet || ni.isConnected())
                    bRet = true;
                else
                    bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Fetches the version list as Java properties. The query carries the device model, the UUID
     * (possibly "") and this app's own versionCode, which is -1 if the lookup fails. Any failure,
     * including an HTTP error status that makes getInputStream throw, gives null. Connecting may
     * take 3 seconds, reading up to 1,800,000 ms (30 minutes).
     */
    private Properties getVersionInfo(String uuid)
    {
        Properties ret = null;
        HttpURLConnection cn = null;
        try
        {
            int currVerF1 = getCurrentVersion(getApplicationContext(), "com.norvivo.freshap");
            String versionurl = Fiskal1UpdaterService.REGSERVER_PATH + Fiskal1UpdaterService.VERSION_INFO + 
          		    "?MODEL=" + URLEncoder.encode(android.os.Build.MODEL, "utf-8") + 
                    "&UUID=" + URLEncoder.encode(uuid, "utf-8") +
                    "&freshapversion=" + currVerF1;

            F1URLConnection F1Furlcon = new F1URLConnection(versionurl);
            cn = F1Furlcon.getConn();
            cn.setRequestMethod("GET");
            cn.setDoInput(true);
            cn.setConnectTimeout(3000);
            cn.setReadTimeout(30 * 60 * 1000);
            cn.connect();
            InputStream instream = cn.getInputStream();
            try (InputStreamReader in = new InputStreamReader(instream, "UTF-8"))
            {
                ret = new Properties();
                ret.load(in);
            }
        }
        catch (Exception e)
        {
            ACRAhandle.e(e);
            Log.d(this.getClass().getName(), "" + e.getMessage());
            ret = null;
        }
        finally
        {
            if (cn != null)
                cn.disconnect();
        }
        return ret;
    }

    /**
     * Returns the installed versionCode of the package, or -1 when it is not installed. Because -1
     * is below any real code, callers treat a missing package as out of date.
     */
    private int getCurrentVersion(Context ctx, String sPackageName)
    {
        int ret = -1;
        try
        {
            Log.d(this.getClass().getName(), "info: current package name: " + ctx.getPackageName());
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(sPackageName, PackageManager.GET_META_DATA);
            ret = pInfo.versionCode;
            Log.d(this.getClass().getName(), "info: version for: " + sPackageName + ": " + ret);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ACRAhandle.e(e);
        }
        return ret;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context,
     * not from an activity. The title travels in the "ACTION" extra and the text in "MESSAGE".
     */
    private void alertInfo(Context ctx, String title, String message)
    {
        Intent intent = new Intent(ctx, Fiskal1ShowInfo.class);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("ACTION", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static String getMacAddr(Context ctx)
    {
        WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        return wifiInf.getMacAddress();
    }

    public static String getAndroidID(Context ctx)
    {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBuildSerial()
    {
        return Build.SERIAL;
    }

    public static String getOSVersion()
    {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String getModel()
    {
        return android.os.Build.MODEL;
    }

    /**
     * Joins MAC address, Android ID and build serial with "-", writing "NULL" for any missing
     * part. Example: no MAC, Android ID "x1", serial "s9" gives "NULL-x1-s9".
     */
    public static String getDeviceID(Context ctx)
    {
        String macAddr = getMacAddr(ctx);
        if (macAddr == null)
            macAddr = "NULL";
        String andrId = getAndroidID(ctx);
        if (andrId == null)
            andrId = "NULL";
        String buildSerial = getBuildSerial();
        if (buildSerial == null)
            buildSerial = "NULL";
        return macAddr + "-" + andrId + "-" + buildSerial;
    }

    /**
     * Shows a notice only when a UUID is stored and the server returned URL, TITLE and MSG. The
     * notice is shown when its ID is at least the last stored ID, so the same ID is shown again on
     * every check. Example: last 5 and ID 5 shows it, ID 4 skips it. A non-numeric ID counts as 0.
     */
    private void checkMarketing(Context ctx, SharedPreferences sharedPref)
    {
        String uuid = sharedPref.getString("UUID", "");
        int lastMktIdP = sharedPref.getInt("LastMKT_ID", 0);
        if (uuid.length() > 0)
        {
            Properties marketing = getMarketingInfo(uuid, lastMktIdP);
            if (marketing != null)
            {
                String message = null;
                String title = null;
                String markUrl = null;
                String iconurl = null;
                int mktId = 0;

                markUrl = marketing.getProperty("URL");
                iconurl = marketing.getProperty("ICON");
                title = marketing.getProperty("TITLE");
                message = marketing.getProperty("MSG");
                try
                {
                    mktId = Integer.parseInt(marketing.getProperty("ID", "0"));
                }
                catch (NumberFormatException e)
                {
                    ACRAhandle.e(e);
                    mktId = 0;
                }
                if ((markUrl != null) && (title != null) && (message != null))
                {
                    if (mktId >= lastMktIdP)
                    {
                        // The ID is saved before the notification is built, so a failure after
                        // this point still marks the notice as seen.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("LastMKT_ID", mktId);
                        editor.commit();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(markUrl));
                        // Tapping the notification opens the marketing URL with ACTION_VIEW;
                        // request code 0 and flags 0 are used.
                        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

                        Bitmap icon = null;
                        if (iconurl != null)
                        {
                            byte[] data = getByteDataFromURL(iconurl);
                            if (data != null)
                            {
                                icon = BitmapFactory.decodeByteArray(data,0, data.length);
                            }
                        }
                        // Falls back to the launcher icon when no ICON is given, the download
                        // failed or the bytes could not be decoded.
                        if (icon == null)
                            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

                        Notification n = new Notification.Builder(this)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentIntent(pendingIntent)
                                .setLargeIcon(icon)
                                .getNotification();
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        n.flags |= Notification.FLAG_AUTO_CANCEL;
                        // The notification ID is fixed, so each new notice replaces the previous
                        // one instead of stacking.
                        int svcId = 100;
                        notificationManager.notify(svcId, n);
                    }
                }
            }
        }
    }

    /**
     * Reads the whole body into memory in 10 KiB chunks. Any failure, including an HTTP error,
     * gives null, which checkMarketing treats as "no icon".
     */
    private byte[] getByteDataFromURL(String url)
    {
        byte[] byteData = null;
        HttpURLConnection cn = null;
        try
        {
            F1URLConnection F1Furlcon = new F1URLConnection(url);
            cn = F1Furlcon.getConn();
            cn.setRequestMethod("GET");
            cn.setDoInput(true);
            cn.setConnectTimeout(3000);
            cn.setReadTimeout(30 * 60 * 1000);
            cn.connect();
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            try (InputStream in = cn.getInputStream())
            {
                byte[] buff = new byte[10 * 1024];
                int readBytesCount = -1;
                while ((readBytesCount = in.read(buff)) != -1)
                {
                    byteout.write(buff, 0, readBytesCount);
                }
            }
            byteout.close();
            byteData = byteout.toByteArray();
        }
        catch (Exception e)
        {
            ACRAhandle.e(e);
            Log.d(this.getClass().getName(), "" + e.getMessage());
            byteData = null;
        }
        finally
        {
            if (cn != null)
                cn.disconnect();
        }
        return byteData;
    }

    /**
     * Sends the last seen ID so the server can choose which notice to return. It uses the same
     * timeouts as getVersionInfo and gives null on any failure.
     */
    private Properties getMarketingInfo(String uuid, int lastMktId)
    {
        Properties ret = null;
        HttpURLConnection cn = null;
        try
        {
            String usEncUid = URLEncoder.encode(uuid, "utf-8");
            String marketingUrl = REGSERVER_PATH + MARKETING_INFO + "?UUID=" + usEncUid + "&LASTID=" + lastMktId;
            F1URLConnection F1Furlcon = new F1URLConnection(marketingUrl);
            cn = F1Furlcon.getConn();
            cn.setRequestMethod("GET");
            cn.setDoInput(true);
            cn.setConnectTimeout(3000);
            cn.setReadTimeout(30 * 60 * 1000);
            cn.connect();
            InputStream instream = cn.getInputStream();
            try (InputStreamReader in = new InputStreamReader(instream, "UTF-8"))
            {
                ret = new Properties();
                ret.load(in);
            }
        }
        catch (Exception e)
        {
            ACRAhandle.e(e);
            Log.d(this.getClass().getName(), "" + e.getMessage());
            ret = null;
        }
        finally
        {
            if (cn != null)
                cn.disconnect();
        }
        return ret;
    }

    /**
     * Puts the HTTP status code as text into response and takes phpsession from a response header
     * named PHPSESSID. Any failure gives null.
     */
    private ServerReply getServerReply_NEW_SHOULD_BE_TESTED(String uri)
    {
        ServerReply sercon = null;
        try
        {
            F1URLConnection F1Furlcon = new F1URLConnection(uri);
            HttpURLConnection urlConnection = F1Furlcon.getConn();
            urlConnection.setRequestMethod("GET");            
            urlConnection.connect();
            sercon  = new ServerReply();
            sercon.response = "" + urlConnection.getResponseCode();
            sercon.phpsession = urlConnection.getHeaderField("PHPSESSID");
        }        
        catch (Exception e)
        {
            ACRAhandle.e(e);
            Log.d(this.getClass().getName(), "" + e.getMessage());
            sercon = null;
        }
        return sercon;
    }
    
    /**
     * Uses the Apache DefaultHttpClient: the body is decoded by getResponseContent and PHPSESSID
     * is taken from the client's cookie store (name compared ignoring case; the last match wins).
     * A field left unset stays "". Any failure gives null.
     */
    private ServerReply getServerReply_OLD_missing_HTTPS(String uri)
    {
        ServerReply sercon = null;
        try
        {
            sercon = new ServerReply();
            URL u = new URL(uri);
            HttpGet httpGet = new HttpGet(u.toURI());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpGet);
            String str = this.getResponseContent(response);
            sercon.response = str;
            List<Cookie> cookies = new ArrayList<Cookie>();
            cookies = httpClient.getCookieStore().getCookies();
            // look for the PHPSESSID cookie
            for (Cookie cookie : cookies)
            {
                if ("PHPSESSID".equalsIgnoreCase(cookie.getName()))
                {
                    sercon.phpsession = cookie.getValue();
                }
            }

        }
        catch (Exception e)
        {
            ACRAhandle.e(e);
            Log.d(this.getClass().getName(), "" + e.getMessage());
            sercon = null;
        }
        return sercon;
    }

    /**
     * Both fields start as "", so a reply with no session keeps phpsession at "".
     */
    private class ServerReply
    {
        public String response = "";
        public String phpsession = "";
    }

    /**
     * Buffers the entity and decodes it as Cp1250, appending 1024-character chunks to a String
     * until read returns -1.
     */
    private String getResponseContent(HttpResponse resp) throws IOException
    {
        HttpEntity entity = resp.getEntity();
        BufferedHttpEntity bhe = new BufferedHttpEntity(entity);
        InputStream inputStream = bhe.getContent();
        InputStreamReader inputReader = new InputStreamReader(inputStream, "Cp1250");
        char[] buff = new char[1024];
        String result = "";
        int total = inputReader.read(buff);
        while (total != -1)
        {
            result += String.copyValueOf(buff, 0, total);
            total = inputReader.read(buff);
        }
        inputReader.close();
        return result;
    }

    /**
     * Performs one check. It returns false when throttled, offline or when the version list could
     * not be fetched, and true when locked or after the version list has been processed. The
     * licence refresh is attempted first and even while locked; its errors are caught so they
     * never stop the update check.
     */
    private boolean checkForUpdatesProc(Context ctx, final boolean forceCheck) {
    	try {
     		updateLicenceInfo(ctx);
     	} catch (Exception _e) {ACRAhandle.printStackTrace(_e);}

     	if (FreshApApplication.isLocked())
     		return true;

     	SharedPreferences sharedPref = ctx.getSharedPreferences(PREFS_NAME, MODE_MULTI_PROCESS);
     	final String uuid = sharedPref.getString("UUID", "");

     	long nextOnlineCheck =  sharedPref.getLong("nextOnlineCheck", 0);
     	Log.d(this.getClass().getName(), "nextOnlineCheck " + (nextOnlineCheck - System.currentTimeMillis()) / 1000.0 / 60.0);
     	// A forced check ignores the stored next-check time; a periodic one returns until that
     	// time has passed.
     	if ((forceCheck == false) && (System.currentTimeMillis() < nextOnlineCheck))    {
    	        Log.d(this.getClass().getName(), "Slijedeća provjera je predviđena za " + (nextOnlineCheck - System.currentTimeMillis()) / 1000.0 / 60.0 + " - čekamo dalje");
    	        return false;
     	}

    	if (isOnline(ctx) == false)
    	{
    	    Log.d(this.getClass().getName(), "Nemamo pristup mreži, ne možemo provjeriti treba li updateati verziju");
    	    if (forceCheck == true) {
    	        // The user is alerted only for a forced check, so background checks fail silently.
    	        alertInfo(ctx, this.ctx.getString(R.string.word_cancel), this.ctx.getString(R.string.internet_needed_to_check_for_new_version));
    	    }
    	    return false;
    	} else {
    	    //get marketing info from server
			if (isOnline(ctx)) {
				checkMarketing(ctx, sharedPref);
			}
    	}
    	// nextOnlineCheck is written only after this succeeds, so after a failure the next timer
    	// run, about a minute later, tries again.
    	Properties versionInfo = getVersionInfo(uuid);
    	if (versionInfo == null) {
    		Log.d(this.getClass().getName(), "Neuspjelo dohvaćanje podataka o verzijama");
    		if (forceCheck == true) {
    		    alertInfo(ctx, this.ctx.getString(R.string.word_cancel), this.ctx.getString(R.string.update_server_temporarily_unavailable_please_try_later));
    		}
    		return false;
    	}

		Log.d(this.getClass().getName(), "Scheduliramo slijedeću provjeru za " + MINUTES_BETWEEN_CHECKS + " minuta");
		SharedPreferences.Editor editor = sharedPref.edit();
		// Schedules the next allowed non-forced check: now plus MINUTES_BETWEEN_CHECKS × 60 × 1000
		// ms, which is 1,200,000 ms at the default.
		editor.putLong("nextOnlineCheck", System.currentTimeMillis() + (MINUTES_BETWEEN_CHECKS ) * 60 * 1000 );
		editor.commit();
		Log.d(this.getClass().getName(), "Check settings: nextOnlineCheck=<" + sharedPref.getLong("nextOnlineCheck",0) + ">");

		// Properties are numbered from 1 (apkN, packagenameN, versioncodeN, versioninfoN), and the
		// loop stops at the first missing apkN. Example: apk1 and apk2 present, apk3 absent means
		// indices 1 and 2 are checked. An entry with apkN but no packagenameN is skipped without
		// ending the loop.
		int index = 1;
		int installCount = 1;
		boolean testNextIndex = true;
		List<PropsData> toSend = new ArrayList<PropsData>();
		boolean updates = false;
		while (testNextIndex)    {
    		String apk = versionInfo.getProperty("apk" + index, null);
    		Log.d(this.getClass().getName(), "PROPS: <apk" + index + ">=<" + apk + ">");
    		if (apk != null) {
    			testNextIndex = true;
        		String packageName = versionInfo.getProperty("packagename" + index, null);
        		Log.d(this.getClass().getName(), "PROPS: <packagename" + index + ">=<" + packageName + ">");
        		if (packageName != null) {
            		// A missing versioncodeN counts as 0; a non-numeric one throws
            		// NumberFormatException out of this method.
            		int vercode = Integer.parseInt(versionInfo.getProperty("versioncode" + index, "0"));
            		String versioninfo = versionInfo.getProperty("versioninfo" + index, null); 
            		Log.d(this.getClass().getName(), "PROPS: <versioncode" + index + ">=<" + vercode + ">");
            		int currentVersion = getCurrentVersion(ctx, packageName);
            		// A package that is not installed gives -1, so it is listed even with
            		// versioncode 0.
            		if (vercode > currentVersion) {
            		    toSend.add(new PropsData(apk, packageName, vercode, versioninfo));
            		    Log.d(this.getClass().getName(), "ToINSTALL" + (installCount) + ": (send) <" + apk + ">");
            		    installCount++;
            		    updates = true;
            		}            			
    			}
    		} else {
    			testNextIndex = false;
    		}
    		index++;
    	}	 
		Log.d("preventFreshApUpdate", ((FreshApSettings.preventFreshApUpdate)?"true":"false") + "");
		// When preventFreshApUpdate is set, the found updates are ignored and the ApkUpdateChecker
		// branch runs, as it does when nothing newer was found.
		if ( ((FreshApSettings.preventFreshApUpdate)?false:updates)) {
			Log.d(this.getClass().getName(), "Start activity (notify user there are updates to be installed");
			Intent intent = new Intent(ctx, Fiskal1UpdateInfo.class);
			// toSend is an ArrayList, which is Serializable; Fiskal1UpdateInfo receives it under
			// "PropsDATA".
			intent.putExtra("PropsDATA", (Serializable) toSend);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
		    ApkUpdateChecker.checkAvailableApps(ctx, false, false);
		}
    	return true;
    }

    /** Returns true if licence is ACTIVE, false otherwise. */
    private boolean isLicenceActive(final String status) {
    	return status.equalsIgnoreCase(LICENCE_STATUS_ACTIVE);
    }

    /**
     * Reads the stored day-only expiry date. An unparsable or empty value is replaced by today,
     * which counts as not expired. The licence is expired only when its date is an earlier
     * calendar day than today.
     */
    private boolean isLicenceExpired() {
        final SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, MODE_MULTI_PROCESS);
        final String expirationDateText = sharedPref.getString(SHARED_PREF_LICENCE_EXPIRATION_DATE, "");
        final SimpleDateFormat dFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date expirationDate;
        try {
            expirationDate = dFormat.parse( expirationDateText );
        } catch (ParseException e) {
            expirationDate = new Date();
            Log.e(this.getClass().getName(), "Error parsing licence expiration date. Continue using today's date. " + e.getMessage());
        }
        final Date today = new Date();
        Log.v("LICENCE TEST", "Licence Expiration date : " + dFormat.format(expirationDate) + " today " + dFormat.format(today));
        return compareFomattedDates(expirationDate, today, dFormat) < 0;
    }

    /**
     * Equal formatted days count as equal. This matters because a parsed day is at midnight, and a
     * raw compareTo against the current time would rate that same day as earlier, which would
     * report an expiry a day too soon.
     */
    private int compareFomattedDates(final Date d1, final Date d2, final DateFormat dFormat) {
        if (dFormat.format(d1).equals(dFormat.format(d2))) {
            return 0;
        }
        return d1.compareTo(d2);
    }

    /**
     * Started from onStart for a forced check; it uses the ctx field, which onCreate has already
     * set.
     */
    public class ForceUpdateThread extends Thread
    {
        public ForceUpdateThread()
        {
            super("ForceUpdateThread-THREAD");
            Log.d(this.getClass().getName(), "ForceUpdateThread construct");
        }

        public void run()
        {
            Log.d(this.getClass().getName(), "ForceUpdateThread run start");
            Fiskal1UpdaterService.this.checkForUpdatesProc(ctx, true);
            Log.d(this.getClass().getName(), "ForceUpdateThread run stop");
        }
    }

    /**
     * Writes the static timer fields, then ends; the Timer's own thread runs the task.
     */
    public class WorkerThread extends Thread
    {
        public WorkerThread()
        {
            super("WorkerThread-THREAD");
            Log.d(this.getClass().getName(), "thread construct");
        }

        public void run() {
            Log.d(this.getClass().getName(), "thread run start");
            checkForUpdates = new CheckForUpdates();
            timer_checkUpdates = new Timer();
            timer_checkUpdates.schedule(checkForUpdates, 1000 * 30);
            Log.d(this.getClass().getName(), "thread run stop");
        }
        
    }
    
    /**
     * Each run performs one non-forced check, then schedules a new instance on a new Timer 60
     * seconds later. A TimerTask that has already run cannot be scheduled again, so a new instance
     * is needed. The old Timer is cancelled from within its own task, which lets the current run
     * finish.
     */
    public class CheckForUpdates extends TimerTask {
        public CheckForUpdates() {
            Log.d(this.getClass().getName(), "CheckForUpdates constructor");
        }
        public void run()
        {
            Log.d(this.getClass().getName(), "run start");
            try {
                timer_checkUpdates.purge();
                Log.d(this.getClass().getName(), "do some work");
                Fiskal1UpdaterService.this.checkForUpdatesProc(ctx, false);
                Log.d(this.getClass().getName(), "did some work");
                // reschedule itself; checkForUpdatesProc throttles the actual online check
                checkForUpdates = new CheckForUpdates();
                timer_checkUpdates.cancel();
                timer_checkUpdates = new Timer();
                timer_checkUpdates.schedule(checkForUpdates, 1000 * 60);
            } catch (Exception e) {
                ACRAhandle.e(e);
                Log.d(this.getClass().getName(), "" + e.getMessage());
            }
            Log.d(this.getClass().getName(), "run end");        	
        }        
    }
    /**
     * Static, so onDestroy and each new run find the currently active timer and task.
     */
    private static CheckForUpdates checkForUpdates;
    private static Timer timer_checkUpdates;

    
    /**
     * Built once with the default locale and time zone; every later call reuses it.
     */
    public static void setSqlDateTimeFormat()
    {
        if (sqlDateTimeFormat == null)
            sqlDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    public static String getSqlDateTime(long dt)
    {
        setSqlDateTimeFormat();
        return sqlDateTimeFormat.format(new Date(dt));
    }
    /**
     * A null date gives null rather than throwing.
     */
    public static String getSqlDateTime(Date dt)
    {
        setSqlDateTimeFormat();
        String ret = null;
        if (dt == null)
        {
            ret = null;
        }
        else
        {
            ret = sqlDateTimeFormat.format(dt);
        }
        return ret;
    }
    /**
     * Returns null for text that does not match "yyyy-MM-dd HH:mm:ss", including "". Callers that
     * call getTime on the result then throw NullPointerException.
     */
    public static Date parseSqlDate(String dateString)
    {
        setSqlDateTimeFormat();
        Date ret = null;
        try {
            ret = sqlDateTimeFormat.parse(dateString);
        } catch (ParseException e) {
        }
        return ret;
    }
}
