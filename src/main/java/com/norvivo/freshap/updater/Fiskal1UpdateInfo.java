/*
 * Update prompt that shows the version notes of pending APKs and lets the user install them or
 * postpone. onCreate reads either an ApplicationApk list or a PropsData list from the intent. The
 * Upgrade button runs Fiskal1InstallService's install methods on an AsyncTask, passing this
 * activity as the starter of installer intents and feeding download percentages into a progress
 * dialog. The Cancel button stores the time of the next online check in shared preferences and
 * ends the process.
 */
package com.norvivo.freshap.updater;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvivo.freshap.PropsData;
import com.norvivo.freshap.R;
import com.sydaria.freshap.jsonrpc.msg.application.ApplicationApk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fiskal1UpdateInfo extends Activity implements View.OnClickListener {
	Intent originalIntent;
	ProgressDialog ringProgressDialog = null;
	List <PropsData> toInstall = null;
	/**
	 * After onCreate, exactly one of these two lists is non-null, and the install task uses
	 * toInstallNew when it is set.
	 */
	List <ApplicationApk> toInstallNew = null;
	@Override
	public void onClick(View v) {
			Log.d(this.getClass().getName(), "onClick");
		if (v.getId() == R.id.btnCancel) {
			SharedPreferences prfs = getApplicationContext().getSharedPreferences("Prefs_Fiskal1UpdateChecker",
					  android.content.Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor prefsEdit = prfs.edit();
			// Sets the next check MINUTES_NAG_THRESHOLD minutes from now, converted to
			// milliseconds.
			long nextCallTime = System.currentTimeMillis()+(60*1000L*Fiskal1UpdaterService.MINUTES_NAG_THRESHOLD);
		      prefsEdit.putLong("nextOnlineCheck", nextCallTime);
		      // commit writes synchronously, so the value is saved before the process is killed on
		      // the next line.
		      prefsEdit.commit();
			android.os.Process.killProcess(android.os.Process.myPid());

			finish();
		} else {
	         ringProgressDialog = new ProgressDialog(this);
	         ringProgressDialog.setMessage("0%");
	         ringProgressDialog.setTitle(getString(R.string.title_please_wait));
	         ringProgressDialog.setIndeterminate(true);
	         ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	         ringProgressDialog.setCancelable(true);
	         ringProgressDialog.show();
	         
	     	Button btn = (Button) findViewById(R.id.btnUpgrade);
	     	// Both buttons are disabled so further clicks cannot start a second install task while
	     	// this one runs.
	     	btn.setEnabled(false);
	     	btn = (Button) findViewById(R.id.btnCancel);
	     	btn.setEnabled(false);
	         
	         new InstallTask().execute();

		}
	}

	private class InstallTask extends AsyncTask<String, Integer, Void> {

		private  ProgressDialog progressDialog;

		/*
		 * (Non-Javadoc)
		 *
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(String... params) {
			// The installer is created with new instead of being started as a service. Installs
			// therefore run on this background thread, and installer intents are started from the
			// activity.
			Fiskal1InstallService objFiskalInstall = new Fiskal1InstallService();
			objFiskalInstall.activity = Fiskal1UpdateInfo.this;
			if(toInstallNew != null){
				objFiskalInstall.installListaNew(toInstallNew, Fiskal1UpdateInfo.this, new Fiskal1InstallService.DownloadProgressListener() {
					@Override
					public void updateProgress(final String apk, final int progress) {

						// publishProgress forwards each percentage to onProgressUpdate on the UI
						// thread.
						publishProgress(progress);
					}
				});
			}
			else {
				objFiskalInstall.installLista(toInstall, Fiskal1UpdateInfo.this,new Fiskal1InstallService.DownloadProgressListener() {
					@Override
					public void updateProgress(final String apk, final int progress) {

						publishProgress(progress);
					}
				});
			}

			return null;
		}

		/*
		 * (Non-Javadoc)
		 *
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the dialog and finishes whether or not the installs succeeded; the boolean
			// result is not checked.
			ringProgressDialog.dismiss();
			finish();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			// The first update switches the spinner from indeterminate to a 0–100 percent display.
			if(ringProgressDialog !=null) {
				ringProgressDialog.setProgress(progress[0]);
				ringProgressDialog.setMessage(progress[0] + "%");
				ringProgressDialog.setIndeterminate(false);
				ringProgressDialog.setMax(100);
				super.onProgressUpdate(progress);
			}
		}
	}
	
    @SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fiskal1_update_info);
       
     	Button btn = (Button) findViewById(R.id.btnUpgrade);
     	btn.setOnClickListener(this);
     	
     	btn = (Button) findViewById(R.id.btnCancel);
     	btn.setOnClickListener(this);
     	
     	originalIntent = getIntent();

     	// The ApplicationApk extra takes precedence. Otherwise a PropsData list is expected and
     	// must be present.
     	if(originalIntent.hasExtra("ApplicationApk")){
			List<ApplicationApk> listNew = new ArrayList<> ();
			 listNew = (List<ApplicationApk>) originalIntent.getSerializableExtra("ApplicationApk");
			toInstallNew = listNew;
			String message = "";
			 for (Iterator i = listNew.iterator(); i.hasNext();) {
				 ApplicationApk pde = (ApplicationApk) i.next();
				 // Tabs in the version info become line breaks, giving one block of notes per APK.
				 if (pde.getVersionInfo()!=null) message += pde.getVersionInfo().replace('\t', '\n')+"\n";
			 }
			 if (message.length()>0) {
				 TextView tv = (TextView) findViewById(R.id.txtMessage);
				 tv.setText(message);
			 }
		} else {
			List <PropsData> lista = new ArrayList<PropsData> ();
			lista = (List<PropsData>) originalIntent.getSerializableExtra("PropsDATA");
			toInstall = lista;
			String message = "";
			for (Iterator i = lista.iterator(); i.hasNext();) {
				PropsData pde = (PropsData) i.next();
				if (pde.versionInfo!=null) message += pde.versionInfo.replace('\t', '\n')+"\n";
				// Every PropsData entry waits for its install to finish, so the APKs are installed
				// one at a time.
				pde.waitForInstall = true;
			}
			// The layout's text stays unchanged when no entry has version info.
			if (message.length()>0) {
				TextView tv = (TextView) findViewById(R.id.txtMessage);
				tv.setText(message);
			}
		}

    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_fiskal1_update_info, menu);
        return true;
    }
    

    
    
}
