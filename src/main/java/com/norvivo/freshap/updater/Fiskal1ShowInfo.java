/*
 * Activity that shows a one-button alert built from its intent: the MESSAGE extra gives the text
 * and the ACTION extra gives the button label. Pressing the button closes the activity. The dialog
 * is created while the options menu is being built.
 */
package com.norvivo.freshap.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.norvivo.freshap.R;

public class Fiskal1ShowInfo extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fiskal1_show_info);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_fiskal1_show_info, menu);

        Intent intent = getIntent();
        String msg = intent.getStringExtra("MESSAGE");
        String btn1Text = intent.getStringExtra("ACTION");
        // Without a MESSAGE extra, only the layout appears and the activity stays open.
        if (msg != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
            alertDialog.setTitle("Fiskal1 - Updater");
            alertDialog.setMessage(msg);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(btn1Text, new DialogInterface.OnClickListener() {
                // The button only finishes the activity; it sends no result back to the caller.
                public void onClick(DialogInterface dialog, int which) { finish(); } } );
            alertDialog.show();
        }


        return true;
    }
}
