/*
 * Base for fragments hosted by SetupWizard. Subclasses implement the error, logout and language
 * hooks that the activity calls. The base keeps at most one progress dialog open and reaches the
 * activity through the static SetupWizard.sw.
 */
package com.norvivo.freshap.fragment;

import android.app.ProgressDialog;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.Lang;
import com.norvivo.freshap.R;
import com.norvivo.freshap.SetupWizard;

public abstract class BaseFragment extends Fragment {
    private ProgressDialog ringProgressDialog = null;

    abstract public void showError(String errorText);

    abstract public void showError();

    abstract public void handleLogout();

    abstract public void languageChange(String code);

    /**
     * The dismissal is posted to a Handler on the calling thread's looper after ms milliseconds.
     * It closes the dialog only if one is showing then.
     */
    void delay(int ms) {
        Handler handler = new Handler();
        // The Runnable below will be executed after the given delay time
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                // The field is read when the Runnable fires, not when it is posted, so it closes
                // whichever dialog is current at that moment.
                if (ringProgressDialog != null && ringProgressDialog.isShowing())
                    ringProgressDialog.dismiss();
            }
        }, ms);
    }

    public void dismissProgressDialog() {
        delay(FreshApSettings.progressDialogCloseDelay);
    }

    protected void showProgressDialog() {
        // Runs before the two strings are read.
        setLang();
        final String title = getString(R.string.title_please_wait);
        final String msg = getString(R.string.msg_waiting_for_response);
        // Only one dialog is shown at a time; a dismissal still pending from an earlier delay will
        // close this new one if it is showing when it fires.
        if (ringProgressDialog != null && ringProgressDialog.isShowing())
            ringProgressDialog.dismiss();
        ringProgressDialog = new ProgressDialog(getActivity(), R.style.my_progress_dialog_theme);
        ringProgressDialog.setTitle(title);
        ringProgressDialog.setMessage(msg);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.show();
    }

    void setLang(){
        SetupWizard sw=SetupWizard.sw;
        // sw is null until the activity's onCreate has run, so this does nothing before then.
        if (sw == null)
            return;
        Lang lang = new Lang(sw);
        lang.setStored();
    }

    String getLang(){
        SetupWizard sw=SetupWizard.sw;
        // Returns the literal text "null", not a null reference.
        if (sw == null)
            return "null";
        Lang lang = new Lang(sw);
        return lang.get();
    }

    String getUUID() {
        // Needs SetupWizard.sw to be set, which happens in the activity's onCreate.
        return SetupWizard.sw.getUUID();
    }

}
