/*
 * Collects a licence number as the second setup-wizard step and checks it in the background.
 * Typing enables Next only at exactly 14 characters. Next starts a CheckLicenceTask with the
 * entered text; its doInBackground turns a JSON reply into a LicenseInfo, and its onPostExecute,
 * back on the UI thread, shows the outcome as a toast. Back swaps the wizard container to a fresh
 * SelectLanguageFragment that gets the same SetupFragmentsAdapter.
 */
package com.norvivo.freshap.old;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvivo.freshap.LicenseInfo;
import com.norvivo.freshap.R;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterLicenseFragment extends Fragment implements View.OnClickListener{
/**
 * Log tag, also read by CheckLicenceTask from the enclosing fragment.
 */
private String tag = this.getClass().getName();
private Button btnNext, btnBack;
private EditText etLicenceNumber;
private SetupFragmentsAdapter sfa;

public EnterLicenseFragment(){}

/**
 * Keeps the wizard adapter only so it can be handed on to the language step when Back is pressed.
 */
public EnterLicenseFragment(SetupFragmentsAdapter sfa){
	this.sfa = sfa;
}

@Override
public View getView() {
	return super.getView();
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.fragment_setup_wizard_license, container, false);
	btnNext = (Button) v.findViewById(R.id.btnNext);
	btnNext.setEnabled(false);
	btnBack = (Button) v.findViewById(R.id.btnBack);
	
	etLicenceNumber = (EditText) v.findViewById(R.id.etLicence);
	// The text is set before the watcher is attached, so no onTextChanged fires for it and Next
	// stays disabled until the user edits the field.
	etLicenceNumber.setText("HRAA-TEST-0123");
	
	
	etLicenceNumber.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// a complete licence number is 14 characters long
			if(etLicenceNumber.getText().length() == 14){
				btnNext.setEnabled(true);
			}else{
				btnNext.setEnabled(false);
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	});
	
	btnBack.setOnClickListener(this);
	btnNext.setOnClickListener(this);
	return v;
}

@Override
public void onClick(View v) {
	if(v.getId() == btnNext.getId()){
		
		CheckLicenceTask clit = new CheckLicenceTask();
		clit.execute(new String[]{etLicenceNumber.getText().toString()});
		// Disabled so a second tap cannot start another check; only the text watcher enables it
		// again.
		btnNext.setEnabled(false);
	}
	
	if(v.getId() == btnBack.getId()){
		// Replaces whatever fills setup_wizard_fragment instead of moving the pager, and passes
		// sfa on so the new fragment also has the adapter.
		getFragmentManager().beginTransaction().replace(R.id.setup_wizard_fragment, new SelectLanguageFragment(sfa)).commit();
	}
	
}
/**
 * Background task to check licence
 *
 */
public class CheckLicenceTask extends AsyncTask<String, Integer, LicenseInfo>{

	/**
	 * Expects a JSON array. Element 0 holds a "licence" array whose first object carries
	 * licence_status and licence_message, and element 2 holds a "formular" object. Any missing key
	 * or index throws JSONException, which is reported silently through ACRA and ends in a null
	 * result.
	 */
	@Override
	protected LicenseInfo doInBackground(String... params) {

			/**
			 * JSONArray vraćeni array JSON objekata, svaki od njih je jedan blok
			 */
				try {
					String ret = "";
						
						JSONArray json = new JSONArray(ret);
						Log.d(getClass().getName(), "j.length()"+json.length());
						JSONObject licence_blok = json.getJSONObject(0);/**Dohvacamo prvi blok u kojem se nalazi informacija o ispravnosti licence*/
						Log.d(tag, licence_blok.toString());
						
						JSONArray licence = licence_blok.getJSONArray("licence");/**Dohvacama sadržaj bloka unutar kojeg se nalazi staus i poruka*/
						
						JSONObject first_blok = licence.getJSONObject(0);/**Dohvaćamo objekt iz prvog bloka*/
						
						Log.d(tag, licence.toString());
						Log.d(getClass().getName(), licence.toString());
					 JSONObject formular_blok = json.getJSONObject(2);
					String status = first_blok.getString("licence_status"); //licence_invalid, licence_valid
					if(status.equalsIgnoreCase("licence_valid"))
						Log.d(this.getClass().getName(), "licence valid");
					else Log.d(this.getClass().getName(), "licence invalid");
					
					return new LicenseInfo(status, 
							first_blok.getString("licence_message"),
							formular_blok.getJSONObject("formular"));
					
				} catch (JSONException e) {
					ACRA.getErrorReporter().handleSilentException(e);
					e.printStackTrace();
				}
				
				return null;
		
	}
	
	@Override
	protected void onPostExecute(LicenseInfo li){
		super.onPostExecute(li);
		// A null result and a valid licence without a formular both get the same "server
		// unavailable" toast. Any status other than licence_valid, compared ignoring case, shows
		// the server's message.
		if(li != null){
			Log.d(getClass().getName(),li.toString());
			if(li.getStatus().equalsIgnoreCase("licence_valid")){
				if(li.getFormular()!=null)
					
					Toast.makeText(getActivity(), li.getMesssage(), Toast.LENGTH_LONG).show();
				else{
					Toast.makeText(getActivity(), getActivity().getString(R.string.update_server_temporarily_unavailable_please_try_later), Toast.LENGTH_LONG).show();
				}
			}else{
				/**
				 * This must be licence invalid
				 */
				Toast.makeText(getActivity(), li.getMesssage(), Toast.LENGTH_LONG).show();
			}
		}else{
			
			Toast.makeText(getActivity(), getActivity().getString(R.string.update_server_temporarily_unavailable_please_try_later), Toast.LENGTH_LONG).show();
		}
		
	}

}
}
