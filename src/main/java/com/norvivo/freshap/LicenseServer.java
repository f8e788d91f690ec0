/*
 * Holds the server URL and response-tag constants and sends one form to the server servlet.
 * sendForm puts uuid and country in the query string and posts the URL-encoded param value as the
 * "params" field. It returns the whole response body as one string. Any encoding or I/O failure is
 * reported silently through ACRA and gives an empty string.
 */
package com.norvivo.freshap;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class LicenseServer {

    /**
     * Ends with a slash so the servlet and path names below append directly.
     */
    public static final String SERVER_BASE_URL = "https://server.example/FreshApServerME/";

    public static final String APP_STORE_URL_ = SERVER_BASE_URL + "AppStoreServlet";
    public static final String LICENCE_MANAGEMENT_URL = SERVER_BASE_URL + "rest/v1/user/";
    public static final String LICENCE_CHECK_URL = SERVER_BASE_URL + "LicenceCheckServlet";
    public static final String SERVER_URL = SERVER_BASE_URL + "FreshApServlet";
    public static final String RPC_URL = SERVER_BASE_URL + "JsonRpcServlet";

    public static final String LICENCE_URL = SERVER_BASE_URL + "Licence";

    public final static String TAG_LICENCE_STATUS = "licence_status";
    public final static String TAG_LICENCE_VALID = "licence_valid";
    public final static String TAG_LICENCE_INVALID = "licence_invalid";
    public final static String TAG_LICENCE_MESSAGE = "licence_message";
    public final static String TAG_LICENCE_VALID_UNTIL = "licence_valid_until";
    public final static String TAG_FORMULAR = "formular";
    public final static String TAG_LICENCE = "licence";

    public final static int LICENCE_NUMBER_LENGHT = 14;


    private static final String tag = LicenseServer.class.getCanonicalName();

    /**
     * Always returns null, so callers must handle null.
     */
    public String[] getAvailableApps(){
        return null;
    }
    
    /**
     * uuid and country go into the URL without encoding, and only param is encoded. Example: param
     * "a b&c" is sent as "params=a+b%26c".
     */
    public static String sendForm(String uuid, String country, String param){
        String strLine = "";
        try {

            Log.d(tag, SERVER_URL+"?uuid="+uuid+"&country="+country);
            String urlParameters = "params=" + URLEncoder.encode(param, "UTF-8");

            F1URLConnection connection = new F1URLConnection(SERVER_URL+"?uuid="+uuid+"&country="+country);


            // Only the HttpURLConnection is used after this. The wrapper reference is dropped.
            HttpURLConnection conn = connection.getConn();
            connection = null;

            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            // URLEncoder output is pure ASCII, so the default-charset byte count equals the UTF-8
            // byte count actually written.
            conn.setRequestProperty("Content-Length", ""+ Integer.toString(urlParameters.getBytes().length));

            conn.setRequestProperty("Accept", "application/json");
            // The method and request properties must be set before connect(), which is why they
            // come first.
            conn.setRequestMethod("POST");
            conn.connect();


            //Send params
            OutputStream out = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(out, "UTF-8"));

            Log.d("", "params:" + urlParameters );
            
            writer.write(urlParameters);
            // Closing the writer flushes the encoded body into the connection's output stream
            // before the response is read.
            writer.close();
            out.close();

            //Get results
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line response is joined with no
            // separators.
            while ((line  = in.readLine()) != null) {
                result.append(line);
            }
            in.close();
            // Set only after the whole body is read, so a failure anywhere, including an error
            // status making getInputStream throw, leaves the result "".
            strLine = result.toString();
            Log.d("", strLine );
        } catch (UnsupportedEncodingException ex) {
            ACRAhandle.e(ex);
        } catch (IOException ex) {
            ACRAhandle.e(ex);
        }
        Log.d("", "RETURN FROM SERVER" );
        Log.d("", strLine );
        Log.d("", "RETURN FROM SERVER END" );
        return strLine;
    } 

}
