/*
 * A store screen for licences, installable packages, a cart, settings and user data, shown as tabs
 * whose clicks post a JSON request carrying the device UUID through ConnectTask. Each reply's
 * "details" array is inflated into cards inside the FlowLayout productContainer, and each licence
 * or cart card keeps its JSON object as the view tag. Later steps read those tags back:
 * updateLicence and getLicenceJSON find a card by its code, and the timestamp scans read tsupdate.
 * Licence commands go through onClickButton, which saves the card buttons' enabled states,
 * disables the pressed one and opens an XDialog; server errors reported later are routed into that
 * dialog. The constructors hand the instance to LicenceTool and LicenceMsgTool so that those tools
 * can call back into this fragment.
 */
package com.norvivo.freshap.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.R;
import com.norvivo.freshap.SetupWizard;
import com.norvivo.freshap.tool.LicenceMsgTool;
import com.norvivo.freshap.tool.LicenceTool;
import com.norvivo.freshap.updater.Fiskal1UpdaterService;
import com.norvivo.freshap.util.ApkDownloadTask;
import com.norvivo.freshap.util.ApkUpdateChecker;
import com.norvivo.freshap.util.ConnectTask;
import com.norvivo.freshap.util.CustomActionCallback;
import com.norvivo.freshap.util.DownloadIcon2;
import com.norvivo.freshap.util.FormBuilder;
import com.norvivo.freshap.util.FreshapServerRequestUtil;
import com.norvivo.freshap.util.GridRefreshCallback;
import com.norvivo.freshap.util.LegacyUUIDFetcher;
import com.norvivo.freshap.util.StoreCallback;
import com.norvivo.freshap.widget.AppNewVersionDetailsDialogVIP;
import com.norvivo.freshap.widget.CartDetailsDialogVIP;
import com.norvivo.freshap.widget.FlowLayout;
import com.norvivo.freshap.widget.InstallUpdateDetailsDialogVIP;
import com.norvivo.freshap.widget.LicenceDetailsDialogVIP;
import com.norvivo.freshap.widget.LicenceMsgDialog;
import com.norvivo.freshap.widget.SettingsDialog;
import com.norvivo.freshap.widget.XDialog;
import com.sydaria.freshap.jsonrpc.msg.LicenseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for tabs, card views and card buttons, and as the refresh,
 * custom-action and store callback target.
 */
public class AppStoreFragmentVIP extends BaseFragment implements
        View.OnClickListener, GridRefreshCallback, CustomActionCallback, StoreCallback {

    /**
     * Tab ids handled by setSelected(String). TAB_SETTINGS and TAB_NONE have no case there, so
     * selecting them leaves the current tab highlight as it is.
     */
    static final String TAB_LICENCE = "licence";
    static final String TAB_INSTALL = "install";
    static final String TAB_CART = "cart";
    static final String TAB_SETTINGS = "settings";
    static final String TAB_USERDATA = "userdata";
    static final String TAB_NONE = "";
    public static final String tag = "AppStoreFragment";

    /**
     * Null when the no-argument constructor is used; setAppCounter then only logs.
     */
    SetupWizard setupWizard = null;

    /**
     * Taken from the inflated layout in onCreateView. Preference access, resource strings in
     * onClickButton and ApkDownloadTask all read it, so they need onCreateView to have run first.
     */
    Context context = null;
    /**
     * textId, iconId and icon describe the tab that is highlighted now, so setNotSelected can put
     * its plain colour and icon back; textId 0 means no tab has been highlighted yet.
     */
    int textId = 0;
    int iconId = 0;
    int iconSel = 0;
    int icon = 0;

    View view = null;

    /**
     * Set by onClickButton to the pressed card button; buttonID becomes buttonLeft for ACTIVATE
     * and buttonRight for SLEEP, WAKEUP and RENEW, and stays 0 when no command dialog opens.
     */
    public View buttonView = null;
    public int buttonID = 0;

    /**
     * The left and right card buttons and their enabled states, captured by
     * saveLicenceButtonStates just before a command dialog opens so restoreLicenceButtonStates can
     * put them back.
     */
    public Button licenceBtnLeft = null;
    public boolean licenceBtnLeftWasEnabled = false;

    public Button licenceBtnRight = null;
    public boolean licenceBtnRightWasEnabled = false;

    /**
     * The most recent command dialog; showError() writes server errors into it.
     */
    public XDialog xdialog = null;
    /*
     * licenca
     */
    public static final String LICENCE_BTN_LEFT = "licenceBtnLeft";
    public static final String LICENCE_BTN_LEFT_LABEL = "licenceBtnLeftLabel";
    public static final String LICENCE_BTN_RIGHT = "licenceBtnRight";
    public static final String LICENCE_BTN_RIGHT_LABEL = "licenceBtnRightLabel";

    /**
     * JSON
     */
    public static final String JSON = "";
    /**
     * Keys read from the nested "display" object of each licence card by setLicenceView.
     */
    public static final String JSON_DISPLAY = "display";

    public static final String JSON_DISPLAY_CODE = "code";
    public static final String JSON_DISPLAY_TYPE = "type";
    public static final String JSON_DISPLAY_STATUS = "status";
    public static final String JSON_DISPLAY_ISTEK = "istek";
    public static final String JSON_DISPLAY_TITLE = "title";
    public static final String JSON_DISPLAY_START_DATE = "startDate";
    public static final String JSON_DISPLAY_END_DATE = "endDate";
    public static final String JSON_DISPLAY_UUID = "uuid";
    public static final String JSON_DISPLAY_TS = "ts";
    public static final String JSON_DISPLAY_SUBTITLE = "subtitle";
    public static final String JSON_DISPLAY_COLOR1 = "color1";
    public static final String JSON_DISPLAY_COLOR2 = "color2";
    public static final String JSON_DISPLAY_BGCOLOR1 = "bgcolor1";
    public static final String JSON_DISPLAY_BGCOLOR2 = "bgcolor2";
    public static final String JSON_DISPLAY_MSGS = "msgs";
    public static final String JSON_DISPLAY_CARD_LABEL = "cardLabel";
    public static final String JSON_DISPLAY_CARD_TS = "cardTS";
    public static final String JSON_DISPLAY_CARD_STATUS = "cardStatus";
    public static final String JSON_DISPLAY_CARD_LOCATION = "card_terminal_location";

    /**
     * Keys of the licence object itself. The end date key here uses an underscore, unlike the
     * camel-case key inside "display".
     */
    public static final String JSON_CODE = "code";
    public static final String JSON_TYPE = "type";
    public static final String JSON_STATUS = "status";
    public static final String JSON_TITLE = "title";
    public static final String JSON_SUBTITLE = "subtitle";
    public static final String JSON_END_DATE = "end_date";
    public static final String JSON_TS = "ts";
    public static final String JSON_UUID = "uuid";
    public static final String JSON_PENDING = "pending";
    public static final String JSON_UUID_HAVE_LIC = "uuidhavelic";

    /**
     * Keys of the btn1 and btn2 objects; the action and code are what onClickButton reads when a
     * card button is pressed.
     */
    public static final String JSON_DISPLAY_BTN_ENABLED = "btnEnabled";
    public static final String JSON_DISPLAY_BTN_ACTION = "btnAction";
    public static final String JSON_DISPLAY_BTN_LABEL = "btnLabel";
    public static final String JSON_DISPLAY_BTN_CODE = "btnCode";

    public static final String JSON_DISPLAY_BTN1 = "btn1";
    public static final String JSON_DISPLAY_BTN2 = "btn2";

    /**
     * PENDING
     */

    public static final String PENDING_NOTHING = "";
    /**
     * Values of a licence's "pending" field; isActiveNotPendingHaveLic treats only the empty
     * PENDING_NOTHING as no pending operation.
     */
    public static final String PENDING_SLEEP = "SLEEP";
    public static final String PENDING_WAKEUP = "WAKEUP";
    public static final String PENDING_ACTIVATION = "ACTIVATION";
    public static final String PENDING_RENEW = "RENEW";
    public static final String PENDING_TRANSFER = "TRANSFER";

    /**
     * Only PROGRESS_DIALOG_SHOW is tested by the senders; any other value, such as
     * PROGRESS_DIALOG_HIDDEN, sends the request without a progress dialog.
     */
    public static final int PROGRESS_DIALOG_SHOW = 0;
    public static final int PROGRESS_DIALOG_HIDDEN = 9;

    /**
     * showDialog picks the dialog from this key on a card's tag; setCartView writes the cart value
     * itself, while licence cards get it only if the server sends it.
     */
    public final static String JSON_DIALOG_TYPE = "dialogType";
    public final static String JSON_DIALOG_TYPE_LICENCE = "licenceDialog";
    public final static String JSON_DIALOG_TYPE_CART = "cartDialog";

    /*
     * status
     */
    public static final String STATUS = "";
    /**
     * Licence status values; showLicenceDialog treats both ACTIVE and WARNING as active and
     * fetches the install list before opening the dialog.
     */
    public static final String STATUS_NEW = "NEW";
    public static final String STATUS_WARNING = "WARNING";
    public static final String STATUS_ACTIVE = "ACTIVE";
    public static final String STATUS_SLEEP = "SLEEP";
    public static final String STATUS_SUSPEND = "SUSPEND";

    /**
     * DIALOG_BTN
     */
    public final static String DIALOG_BTN_LEFT_LABEL = "dialogBtnLeftLabel";
    public final static String DIALOG_BTN_LEFT_ENABLED = "dialogBtnLeftEnabled";
    public final static String DIALOG_BTN_RIGHT_LABEL = "dialogBtnRightLabel";
    public final static String DIALOG_BTN_RIGHT_ENABLED = "dialogBtnRightEnabled";

    /*
     * apk
     */
    public static final String JSON_APK_NAME = "name";
    /**
     * Keys of the package objects in install lists; packageName and version are required by the
     * install-list filters, which throw if either is missing.
     */
    public static final String JSON_APK_PACKAGE_NAME = "packageName";
    public static final String JSON_APK_VERSION = "version";
    public static final String JSON_APK_URL = "apkUrl";
    /*
     * JSON_CART
     */
    public final static String JSON_CART_IMAGE = "image";
    /**
     * Keys of cart items; setCartView requires image, name, price and descr to be present.
     */
    public final static String JSON_CART_NAME = "name";
    public final static String JSON_CART_PRICE = "price";
    public final static String JSON_CART_DESCR = "descr";
    public final static String JSON_CART_ID = "id";

    /**
     * JSON_ACTION_RESULT
     */
    public static final String JSON_ACTION_RESULT_TEXT_COLOR = "actionResultTextColor";
    public static final String JSON_ACTION_RESULT_TEXT = "actionResultText";
    public static final String JSON_ACTION_RESULT_TITLE = "actionResultTitle";
    /**
     * Spliced into the JSON text built by getLicenceDetail. Local variables named status in
     * showLicenceDialog and updateLicence hide this field.
     */
    String variant = "TABLET";
    String status = "ACTIVE";
    /**
     * Screen density, refreshed before each grid is filled.
     */
    float density = 1f;

    /**
     * Raw reply text stored by the default listeners in both send methods; a caller that supplies
     * its own listener leaves it unchanged.
     */
    private String data;

    final String LOG_TAG = "AppStoreFragmentVIP";

    /**
     * Registers this instance with both tools so that their replies can reach the grid and
     * dialogs; no wizard is attached, so counter messages only go to the log.
     */
    public AppStoreFragmentVIP() {
        super();

        LicenceTool.setAppStoreFragmentVIP(AppStoreFragmentVIP.this);
        LicenceMsgTool.setAppStoreFragmentVIP(AppStoreFragmentVIP.this);
    }

    /**
     * Same registration as the default constructor, and also keeps the wizard so setAppCounter can
     * forward status text to it.
     */
    public AppStoreFragmentVIP(SetupWizard activity) {
        this.setupWizard = activity;


        LicenceTool.setAppStoreFragmentVIP(AppStoreFragmentVIP.this);
        LicenceMsgTool.setAppStoreFragmentVIP(AppStoreFragmentVIP.this);
    }

    /**
     * Puts the plain text colour and unselected icon back on the tab recorded in textId, iconId
     * and icon. Does nothing before the layout exists or before any tab has been selected, since
     * textId is then 0.
     */
    void setNotSelected() {
        if (view != null && textId != 0) {
            TextView tv = (TextView) view.findViewById(textId);
            tv.setTextColor(getResources().getColor(R.color.appstore_entity_description));
            ImageView iv = (ImageView) view.findViewById(iconId);
            iv.setImageResource(icon);

        }
    }

    /**
     * Milliseconds per second, the unit CountDownTimer works in.
     */
    final long SEC = 1000;

    CountDownTimer timer = null;

    /**
     * The old tab must be cleared before the fields are overwritten, because setNotSelected reads
     * them; the new ids are then stored, so the last argument is the plain icon kept for the next
     * restore, while icon_sel is drawn now.
     */
    void setSelected(int text_id, int icon_id, int icon_sel, int icon_) {
        if (view != null) {
            setNotSelected();
            textId = text_id;
            iconId = icon_id;
            iconSel = icon_sel;
            icon = icon_;
            TextView tv = (TextView) view.findViewById(textId);
            tv.setTextColor(getResources().getColor(R.color.appstore_entity_description_sel));
            ImageView iv = (ImageView) view.findViewById(iconId);
            iv.setImageResource(iconSel);
        }

    }

    /**
     * true hides scrollCommon and shows scrollFlow, false does the reverse. A missing layout or
     * view throws inside the try and is only printed, leaving visibility unchanged.
     */
    void hideScroll(boolean which) {

        int hideid = which ? R.id.scrollCommon : R.id.scrollFlow;
        int showid = which ? R.id.scrollFlow : R.id.scrollCommon;
        try {
            view.findViewById(hideid).setVisibility(View.GONE);
            view.findViewById(showid).setVisibility(View.VISIBLE);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Maps a tab id to its text view, icon view, selected drawable and plain drawable; for example
     * TAB_CART highlights tvNewCart and draws cart_sel, keeping cart for the later restore. Every
     * handled tab shows the flow scroll area first.
     */
    void setSelected(String id) {
        switch (id) {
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
        }

    }

    /**
     * Skips ids the layout lacks, so a layout without one of the buttons still inflates without
     * error.
     */
    void setOnClick(View v, int id) {
        View b = v.findViewById(id);
        if (b != null) {
            b.setOnClickListener(this);

        }
    }

    /**
     * Hides the view only when the flag is true and the layout exists; onCreateView assigns the
     * layout before calling it.
     */
    void gone(boolean ok, int id) {
        if (ok && view != null) {
            View v = view.findViewById(id);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Inflates with a null parent, which is why the lint warning is suppressed. The layout and
     * context are stored before listeners are attached and the FreshApSettings flags hide tabs;
     * the four test buttons all follow hideDevStuff together.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_store, null);
        view = v;
        context = v.getContext();
		/*
         * tabovi
		 */
        setOnClick(v, R.id.btnNewLicence);
        setOnClick(v, R.id.btnNewInstall);
        setOnClick(v, R.id.btnNewCart);
        setOnClick(v, R.id.btnNewPostavke);
        setOnClick(v, R.id.btnNewUserData);
		/*
		 * testni buttoni
		 */
        setOnClick(v, R.id.btnClearAllLic);
        setOnClick(v, R.id.btnClearAllLicAddNEW);
        setOnClick(v, R.id.btnClearAllLicAddAll);
        setOnClick(v, R.id.btnClearAllLicAddSPxM);

        gone(FreshApSettings.hideLicence, R.id.btnNewLicence);

        gone(FreshApSettings.hideAplikacije, R.id.btnNewInstall);

        gone(FreshApSettings.hideTrgovina, R.id.btnNewCart);

        gone(FreshApSettings.hidePostavke, R.id.btnNewPostavke);

        gone(FreshApSettings.hideUserData, R.id.btnNewUserData);

        gone(FreshApSettings.hideDevStuff, R.id.btnClearAllLic);
        gone(FreshApSettings.hideDevStuff, R.id.btnClearAllLicAddNEW);
        gone(FreshApSettings.hideDevStuff, R.id.btnClearAllLicAddAll);
        gone(FreshApSettings.hideDevStuff, R.id.btnClearAllLicAddSPxM);

        return v;
    }

    /**
     * Every message is logged; it reaches the wizard's counter only when the fragment was built
     * with a wizard.
     */
    void setAppCounter(String msg) {
        Log.e("setAppCounter", msg);
        if (setupWizard != null) {
            setupWizard.setAppCounter(msg);
        }
    }

    /**
     * The countdown is cancelled before the fragment stops, so onFinish cannot post a request for
     * a screen that is no longer shown.
     */
    @Override
    public void onStop() {
        timerCancel();
        super.onStop();
    }

    /**
     * Each start clears the counter text, starts the timer, highlights the licence tab and asks
     * LicenceMsgTool for a fresh message list.
     */
    @Override
    public void onStart() {
        setAppCounter("");
        timerStart();
        setSelected(TAB_LICENCE);
        LicenceMsgTool.requestList(null); // refresh licencemsgs
        super.onStart();
    }

    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    private void refresh() {
    }

    /*
     * POST
     */
    private void sendMsgToServer(JSONObject message) {
        sendMsgToServer(message, null);
    }

    /**
     * The progress dialog is always shown here. A caller's listener replaces the default one
     * completely, so it must dismiss the dialog itself, as getSettings does. The message gains the
     * UUID, the legacy device id and the installed version code of the POS package (-1 when that
     * package is absent); a failed put is logged and the request is still sent with the remaining
     * fields.
     */
    private void sendMsgToServer(JSONObject message, ConnectTask.PostExecuteListener listener2) {
        showProgressDialog();
        ConnectTask.PostExecuteListener listener1 = new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                data = result;

            }
        };
        ConnectTask.PostExecuteListener listener = listener2 == null ? listener1 : listener2;
        ConnectTask connectTask = new ConnectTask(listener);
        try {
            message.put(JSON_UUID, getUUID());
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }
        // @formatter:off

        try {
            message.put("legacyuuid", LegacyUUIDFetcher.deviceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try{
            message.put("posver", getCurrentVersion(getActivity(),"com.norvivo.posmobile"));
        } catch (JSONException e){
            e.printStackTrace();
        }

        // ConnectTask receives the servlet endpoint and the serialized message, and reports the
        // reply to the chosen listener.
        connectTask
                .execute("https://licence-server.example/FreshApServerA1New/AppStoreServlet",
                        message.toString());
        // @formatter:on

    }


    /**
     * cmd is appended to the v2 licence path, so for example "licenceList" selects the list
     * command. The progress dialog appears only for PROGRESS_DIALOG_SHOW, and a caller's listener
     * replaces the default one, so it has to dismiss the dialog itself. The UUID is written into
     * the message again, overwriting any value the caller set, and the message is logged before it
     * is sent.
     */
    public void sendLicenceMsgToServer(String cmd, JSONObject message,int showPDialog, ConnectTask.PostExecuteListener listener2) {

        if (showPDialog == PROGRESS_DIALOG_SHOW)showProgressDialog();
        ConnectTask.PostExecuteListener listener1 = new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                data = result;

            }
        };
        ConnectTask.PostExecuteListener listener = listener2 == null ? listener1 : listener2;
        ConnectTask connectTask = new ConnectTask(listener);
        try {
            message.put(JSON_UUID, getUUID());
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }
        // @formatter:off
        showJSON("sendLicenceMsgToServer",message);
		connectTask
				.execute(
						"https://licence-server.example/FreshApServerA1New/restlic/v2/" + cmd,
						message.toString());
        // @formatter:on
    }

    /*
     * verzije apk
     */
    private static int getCurrentVersion(Context context, String packagename) {
        int i = -1;
        try {
            Log.d(ApkUpdateChecker.class.getName(), "info: current package name: " + context.getPackageName());
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            Log.d(ApkUpdateChecker.class.getName(), "info: version for: " + packagename + ": " + pInfo.versionCode);

            i = pInfo.versionCode;

            return i;
        } catch (PackageManager.NameNotFoundException e) {
            return i;
        }
    }

    /*
     * kod 2 licenceDetails
     */
    public void getLicenceCodeInstallList(final AppStoreFragmentVIP appStoreFragmentVIP, final Activity activity, final JSONObject o) {

        String code = "";

        try {
            code = o.getString(JSON_CODE);
            code = code == null ? "" : code;
        } catch (JSONException e) {
        }

        JSONObject message = new JSONObject();
        try {
            message.put(JSON_UUID, getUUID());
            message.put(JSON_CODE, code);
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }
        sendLicenceMsgToServer("licenceCodeInstallList", message, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                if (result == null) return;
                try {
                    JSONObject r = new JSONObject(result);
                    o.put("apk", r.getJSONArray("details"));
                    showLicenceDialog_(appStoreFragmentVIP, activity, o);
                } catch (JSONException x) {
                    x.printStackTrace();
                }
            }
        });
    }


    /*
     * dijalozi
     */
    public void showLicenceDialog_(AppStoreFragmentVIP appStoreFragmentVIP, Activity activity, JSONObject o) {
        LicenceDetailsDialogVIP licenceDialog = new LicenceDetailsDialogVIP(activity, appStoreFragmentVIP, o);
        licenceDialog.show();
    }

    /**
     * The card's tag is its licence JSON. ACTIVE and WARNING licences first load the packages tied
     * to their code, then open the dialog; any other status, including a missing one read as "",
     * opens the dialog straight away.
     */
    public void showLicenceDialog(View v, final AppStoreFragmentVIP appStoreFragmentVIP, final Activity activity) {

        JSONObject o = (JSONObject) v.getTag();
        showJSON("showLicenceDialog",o);

        String status = "";
        try {
            status = o.getString(JSON_STATUS);
            status = status == null ? "" : status;
        } catch (JSONException e) {
        }
        boolean active = false;
        if (status.equals(STATUS_ACTIVE)) active = true;
        if (status.equals(STATUS_WARNING)) active = true;

        if (active) {

            getLicenceCodeInstallList(appStoreFragmentVIP, activity, o);
        } else {
            showLicenceDialog_(appStoreFragmentVIP, activity, o);

        }


    }

    /**
     * Opens the cart dialog for the JSON object stored on the card's tag.
     */
    public void showCartDialog(View v, final AppStoreFragmentVIP appStoreFragmentVIP, final Activity activity) {
        JSONObject o = (JSONObject) v.getTag();
        CartDetailsDialogVIP cartDialog = new CartDetailsDialogVIP(activity, appStoreFragmentVIP, o);
        cartDialog.show();
    }

    /*
     * dijalog za download i install apk
     */
    public void showInstallUpdateDialog(JSONArray appListUnsorted) {
        try {
            JSONArray appList = getAPKinstallList(appListUnsorted);
            String msg;
            if (appList.length() > 0) {
                appList = sortByInstallOrder(appList);
                msg = getActivity().getString(R.string.download_and_install_info);
            } else {

                appList = sortByInstallOrder(appListUnsorted);
                msg = getActivity().getString(R.string.no_need_to_download_new_apks);
            }

            InstallUpdateDetailsDialogVIP dialog = new InstallUpdateDetailsDialogVIP(getActivity(), this, appList, msg);
            dialog.show();

        } catch (JSONException x) {
            ACRA.getErrorReporter().handleSilentException(x);
            x.printStackTrace();
        }

    }

    public Button getButton(View v, int id) {
        return (Button) v.findViewById(id);
    }

    /**
     * An id of 0 is how onClickButton marks "no button", so it returns quietly; a null view or a
     * missing button is logged and ignored.
     */
    public void setEnabled(View v, int id, boolean enabled) {

        if (id == 0) return;
        if (v == null) {
            Log.e("disable", "null==v");
            return;
        }
        Button button = (Button) v.findViewById(id);
        if (button == null) {
            Log.e("disable", "null==button");
            return;
        }

        button.setEnabled(enabled);
    }

    public void setEnabled(Button btn, boolean enabled) {
        if (btn == null) {
            return;
        }
        btn.setEnabled(enabled);
    }

    /**
     * o is the btn1 or btn2 object put on the button's tag by setLicenceView, and v is the pressed
     * button. ACTIVATE uses the left button id; SLEEP, WAKEUP and RENEW use the right. DOWNLOAD
     * fetches the install list without opening a command dialog, and an unknown action returns
     * before any button state changes.
     */
    public void onClickButton(JSONObject o, View v) {

        String licenceCode = getValue(o, JSON_DISPLAY_BTN_CODE);
        String action = getValue(o, JSON_DISPLAY_BTN_ACTION);

        String cmd;
        int nmsg;
        int naction;
        buttonView = v;
        buttonID = 0;

        switch (action) {
            case "ACTIVATE":
                buttonID = R.id.buttonLeft;
                cmd = "licenceActivate";
                naction = R.string.dialog_lic_ACTIVATE_btn;
                nmsg = R.string.dialog_lic_ACTIVATE_msg;
                break;
            case "SLEEP":
                buttonID = R.id.buttonRight;
                cmd = "licenceSleep";
                naction = R.string.dialog_lic_SLEEP_btn;
                nmsg = R.string.dialog_lic_SLEEP_msg;
                break;
            case "WAKEUP":
                buttonID = R.id.buttonRight;
                cmd = "licenceWakeup";
                naction = R.string.dialog_lic_WAKEUP_btn;
                nmsg = R.string.dialog_lic_WAKEUP_msg;
                break;
            case "RENEW":
                buttonID = R.id.buttonRight;
                cmd = "licenceRenew";
                naction = R.string.dialog_lic_RENEW_btn;
                nmsg = R.string.dialog_lic_RENEW_msg;
                break;
            case "DOWNLOAD":
                getInstallList();
                return;
            default:
                return;

        }
        // The states are saved before the pressed button is disabled, so
        // restoreLicenceButtonStates can re-enable it after the command dialog has done its work.
        licenceBtnLeft = getButton(v, R.id.buttonLeft);
        licenceBtnRight = getButton(v, R.id.buttonRight);

        saveLicenceButtonStates();
        setEnabled(v, buttonID, false);

        // The XDialog receives the server command, the title, the licence code, and the
        // description and button label taken from the action's string resources.
        String xtitle = "Fiskal1 licenca";
        String xdescription = context.getString(nmsg);
        String xactionBtn = context.getString(naction);

        try {
            xdialog = new XDialog(getActivity(), this, cmd, xtitle, licenceCode, xdescription, xactionBtn);
            xdialog.show();
        } catch (Exception x) {
            x.printStackTrace();
        }

    }

    /**
     * Buttons that were not found are skipped; the others get back the enabled state recorded by
     * the last save.
     */
    public void restoreLicenceButtonStates() {
        if (licenceBtnLeft != null) licenceBtnLeft.setEnabled(licenceBtnLeftWasEnabled);
        if (licenceBtnRight != null) licenceBtnRight.setEnabled(licenceBtnRightWasEnabled);
    }

    public void saveLicenceButtonStates() {
        if (licenceBtnLeft != null) licenceBtnLeftWasEnabled = licenceBtnLeft.isEnabled();
        if (licenceBtnRight != null) licenceBtnRightWasEnabled = licenceBtnRight.isEnabled();
    }


    /**
     * Tab buttons, test buttons and card buttons are matched by id; any other view, which includes
     * the card roots, goes to showDialog and relies on the dialogType key in its tag.
     */
    @Override
    public void onClick(View v) {

        Log.e(LOG_TAG, "onClick: " + v.getId());
        switch (v.getId()) {
            case R.id.btnNewLicence:
                setSelected(TAB_LICENCE);
                LicenceMsgTool.requestList(null); // refresh licencemsgs
                break;
            case R.id.btnNewInstall:
                getInstallList();
                break;
            case R.id.btnNewCart:
                setSelected(TAB_CART);
                getCartList();
                break;
            case R.id.btnNewPostavke:
                setSelected(TAB_SETTINGS);
                getSettings();
                break;
            case R.id.btnNewUserData:
                setSelected(TAB_USERDATA);
                break;


            // The test buttons all post licenceClearAllAdd; they differ only in the scmd sent:
            // "new", "all", "spxm" or "" for plain clearing.
            case R.id.btnClearAllLicAddNEW:
                clearAllLicAdd("new");
                break;

            case R.id.btnClearAllLicAddAll:
                clearAllLicAdd("all");
                break;

            case R.id.btnClearAllLicAddSPxM:
                clearAllLicAdd("spxm");
                break;


            case R.id.btnClearAllLic:
                clearAllLicAdd("");
                break;
            // Both install and refresh buttons carry the package JSON as their tag, so both go
            // through the same download path.
            case R.id.btn2install:
            case R.id.btn2refresh:
                downloadAndInstallAPK((JSONObject) v.getTag());
                break;
            // The messages button's tag is the licence code string set in setLicenceView.
            case R.id.btnMsgs:
                requestLicenceMsgsList((String)v.getTag());
                break;

            case R.id.buttonLeft:
            case R.id.buttonRight: {
                JSONObject o = (JSONObject) v.getTag();
                onClickButton(o, v);
                break;
            }
            default:
                Log.e(LOG_TAG, "onClick: " + v.getId());
                showDialog(v);
                break;
        }
    }

    /**
     * Messages are stored as a JSON array text under the licence code in the
     * "LicenceMsgsByLicMsgs" preferences; a code with no entry reads as "[]" and opens an empty
     * dialog, while text that fails to parse opens nothing.
     */
    void requestLicenceMsgsList(String code){

        Log.e("requestLicenceMsgsList",""+code);
        String msgs = getSharedPreferences("LicenceMsgsByLicMsgs").getString(code,"[]");

        System.out.println("requestLicenceMsgsList:\n\n" + msgs);

        JSONArray msgList;
        try {
            msgList = (new JSONArray(msgs));
            if (msgList == null) return;
        } catch (JSONException e) { return; }

        LicenceMsgDialog dialog = new LicenceMsgDialog(getActivity(), this, code, msgList);
        dialog.show();

        return;

    }

    /**
     * Uses the context from onCreateView, so calls made before the layout is inflated have no
     * context to open the file with.
     */
    public SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }


    /**
     * The caller must apply or commit the returned editor for the change to be stored.
     */
    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        SharedPreferences sharedPreferences = getSharedPreferences(name);
        return sharedPreferences.edit();
    }

    /**
     * The template is written with single quotes, and replaceAll turns every single quote into a
     * double quote, giving valid JSON text. The variant and status fields are spliced in before
     * that replacement, so any single quote inside them becomes a double quote as well.
     */
    String getLicenceDetail() {
        return ("{'body':{'licenses':[{'modules':[{'resourcePackage':'com.cca.fiskal1hrlocale'," +
                "'moduleClass':'com.sydaria.hrmodule.HrModule','validTill':'2018-12-05','required':true," +
                "'modulePackage':'com.norvivo.fiskal1hrlocale'}],'packageName':'com.norvivo.posmobile'," +
                "'validTill':'2019-12-12','variant':'" + variant + "','status':'" + status + "'," +
                "'applicationName':'Pos'}]},'messageclass':" +
                "'com.sydaria.freshap.jsonrpc.msg.LicenseResponse'}").replaceAll("'", "\"");
    }
    /**
     * Requests licenceData for the object's code with an empty sub-command and no dialog; an
     * object without a code sends nothing.
     */
    public void requestUpdateLicence_OK(JSONObject o) {
        try {
            String code = o.getString(JSON_CODE);
            Log.e(LOG_TAG, "requestUpdateLicence(): code: " + code);
            sendLicenceMsg("licenceData", code, "", PROGRESS_DIALOG_SHOW, null);
        } catch (JSONException x) {
        }
    }
    /**
     * A view without a tag, a tag without dialogType, or an unknown type opens nothing; any
     * exception thrown while opening a dialog is printed and swallowed.
     */
    public void showDialog(View v) {

        try {
            JSONObject json = ((JSONObject) v.getTag());
            if (json == null) {
                return;
            }

            String dialogType = json.getString(JSON_DIALOG_TYPE);
            if (dialogType == null) return;

            switch (dialogType) {
                case JSON_DIALOG_TYPE_LICENCE:

                    showLicenceDialog(v, this, getActivity());
                    break;
                case JSON_DIALOG_TYPE_CART:

                    showCartDialog(v, this, getActivity());
                    break;

                default:
                    return;
            }

        } catch (Exception x) {
            x.printStackTrace();
        }
    }


    /**
     * Keeps the items whose server version is above the installed one, in the order given. An item
     * missing packageName or version throws JSONException to the caller, which abandons the whole
     * list.
     */
    public JSONArray getAPKinstallList(JSONArray list) throws JSONException {

        JSONArray installList = new JSONArray();

        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);

            String packageName = item.getString(JSON_APK_PACKAGE_NAME);
            int version = item.getInt(JSON_APK_VERSION);

            int installedVersion = getCurrentVersion(getActivity(), packageName);
            if (version > installedVersion) {
                installList.put(item);
            }

        }

        return installList;
    }

    /**
     * Same filter for callers that have a Context but no fragment.
     */
    public static JSONArray getAPKinstallList(JSONArray list,Context context) throws JSONException {

        JSONArray installList = new JSONArray();

        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);

            String packageName = item.getString(JSON_APK_PACKAGE_NAME);
            int version = item.getInt(JSON_APK_VERSION);

            int installedVersion = getCurrentVersion(context, packageName);
            if (version > installedVersion) {
                installList.put(item);
            }

        }

        return installList;
    }
    
    /**
     * Keeps every item and adds "versionInstalled" as a string, for example "-1" for a package
     * that is absent. The getInt call only checks that a numeric version is present, and the items
     * are changed in place, so the objects in the input array carry the new field too.
     */
    public static JSONArray getAPKinstallListVersion(JSONArray list,Context context) throws JSONException {

        JSONArray installList = new JSONArray();

        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);

            String packageName = item.getString(JSON_APK_PACKAGE_NAME);
            item.getInt(JSON_APK_VERSION);

            int installedVersion = getCurrentVersion(context, packageName);
            item.put("versionInstalled", "" + installedVersion);
            
            installList.put(item);

        }

       
        
        return installList;
    }
    
    /**
     * Sorting comes before filtering; the filter keeps the relative order, so downloads follow
     * installOrder. When nothing is newer than what is installed, a toast is shown instead of
     * starting a download.
     */
    public void downloadAndInstallAPK(JSONArray appListUnsorted) {
        try {

            JSONArray appList = sortByInstallOrder(appListUnsorted);
            appList = getAPKinstallList(appList);
            if (appList.length() > 0) {
                ApkDownloadTask apkDownloadTask = new ApkDownloadTask(context);
                apkDownloadTask.execute(appList);

            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_need_to_download_new_apks), Toast.LENGTH_LONG).show();

            }
        } catch (JSONException x) {
            ACRA.getErrorReporter().handleSilentException(x);
            x.printStackTrace();
        }

    }

    /**
     * Wraps a single package object from an install or refresh button so it takes the same sort,
     * filter and download path.
     */
    public void downloadAndInstallAPK(JSONObject o) {
        JSONArray appListUnsorted = new JSONArray();
        appListUnsorted.put(o);
        downloadAndInstallAPK(appListUnsorted);
    }


    /*
     * dodavanje licenci u grid
     */
    private void addLicenceListToGrid(String licences) {

        try {
            addLicenceListToGrid(new JSONArray(licences));
        } catch (JSONException x) {
            x.printStackTrace();
        }
    }

    /**
     * Returns quietly while the fragment has no view or the container is missing; otherwise the
     * old cards are removed first, so the grid shows only this list. Failures while building are
     * reported silently to ACRA.
     */
    private void addInstallListToGrid(JSONArray licences) {

        density = this.getResources().getDisplayMetrics().density;

        try {
            View rootView = getView();

            if (rootView == null) return;

            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);

            if (container == null) return;

            container.removeAllViews();
            addInstallListToGrid(licences, container);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }

    }

    /**
     * getLicenceData runs after a completed fill and also after a caught exception, but not after
     * the early return for a missing view or container.
     */
    public void addLicenceListToGrid(JSONArray licences) {

        density = this.getResources().getDisplayMetrics().density;

        try {
            View rootView = getView();

            if (rootView == null) return;

            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);

            if (container == null) return;

            container.removeAllViews();
            addLicenceListToGrid(licences, container);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }
        getLicenceData();
    }

    /**
     * Asks for the licence by device UUID. A response is saved as text under licence_detail_new
     * together with the current time under licence_last_check_date_new; a null response or a
     * failure is only logged and leaves the stored values unchanged.
     */
    void getLicenceData() {
        Log.e(LOG_TAG, "getLicenceData() getUUID() : " + getUUID());
        FreshapServerRequestUtil.requestLicenseAsync(getUUID(), new FreshapServerRequestUtil.LicenseReqeustCallback() {
            @Override
            public void onReceive(LicenseResponse response) {
                if (null == response) {
                    Log.e(LOG_TAG, "null==response");
                    return;
                }

                Log.e(LOG_TAG, "getLicenceData() response.toString() : " + response.toString());
                SharedPreferences.Editor editor = getSharedPreferencesEditor("Prefs_Fiskal1UpdateChecker");
                editor.putString("licence_detail_new", response.toString());
                editor.putString("licence_last_check_date_new",
                        Fiskal1UpdaterService.getSqlDateTime(new Date()));
                editor.apply();
                String ts = Fiskal1UpdaterService.getSqlDateTime(new Date());
                Log.e(LOG_TAG, "getLicenceData() hardcoded value {} ### ts: "+ts+" ###");

            }

            @Override
            public void onFail(Exception exception) {
                Log.e(LOG_TAG, "FAILED TO GET LICENSE", exception);
            }
        });
    }

    /**
     * Clears the grid before filling it, so a null list from getCartList leaves an empty grid.
     */
    private void addCartListToGrid(JSONArray list) {
        density = this.getResources().getDisplayMetrics().density;
        try {
            View rootView = getView();

            if (rootView == null) return;

            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);

            if (container == null) return;

            container.removeAllViews();
            addCartListToGrid(list, container);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }
    }


    private void setView(TextView view, String text, int color, int bgcolor) {
        if (view != null) {

            view.setText(text);
            view.setBackgroundColor(bgcolor);
            view.setTextColor(color);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot parse, including the ""
     * that getValue returns for a missing key, so a card missing a colour fails in setLicenceView
     * before the rest of it is filled; "#FF0000" is an example of accepted input.
     */
    private void setView(TextView view, String text, String colorx, String bgcolorx) {
        if (view != null) {
            int color = Color.parseColor(colorx);
            int bgcolor = Color.parseColor(bgcolorx);

            view.setText(text);
            view.setBackgroundColor(bgcolor);
            view.setTextColor(color);
        }
    }

    private void setView(TextView view, String text) {
        if (view != null) {

            view.setText(text);
        }
    }

    /**
     * The text is parsed as HTML, so markup such as <b> from the server renders as bold; a missing
     * view is skipped.
     */
    void setHTML(View v, int id, String html) {

        TextView tv = (TextView) v.findViewById(id);
        if (tv != null) tv.setText(Html.fromHtml(html));
    }

    void setIcon(View v, int id, int icon) {

        ImageView iv = (ImageView) v.findViewById(id);
        if (iv != null) iv.setImageResource(icon);

    }

    /**
     * Pretty-prints with a two-space indent; if formatting fails, an empty string is logged under
     * the label.
     */
    void showJSON(String label, JSONObject json) {
        String txt = "";
        try {
            txt = json.toString(2);
        } catch (JSONException e) {
        }
        Log.e("showJSON: " + label, txt);
    }

    /**
     * o must contain the btn1, btn2 and display objects, otherwise JSONException leaves the card
     * partly filled. The view's tag becomes o so later lookups by code can find it. The type label
     * uses color1 and bgcolor1, and the code label uses color2 and bgcolor2.
     */
    private void setLicenceView(View v, JSONObject o) throws JSONException {
        v.setOnClickListener(this);
        v.setTag(o);
        View iv = v.findViewById(R.id.ivIcon);
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }
        JSONObject btn1 = o.getJSONObject(JSON_DISPLAY_BTN1);
        JSONObject btn2 = o.getJSONObject(JSON_DISPLAY_BTN2);
        JSONObject display = o.getJSONObject(JSON_DISPLAY);

        String color1 = getValue(display, JSON_DISPLAY_COLOR1);
        String bgcolor1 = getValue(display, JSON_DISPLAY_BGCOLOR1);
        String color2 = getValue(display, JSON_DISPLAY_COLOR2);
        String bgcolor2 = getValue(display, JSON_DISPLAY_BGCOLOR2);

        setView((TextView) v.findViewById(R.id.tvType),
                getValue(display, JSON_DISPLAY_TYPE), color1, bgcolor1);

        setView((TextView) v.findViewById(R.id.tvCode),
                getValue(display, JSON_DISPLAY_CODE), color2, bgcolor2);

        setHTML(v, R.id.tvStatus,
                getValue(display, JSON_DISPLAY_STATUS));

        setHTML(v, R.id.tvIstek,
                getValue(display, JSON_DISPLAY_ISTEK));

        setHTML(v, R.id.tvTitle,
                getValue(display, JSON_DISPLAY_TITLE));

        setHTML(v, R.id.tvStartDate,
                getValue(display, JSON_DISPLAY_START_DATE));

        setHTML(v, R.id.tvEndDate,
                getValue(display, JSON_DISPLAY_END_DATE));

        setHTML(v, R.id.tvUuid,
                getValue(display, JSON_DISPLAY_UUID));

        // Unlike the other labels, the message text is read from the licence object itself, not
        // from "display".
        setHTML(v,R.id.tvMsgs,
                getValue(o,JSON_DISPLAY_MSGS));

        setHTML(v, R.id.tvTs,
                getValue(display, JSON_DISPLAY_TS));

        setHTML(v, R.id.tvSubtitle,
                getValue(display, JSON_DISPLAY_SUBTITLE));

        final String cardTS = getValue(display, JSON_DISPLAY_CARD_TS);
        final String cardLabel = getValue(display, JSON_DISPLAY_CARD_LABEL);
        final String cardStatus = getValue(display, JSON_DISPLAY_CARD_STATUS);
        final String cardLocation = getValue(display, JSON_DISPLAY_CARD_LOCATION);
        // Only a card status of exactly "ADD" shows the active card icon; any other value,
        // including a missing one, shows the inactive icon.
        int cardIcon = cardStatus.equals("ADD") ? R.drawable.lic_card_active : R.drawable.lic_card_inactive;

        setHTML(v, R.id.tvLocation, cardLocation);
        setHTML(v, R.id.tvCardLabel, cardLabel);
        setHTML(v, R.id.tvCardTS, cardTS);
        setIcon(v, R.id.ivCardStatus, cardIcon);
        /*
         * btn1
		 */
        boolean enabled = btn1.getBoolean(JSON_DISPLAY_BTN_ENABLED);
        Button buttonLeft = (Button) v.findViewById(R.id.buttonLeft);
        buttonLeft.setText(btn1.getString(JSON_DISPLAY_BTN_LABEL));
        buttonLeft.setEnabled(enabled);
        if (enabled) {
            buttonLeft.setOnClickListener(this);
            buttonLeft.setTag(btn1);
        }
		/*
         * btn2
		 */
        enabled = btn2.getBoolean(JSON_DISPLAY_BTN_ENABLED);
        Button buttonRight = (Button) v.findViewById(R.id.buttonRight);
        buttonRight.setText(btn2.getString(JSON_DISPLAY_BTN_LABEL));
        buttonRight.setEnabled(enabled);
        if (enabled) {
            buttonRight.setOnClickListener(this);
            buttonRight.setTag(btn2);
        }

        /*
         * btnMsgs
		 */
        String code = getValue(o, JSON_CODE);
        // The button shows the same message text with its <b> and </b> tags removed, because a
        // button shows plain text.
        String poruka = getValue(o, JSON_DISPLAY_MSGS).replaceAll("<b>", "").replaceAll("</b>", "");

        // This button is always enabled, and its tag is the licence code string that onClick
        // passes to requestLicenceMsgsList.
        enabled = true;
        Button buttonMsgs = (Button) v.findViewById(R.id.btnMsgs);
        buttonMsgs.setText(poruka);
        buttonMsgs.setEnabled(enabled);

        if (enabled) {
            buttonMsgs.setOnClickListener(this);
            buttonMsgs.setTag(code);
        }

    }

    /**
     * Writes the cart dialogType into o so showDialog opens the cart dialog for this card; the
     * icon is loaded by DownloadIcon2 from the item's image unless hideDevIcon hides it.
     */
    private void setCartView(View v, JSONObject o) throws JSONException {
        o.put(JSON_DIALOG_TYPE, JSON_DIALOG_TYPE_CART);
        v.setTag(o);
        if (FreshApSettings.hideDevIcon) {
            v.findViewById(R.id.cartIcon).setVisibility(View.GONE);
        } else {
            new DownloadIcon2(o.getString(JSON_CART_IMAGE), (ImageView) v.findViewById(R.id.cartIcon));
        }

        setView((TextView) v.findViewById(R.id.cartTitle),
                o.getString(JSON_CART_NAME));

        setView((TextView) v.findViewById(R.id.cartPrice),
                o.getString(JSON_CART_PRICE));

        setView((TextView) v.findViewById(R.id.cartDescr),
                o.getString(JSON_CART_DESCR));

    }

    /**
     * Compares the package with what is installed: -1 shows "not installed" and keeps the install
     * button, while any other value shows "installed version: N" and keeps the refresh button. The
     * other button is hidden, and both ids lead to downloadAndInstallAPK with the package JSON as
     * tag.
     */
    private void setInstallView(View v, JSONObject o) throws JSONException {
        /*
		 * pogledaj da li je instaliran, promjeni tekst
		 */
        String packageName = o.getString(JSON_APK_PACKAGE_NAME);
        int version = getCurrentVersion(getActivity(), packageName);
        String installed;
        if (-1 == version) {
            installed = "not installed";
        } else {
            installed = "installed version: " + version;
        }

        setView((TextView) v.findViewById(R.id.tvPackageName), packageName);

        setView((TextView) v.findViewById(R.id.tvName),
                o.getString(JSON_APK_NAME));

        setView((TextView) v.findViewById(R.id.tvVersion),
                o.getString(JSON_APK_VERSION));

        setView((TextView) v.findViewById(R.id.tvInstalled),
                "" + installed);

        int enabled = R.id.btn2refresh;
        int disabled = R.id.btn2install;

        if (-1 == version) {
            enabled = R.id.btn2install;
            disabled = R.id.btn2refresh;
        }
        Button btnEnabled = (Button) v.findViewById(enabled);
        Button btnDisabled = (Button) v.findViewById(disabled);
        btnDisabled.setVisibility(View.GONE);

        btnEnabled.setOnClickListener(this);
        btnEnabled.setTag(o);
    }

    /**
     * True only for an ACTIVE status with an empty pending field and the uuidhavelic flag set; for
     * example ACTIVE, "RENEW", true gives false.
     */
    public boolean isActiveNotPendingHaveLic(String status, String pending, boolean uuidhavelic) {
        if (!status.equals(STATUS_ACTIVE)) return false;
        if (!pending.equals(PENDING_NOTHING)) return false;

        return uuidhavelic;
    }

    /**
     * Expects a reply whose "details" field is a single licence object; text that fails to parse,
     * or has no such object, changes nothing.
     */
    private void updateLicence(String licenceJSON) {
        JSONObject details;
        try {
            JSONObject json = new JSONObject(licenceJSON);
            details = json.getJSONObject("details");
        } catch (JSONException e) {
            return;
        }
        updateLicence (details);
    }

    /**
     * Returns the tag object of the first card whose "code" equals the argument, or null. A tag
     * without a code compares as "", and every child's tag is cast to JSONObject, as licence cards
     * are built.
     */
    public JSONObject getLicenceJSON(String code) {
        FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
        int num = container.getChildCount();
        for (int i = 0; i < num; i++) {
            View v = container.getChildAt(i);
            JSONObject x = (JSONObject) v.getTag();
            String xcode = "";
            try {
                xcode = x.getString("code");
            } catch (JSONException e) {
            }
            if (xcode.equals(code)) {
                return x;
            }
        }
        return null;
    }

    /**
     * The licence must have code, status, pending and uuidhavelic, or the printed JSONException
     * stops the update before the grid is touched. Only the first card with the same code is
     * rebound in place with the new object as its tag; a code not in the grid changes nothing.
     */
    public void updateLicence(JSONObject lic) {
        try {

            String code = lic.getString(JSON_CODE);
            String status = lic.getString(JSON_STATUS);
            String pending = lic.getString(JSON_PENDING);
            boolean uuidhavelic = lic.getBoolean(JSON_UUID_HAVE_LIC);


            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
            int num = container.getChildCount();
            for (int i = 0; i < num; i++) {
                View v = container.getChildAt(i);
                String xcode = ((JSONObject) v.getTag()).getString(JSON_CODE);
                if (xcode.equals(code)) {
                    v.setTag(lic);
                    showJSON("updateLicence", lic);
                    setLicenceView(v, lic);
                    v.invalidate();
                    return;
                }
            }
        } catch (JSONException x) {
            x.printStackTrace();
        }


    }

    /**
     * Each card is inflated without a parent and filled before it is added. A malformed item
     * throws out of the loop, leaving the cards added before it in the grid.
     */
    @SuppressLint("InflateParams")
    private void addLicenceListToGrid(JSONArray array, ViewGroup container)
            throws JSONException {

        density = getResources().getDisplayMetrics().density;

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(10, 10);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = 0; i < array.length(); i++) {
            View view = inflater.inflate(R.layout.item_grid_product_vip, null);
            setLicenceView(view, (JSONObject) array.get(i));
            view.setOnClickListener(this);
            container.addView(view);
        }
    }

    /**
     * Same flow as the licence grid, using the install card layout and setInstallView.
     */
    @SuppressLint("InflateParams")
    private void addInstallListToGrid(JSONArray array, ViewGroup container)
            throws JSONException {

        density = getResources().getDisplayMetrics().density;

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(10, 10);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        for (int i = 0; i < array.length(); i++) {
            View view = inflater.inflate(R.layout.item_grid_install_vip, null);
            setInstallView(view, (JSONObject) array.get(i));
            view.setOnClickListener(this);
            container.addView(view);
        }
    }

    /**
     * Converts a dimension from pixels to dp by dividing by the density; for example 480 px at
     * density 2.0 gives 240 dp.
     */
    void showDP(int id, String label) {

        int pixel = (int) getResources().getDimension(id);
        int dp = (int) (pixel / getResources().getDisplayMetrics().density);

    }

    @SuppressLint("InflateParams")
    private void addCartListToGrid(JSONArray array, ViewGroup container)
            throws JSONException {
        showDP(R.dimen.item_width_landscape,
                "item_width_landscape");
        showDP(R.dimen.item_width_portrait,
                "item_width_portrait ");

        // A null list stops here after the caller has already cleared the container.
        if (array == null) return;

        density = getResources().getDisplayMetrics().density;

        LayoutInflater inflater = getActivity().getLayoutInflater();

        for (int i = 0; i < array.length(); i++) {
            View view = inflater.inflate(R.layout.item_grid_cart_vip, null);
            setCartView(view, (JSONObject) array.get(i));
            view.setOnClickListener(this);
            container.addView(view);
        }
    }

    @Override
    public void handleLogout() {

    }

    /**
     * The last error text, or null; showError() returns early when it is null.
     */
    String errorMsg = null;

    /**
     * ConnectTask reports "ok" after every good reply, which clears the error.
     */
    @Override
    public void showError(String errorText) {
        errorMsg = "ok".equals(errorText) ? null : errorText;
        showError();
    }

    /**
     * The error goes to the licence command dialog while one is open (XDialog.showError).
     */
    @Override
    public void showError() {
        final String error = errorMsg;
        // Needs an error, an open command dialog and an attached activity. The text is captured in
        // a final local before posting, so a later change to errorMsg does not alter what the
        // dialog shows, and runOnUiThread keeps the dialog call on the UI thread.
        if (error == null || xdialog == null || getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                xdialog.showError(error);
            }
        });
    }

    /**
     * The cards carry the server's texts, so only a settings form follows the language.
     */
    @Override
    public void languageChange(String code) {
        FormBuilder fb = FormBuilder.getInstance();
        // FormBuilder may have no instance, in which case the language change is ignored.
        if (fb != null) fb.languageChange(code);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * A null argument still sends a message, carrying only the fields added by sendMsgToServer.
     * The reply goes to the default listener, which stores it in data.
     */
    public void changeSettings(JSONObject changes) {
        JSONObject message = new JSONObject();
        if (changes != null) {
            try {

                message.put("changeSettings", changes);
            } catch (JSONException e) {
                ACRA.getErrorReporter().handleSilentException(e);
                e.printStackTrace();
            }
        }

        sendMsgToServer(message);
    }




    /**
     * The message carries code, sub-command and UUID. After a licenceDelete reply, the message
     * list is refreshed and the dialog closed; for every other command the reply goes to
     * LicenceTool.responseUpdate and to the dialog's update. The dialog is optional, and a null
     * reply is passed on unchanged.
     */
    public void sendLicenceMsg(final String cmd, String code, String scmd, final int showPDialog, final LicenceDetailsDialogVIP dialog) {

        JSONObject message = new JSONObject();
        try {
            message.put(JSON_CODE, code);
            message.put("scmd", scmd);
            message.put(JSON_UUID, getUUID());
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }

        sendLicenceMsgToServer(cmd, message, showPDialog, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                if (showPDialog == PROGRESS_DIALOG_SHOW) dismissProgressDialog();
                if (cmd.equals("licenceDelete")) {
                    LicenceMsgTool.requestList(null);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    LicenceTool.responseUpdate(result);
                    if (dialog != null) {
                        dialog.update(result);
                    }
                }

            }
        });
    }


    /**
     * The progress dialog is always shown, because PROGRESS_DIALOG_SHOW is passed regardless of
     * the argument, while the callback dismisses it only when the caller passed
     * PROGRESS_DIALOG_SHOW. dialog is dismissed without a null check, so callers must pass one.
     */
    public void sendCartMsg(final String cmd, String code, String scmd, final int showPDialog, final CartDetailsDialogVIP dialog) {

        JSONObject message = new JSONObject();
        try {
            message.put(JSON_CODE, code);
            message.put("scmd", scmd);
            message.put(JSON_UUID, getUUID());
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }

        sendLicenceMsgToServer(cmd, message, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                if (showPDialog == PROGRESS_DIALOG_SHOW) dismissProgressDialog();
                dialog.dismiss();

            }
        });
    }


    /**
     * The reply's "details" array replaces the licence grid, which also triggers getLicenceData; a
     * null reply leaves the grid as it is.
     */
    public void clearAllLicAdd(String scmd) {

        JSONObject message = new JSONObject();
        try {
            message.put(JSON_UUID, getUUID());
            message.put("scmd", scmd);
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }

        sendLicenceMsgToServer("licenceClearAllAdd", message, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                if (result == null) return;
                try {
                    JSONObject o = new JSONObject(result);
                    addLicenceListToGrid(o.getJSONArray("details"));

                } catch (JSONException x) {
                    x.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns "" for a missing key, so callers can use equals and replaceAll on the result without
     * checking for null.
     */
    String getValue(JSONObject o, String id) {
        String v = "";
        try {
            v = o.getString(id);
        } catch (JSONException e) {
        }
        return v;
    }

    /**
     * Asks for licences changed since ts without a progress dialog, and updates each returned
     * licence in place through updateLicence; a code that is not shown in the grid is ignored.
     */
    public void getLicenceListUpdate(String ts) {

        JSONObject message = new JSONObject();
        try {
            message.put(JSON_UUID, getUUID());
            message.put(JSON_TS, ts);
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }

        sendLicenceMsgToServer("licenceList", message, PROGRESS_DIALOG_HIDDEN, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {

                if (result != null) {
                    try {
                        JSONObject o = new JSONObject(result);
                        JSONArray list = o.getJSONArray("details");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject json = list.getJSONObject(i);
                            showJSON("getLicenceListUpdate", json);
                            updateLicence(json);
                        }
                    } catch (JSONException x) {
                        x.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * Sorts by ascending installOrder; for example orders 3, 1, 2 come out as 1, 2, 3.
     * Collections.sort is stable, so equal orders keep the server's order. If a lookup fails, the
     * values not yet read stay 0: a with 2 against b lacking the key compares as 2 - 0.
     */
    public JSONArray sortByInstallOrder(JSONArray unsorted) {


        JSONArray sorted = new JSONArray();

        final String KEY_NAME = "installOrder";

        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < unsorted.length(); i++) {
            try {
                jsonValues.add(unsorted.getJSONObject(i));
            } catch (JSONException x) {
                x.printStackTrace();
            }
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int valA = 0;
                int valB = 0;

                try {
                    valA = a.getInt(KEY_NAME);
                    valB = b.getInt(KEY_NAME);
                } catch (JSONException e) {
                }
                return (valA - valB);
            }
        });

        for (int i = 0; i < unsorted.length(); i++) {
            sorted.put(jsonValues.get(i));
        }

        return sorted;

    }

    /**
     * Shows the install list in the grid, ordered by installOrder.
     */
    public void showInstallList(JSONArray unsorted) {

        JSONArray sorted = sortByInstallOrder(unsorted);
        addInstallListToGrid(sorted);
    }

    /**
     * Fetches the install list and goes straight to the sort, filter and download path, with no
     * dialog.
     */
    public void getInstallListStartDownload() {
        JSONObject message = new JSONObject();
        try {
            message.put(JSON_UUID, getUUID());
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }

        sendLicenceMsgToServer("licenceInstallList", message, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                if (result == null) return;
                try {
                    JSONObject o = new JSONObject(result);
                    downloadAndInstallAPK(o.getJSONArray("details"));

                } catch (JSONException x) {
                    x.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the install list and opens the install and update dialog instead of the grid.
     */
    public void getInstallList() {
        JSONObject message = new JSONObject();
        try {
            message.put(JSON_UUID, getUUID());
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }

        sendLicenceMsgToServer("licenceInstallList", message, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                if (result == null) return;
                try {
                    JSONObject o = new JSONObject(result);

                    showInstallUpdateDialog(o.getJSONArray("details"));

                } catch (JSONException x) {
                    x.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the install list and renders it as cards in the grid.
     */
    public void getInstallListGrid() {
        JSONObject message = new JSONObject();
        try {
            message.put(JSON_UUID, getUUID());
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }

        sendLicenceMsgToServer("licenceInstallList", message, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                if (result == null) return;
                try {
                    JSONObject o = new JSONObject(result);

                    addInstallListToGrid(o.getJSONArray("details"));

                } catch (JSONException x) {
                    x.printStackTrace();
                }
            }
        });
    }

    /**
     * A null reply clears the grid; a reply without "details" is printed and leaves the old cards
     * in place.
     */
    public void getCartList() {
        JSONObject message = new JSONObject();
        try {
            message.put(JSON_UUID, getUUID());
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }

        sendLicenceMsgToServer("cartList", message, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                try {
                    if (result == null) {
                        addCartListToGrid(null);
                    } else {
                        JSONObject o = new JSONObject(result);
                        addCartListToGrid(o.getJSONArray("details"));
                    }
                } catch (JSONException x) {
                    x.printStackTrace();
                }
            }
        });
    }


    /**
     * The activity is captured before the request, because the callback runs later. The dialog
     * opens once any reply arrives, including a null one, and the reply text is not passed to it.
     */
    public void getAppNewVersion() {
        final Activity activity = getActivity();
        JSONObject message = new JSONObject();
        try {
            message.put(JSON_UUID, getUUID());
        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }
        final AppStoreFragmentVIP vip = this;
        sendLicenceMsgToServer("appNewVersion", message, PROGRESS_DIALOG_SHOW, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                try {
                    JSONObject o = new JSONObject();
                    o.put("a", "b");
                    AppNewVersionDetailsDialogVIP appDialog = new AppNewVersionDetailsDialogVIP(activity, vip, o);
                    appDialog.show();

                } catch (JSONException x) {
                    x.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for the settings screen by sending getScreen inside changeSettings. newWay
     * is the constant false, so the SettingsDialog path runs; its own listener dismisses the
     * progress dialog that sendMsgToServer opened.
     */
    public void getSettings() {

        final boolean newWay = false;
        JSONObject message = new JSONObject();
        JSONObject changeSettings = new JSONObject();

        try {
            changeSettings.put("getScreen", true);
            message.put("changeSettings", changeSettings);

        } catch (JSONException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }


        sendMsgToServer(message, new ConnectTask.PostExecuteListener() {

            @Override
            public void onPostExecute(String result) {
                dismissProgressDialog();
                if (newWay) {
                    showSettingsDialog(result);
                } else {
                    final SettingsDialog settingsDialog = new SettingsDialog(getActivity(), "Postavke", result);
                    settingsDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    // Only a save result sends the edited settings back; any other
                                    // way of closing the dialog discards them.
                                    if (settingsDialog.getResult() == SettingsDialog.RESULT_SAVE) {
                                        changeSettings(settingsDialog.getSettingsResult());
                                    }

                                }
                            });
                    settingsDialog.show();
                }
            }
        });

    }

    public void showSettingsDialog(String txt) {
    }

    @Override
    public void onCustomAction(String action, String data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes; the result is not acted on.
        Log.e(LOG_TAG, "onActivityResult( int requestCode:" + requestCode + " int resultCode:" + resultCode + " , Intent data );");
    }

    // periodic licence list polling is not started
    void timerStart() {
    }

    /**
     * A countdown of 30 seconds that ticks once a second. An existing timer is restarted instead
     * of being created again, so there is at most one timer.
     */
    void timerStart_OK() {
        if (timer != null) {
            setAppCounter("restart");
            timer.start();
        } else {

            timer = new CountDownTimer(30 * SEC, 1 * SEC) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction; for example 29500 ms remaining shows
                    // "update in 29 sec".
                    setAppCounter("update in " + millisUntilFinished / SEC + " sec");
                }

                @Override
                public void onFinish() {
                    setAppCounter("onFinish: done!");

                    // When a cycle ends, updates newer than the largest tsupdate shown are
                    // requested and the timer restarts, so polling repeats every 30 seconds until
                    // timerCancel.
                    String tsmax = getGUILicenceListTSMAX();
                    getLicenceListUpdate(tsmax);
                    timer.start();
                }
            }.start();
            setAppCounter("timer started");
        }
    }


    /**
     * Reports through setAppCounter whether there was a timer to cancel.
     */
    void timerCancel() {
        if (timer == null) {
            setAppCounter("timer is null");
        } else {
            timer.cancel();
            setAppCounter("timer canceled");
        }
    }

    /**
     * Builds a map from each card's code to its tsupdate. The first card missing either key ends
     * the scan, and the pairs gathered before it are returned.
     */
    private JSONObject getGUILicenceList() {

        JSONObject list = new JSONObject();
        System.out.println("AppStoreFragmentVIP.getGUILicenceList");
        try {

            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
            int num = container.getChildCount();
            System.out.println("container.getChildCount: " + num);
            for (int i = 0; i < num; i++) {
                View v = container.getChildAt(i);
                JSONObject x = (JSONObject) v.getTag();
                String code = x.getString(JSON_CODE);
                String tsupdate = x.getString("tsupdate");
                System.out.println(code + " : " + tsupdate);
                list.put(code, tsupdate);
            }

        } catch (JSONException x) {
            x.printStackTrace();
        }
        return list;
    }

    /**
     * Keeps the largest tsupdate by string comparison, which matches time order for equal-width
     * timestamps; for example "0930" and "1015" give "1015". An empty grid gives null, and a card
     * missing a key ends the scan with the maximum found so far.
     */
    private String getGUILicenceListTSMAX() {

        String tsmax = null;
        System.out.println("AppStoreFragmentVIP.getGUILicenceListTSMAX");
        try {

            FlowLayout container = (FlowLayout) getView().findViewById(R.id.productContainer);
            int num = container.getChildCount();
            System.out.println("container.getChildCount: " + num);
            for (int i = 0; i < num; i++) {
                View v = container.getChildAt(i);
                JSONObject x = (JSONObject) v.getTag();
                String code = x.getString(JSON_CODE);
                String ts = x.getString("tsupdate");

                if (tsmax == null) {
                    tsmax = ts;
                } else if (tsmax.compareTo(ts) < 0) {
                    tsmax = ts;
                }


            }

        } catch (JSONException x) {
            x.printStackTrace();
        }

        return tsmax;
    }


}
