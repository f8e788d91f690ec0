/*
 * Runs a store screen that lists licences, installable packages or cart items as rows in a flow
 * grid, shows a server-built settings form, and sends licence and cart commands to a remote
 * server. Taps arrive in onClick, which calls a request method; that method builds a JSONObject,
 * adds device fields such as uuid and language, and posts it through ConnectTask to either the
 * servlet address or a REST path. The reply listener then rebuilds the productContainer grid,
 * rebinds one row, or opens a dialog. Each row keeps its JSON in its view tag, and later lookups
 * and updates read it back from there. Translated labels come from getDict, which needs
 * dictionary, langCode and the parsed document, so documentInit has to run before rows are bound.
 * Fields such as licenceID, buttonID and buttonV carry a tap's context into the dialog callback
 * that follows, and the static errorMsg and date carry error state between the showError
 * overloads.
 */
package com.norvivo.freshap.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.Lang;
import com.norvivo.freshap.R;
import com.norvivo.freshap.SetupWizard;
import com.norvivo.freshap.tool.LicenceMsgTool;
import com.norvivo.freshap.tool.LicenceTool;
import com.norvivo.freshap.util.ApkDownloadTask;
import com.norvivo.freshap.util.ApkUpdateChecker;
import com.norvivo.freshap.util.ConnectTask;
import com.norvivo.freshap.util.CustomActionCallback;
import com.norvivo.freshap.util.DownloadIcon2;
import com.norvivo.freshap.util.FormBuilder;
import com.norvivo.freshap.util.GridRefreshCallback;
import com.norvivo.freshap.util.LegacyUUIDFetcher;
import com.norvivo.freshap.util.StoreCallback;
import com.norvivo.freshap.widget.AppNewVersionDetailsDialogVIP;
import com.norvivo.freshap.widget.CartDetailsDialogVIP;
import com.norvivo.freshap.widget.CommonDialog;
import com.norvivo.freshap.widget.FlowLayout;
import com.norvivo.freshap.widget.InstallUpdateDetailsDialogVIP;
import com.norvivo.freshap.widget.LicenceDetailsDialogVIP;
import com.norvivo.freshap.widget.LicenceMsgDialog;
import com.norvivo.freshap.widget.SettingsDialog;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tab button, row, title and row button it wires up, and
 * receives form actions from FormBuilder through onCustomAction.
 */
public class AppStoreFragment extends BaseFragment implements View.OnClickListener, GridRefreshCallback, CustomActionCallback, StoreCallback {
    /**
     * setupWizard stays null here, as when the system recreates the fragment; the fragment's
     * code takes its SetupWizard from getActivity().
     */
    public AppStoreFragment() {
        // Hands this instance to LicenceTool and LicenceMsgTool so those tools can call back into
        // the fragment.
        LicenceTool.setAppStoreFragment(this);
        LicenceMsgTool.setAppStoreFragment(this);
    }

    /**
     * Does the same registration as the no-argument constructor and also keeps the given
     * SetupWizard.
     */
    public AppStoreFragment(SetupWizard setupWizard) {
        this.setupWizard = setupWizard;
        LicenceTool.setAppStoreFragment(this);
        LicenceMsgTool.setAppStoreFragment(this);
    }

    static String TAG = "### AppStoreFragment ### ";

    SetupWizard setupWizard = null;

    /**
     * The inflated fragment layout; gone, getErrorView, toolbarVisibility, scrollVisibility and
     * setNotSelected return early while it is null.
     */
    View rootView = null;
    Context context = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before the gone() calls below, because gone() returns early while
        // rootView is still null.
        View v = rootView = inflater.inflate(R.layout.fragment_app_store, null);
        // The context taken from the inflated view is the one later used for strings,
        // SharedPreferences, the soft keyboard and ApkDownloadTask, so those calls need
        // onCreateView to have run first.
        context = v.getContext();
        langCode = new Lang(context).get();
        // setOnClick silently skips any id the layout lacks, so a layout without one of these
        // buttons still inflates without error.
        setOnClick(v, R.id.btnNewLicence);
        setOnClick(v, R.id.btnNewSettings);
        setOnClick(v, R.id.btnNewInstall);
        setOnClick(v, R.id.btnNewCart);
        setOnClick(v, R.id.btnNewUserData);
        setOnClick(v, R.id.btnClearAllLic);
        setOnClick(v, R.id.btnClearAllLicAddNEW);
        setOnClick(v, R.id.btnClearAllLicAddAll);
        setOnClick(v, R.id.btnClearAllLicAddSPxM);
        TextView tvNewLicence = v.findViewById(R.id.tvNewLicence);
        TextView tvNewSettings = v.findViewById(R.id.tvNewSettings);
        // Each FreshApSettings flag removes one tab button from the layout, and hideDevStuff
        // removes all four clear-all buttons together.
        gone(FreshApSettings.hideLicence, R.id.btnNewLicence);
        gone(FreshApSettings.hideAplikacije, R.id.btnNewInstall);
        gone(FreshApSettings.hideTrgovina, R.id.btnNewCart);
        gone(FreshApSettings.hidePostavke, R.id.btnNewSettings);
        gone(FreshApSettings.hideUserData, R.id.btnNewUserData);
        gone(FreshApSettings.hideDevStuff, R.id.btnClearAllLic);
        gone(FreshApSettings.hideDevStuff, R.id.btnClearAllLicAddNEW);
        gone(FreshApSettings.hideDevStuff, R.id.btnClearAllLicAddAll);
        gone(FreshApSettings.hideDevStuff, R.id.btnClearAllLicAddSPxM);
        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        // Selects the licence tab and asks LicenceMsgTool for the licence list every time the
        // fragment becomes visible, before the superclass start runs.
        showLicenceList();
        super.onStart();
    }

    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    /**
     * With no listener, the default one in the two-argument overload dismisses the progress dialog
     * and keeps the raw reply in data.
     */
    private void sendMsgToServer(JSONObject msg) {
        sendMsgToServer(msg, null);
    }

    private void sendMsgToServer(JSONObject msg, ConnectTask.PostExecuteListener listener) {
        // The progress dialog is always shown here, so a custom listener has to call
        // dismissProgressDialog itself, as the listeners in getSettings and sendMsg do.
        showProgressDialog();
        ConnectTask connectTask = new ConnectTask(listener != null ? listener : new ConnectTask.PostExecuteListener() {
            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                data = result;
            }
        });
        // These four keys go onto the caller's message, and JSONObject.put replaces any value
        // already stored under the same key; posver is -1 when the POS package is not installed.
        messagePut(msg, "uuid", SetupWizard.sw.getUUID());
        messagePut(msg, "legacyuuid", LegacyUUIDFetcher.deviceID);
        messagePut(msg, "posver", getCurrentVersion(getActivity(), "com.norvivo.posmobile"));
        messagePut(msg, "language", new Lang(getContext()).get());
        // ConnectTask takes a two-element array: the endpoint address first, then the JSON body as
        // text.
        connectTask.execute(
            new String[]{
                "https://appstore.example/FreshApServerME/AppStoreServlet",
                msg.toString()
            });
    }

    /**
     * Wraps put so a JSONException is only logged through ACRAhandle and that key is left out,
     * rather than forcing a try block on every caller.
     */
    void messagePut(JSONObject msg, String key, String value) {
        try {
            msg.put(key, value);
        } catch (JSONException x) {
            ACRAhandle.printStackTrace(x);
        }
    }

    /**
     * Same as the String overload; sendMsgToServer's posver value is an int, so it lands here.
     */
    void messagePut(JSONObject msg, String key, int value) {
        try {
            msg.put(key, value);
        } catch (JSONException x) {
            ACRAhandle.printStackTrace(x);
        }
    }

    /**
     * Raw reply text stored by the default listeners in sendMsgToServer and
     * sendLicenceMsgToServer.
     */
    private String data;
    /**
     * Only PROGRESS_DIALOG_SHOW (0) makes sendLicenceMsgToServer show the progress dialog; any
     * other value, such as PROGRESS_DIALOG_HIDDEN (9), sends quietly, and getCartList's literal 0
     * equals SHOW.
     */
    public final int PROGRESS_DIALOG_SHOW = 0;
    public final int PROGRESS_DIALOG_HIDDEN = 9;

    @Override
    String getLang() {
        return new Lang(SetupWizard.context).get();
    }

    /**
     * The path is appended to the REST base address; for example "licence/list" posts to
     * .../rest/v1/user/licence/list. model, uuid and language are added on top of the caller's
     * keys, and with nidm other than SHOW no dialog is opened but the default listener still calls
     * dismissProgressDialog.
     */
    public void sendLicenceMsgToServer(String path, JSONObject msg, int nidm, ConnectTask.PostExecuteListener listener) {
        if (nidm == PROGRESS_DIALOG_SHOW) showProgressDialog();
        ConnectTask connectTask = new ConnectTask(listener != null ? listener : new ConnectTask.PostExecuteListener() {
            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                data = result;
            }
        });
        messagePut(msg, "model", Build.MODEL);
        messagePut(msg, "uuid", SetupWizard.sw.getUUID());
        messagePut(msg, "language", getLang());
        showJSON("sendLicenceMsgToServer", msg);
        String sendTo = "https://appstore.example/FreshApServerME/rest/v1/user/" + path;
        connectTask.execute(new String[]{sendTo, msg.toString()});
    }

    /**
     * Returns -1 when the package is not installed; callers compare against -1 and against server
     * versions.
     */
    private static int getCurrentVersion(Context context, String packageName) {
        int result = -1;
        try {
            Log.d(ApkUpdateChecker.class.getName(), "info: current package name: " + context.getPackageName());
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            result = pinfo.versionCode;
            Log.d(ApkUpdateChecker.class.getName(), "info: version for: " + packageName + ": " + result);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }
        return result;
    }

    public void getLicenceCodeInstallList(AppStoreFragment af, Activity activity, JSONObject licence) {
        // A licence without licenceID sends an empty string as the code.
        String licenceID = licence.optString(JSON_LICENCE_ID, "");
        JSONObject msg = new JSONObject();
        try {
            msg.put("uuid", SetupWizard.sw.getUUID());
            msg.put("licenceID", licenceID);
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
        // On success the server's details array is stored under "apk" in the licence object
        // itself, which for a tapped row is that row's tag. A null reply closes the progress
        // dialog and opens nothing.
        sendLicenceMsgToServer("licence/installListByCode", msg, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                dismissProgressDialog();
                if (result == null) return;
                try {
                    JSONObject reso = new JSONObject(result);
                    licence.put("apk", reso.getJSONArray(JSON_DETAILS));
                    showLicenceDialog_(af, activity, licence);
                } catch (JSONException x) {
                    ACRAhandle.printStackTrace(x);
                }
            }
        });
    }

    public void showLicenceDialog_(AppStoreFragment af, Activity activity, JSONObject licence) {
        (new LicenceDetailsDialogVIP(activity, af, licence)).show();
    }

    /**
     * The view's tag must be the licence JSONObject. Only a top-level status of ACTIVE or WARNING
     * costs a server round trip to attach the install list first; any other status opens the
     * details dialog at once.
     */
    public void showLicenceDialog(View v, AppStoreFragment af, Activity activity) {
        JSONObject licence = (JSONObject) v.getTag();
        showJSON("showLicenceDialog", licence);
        boolean need_LicenceAPKList = false;
        String status = licence.optString(JSON_DISPLAY_STATUS, "");
        if (status.equals(STATUS_ACTIVE)) {
            need_LicenceAPKList = true;
        }
        if (status.equals(STATUS_WARNING)) {
            need_LicenceAPKList = true;
        }
        if (need_LicenceAPKList) {
            getLicenceCodeInstallList(af, activity, licence);
        } else {
            showLicenceDialog_(af, activity, licence);
        }
    }

    /**
     * The cart row's tag, set in setCartView, is passed unchanged to the details dialog.
     */
    public void showCartDialog(View v, AppStoreFragment af, Activity activity) {
        JSONObject cart = (JSONObject) v.getTag();
        (new CartDetailsDialogVIP(activity, af, cart)).show();
    }

    /**
     * Shows only the packages whose server version is newer than the installed one. For example,
     * with A at version 5 on the server and 4 installed, and B at 3 on both, only A is listed
     * together with the download message. When nothing is newer, the full list is shown together
     * with the no-download message. Both lists are sorted by installOrder first.
     */
    public void showInstallUpdateDialog(JSONArray apks) {
        String msg;
        JSONArray installList;
        try {
            JSONArray newInstallList = getAPKinstallList(apks);
            if (newInstallList.length() > 0) {
                installList = sortByInstallOrder(newInstallList);
                msg = getActivity().getString(R.string.cmd_download_and_install_info);
            } else {
                installList = sortByInstallOrder(apks);
                msg = getActivity().getString(R.string.no_need_to_download_new_apks);
            }
            (new InstallUpdateDetailsDialogVIP(getActivity(), this, installList, msg)).show();
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
    }

    /**
     * The cast means buttonID must name a Button; a missing parent view or a missing button is
     * logged and ignored.
     */
    void setEnabled(View v, int buttonID, boolean enabled) {
        if (null == v) {
            Log.e(TAG, "setEnabled null==v");
            return;
        }
        Button button = (Button) v.findViewById(buttonID);
        if (null == button) {
            Log.e(TAG, "setEnabled null==button");
            return;
        }
        button.setEnabled(enabled);
    }

    /**
     * Shortens the device UUID to at most its first 8 characters, for example "1234567890ab"
     * becomes "12345678". A null UUID gives "", and a UUID of 8 characters or fewer is returned
     * whole.
     */
    String getUUIDsmall() {
        String uuid = SetupWizard.sw.getUUID();
        if (uuid == null) {
            return "";
        } else {
            if (uuid.length() <= 8) {
                return uuid;
            } else {
                return uuid.substring(0, 8);
            }
        }
    }

    /**
     * buttonID, licenceID and buttonV hold the tapped licence button's context from
     * onClickLicenceButton until the dialog callback licenceActivateRequest uses them; buttonID
     * stays 0 unless the activation dialog was opened.
     */
    int buttonID = 0;
    String licenceID = "";
    View buttonV;

    /**
     * btn is the btnLeft or btnRight object that setLicenceView put into the button's tag. Its
     * btnCode becomes licenceID, and buttonID is reset so that a DOWNLOAD tap leaves no stale id
     * behind. Actions other than ACTIVATE and DOWNLOAD do nothing.
     */
    public void onClickLicenceButton(JSONObject btn, View buttonV) {
        showJSON("onClickLicenceButton", btn);
        licenceID = btn.optString(JSON_BTN_CODE, "");
        String btnAction = btn.optString(JSON_BTN_ACTION, "");
        this.buttonID = 0;
        this.buttonV = buttonV;
        Lang lang = new Lang(getActivity());
        lang.setStored();
        switch (btnAction) {
            case ACTION_ACTIVATE:
                // buttonLeft is passed whichever side was tapped. Because setEnabled searches
                // inside buttonV, the disable step finds a match only when buttonV is itself the
                // left button.
                licenceActivateDialogShow(buttonV, R.id.buttonLeft, "licence/activate", R.string.dialog_lic_title_ACTIVATE, R.string.dialog_lic_msg_ACTIVATE);
                break;
            case ACTION_DOWNLOAD:
                getInstallList();
                break;
        }
    }

    void licenceActivateDialogShow(View v, int buttonID, String url, int titleID, int msgID) {
        this.buttonID = buttonID;
        String title = context.getString(titleID);
        // The #uuid# placeholder in the message is filled with the 8-character UUID prefix from
        // getUUIDsmall.
        String msg = context.getString(msgID).replace("#uuid#", getUUIDsmall());
        String negative = context.getString(R.string.button_cancel);
        String positive = context.getString(R.string.button_ok);
        (new CommonDialog(this::licenceActivateRequest,
            null,
            getActivity(),
            null,
            title,
            msg,
            null,
            negative,
            positive
        )).show();
    }

    /**
     * The dialog's text argument is not used; scmd is always ACTIVATE. This request goes straight
     * to ConnectTask, so it shows no progress dialog and gets no model or language keys. The
     * disabled button is not turned back on here; the response only logs and reloads the list.
     */
    void licenceActivateRequest(String data) {
        if (buttonID != 0) {
            setEnabled(buttonV, buttonID, false);
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put(JSON_LICENCE_ID, licenceID);
            msg.put(JSON_SCMD, "ACTIVATE");
            msg.put(JSON_UUID, SetupWizard.sw.getUUID());
        } catch (Exception x) {
            ACRAhandle.printStackTrace(x);
        }
        (new ConnectTask(new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                licenceActivateResponse(result);
            }
        }))
            .execute(new String[]{
                "https://appstore.example/FreshApServerME/rest/v1/user/licence/activate",
                msg.toString()});
    }

    void licenceActivateResponse(String result) {
        Log.e(TAG, "licenceActivateResponse: " + result);
        showLicenceList();
    }

    /**
     * The uuid argument goes through getDict, which returns "" for an empty key, so a licence with
     * no uuid gets the toast and no dialog. licenceID is stored before that check so
     * newNicknameRequest can use it. Coming from onClick, the nickname argument is the tag's nick
     * value, which setLicenceView fills with the card terminal location.
     */
    void newNicknameDialogShow(String licenceID, String nickname, String uuid) {
        SetupWizard activity = SetupWizard.sw;
        Lang lang = new Lang(activity);
        lang.setStored();
        String word = getDict(1, uuid);
        this.licenceID = licenceID;
        if (word.equals("")) {
            Toast.makeText(getActivity(), this.getActivity().getString(R.string.licence_is_not_on_device_can_not_have_nickname), Toast.LENGTH_LONG).show();
            return;
        }
        String title_top = activity.getString(R.string.licence_change_title_top);
        // #code# in the title becomes the licence code and #nickname# in the message becomes the
        // current nickname, which also prefills the dialog's input.
        String title = activity.getString(R.string.licence_change_title).replace("#code#", licenceID);
        String msg = activity.getString(R.string.licence_change_msg).replace("#nickname#", nickname);
        String negative = activity.getString(R.string.button_cancel);
        String positive = activity.getString(R.string.button_ok);
        (new CommonDialog(this::newNicknameRequest,
            null,
            getActivity(),
            title_top,
            title,
            msg,
            nickname,
            negative,
            positive
        )).show();
    }

    /**
     * The typed nickname travels in scmd. The keyboard is hidden first because the dialog's input
     * field may still hold focus.
     */
    void newNicknameRequest(String data) {
        hideKeyboard();
        JSONObject msg = new JSONObject();
        try {
            msg.put(JSON_LICENCE_ID, licenceID);
            msg.put(JSON_SCMD, data);
            msg.put(JSON_UUID, SetupWizard.sw.getUUID());
        } catch (Exception x) {
            ACRAhandle.printStackTrace(x);
        }
        (new ConnectTask(new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                newNicknameResponse(result);
            }
        }))
            .execute(new String[]{
                "https://appstore.example/FreshApServerME/rest/v1/user/licence/setNickname",
                msg.toString()});
    }

    void newNicknameResponse(String result) {
        Log.e(TAG, "newNicknameResponse: " + result);
        showLicenceList();
    }

    /**
     * Kept across calls so the positive-button listener in newNicknameDialogShow_old can read the
     * input and dismiss the same dialog.
     */
    AlertDialog nicknameDialog = null;

    /**
     * Builds its own AlertDialog instead of CommonDialog. The positive listener is replaced after
     * show, so a tap does not close the dialog automatically: it closes only after sendLicenceMsg
     * is called, and an exception leaves it open.
     */
    void newNicknameDialogShow_old(String licenseCode, String nickname) {
        SetupWizard activity = SetupWizard.sw;
        Lang lang = new Lang(activity);
        lang.setStored();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        String title = getString(R.string.licence_change_title).replace("#code#", licenseCode);
        String msg = getString(R.string.licence_change_msg).replace("#nickname#", nickname);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.licence_change_ok, null);
        builder.setNegativeButton(R.string.forgotten_password_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(LayoutInflater.from(context).inflate(R.layout.licence_change_nickname, null));
        nicknameDialog = builder.create();
        nicknameDialog.show();
        // The EditText exists only after show has inflated the custom view, which is why it is
        // looked up here rather than before create.
        EditText edit_nickname = (EditText) nicknameDialog.findViewById(R.id.edit_nickname);
        edit_nickname.setText(nickname);
        nicknameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String nickname = ((EditText) nicknameDialog.findViewById(R.id.edit_nickname)).getText().toString();
                    sendLicenceMsg("licence/setNickname", licenseCode, nickname, PROGRESS_DIALOG_SHOW, null);
                    nicknameDialog.dismiss();
                } catch (Exception x) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        Log.e(TAG, "onClick: " + v.getId());

        // Ids not listed below, including the grid rows that setLicenceView and the list builders
        // register, fall to default and open showDialog using the row's tag.
        switch (v.getId()) {
            case R.id.btnNewLicence:
                showLicenceList();
                break;
            case R.id.btnNewInstall:
                getInstallList();
                break;
            case R.id.btnNewCart:
                setSelected(TAB_CART);
                getCartList();
                break;
            // Both ids go to the same install path because setInstallView shows one of the two
            // buttons and hides the other, depending on whether the package is installed; the tag
            // holds the package JSON.
            case R.id.btn2install:
            case R.id.btn2refresh:
                downloadAndInstallAPK((JSONObject) v.getTag());
                break;
            case R.id.btnNewSettings:
                setSelected(TAB_SETTINGS);
                getSettings();
                break;
            // Only changes the tab highlight and scroll visibility; no data is requested.
            case R.id.btnNewUserData:
                setSelected(TAB_USERDATA);
                break;
            case R.id.tvTitle:
                // The tag is the small object built by licenceNick, holding licenceID, nick and
                // uuid.
                JSONObject licenceNick = (JSONObject) v.getTag();
                if (null == licenceNick) {
                    Toast.makeText(getActivity(), "Sorry, no data.", Toast.LENGTH_LONG).show();
                    break;
                }
                newNicknameDialogShow(
                    licenceNick.optString(JSON_LICENCE_ID, ""),
                    licenceNick.optString(JSON_NICK, ""),
                    licenceNick.optString(JSON_UUID, "")
                );
                break;
            case R.id.buttonLeft:
            case R.id.buttonRight:
                onClickLicenceButton((JSONObject) v.getTag(), v);
                break;
            case R.id.btnMsgs:
                // the tag holds the licence code
                requestLicenceMsgsList((String) v.getTag());
                break;
            // The four developer buttons send scmd "", "new", "all" or "spxm" to
            // licenceClearAllAdd, whose reply replaces the grid.
            case R.id.btnClearAllLic:
                clearAllLicAdd("");
                break;
            case R.id.btnClearAllLicAddNEW:
                clearAllLicAdd("new");
                break;
            case R.id.btnClearAllLicAddAll:
                clearAllLicAdd("all");
                break;
            case R.id.btnClearAllLicAddSPxM:
                clearAllLicAdd("spxm");
                break;
            default:
                Log.e(TAG, "onClick default: " + v.getId());
                showDialog(v);
                break;
        }
    }

    /**
     * Messages are stored per licence code as JSON array text in the "LicenceMsgsByLicMsgs"
     * preferences file. A code with no entry defaults to "[]" and opens an empty dialog, while
     * text that fails to parse returns without opening anything.
     */
    void requestLicenceMsgsList(String licenceID) {
        Log.e(TAG, "requestLicenceMsgsList code: " + licenceID);
        SharedPreferences sp = getSharedPreferences("LicenceMsgsByLicMsgs");
        String licenceMsgsByLicMsgsString = sp.getString(licenceID, "[]");
        System.out.println("requestLicenceMsgsList:\n\n" + licenceMsgsByLicMsgsString);
        JSONArray licenceMsgsByLicMsgs;
        try {
            licenceMsgsByLicMsgs = new JSONArray(licenceMsgsByLicMsgsString);
        } catch (JSONException x) {
            return;
        }
        LicenceMsgDialog licenceMsgDialog = new LicenceMsgDialog(getActivity(), this, licenceID, licenceMsgsByLicMsgs);
        licenceMsgDialog.show();
    }

    /**
     * Uses the context field set in onCreateView, so it can't be called before the view exists.
     */
    public SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        return getSharedPreferences(name).edit();
    }

    /**
     * variant and status are spliced into the sample licence JSON built by getLicenceDetail.
     */
    String variant = "TABLET";
    String status = "ACTIVE";

    /**
     * Writes a sample licence response with single quotes and converts them all to double quotes
     * at the end; for example 'status':'ACTIVE' becomes "status":"ACTIVE". Any single quote inside
     * variant or status is converted too.
     */
    String getLicenceDetail() {

        String licenceDetail = "{" +
            "'body':{" +
            "'licenses':[{" +
            "'modules':[{" +
            "'resourcePackage':'com.norvivo.fiskal1hrlocale'," +
            "'moduleClass':'com.sydaria.hrmodule.HrModule'," +
            "'validTill':'2018-12-05','required':true," +
            "'modulePackage':'com.norvivo.fiskal1hrlocale'" +
            "}]," +
            "'packageName':'com.norvivo.posmobile'," +
            "'validTill':'2019-12-12'," +
            "'variant':'" + variant + "'," +
            "'status':'" + status + "'," +
            "'applicationName':'Pos'" +
            "}]" +
            "}," +
            "'messageclass':'com.sydaria.freshap.jsonrpc.msg.LicenseResponse'" +
            "}";

        return licenceDetail.replaceAll("'", "\"");
    }

    float density = 1;

    /**
     * Opens a dialog only when the tag is a JSONObject carrying dialogType. setCartView sets
     * cartDialog on cart rows, but setLicenceView adds no type, so licence rows open their dialog
     * only if the server's JSON already has "licenceDialog". Install rows have no tag and return
     * at once, and a non-JSON tag fails the cast and is only logged.
     */
    public void showDialog(View v) {
        try {
            JSONObject data = (JSONObject) v.getTag();
            if (data == null) return;
            String dialogType = data.optString(JSON_DIALOG_TYPE, null);
            if (dialogType == null) return;
            switch (dialogType) {
                case JSON_DIALOG_TYPE_LICENCE:
                    showLicenceDialog(v, this, getActivity());
                    break;
                case JSON_DIALOG_TYPE_CART:
                    showCartDialog(v, this, getActivity());
                    break;
                default: {

                }
            }
        } catch (Exception x) {
            ACRAhandle.printStackTrace(x);
        }
    }

    /**
     * document is the JsonPath view of dictionary that getDict reads, rebuilt by documentInit; it
     * stays null until the first successful parse.
     */
    Configuration configuration = Configuration.defaultConfiguration();
    DocumentContext document = null;

    /**
     * Translation table, taken from LicenceTool.dictionary when the licence grid is built and
     * replaced by the settings reply's dictionary in showSettingsForm.
     */
    JSONObject dictionary = null;
    String langCode = "xx";

    TextView getErrorView() {
        if (rootView == null) return null;
        return (TextView) rootView.findViewById(R.id.app_store_error);
    }

    /**
     * Does nothing while errorMsg is set, so a pending error keeps its banner. The view change is
     * posted through SetupWizard.sw because replies can arrive off the UI thread.
     */
    public void hideError() {
        Log.e(TAG, "hideError()");
        if (errorMsg != null) return;
        SetupWizard.sw.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    TextView tv = getErrorView();
                    if (tv == null) return;
                    tv.setVisibility(View.GONE);
                } catch (Exception x) {
                    ACRAhandle.printStackTrace(x);
                }
            }
        });
    }

    /**
     * Static, so the last error and its time are shared by every instance of the fragment; a null
     * errorMsg means there is no error.
     */
    static String date = "";
    static String errorMsg;

    @Override
    public void showError() {
        Log.e(TAG, "showError()");
        if (errorMsg == null) return;
        Context context = SetupWizard.context;
        String message = context.getString(R.string.ERROR_COMMUNICATION);
        String errorAppStore = context.getString(R.string.ERROR_COMMUNICATION_APP_STORE);
        String myErrorMsg = message + errorAppStore;
        final String msg = " " + date + " " + errorMsg + myErrorMsg;
        SetupWizard.sw.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    scrollVisibility(View.GONE, R.id.scrollCommon);
                    scrollVisibility(View.GONE, R.id.scrollFlow);
                    TextView tv = getErrorView();
                    if (tv == null) return;
                    tv.setText(msg);
                    tv.setVisibility(View.VISIBLE);
                } catch (Exception x) {
                    ACRAhandle.printStackTrace(x);
                }
            }
        });
    }

    @Override
    public void showError(String error) {
        Log.e(TAG, "showError(String error) error: " + error);
        date = getTS();
        errorMsg = error;
        if ("ok".equals(error)) {
            errorMsg = null;
        }
        hideError();
        showError();
    }

    /**
     * An exception whose message is null leaves errorMsg null, which clears the banner instead of
     * showing it.
     */
    public void showError(Exception x) {
        Log.e(TAG, "showError(Exception x)");
        showError(x.getMessage());
    }

    void toolbarVisibility(int visible) {
        if (rootView == null) return;
        LinearLayout toolbar_icons = (LinearLayout) rootView.findViewById(R.id.toolbar_icons);
        if (toolbar_icons == null) return;
        toolbar_icons.setVisibility(visible);
    }

    void scrollVisibility(int visible, int scrollID) {
        if (rootView == null) return;
        ScrollView scrollCommon = (ScrollView) rootView.findViewById(scrollID);
        if (scrollCommon == null) return;
        scrollCommon.setVisibility(visible);
    }

    /**
     * Uses the device's default locale and time zone; the same stamp is shown in the error banner.
     */
    String getTS() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Resource ids of the highlighted tab's label and icon and its two images; textId 0 means no
     * tab has been highlighted yet.
     */
    int textId = 0;
    int iconId = 0;
    int iconSel = 0;
    int icon = 0;

    @Override
    public void languageChange(String langCode) {
        this.langCode = langCode;
        setIcons();
        FormBuilder fb = FormBuilder.getInstance();
        if (fb != null) fb.languageChange(this.langCode);
        addLicenceListToGrid(licenceList);
    }

    /**
     * Reads from fixed string resources rather than the dictionary, and it has no rootView check,
     * so documentInit must only reach it once the view exists.
     */
    void setIcons() {
        Context context = SetupWizard.context;
        TextView tvNewLicence = (TextView) rootView.findViewById(R.id.tvNewLicence);
        TextView tvNewSettings = (TextView) rootView.findViewById(R.id.tvNewSettings);
        if (tvNewLicence != null) {
            tvNewLicence.setText(context.getString(R.string.lbl_licence));
        }
        if (tvNewSettings != null) {
            tvNewSettings.setText(context.getString(R.string.lbl_settings));
        }
    }

    /**
     * Restores the previous tab's plain text colour and icon, using the fields recorded by the
     * last setSelected call.
     */
    void setNotSelected() {
        if (rootView == null) return;
        if (textId == 0) return;
        TextView tv = (TextView) rootView.findViewById(textId);
        tv.setTextColor(getResources().getColor(R.color.appstore_entity_description));
        ((ImageView) rootView.findViewById(iconId)).setImageResource(icon);
    }

    /**
     * The previous tab must be reset before these fields are overwritten, otherwise it would keep
     * its highlight.
     */
    void setSelected(int textId, int iconId, int iconSel, int icon) {
        if (rootView == null) return;
        setNotSelected();
        this.textId = textId;
        this.iconId = iconId;
        this.iconSel = iconSel;
        this.icon = icon;
        TextView tv = (TextView) rootView.findViewById(textId);
        tv.setTextColor(getResources().getColor(R.color.appstore_entity_description_sel));
        ((ImageView) rootView.findViewById(this.iconId)).setImageResource(iconSel);
    }

    /**
     * true hides scrollCommon and shows scrollFlow; false does the opposite, showing scrollCommon,
     * where showSettingsForm places the form. Lookup failures while rootView is null are caught
     * and logged.
     */
    void hideScroll(boolean isLicence) {
        int gone = isLicence ? R.id.scrollCommon : R.id.scrollFlow;
        int show = !isLicence ? R.id.scrollCommon : R.id.scrollFlow;
        try {
            rootView.findViewById(gone).setVisibility(View.GONE);
            rootView.findViewById(show).setVisibility(View.VISIBLE);
        } catch (Exception x) {
            ACRAhandle.printStackTrace(x);
        }
    }

    /**
     * TAB_NONE and any unknown screen change nothing.
     */
    void setSelected(String screen) {
        switch (screen) {
            case TAB_LICENCE:
                hideScroll(true);
                setSelected(R.id.tvNewLicence, R.id.ivNewLicence, R.drawable.ic_nav_home_sel, R.drawable.ic_nav_home);
                break;
            case TAB_INSTALL:
                hideScroll(true);
                setSelected(R.id.tvNewInstall, R.id.ivNewInstall, R.drawable.download_package_sel, R.drawable.download_package);
                break;
            case TAB_CART:
                hideScroll(true);
                setSelected(R.id.tvNewCart, R.id.ivNewCart, R.drawable.cart_sel, R.drawable.cart);
                break;
            case TAB_USERDATA:
                hideScroll(true);
                setSelected(R.id.tvNewUserData, R.id.ivNewUserData, R.drawable.user_data_sel, R.drawable.user_data);
                break;
            case TAB_SETTINGS:
                hideScroll(false);
                setSelected(R.id.tvNewSettings, R.id.ivNewSettings, R.drawable.ic_nav_settings_sel, R.drawable.ic_nav_settings);
                break;
        }
    }

    static final String TAB_SETTINGS = "settings";
    static final String TAB_CART = "cart";
    static final String TAB_USERDATA = "userdata";
    static final String TAB_LICENCE = "licence";
    static final String TAB_INSTALL = "install";
    static final String TAB_NONE = "";

    /**
     * Views missing from the layout are skipped, so optional buttons need no checks at the call
     * site.
     */
    void setOnClick(View parent, int id) {
        View v = parent.findViewById(id);
        if (v == null) return;
        v.setOnClickListener(this);
    }

    /**
     * Acts only when the flag is true and the view exists, and it only ever hides; it never makes
     * a view visible again.
     */
    void gone(boolean condition, int id) {
        if (!condition) return;
        if (rootView == null) return;
        View v = rootView.findViewById(id);
        if (v == null) return;
        v.setVisibility(View.GONE);
    }

    /**
     * Binds one licence row from the licence's display, btnLeft and btnRight objects, each of
     * which defaults to empty so missing parts fall back to black-on-white colours and empty
     * texts. An invalid colour string makes Color.parseColor throw IllegalArgumentException, which
     * this method's throws clause does not cover and which ends the bind in the caller's catch.
     */
    private void setLicenceView(View row, JSONObject licence) throws JSONException {
        row.setOnClickListener(this);
        row.setTag(licence);
        showJSON("setLicenceView", licence);
        View ivIcon = row.findViewById(R.id.ivIcon);
        if (null != ivIcon) {
            ivIcon.setVisibility(View.GONE);
        }
        JSONObject btnLeft = licence.optJSONObject(JSON_DISPLAY_BTN_LEFT);
        JSONObject btnRight = licence.optJSONObject(JSON_DISPLAY_BTN_RIGHT);
        JSONObject display = licence.optJSONObject(JSON_DISPLAY);
        if (btnLeft == null) btnLeft = new JSONObject();
        if (btnRight == null) btnRight = new JSONObject();
        if (display == null) display = new JSONObject();
        String color1 = display.optString(JSON_DISPLAY_COLOR1, "#000000");
        String bgcolor1 = display.optString(JSON_DISPLAY_BGCOLOR1, "#ffffff");
        String color2 = display.optString(JSON_DISPLAY_COLOR2, "#000000");
        String bgcolor2 = display.optString(JSON_DISPLAY_BGCOLOR2, "#ffffff");
        setView((TextView) row.findViewById(R.id.tvType), display.optString(JSON_DISPLAY_TYPE, ""), color1, bgcolor1);
        setView((TextView) row.findViewById(R.id.tvCode), display.optString(JSON_DISPLAY_LICENCE_ID, ""), color2, bgcolor2);
        setHTML(row, R.id.tvStatus, getDict(1, display.optString(JSON_DISPLAY_STATUS, "")));
        setHTML(row, R.id.tvTitle, getDict(2, display.optString(JSON_DISPLAY_TITLE, "")));
        setHTML(row, R.id.tvUuid, getDict(3, display.optString(JSON_DISPLAY_UUID, "")));
        setHTML(row, R.id.tvSubtitle, getDict(5, display.optString(JSON_DISPLAY_SUBTITLE, "")));
        setHTML(row, R.id.tvTs, display.optString(JSON_DISPLAY_TS, ""));
        setHTML(row, R.id.tvCardLocation, display.optString(JSON_DISPLAY_CARD_LOCATION, ""));
        String licenceID = display.optString(JSON_DISPLAY_LICENCE_ID, "");
        String uuid = display.optString(JSON_DISPLAY_UUID, "");
        String location = display.optString(JSON_DISPLAY_CARD_LOCATION, "");
        TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
        if (null != tvTitle) {
            // The title's tag carries the card terminal location in its nick slot, which onClick
            // passes on to newNicknameDialogShow.
            tvTitle.setTag(licenceNick(licenceID, location, uuid));
            tvTitle.setEnabled(true);
            tvTitle.setOnClickListener(this);
        }
        // A button is enabled only when btnEnabled exists and reads as true, and only an enabled
        // button gets a listener and a tag, so a disabled one can't reach onClickLicenceButton.
        boolean leftEnabled = btnLeft.has(JSON_DISPLAY_BTN_ENABLED) ? btnLeft.getBoolean(JSON_DISPLAY_BTN_ENABLED) : false;
        Button buttonLeft = (Button) row.findViewById(R.id.buttonLeft);
        // With no label the button text is a space, a line break and a space, passed through
        // getDict like a real key.
        buttonLeft.setText(getDict(6, btnLeft.optString(JSON_DISPLAY_BTN_LABEL, " \n ")));
        buttonLeft.setEnabled(leftEnabled);
        if (leftEnabled) {
            buttonLeft.setOnClickListener(this);
            buttonLeft.setTag(btnLeft);
        }
        boolean rightEnabled = btnRight.has(JSON_DISPLAY_BTN_ENABLED) ? btnRight.getBoolean(JSON_DISPLAY_BTN_ENABLED) : false;
        Button buttonRight = (Button) row.findViewById(R.id.buttonRight);
        buttonRight.setText(getDict(7, btnRight.optString(JSON_DISPLAY_BTN_LABEL, " \n ")));
        buttonRight.setEnabled(rightEnabled);
        if (rightEnabled) {
            buttonRight.setOnClickListener(this);
            buttonRight.setTag(btnRight);
        }
        // The msgs text has its <b> and </b> tags removed before being appended to the translated
        // LIC2.MESSAGE label. The messages button is always enabled and carries the licence code
        // that requestLicenceMsgsList reads.
        String data = licence.optString(JSON_DISPLAY_MSGS, "");
        data = data.replaceAll("<b>", "");
        data = data.replaceAll("</b>", "");
        Button btnMsgs = (Button) row.findViewById(R.id.btnMsgs);
        btnMsgs.setText(getDict(9, "LIC2.MESSAGE") + data);
        btnMsgs.setEnabled(true);
        btnMsgs.setOnClickListener(this);
        btnMsgs.setTag(licenceID);
    }

    /**
     * Marks the cart object with the cart dialog type so that a tap on the row reaches
     * showCartDialog. getString throws when name, price, descr or image is missing, which stops
     * the whole cart list build in its caller.
     */
    private void setCartView(View row, JSONObject jcart) throws JSONException {
        jcart.put("dialogType", JSON_DIALOG_TYPE_CART);
        row.setTag(jcart);
        if (FreshApSettings.hideDevIcon) {
            row.findViewById(R.id.cartIcon).setVisibility(View.GONE);
        } else {
            new DownloadIcon2(jcart.getString(JSON_CART_IMAGE), (ImageView) row.findViewById(R.id.cartIcon));
        }
        setView((TextView) row.findViewById(R.id.cartTitle), jcart.getString(JSON_CART_NAME));
        setView((TextView) row.findViewById(R.id.cartPrice), jcart.getString(JSON_CART_PRICE));
        setView((TextView) row.findViewById(R.id.cartDescr), jcart.getString(JSON_CART_DESCR));
    }

    /**
     * Decides which of the two buttons is visible. For example, with version 12 installed the text
     * reads "installed version: 12", btn2refresh is shown and btn2install is hidden; when the
     * package is missing, btn2install is shown instead. The row itself gets no tag.
     */
    private void setInstallView(View row, JSONObject jinstall) throws JSONException {
        String packageName = jinstall.getString("packageName");
        int currentVersion = getCurrentVersion(getActivity(), packageName);
        String info = (-1 != currentVersion) ?
            "installed version: " + currentVersion :
            "not installed";
        TextView tvPackageName = (TextView) row.findViewById(R.id.tvPackageName);
        setView(tvPackageName, packageName);
        setView((TextView) row.findViewById(R.id.tvName), jinstall.getString(JSON_APK_NAME));
        setView((TextView) row.findViewById(R.id.tvVersion), jinstall.getString(JSON_APK_VERSION));
        setView((TextView) row.findViewById(R.id.tvInstalled), info);
        int btn2install = R.id.btn2install;
        int btn2refresh = R.id.btn2refresh;
        if (-1 != currentVersion) {
            btn2install = R.id.btn2refresh;
            btn2refresh = R.id.btn2install;
        }
        Button btnInstall = (Button) row.findViewById(btn2install);
        Button btnRefresh = (Button) row.findViewById(btn2refresh);
        btnRefresh.setVisibility(View.GONE);
        btnInstall.setOnClickListener(this);
        btnInstall.setTag(jinstall);
    }

    /**
     * Returns true only for status ACTIVE with an empty pending value and uuidhavelic true; for
     * example ("ACTIVE", "RENEW", true) returns false.
     */
    public boolean isActiveNotPendingHaveLic(String status, String pending, boolean uuidhavelic) {
        if (!status.equals("ACTIVE")) return false;
        if (!pending.equals("")) return false;

        return uuidhavelic;
    }

    /**
     * Only the first entry of details.list is applied, and a reply that fails to parse, including
     * a null one, is dropped without any message.
     */
    private void updateLicence(String result) {
        JSONObject licence;
        try {
            JSONObject body = new JSONObject(result);
            licence = body.getJSONObject(JSON_DETAILS).getJSONArray("list").getJSONObject(0);
        } catch (JSONException x) {
            return;
        }
        updateLicence(licence);
    }

    /**
     * Scans the grid rows in order and returns the first tag whose licenceID matches, or null.
     * Every row's tag must be a JSONObject, so this holds only while the grid shows licence rows.
     */
    public JSONObject getLicenceJSON(String licenceID) {
        FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
        int containerCount = container.getChildCount();
        for (int i = 0; i < containerCount; i++) {
            View row = container.getChildAt(i);
            JSONObject licenceSet = (JSONObject) row.getTag();
            if (licenceSet.optString(JSON_LICENCE_ID, "").equals(licenceID)) {
                return licenceSet;
            }
        }
        return null;
    }

    /**
     * Replaces the tag of the first row with the same licenceID and rebinds that row in place; a
     * licence not already in the grid is not added.
     */
    public void updateLicence(JSONObject licence) {
        try {
            String licenceID = licence.optString(JSON_LICENCE_ID, "");
            licence.optString(JSON_STATUS, "");
            licence.optString(JSON_PENDING, "");
            licence.optBoolean(JSON_UUID_HAVE_LIC, false);
            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
            int containerCount = container.getChildCount();
            for (int i = 0; i < containerCount; i++) {
                View row = container.getChildAt(i);
                JSONObject licenceSet = (JSONObject) row.getTag();
                if (licenceSet.optString(JSON_LICENCE_ID, "").equals(licenceID)) {
                    row.setTag(licence);
                    showJSON("updateLicence", licence);
                    setLicenceView(row, licence);
                    row.invalidate();
                    return;
                }
            }
        } catch (JSONException x) {
            ACRAhandle.printStackTrace(x);
        }
    }

    /**
     * Reloads langCode and dictionary and reparses document before binding, so that getDict in
     * setLicenceView reads the current translation. A null LicenceTool.dictionary throws at the
     * log line and is caught by the public caller, leaving the cleared grid empty. Rows are
     * appended in array order.
     */
    private void addLicenceListToGrid(JSONArray licenceList, ViewGroup container) throws JSONException {
        langCode = new Lang(context).get();
        dictionary = LicenceTool.dictionary;
        Log.e(TAG, "addLicenceListToGrid: " + dictionary.toString(2));
        documentInit();
        density = getResources().getDisplayMetrics().density;
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(10, 10);
        LayoutInflater vi = getActivity().getLayoutInflater();
        for (int i = 0; i < licenceList.length(); ++i) {
            View row = vi.inflate(R.layout.item_grid_product, null);
            JSONObject licence = (JSONObject) licenceList.get(i);
            setLicenceView(row, licence);
            row.setOnClickListener(this);
            container.addView(row);
        }
    }

    /**
     * Each package gets one install card; a missing field in any entry stops the loop at that
     * point.
     */
    private void addInstallListToGrid(JSONArray installList, ViewGroup container) throws JSONException {
        density = getResources().getDisplayMetrics().density;
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(10, 10);
        LayoutInflater vi = getActivity().getLayoutInflater();
        for (int i = 0; i < installList.length(); ++i) {
            View row = vi.inflate(R.layout.item_grid_install_vip, null);
            JSONObject apk = (JSONObject) installList.get(i);
            setInstallView(row, apk);
            row.setOnClickListener(this);
            container.addView(row);
        }
    }

    /**
     * The last list given to the grid, reused by languageChange to rebuild it in the new language.
     */
    JSONArray licenceList = null;

    /**
     * The list is cached before the view checks, so a list that arrives while the view is gone can
     * still be drawn by a later languageChange. The container is cleared first, so each call
     * replaces the grid instead of adding to it.
     */
    public void addLicenceListToGrid(JSONArray licenceList) {
        this.licenceList = licenceList;
        density = getResources().getDisplayMetrics().density;
        try {
            if (getView() == null)
                return;
            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
            if (container == null)
                return;
            container.removeAllViews();
            addLicenceListToGrid(licenceList, container);
        } catch (Exception ex) {
            ACRAhandle.e(ex);
        }
    }

    /**
     * Accepts a bare JSON array as text; text that is not an array is only logged.
     */
    private void addLicenceListToGrid(String result) {
        try {
            addLicenceListToGrid(new JSONArray(result));
        } catch (JSONException x) {
            ACRAhandle.printStackTrace(x);
        }
    }

    /**
     * Same replace-the-grid pattern as the licence list, with install cards.
     */
    private void addInstallListToGrid(JSONArray installList) {
        density = getResources().getDisplayMetrics().density;
        try {
            if (getView() == null)
                return;
            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
            if (container == null) return;
            container.removeAllViews();
            addInstallListToGrid(installList, container);
        } catch (Exception ex) {
            ACRAhandle.e(ex);
        }
    }

    void showDP(int id, String comment) {
        float dp = getResources().getDimension(id);
        float dens = getResources().getDisplayMetrics().density;
    }

    /**
     * A null list returns after the caller has already cleared the container, which leaves the
     * grid empty, as getCartList does for a null reply.
     */
    private void addCartListToGrid(JSONArray cartList, ViewGroup container) throws JSONException {
        showDP(R.dimen.item_width_landscape, "item_width_landscape");
        showDP(R.dimen.item_width_portrait, "item_width_portrait ");
        if (cartList == null) return;
        density = getResources().getDisplayMetrics().density;
        LayoutInflater vi = getActivity().getLayoutInflater();
        for (int i = 0; i < cartList.length(); ++i) {
            View row = vi.inflate(R.layout.item_grid_cart_vip, null);
            JSONObject cart = (JSONObject) cartList.get(i);
            setCartView(row, cart);
            row.setOnClickListener(this);
            container.addView(row);
        }
    }

    /**
     * Any exception from the cart rows is reported through ACRAhandle.e, and the rows added before
     * it stay in place.
     */
    private void addCartListToGrid(JSONArray cartList) {
        density = getResources().getDisplayMetrics().density;
        try {
            if (getView() == null)
                return;
            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
            if (container == null) return;
            container.removeAllViews();
            addCartListToGrid(cartList, container);
        } catch (Exception ex) {
            ACRAhandle.e(ex);
        }
    }

    private void setView(TextView tv, String string, int color, int bgcolor) {
        if (tv == null) return;
        tv.setText(string);
        tv.setBackgroundColor(bgcolor);
        tv.setTextColor(color);
    }

    /**
     * Color.parseColor accepts #RRGGBB or #AARRGGBB plus some named colours, and throws
     * IllegalArgumentException for anything else.
     */
    private void setView(TextView tv, String string, String scolor, String sbgcolor) {
        if (tv == null) return;
        int color = Color.parseColor(scolor);
        int bgcolor = Color.parseColor(sbgcolor);
        tv.setText(string);
        tv.setBackgroundColor(bgcolor);
        tv.setTextColor(color);
    }

    private void setView(TextView tv, String string) {
        if (tv == null) return;
        tv.setText(string);
    }

    /**
     * The text is parsed as HTML, so server and dictionary strings may carry markup such as <b> in
     * the status or title fields.
     */
    void setHTML(View parent, int textViewID, String text) {
        TextView tv = parent.findViewById(textViewID);
        if (tv == null) return;
        tv.setText(Html.fromHtml(text));
    }

    void setIcon(View parent, int id, int resourceID) {
        ImageView iv = (ImageView) parent.findViewById(id);
        if (iv == null) return;
        iv.setImageResource(resourceID);
    }

    /**
     * Pretty-prints with an indent of 2 for the log; if formatting fails, an empty string is
     * logged.
     */
    void showJSON(String tag, JSONObject json) {
        String out = "";
        try {
            out = json.toString(2);
        } catch (JSONException x) {

        }
        Log.e(TAG, "showJSON " + tag + ": " + out);
    }

    /**
     * Null arguments become "", so the tag always has three string keys and onClick's optString
     * calls never see a missing value.
     */
    JSONObject licenceNick(String licenceID, String nick, String uuid) {
        if (licenceID == null) licenceID = "";
        if (nick == null) nick = "";
        if (uuid == null) uuid = "";
        JSONObject out = new JSONObject();
        messagePut(out, JSON_LICENCE_ID, licenceID);
        messagePut(out, JSON_NICK, nick);
        messagePut(out, JSON_UUID, uuid);
        return out;
    }

    /**
     * showLicenceDialog compares a licence's status with STATUS_ACTIVE and STATUS_WARNING;
     * isActiveNotPendingHaveLic uses the same literal "ACTIVE".
     */
    public static final String STATUS_NEW = "NEW";
    public static final String STATUS_ACTIVE = "ACTIVE";
    public static final String STATUS_SLEEP = "SLEEP";
    public static final String STATUS_SUSPEND = "SUSPEND";
    public static final String STATUS_WARNING = "WARNING";
    public static final String STATUS = "";
    public static final String PENDING_NOTHING = "";
    public static final String PENDING_ACTIVATION = "ACTIVATION";
    public static final String PENDING_RENEW = "RENEW";
    public static final String PENDING_SLEEP = "SLEEP";
    public static final String PENDING_WAKEUP = "WAKEUP";
    public static final String PENDING_TRANSFER = "TRANSFER";
    public static final String EMPTY = "";
    public static final String JSON_APK = "apk";
    public static final String JSON_SCMD = "scmd";
    public static final String JSON_UUID_HAVE_LIC = "uuidhavelic";
    public static final String JSON_TS_UPDATE = "tsupdate";
    public static final String JSON_LICENCE_ID = "licenceID";
    public static final String JSON_STATUS = "status";
    public static final String JSON_PENDING = "pending";
    public static final String JSON_DETAILS = "details";

    /**
     * Parses the dictionary's JSON text into the JsonPath document used by getDict and then
     * relabels the tabs; a parse failure is logged and the old document is kept.
     */
    void documentInit() {
        if (dictionary == null) return;
        if (dictionary.equals("")) return;
        try {
            document = JsonPath.using(configuration).parse(dictionary.toString());
            setIcons();
        } catch (Exception x) {
            ACRAhandle.printStackTrace(x);
        }
    }

    // Translates a dictionary key into the current language; falls back to the key itself.
    String getDict(int icon, String key) {
        // The path is "$." + key + "." + langCode, so dots inside the key select nested objects:
        // "LIC2.MESSAGE" with langCode "en" reads dictionary.LIC2.MESSAGE.en. A missing path, a
        // non-string value or a null document throws inside the try, and the key is returned. A
        // null or empty key returns "", and a null dictionary returns the key unchanged.
        if (dictionary == null) return key;
        if (key == null) return "";
        if ("".equals(key)) return "";
        String path = "$." + key + "." + langCode;
        try {
            Log.e(TAG, "getDict path: " + path);
            String out = (String) document.read(path);
            Log.e(TAG, "getDict path: " + path + " value: " + out);
            return out;
        } catch (Exception x) {
        }
        return key;
    }

    public static final String JSON_DIALOG_TYPE = "dialogType";
    public static final String JSON_DIALOG_TYPE_LICENCE = "licenceDialog";
    public static final String JSON_DIALOG_TYPE_CART = "cartDialog";
    public static final String JSON_BTN_CODE = "btnCode";
    public static final String JSON_BTN_ACTION = "btnAction";
    public static final String ACTION_ACTIVATE = "ACTIVATE";
    public static final String JSON_DISPLAY_BTN_ENABLED = "btnEnabled";
    public static final String JSON_DISPLAY_BTN_LABEL = "btnLabel";
    public static final String JSON_DISPLAY_COLOR1 = "color1";
    public static final String JSON_DISPLAY_BGCOLOR1 = "bgcolor1";
    public static final String JSON_DISPLAY_COLOR2 = "color2";
    public static final String JSON_DISPLAY_BGCOLOR2 = "bgcolor2";
    public static final String JSON_DISPLAY_LICENCE_ID = "licenceID";
    public static final String JSON_DISPLAY_TYPE = "type";
    public static final String JSON_DISPLAY_STATUS = "status";
    public static final String JSON_DISPLAY_TITLE = "title";
    public static final String JSON_DISPLAY_UUID = "uuid";
    public static final String JSON_DISPLAY_SUBTITLE = "subtitle";
    public static final String JSON_DISPLAY_TS = "ts";
    public static final String JSON_DISPLAY_BTN_LEFT = "btnLeft";
    public static final String JSON_DISPLAY_BTN_RIGHT = "btnRight";
    public static final String JSON_DISPLAY = "display";
    public static final String JSON_DISPLAY_MSGS = "msgs";
    public static final String JSON_DISPLAY_CARD_LABEL = "cardLabel";
    public static final String JSON_DISPLAY_CARD_TS = "cardTS";
    public static final String JSON_DISPLAY_CARD_STATUS = "cardStatus";
    public static final String JSON_DISPLAY_CARD_LOCATION = "cardTerminalLocation";
    public static final String JSON_CART_NAME = "name";
    public static final String JSON_CART_PRICE = "price";
    public static final String JSON_CART_DESCR = "descr";
    public static final String JSON_CART_IMAGE = "image";
    public static final String JSON_APK_NAME = "name";
    public static final String JSON_APK_PACKAGE_NAME = "packageName";
    public static final String JSON_APK_VERSION = "version";
    public static final String JSON_NICK = "nick";
    public static final String JSON_UUID = "uuid";
    public static final String ACTION_DOWNLOAD = "DOWNLOAD";
    public static final String ACTION_RENEW = "RENEW";
    public static final String ACTION_SLEEP = "SLEEP";
    public static final String ACTION_WAKEUP = "WAKEUP";
    public static final String ACTION_TAKEOVER = "TAKEOVER";
    public static final String ACTION_MSGS = "MSGS";

    /**
     * Keeps the entries whose server version is greater than the installed one. A missing package
     * counts as -1, so any version of 0 or more qualifies, and a missing version counts as 0, so
     * it is kept only when the package is not installed.
     */
    public JSONArray getAPKinstallList(JSONArray apksAll) throws JSONException {
        JSONArray apks = new JSONArray();
        for (int i = 0; i < apksAll.length(); ++i) {
            JSONObject j = apksAll.getJSONObject(i);
            String packageName = j.optString(JSON_APK_PACKAGE_NAME, "");
            int serverVersion = j.optInt(JSON_APK_VERSION, 0);
            int installedVersion = getCurrentVersion(getActivity(), packageName);
            if (serverVersion > installedVersion) {
                apks.put(j);
            }
        }
        return apks;
    }

    /**
     * Static form of the same filter for callers that have a Context but no fragment.
     */
    public static JSONArray getAPKinstallList(JSONArray apksAll, Context c) throws JSONException {
        JSONArray apks = new JSONArray();
        for (int i = 0; i < apksAll.length(); ++i) {
            JSONObject j = apksAll.getJSONObject(i);
            String packageName = j.optString(JSON_APK_PACKAGE_NAME, "");
            int serverVersion = j.optInt(JSON_APK_VERSION, 0);
            int installedVersion = getCurrentVersion(c, packageName);
            if (serverVersion > installedVersion) {
                apks.put(j);
            }
        }
        return apks;
    }

    /**
     * Adds versionInstalled as a string, "-1" when the package is missing, to each input object,
     * which is changed in place and also placed in the returned array. packageName and version
     * must both be present, or a JSONException is thrown.
     */
    public static JSONArray getAPKinstallListVersion(JSONArray apks, Context c) throws JSONException {
        JSONArray apksOut = new JSONArray();
        for (int i = 0; i < apks.length(); i++) {
            JSONObject jo = apks.getJSONObject(i);
            String packageName = jo.getString("packageName");
            int version = jo.getInt("version");
            // VERSION INSTALLED
            int installedVersion = getCurrentVersion(c, packageName);
            jo.put("versionInstalled", "" + installedVersion);
            apksOut.put(jo);
        }
        return apksOut;
    }

    /**
     * Sorting comes before filtering, so the packages sent to ApkDownloadTask keep their
     * installOrder sequence. When every package is up to date, only the toast is shown.
     */
    public void downloadAndInstallAPK(JSONArray apksAll) {
        try {
            apksAll = sortByInstallOrder(apksAll);
            JSONArray apks = getAPKinstallList(apksAll);
            if (apks.length() > 0) {
                ApkDownloadTask task = new ApkDownloadTask(context);
                task.execute(new JSONArray[]{apks});
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_need_to_download_new_apks), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
    }

    /**
     * Sends a single package through the same filter, so tapping install on a package that is
     * already current only shows the no-download toast.
     */
    public void downloadAndInstallAPK(JSONObject jinstall) {
        JSONArray apks = new JSONArray();
        apks.put(jinstall);
        downloadAndInstallAPK(apks);
    }

    /**
     * Orders the objects by ascending installOrder; for example orders 3, 1, 2 come out as 1, 2,
     * 3. Collections.sort is stable, so equal orders keep their input order.
     */
    public JSONArray sortByInstallOrder(JSONArray unsorted) {
        JSONArray sorted = new JSONArray();
        List<JSONObject> matchList = new ArrayList<JSONObject>();
        for (int i = 0; i < unsorted.length(); i++) {
            try {
                matchList.add(unsorted.getJSONObject(i));
            } catch (JSONException x) {
                ACRAhandle.printStackTrace(x);
            }
        }
        Collections.sort(matchList, new Comparator<JSONObject>() {
            private static final String KEY_NAME = "installOrder";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                // When a lacks installOrder, both values stay 0 and the pair compares equal. When
                // only b lacks it, a's value is compared against 0. The subtraction assumes values
                // small enough not to overflow an int.
                int installOrderA = 0;
                int installOrderB = 0;
                try {
                    installOrderA = a.getInt(KEY_NAME);
                    installOrderB = b.getInt(KEY_NAME);
                } catch (JSONException jSONException) {
                }
                return (installOrderA - installOrderB);
            }
        });
        for (int i = 0; i < unsorted.length(); i++) {
            sorted.put(matchList.get(i));
        }
        return sorted;
    }

    /**
     * The message starts empty; sendLicenceMsgToServer adds model, uuid and language before
     * posting to licence/installList.
     */
    public void getInstallList() {
        JSONObject msg = new JSONObject();
        // A null result leaves the current screen unchanged.
        sendLicenceMsgToServer("licence/installList", msg, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                dismissProgressDialog();
                if (result == null) {
                    return;
                }
                JSONObject body;
                try {
                    body = (new JSONObject(result));
                    JSONArray apks = body.getJSONObject(JSON_DETAILS).getJSONArray("list");
                    showInstallUpdateDialog(apks);
                } catch (JSONException x) {
                    ACRAhandle.printStackTrace(x);
                }
            }
        });
    }

    /**
     * A null reply still clears the grid through addCartListToGrid(null), so a failed request
     * shows an empty cart instead of the previous screen's rows.
     */
    public void getCartList() {
        JSONObject msg = new JSONObject();
        try {
            msg.put("uuid", SetupWizard.sw.getUUID());
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
        sendLicenceMsgToServer("cartList", msg, 0, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                dismissProgressDialog();
                JSONObject body;
                try {
                    if (result == null) {
                        addCartListToGrid(null);
                        return;
                    }
                    body = (new JSONObject(result));
                    addCartListToGrid(body.getJSONArray(JSON_DETAILS));
                } catch (JSONException x) {
                    ACRAhandle.printStackTrace(x);
                }
            }
        });
    }

    /**
     * The listener opens the new-version dialog for any reply, including null, without reading the
     * reply text; the dialog receives an object built locally with the single key "a".
     */
    public void getAppNewVersion() {

        Activity activity = getActivity();
        AppStoreFragment ref_this = this;

        JSONObject msg = new JSONObject();
        try {
            msg.put("uuid", SetupWizard.sw.getUUID());
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }

        sendLicenceMsgToServer("appNewVersion", msg, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                dismissProgressDialog();
                try {
                    JSONObject detailsX = new JSONObject();
                    detailsX.put("a", "b");
                    (new AppNewVersionDetailsDialogVIP(activity, ref_this, detailsX)).show();
                } catch (JSONException x) {
                    ACRAhandle.printStackTrace(x);
                }
            }
        });
    }

    /**
     * Asks the servlet for the settings screen by sending changeSettings with getScreen true; the
     * reply is passed to showSettingsForm.
     */
    public void getSettings() {
        JSONObject msg = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("getScreen", true);
            msg.put("changeSettings", data);
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
        sendMsgToServer(msg, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                dismissProgressDialog();
                showSettingsForm(result);
            }
        });
    }

    /**
     * The settings are sent only when the dialog closes with RESULT_SAVE; any other way of closing
     * sends nothing.
     */
    void showSettingsDialog(final String result) {
        Log.e(TAG, "showSettingsDialogOLD");
        String title = getContext().getString(R.string.SETTINGS_TITLE);
        final SettingsDialog settingsDialog = new SettingsDialog(getActivity(), title, result);
        settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (settingsDialog.getResult() == SettingsDialog.RESULT_SAVE) {
                    changeSettings(settingsDialog.getSettingsResult());
                }
            }
        });
        settingsDialog.show();
    }

    /**
     * The settings form replaces the contents of the common scroll view. A reply that can't be
     * read shows the error banner; a null reply keeps the network error ConnectTask showed.
     */
    public void showSettingsForm(String result) {
        try {
            Log.e(TAG, "showSettingsDialogNEW --- start ---");
            JSONObject body = new JSONObject(result);
            JSONObject form = body.getJSONObject("form");
            JSONObject dict = body.getJSONObject("dictionary");
            // Replaces the translation table, but document is not parsed again here, so getDict
            // keeps reading the previous document until documentInit runs again.
            dictionary = dict;
            JSONArray ja = form.getJSONArray("elements");
            Activity activity = getActivity();
            LinearLayout view = new LinearLayout(activity);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOrientation(LinearLayout.VERTICAL);
            FormBuilder fb = FormBuilder.getInstance();
            // This fragment is passed as the form's callback, so the form's save and cancel
            // actions reach onCustomAction.
            fb.constructForm(activity, ja, dict, view, this);
            ScrollView sv = (ScrollView) rootView.findViewById(R.id.scrollCommon);
            sv.removeAllViews();
            sv.addView(view);
            Log.e(TAG, "showSettingsDialogNEW --- end ---");
        } catch (Exception x) {
            if (result != null) showError(x.toString());
        }
    }

    /**
     * Save and cancel both hide the keyboard first; any other action is only logged.
     */
    @Override
    public void onCustomAction(String action, String data) {
        Log.e(TAG, "onCustomAction " + action + " data: " + data);
        hideKeyboard();
        switch (action) {
            case "changeSettingsSave":
                doSettingsSave();
                break;
            case "changeSettingsCancel":
                showLicenceList();
                break;
        }
    }

    /**
     * Selecting the tab first makes scrollFlow visible again before the list request goes out.
     */
    void showLicenceList() {
        setSelected(TAB_LICENCE);
        LicenceMsgTool.requestList(this, null);
    }

    /**
     * An invalid form returns without sending. Unlike sendMsgToServer, legacyuuid is sent empty
     * and posver fixed at -1, and the uuid comes from the hosting SetupWizard activity. Any JSON
     * failure cancels the save.
     */
    void doSettingsSave() {
        FormBuilder fb = FormBuilder.getInstance();
        if (!fb.isValid()) return;
        JSONObject msg = new JSONObject();
        try {
            msg.put("changeSettings", fb.getJSON());
            msg.put(JSON_UUID, ((SetupWizard) getActivity()).getUUID());
            msg.put("legacyuuid", "");
            msg.put("posver", -1);
            msg.put("language", langCode);
            Log.e(TAG, "doSettingsSave:\n" + msg.toString(2));
        } catch (JSONException x) {
            return;
        }
        requestSettingsSave(msg);
    }

    /**
     * Posts without a progress dialog, and any reply, including null, sends the user back to the
     * licence list.
     */
    private void requestSettingsSave(JSONObject msg) {
        (new ConnectTask(new ConnectTask.PostExecuteListener() {
            @Override
            public void onPostExecute(String result) {
                responseSettingsSave(result);
            }
        })).execute(new String[]{"https://appstore.example/FreshApServerME/AppStoreServlet", msg.toString()});
    }

    void responseSettingsSave(String result) {
        Log.e(TAG, "responseSettingsSave result: " + result);
        showLicenceList();
    }

    /**
     * Returns quietly when nothing has focus, because there is then no window token to hide the
     * keyboard from.
     */
    void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view == null) return;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception x) {
            ACRAhandle.printStackTrace(x);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult( int requestCode:" + requestCode + " int resultCode:" + resultCode + " , Intent data );");
    }

    /**
     * Maps each row's licenceID to its tsupdate; with duplicate IDs the later row's value is kept.
     */
    private JSONObject getGUILicenceList() {
        JSONObject out = new JSONObject();
        System.out.println("AppStoreFragmentVIP.getGUILicenceList");
        try {
            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
            int containerCount = container.getChildCount();
            System.out.println("container.getChildCount: " + containerCount);
            for (int i = 0; i < containerCount; i++) {
                View row = container.getChildAt(i);
                JSONObject licenceSet = (JSONObject) row.getTag();
                String licenceID = licenceSet.optString(JSON_LICENCE_ID, "");
                String tsupdate = licenceSet.optString(JSON_TS_UPDATE, "");
                System.out.println(licenceID + " : " + tsupdate);
                out.put(licenceID, tsupdate);
            }
        } catch (JSONException x) {
            ACRAhandle.printStackTrace(x);
        }
        return out;
    }

    /**
     * Returns the largest tsupdate by plain string comparison, or null for an empty grid. That
     * comparison orders times correctly only when all stamps share one fixed-width layout: "10"
     * beats "09", but "9" would beat "10".
     */
    private String getGUILicenceListTSMAX() {
        System.out.println("AppStoreFragmentVIP.getGUILicenceListTSMAX");
        FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
        int containerCount = container.getChildCount();
        System.out.println("container.getChildCount: " + containerCount);
        String max = null;
        for (int i = 0; i < containerCount; i++) {
            View row = container.getChildAt(i);
            JSONObject licenceSet = (JSONObject) row.getTag();
            String licenceID = licenceSet.optString(JSON_LICENCE_ID, "");
            String tsupdate = licenceSet.optString(JSON_TS_UPDATE, "");
            if ((max == null) || ((max != null) && (max.compareTo(tsupdate) < 0))) {
                max = tsupdate;
            }
        }
        return max;
    }

    private void refresh() {
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * With null data the message carries only the fields sendMsgToServer adds, and the reply goes
     * to the default listener.
     */
    public void changeSettings(JSONObject data) {
        JSONObject msg = new JSONObject();
        if (data != null) {
            try {
                msg.put("changeSettings", data);
            } catch (JSONException x) {
                ACRAhandle.e(x);
            }
        }
        sendMsgToServer(msg);
    }

    /**
     * The data goes under the key given as scmd. The reply is applied to the matching row through
     * updateLicence and then passed to the dialog, which must not be null.
     */
    public void sendMsg(String scmd, JSONObject data, final LicenceDetailsDialogVIP dialog) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(scmd, data);
            msg.put("uuid", SetupWizard.sw.getUUID());
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
        sendMsgToServer(msg, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                dismissProgressDialog();
                updateLicence(result);
                dialog.update(result);
            }
        });
    }

    /**
     * The progress dialog is closed only when this call opened it. The reply goes to
     * LicenceTool.responseUpdate whether or not it is null, and the dialog is optional.
     */
    public void sendLicenceMsg(String url, String licenceID, String scmd, int nidm, final LicenceDetailsDialogVIP dialog) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(JSON_LICENCE_ID, licenceID);
            msg.put(JSON_SCMD, scmd);
            msg.put(JSON_UUID, SetupWizard.sw.getUUID());
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
        sendLicenceMsgToServer(url, msg, nidm, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                if (nidm == PROGRESS_DIALOG_SHOW)
                    dismissProgressDialog();
                Log.e(TAG, "sendLicenceMsg result: " + result);
                LicenceTool.responseUpdate(result);
                if (dialog != null) {
                    dialog.update(result);
                }
            }
        });
    }

    /**
     * The cart dialog is dismissed whatever the reply, so it must not be null; the reply itself is
     * not read.
     */
    public void sendCartMsg(String url, String licenceID, String scmd, int nidm, final CartDetailsDialogVIP dialog) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(JSON_LICENCE_ID, licenceID);
            msg.put(JSON_SCMD, scmd);
            msg.put(JSON_UUID, SetupWizard.sw.getUUID());
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
        sendLicenceMsgToServer(url, msg, nidm, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                if (nidm == PROGRESS_DIALOG_SHOW) dismissProgressDialog();
                dialog.dismiss();
            }
        });
    }

    /**
     * ProductDetailsDialog's buy: an order for the product, as the cart's buy sends it.
     */
    public void sendEmailBuy(JSONObject product) {
        JSONObject msg = new JSONObject();
        // The product's "id" is sent under licenceID with an empty scmd, and the default listener
        // keeps the reply in data.
        messagePut(msg, JSON_LICENCE_ID, product.optString("id", ""));
        messagePut(msg, JSON_SCMD, "");
        sendLicenceMsgToServer("cartBuy", msg, PROGRESS_DIALOG_SHOW, null);
    }

    /**
     * ProductDetailsDialog's takeover, sent as the licence details dialog sends it.
     */
    public void sendLicenceTakeover(JSONObject licence) {
        sendLicenceMsg("licenceTakeover", licence.optString(JSON_LICENCE_ID, ""), "", PROGRESS_DIALOG_SHOW, null);
    }

    /**
     * ProductDetailsDialog's activation: data goes under the key method, e.g. the typed
     * "aktivacijskikod" (activation code).
     */
    public void sendLicenceActivate(String licenceID, String method, String data) {
        // The listener passes the reply to LicenceTool.responseUpdate even when it is null.
        JSONObject msg = new JSONObject();
        messagePut(msg, JSON_LICENCE_ID, licenceID);
        messagePut(msg, JSON_SCMD, "");
        messagePut(msg, method, data);
        sendLicenceMsgToServer("licenceActivate", msg, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                dismissProgressDialog();
                LicenceTool.responseUpdate(result);
            }
        });
    }

    /**
     * The reply's details array replaces the whole licence grid; a null reply leaves the grid as
     * it is.
     */
    public void clearAllLicAdd(String scmd) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(JSON_UUID, SetupWizard.sw.getUUID());
            msg.put(JSON_SCMD, scmd);
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
        sendLicenceMsgToServer("licenceClearAllAdd", msg, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                dismissProgressDialog();
                if (result == null) return;
                try {
                    JSONObject body = new JSONObject(result);
                    addLicenceListToGrid(body.getJSONArray(JSON_DETAILS));
                } catch (JSONException x) {
                    ACRAhandle.printStackTrace(x);
                }
            }
        });
    }

    /**
     * Sends the newest timestamp already loaded and runs without a progress dialog. Each returned
     * licence rebinds its matching row, and licences not yet in the grid are skipped; for example,
     * a reply holding A and a new C updates A's row only.
     */
    public void getLicenceListUpdate(String maxTSAlreadyLoaded) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("uuid", SetupWizard.sw.getUUID());
            msg.put("ts", maxTSAlreadyLoaded);
        } catch (JSONException x) {
            ACRAhandle.e(x);
        }
        sendLicenceMsgToServer("licence/list", msg, PROGRESS_DIALOG_HIDDEN, new ConnectTask.PostExecuteListener() {
            public void onPostExecute(String result) {
                if (result == null) return;
                JSONObject bodyX;
                try {
                    bodyX = (new JSONObject(result));
                    JSONArray newLic = bodyX.getJSONArray(JSON_DETAILS);
                    for (int i = 0; i < newLic.length(); i++) {
                        JSONObject newDetail = newLic.getJSONObject(i);
                        showJSON("getLicenceListUpdate", newDetail);
                        updateLicence(newDetail);
                    }
                } catch (JSONException x) {
                    ACRAhandle.printStackTrace(x);
                }
            }
        });
    }

    @Override
    public void handleLogout() {
    }
}
