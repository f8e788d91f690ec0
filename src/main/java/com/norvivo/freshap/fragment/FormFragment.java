/*
 * Runs a multi-step form wizard whose steps come from a server: each request is a JSON object with
 * the device uuid, an optional stateId, back and data triple, the app version and the language,
 * posted through ConnectTask to the servlet. The reply either opens the update screen or is kept
 * as inForm and drawn by refreshView as a breadcrumb strip, a title and a form built by
 * FormBuilder inside mainForm. The back, retry and submit buttons and the custom actions raised by
 * built form elements all lead back to constructMessage. Submitted data is ResponseBuilder output
 * over mainForm plus specialData. The download lock is set when the view is created and reset to 0
 * in onStop and onDestroy.
 */
package com.norvivo.freshap.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.Lang;
import com.norvivo.freshap.PropsData;
import com.norvivo.freshap.R;
import com.norvivo.freshap.SetupWizard;
import com.norvivo.freshap.updater.Fiskal1UpdateInfo;
import com.norvivo.freshap.util.ConnectTask;
import com.norvivo.freshap.util.CustomActionCallback;
import com.norvivo.freshap.util.FormBuilder;
import com.norvivo.freshap.util.GeoLocation;
import com.norvivo.freshap.util.ResponseBuilder;
import com.norvivo.freshap.widget.CommonDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFragment extends BaseFragment implements
        View.OnClickListener, CustomActionCallback {

    String TAG = "### FormFragment ### ";
    private final static String TAG_SWITCH_TO_STORE = "switchToStore";

    /**
     * Steps collected on the client across replies. refreshView appends to it and popBreadcrumb
     * drops the last entry; the whole list is redrawn on each refresh.
     */
    private JSONArray breadcrumbs = new JSONArray();

    private Button btnFormRetry;

    private View btnFormSubmit;

    /**
     * The static errorMsg and date are shared by every instance. A null errorMsg means no error,
     * and that is what lets hideError act.
     */
    static String errorMsg ="";
    static String date = "";
    private TextView errorView;
    /**
     * Acts only when errorMsg is null, so after showError(String) exactly one of showError() and
     * hideError() changes the view.
     */
    public  void hideError(){
        if (errorMsg != null) return;
        SetupWizard.sw.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    if (errorView!=null)
                        errorView.setVisibility(View.GONE);
                } catch (Exception e) {
                    ACRAhandle.printStackTrace(e);
                }
            }
        });
    }
    @Override
    public  void showError(){
        // Shows the text " <timestamp> <msg><ERROR_COMMUNICATION text>" and relabels the retry
        // button. There is no separator between msg and the resource text. Does nothing if there
        // is no message or the view is not inflated yet.
        if (errorMsg == null) return;
        if (errorView == null) return;
        if (btnFormRetry!=null)
            btnFormRetry.setOnClickListener(this);
        final Context context=SetupWizard.context;
        final String errorCommunication=context.getString(R.string.ERROR_COMMUNICATION);
        final String textRetry =context.getString(R.string.word_retry);
        final String message=" "+date+ " "+errorMsg+errorCommunication;
        SetupWizard.sw.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    if (errorView!=null) {
                        errorView.setText(message);
                        errorView.setVisibility(View.VISIBLE);
                    }
                    if (btnFormRetry!=null)
                        btnFormRetry.setText(textRetry);
                } catch (Exception e) {
                    ACRAhandle.printStackTrace(e);
                }
            }
        });
    }
    @Override
    public  void showError(String msg){
        // errorMsg and date are static and shared by every instance; errorView is this one's.
        errorMsg = msg;
        date = getTS();
        // "ok" clears the error. For example, showError("ok") sets errorMsg to null, so
        // showError() returns at once and hideError() hides the view. showError("timeout") shows
        // the error instead, and hideError() returns.
        if ("ok".equals(errorMsg)){
            errorMsg = null;
        }
        showError();
        hideError();
    }
    /**
     * Local time at second precision, using the device's default zone and locale.
     */
    String getTS() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
    @Override
    public void languageChange(String language){
        FormBuilder.getInstance().languageChange(language);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private LinearLayout.LayoutParams params;
    private LinearLayout layoutWizard;

    private TextView tvFormTitle;
    private LinearLayout mainForm;
    private String tag = getClass().getName();

    /**
     * The last request built by constructMessage; it is what onSaveInstanceState stores.
     */
    private JSONObject outForm;

    /**
     * The last server reply that was not a force update. onCustomAction reads its stateId for
     * generic actions.
     */
    private JSONObject inForm;

    /**
     * Extra JSON objects keyed by name, filled by the "hwData" action and passed to
     * ResponseBuilder on every later response. Nothing in this class removes entries.
     */
    private HashMap<String, JSONObject> specialData = new HashMap<String, JSONObject>();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both forms are saved as JSON strings under the keys "inForm" and "outForm".
        if(inForm != null)
            outState.putString("inForm", inForm.toString());
        if(outState != null)
            outState.putString("outForm", outForm.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the creation time as the download lock; onStop and onDestroy reset it to 0.
        FreshApApplication.setDownloadLock(System.currentTimeMillis());
        Log.d(tag, "onCreateView");
        // A new container is made for each view. refreshView later wraps it in a ScrollView inside
        // form_holder.
        mainForm = new LinearLayout(getActivity());
        LinearLayout.LayoutParams paramsInit = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainForm.setOrientation(LinearLayout.VERTICAL);
        mainForm.setLayoutParams(paramsInit);

        View rootView = inflater
                .inflate(R.layout.fragment_form_builder, container, false);

        tvFormTitle = (TextView) rootView.findViewById(R.id.tvFormTitle);
        layoutWizard = (LinearLayout) rootView.findViewById(R.id.layoutWizard);
        btnFormRetry = (Button) rootView.findViewById(R.id.btnFormRetry);
        btnFormSubmit = rootView.findViewById(R.id.btnFormSubmit);
        errorView = (TextView) rootView.findViewById(R.id.errorTextx);
        // Sends the first request, with no stateId, so the server picks the starting step.
        constructMessage();
        return rootView;
    }

    @Override
    public void onDestroy() {
        FreshApApplication.setDownloadLock(0);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        FreshApApplication.setDownloadLock(0);
        super.onStop();
    }

    private void constructMessage() {
        constructMessage(null, null, false);
    }

    /**
     * A progress dialog stays up until sendToServer's listener dismisses it. back and data are
     * added only when stateId is non-null. Calls with a null stateId, such as the back, retry and
     * submit buttons, therefore send neither. On a JSONException the partly filled object is still
     * stored and sent.
     */
    public void constructMessage(String stateId, String data, boolean back) {
        showProgressDialog();
        JSONObject obj = new JSONObject();
        try {
            obj.put("uuid", SetupWizard.sw.getUUID());

            if (stateId != null) {
                obj.put("back", back);
                obj.put("stateId", stateId);
                obj.put("data", data);
            }
            obj.put("vip", true);
            obj.put("freshapversion", FreshApApplication.getVersion());
            obj.put("language", new Lang(getContext()).get());
        } catch (JSONException e) {
            ACRAhandle.e(e);
        }

        outForm = obj;

        sendToServer(outForm.toString());

    }

    private void sendToServer(String jsonToSend) {

        ConnectTask connectTask = new ConnectTask(new ConnectTask.PostExecuteListener() {
            @Override
            public void onPostExecute(String result) {
                // The dialog is dismissed before the result is checked, so it closes even on a
                // null or empty reply. Such a reply leaves the screen unchanged.
                dismissProgressDialog();
                if (result != null
                        && !result.equals("")) {
                    try {
                        JSONObject jo = new JSONObject(result);

                        //check force update
                        if (jo.has("forceupdate")
                                && "true".equals(jo.getString("forceupdate"))) {

                            List<PropsData> properties = new ArrayList<>();
                            Intent intent = new Intent(getActivity(),
                                    Fiskal1UpdateInfo.class);

                            // A single PropsData is built from apk, package, version (as an int)
                            // and description. If any key is missing a JSONException is thrown,
                            // the catch below reports it, and the update screen is not opened.
                            properties.add(new PropsData(jo.getString("apk"),
                                    jo.getString("package"), jo.getInt("version"),
                                    jo.getString("description")));


                            intent.putExtra("PropsDATA",
                                    (Serializable) properties);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            inForm = jo;
                            String activity = "form";
                            // This is a substring test on the raw reply. Any occurrence of "form",
                            // even inside a value, selects the form branch.
                            if (!result.contains(activity))
                                activity = TAG_SWITCH_TO_STORE;
                            refreshView(activity, jo);
                        }
                    } catch (Exception e) {
						ACRAhandle.e(e);
                    }
                }
            }
        });
        connectTask
                .execute("https://api.example/FreshApServerME/FreshApServlet", jsonToSend);
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick v.getId(): " + v.getId());
        switch (v.getId()) {
            case R.id.btnFormBack:
                // The last breadcrumb is dropped locally before asking the server for the previous
                // step.
                popBreadcrumb();

                constructMessage(null, "", true);
                break;
            case R.id.btnFormRetry:
                constructMessage();
                break;
            case R.id.btnFormSubmit:
                // Nothing is sent while FormBuilder reports invalid input.
                if (FormBuilder.getInstance().isValid()) {
                    constructMessage(null, ResponseBuilder.buildResponse(mainForm, specialData), false);
                }
                break;
        }
    }

    /**
     * Copies every entry except the last into a new array. For example, [A,B,C] becomes [A,B]. An
     * array of zero or one entries becomes empty.
     */
    public void popBreadcrumb() {
        JSONArray array = new JSONArray();

        for (int i = 0; i < breadcrumbs.length() - 1; i++) {
            try {
                array.put(i, breadcrumbs.opt(i));
            } catch (JSONException e) {
                ACRAhandle.e(e);
            }
        }
        breadcrumbs = array;
    }




    private void refreshView(String activity, JSONObject form) {
        // switchToStore returns false, so this early return is never taken. Store switching
        // happens in the TAG_SWITCH_TO_STORE branch below.
        if (switchToStore(form))
            return;
        View rootView = getView();

        if (activity.equalsIgnoreCase("form")) {
            try {
                JSONArray formElements = null;
                JSONObject dictionary = null;

                // The dictionary is optional and stays null if it is missing. "form" and its
                // "breadcrumbs" are required; without them the JSONException handler shows
                // unexpected_response.
                try {
                    dictionary = form.getJSONObject("dictionary");
                } catch (Exception e) {
                }

                final JSONObject formObj = form.getJSONObject("form");

                final JSONArray cBreadcrumbs = formObj
                        .getJSONArray("breadcrumbs");


                // Only the server's first breadcrumb is used. It is appended unless it equals the
                // stored last one as JSON text, so replies for the same step do not add
                // duplicates. For example, with stored [A,B], a server list [B] changes nothing
                // and [C] gives [A,B,C].
                if (cBreadcrumbs != null && cBreadcrumbs.length() > 0) {
                    if (breadcrumbs.length() != 0) {
                        if (!(breadcrumbs.getJSONObject(breadcrumbs.length() - 1)
                                .toString()).equals(cBreadcrumbs.getJSONObject(0)
                                .toString())) {
                            breadcrumbs.put(cBreadcrumbs.get(0));
                        }
                    } else
                        breadcrumbs.put(cBreadcrumbs.get(0));
                }


                int orientation = getResources().getConfiguration().orientation;

                // Both branches share a top margin of 5. The left margin is 1 in portrait and 5 in
                // landscape. The one params object is reused by every breadcrumb label.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(1, 5, 0, 0);
                } else {
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(5, 5, 0, 0);
                }

                tvFormTitle.setText(formObj.getString("info"));

                // The strip is rebuilt from scratch each time. Every breadcrumb needs "ord",
                // "desc" and "current", or the JSONException handler takes over.
                layoutWizard.removeAllViews();

                for (int i = 0; i < breadcrumbs.length(); i++) {
                    JSONObject obj = breadcrumbs.getJSONObject(i);
                    String number = obj.getString("ord");
                    String description = obj.getString("desc");

                    TextView tvNumber = new TextView(getActivity());

                    // Numbers are shown as "ord."; for example, "2" becomes "2.".
                    tvNumber.setText(number + ".");
                    tvNumber.setTextColor(Color.WHITE);
                    tvNumber.setGravity(Gravity.CENTER);
                    tvNumber.setTypeface(null, Typeface.ITALIC);

                    if (obj.getBoolean("current")) {
                        tvNumber.setBackgroundResource(R.drawable.circle);
                    }

                    tvNumber.setLayoutParams(params);

                    TextView tvDescription = new TextView(getActivity());

                    tvDescription.setText(description);
                    tvDescription.setTextColor(getResources().getColor(
                            R.color.dark_gray_text));

                    // The current step gets a bold italic description and a white number. Other
                    // steps get an italic description and a red number, which overrides the white
                    // set above.
                    if (obj.getBoolean("current")) {
                        tvDescription.setTypeface(null, Typeface.BOLD_ITALIC);
                        tvNumber.setTextColor(Color.WHITE);
                    } else {
                        tvDescription.setTypeface(null, Typeface.ITALIC);
                        tvNumber.setTextColor(Color.RED);
                    }

                    tvDescription.setLayoutParams(params);

                    layoutWizard.addView(tvNumber);
                    layoutWizard.addView(tvDescription);
                }

                if (formObj.getBoolean("isError"))
                    tvFormTitle.setTextColor(Color.RED);
                try {
                    // "elements" is optional; a null array is passed to FormBuilder when it is
                    // absent.
                    formElements = formObj.getJSONArray("elements");
                } catch (Exception ex) {
                }
                TextView v = new TextView(getActivity());
                mainForm.addView(v);
                // This fragment is passed as the callback for onCustomAction from the built
                // elements.
                FormBuilder.getInstance().constructForm(getActivity(),
                        formElements, dictionary, mainForm, this);
                btnFormSubmit = rootView
                        .findViewById(R.id.btnFormSubmit);
                btnFormSubmit.setEnabled(true);
                btnFormSubmit.setOnClickListener(this);
                // The retry button is hidden once a form has been drawn successfully.
                btnFormRetry.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.btnFormBack)
                        .setOnClickListener(this);
            } catch (JSONException e) {
				ACRAhandle.e(e);
                tvFormTitle.setText(R.string.unexpected_response);
                tvFormTitle.setTextColor(Color.RED);

            }

        } else if (activity.equalsIgnoreCase("no_conn")) {

            tvFormTitle.setText(R.string.no_connection);
            tvFormTitle.setTextColor(Color.RED);
            btnFormRetry.setVisibility(View.INVISIBLE);
            btnFormRetry.setOnClickListener(this);
            btnFormSubmit.setEnabled(false);

        } else if (activity.equalsIgnoreCase(TAG_SWITCH_TO_STORE)) {

            try {
                // A true switchToStore flag opens the store through the hosting SetupWizard and
                // then sends a logout request. A missing flag is ignored.
                if (form.getBoolean(TAG_SWITCH_TO_STORE)) {

                    ((SetupWizard) getActivity()).showStore();
                    handleLogout();
                }
            } catch (JSONException e) {
            }

        } else {
            tvFormTitle.setText(R.string.unexpected_response);
            tvFormTitle.setTextColor(Color.RED);
        }

        ScrollView sv = new ScrollView(getActivity());
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        sv.setHorizontalScrollBarEnabled(true);
        sv.setScrollbarFadingEnabled(true);

        // A view can have only one parent. Clearing the old parent detaches mainForm so that
        // addView below does not throw. Each refresh adds a new ScrollView to form_holder, and the
        // earlier one is left empty.
        ViewGroup parent=(ViewGroup)mainForm.getParent();
        if (parent != null) {
            parent.removeAllViews();

        }
        sv.addView(mainForm);

        LinearLayout ll = ((LinearLayout) rootView.findViewById(R.id.form_holder));
        ll.addView(sv);
        Log.d(tag, "build forme gotov");
    }

    void newPasswordDialogShow(){
        final Context ma=SetupWizard.sw;
        final Lang lang=new Lang(ma);
        // Lang is built from SetupWizard.sw before the strings are read.
        lang.setStored();
        String title=ma.getString(R.string.NEW_PASSWORD_TITLE);
        String content=ma.getString(R.string.NEW_PASSWORD_DESCRIPTION);
        String button1=ma.getString(R.string.button_cancel);
        String button2=ma.getString(R.string.button_ok);
        // The first argument, newPasswordRequest, receives a String and sends it as the mobile
        // number.
        CommonDialog dialog = new CommonDialog(this::newPasswordRequest,
                null, getActivity(), null, title, content, "", button1,button2);
        dialog.show();
    }
    /**
     * Posts the mobile number and uuid to the password endpoint. The reply, null or not, goes to
     * newPasswordResponse.
     */
    void newPasswordRequest(String phoneNumber){
        hideKeyboard(getActivity());
        final JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phoneNumber);
            obj.put("uuid", SetupWizard.sw.getUUID());
        } catch (Exception e){
            ACRAhandle.printStackTrace(e);
        }
        ConnectTask connectTask = new ConnectTask(new ConnectTask.PostExecuteListener() {
            @Override
            public void onPostExecute(String serverResponse) {
                newPasswordResponse(serverResponse);
            }
        });
        connectTask.execute("https://api.example/FreshApServerME/rest/v1/user/tenantGenerateNewPassword",obj.toString());
    }
    void newPasswordResponse(String serverResponse){
        Log.e(TAG,"newPasswordResponse: "+serverResponse);
        final Context ma=SetupWizard.sw;
        final Lang lang=new Lang(ma);
        lang.setStored();
        String title=ma.getString(R.string.NEW_PASSWORD_TITLE);
        String content;
        // Only a null reply counts as failure. Any non-null reply, even an empty one, shows the OK
        // text.
        if (serverResponse == null)
            content = ma.getString(R.string.NEW_PASSWORD_DESCRIPTION_ERROR);
        else
            content = ma.getString(R.string.NEW_PASSWORD_DESCRIPTION_OK);
        String button2=ma.getString(R.string.button_ok);
        CommonDialog dialog = new CommonDialog(null,
                null, getActivity(), null, title, content, null, null,button2);
        dialog.show();
    }

    /**
     * activity must be non-null, and getActivity() returns null once the fragment is detached. A
     * flag of 0 asks for no extra hide conditions.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCustomAction(String arg, String data) {
        try {
            hideKeyboard(getActivity());
            if (arg.equals("registerLogin")) {
                if (FormBuilder.getInstance().isValid()) {
                    constructMessage("registerState", ResponseBuilder.buildResponse(mainForm, specialData), false);
                }
            } else if(arg.equals("newPass")){
                newPasswordDialogShow();
            }
            else if (arg.equals("hwData")) {
                // Place device info (only the legacy UUID) into the response data.
                JSONObject deviceInfoJson = new JSONObject();
                deviceInfoJson.put("legacy_uuid", FreshApApplication.legacyUUID);
                specialData.put("legacy_uuid", deviceInfoJson);
                Log.d(TAG, "legacy uuid: " + FreshApApplication.legacyUUID);
                // loc[0] is stored as "long" and loc[1] as "lat", under the key "location".
                if (data.equals("location")) {
                    final String loc[] = GeoLocation.getGeoLocation(getActivity());
                    JSONObject obj=new JSONObject();
                    obj.put("long", loc[0]);
                    obj.put("lat", loc[1]);

                    specialData.put(data, obj);
                }
            } else {
                // The stateId comes from the last reply, and the response is sent without the
                // validity check used on submit.
                String stateId = inForm.getString("stateId");
                String response = ResponseBuilder.buildResponse(mainForm, specialData);
                Log.e(TAG, "onCustomAction:   json: " + response);
                Log.e(TAG, "onCustomAction: action: " + arg);
                JSONObject obj = new JSONObject(response);
                obj.put("action", arg);
                constructMessage(stateId, obj.toString(), false);
            }
        } catch (Exception e) {
            ACRAhandle.e(e);
        }
    }

    @Override
    public void handleLogout() {
        try {
            final JSONObject obj = new JSONObject();
            final JSONObject logoutData = new JSONObject();

            logoutData.put("globalAction","logout");
            try {
                obj.put("uuid", SetupWizard.sw.getUUID());
                obj.put("back", false);
                obj.put("stateId", "logout");
                obj.put("data", logoutData.toString());

            } catch (JSONException e) {
                ACRAhandle.e(e);
            }
            obj.put("data",logoutData.toString());

            // The logout request runs in the background, queued before later requests.
            new ConnectTask(new ConnectTask.PostExecuteListener() {

                @Override
                public void onPostExecute(String serverResponse) {
                }
            }).execute("https://api.example/FreshApServerME/FreshApServlet",obj.toString());
        } catch (final Exception e){
            ACRAhandle.e(e);
        }
    }

    /**
     * Always false here, so refreshView never returns early.
     */
    boolean switchToStore(JSONObject form) {
        return false;
    }

}
