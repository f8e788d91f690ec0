/*
 * First setup-wizard step: lists five languages with the device's language on top, lets the user
 * pick one, then sends the chosen code with the device UUID to a server. onCreateView builds the
 * lng array and the adapter. onItemClick stores the picked code in the lang field and enables
 * Next. onClick shows a progress dialog and runs ConnectTask, whose onPostExecute dismisses it.
 * The lng array, the lang field and the dialog are shared between these callbacks, so clicks only
 * work after onCreateView has run.
 */
package com.norvivo.freshap.old;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norvivo.freshap.FormResponse;
import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.R;

import java.util.Locale;

public class SelectLanguageFragment extends Fragment implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {
	private Button btnNext;
	private ListView lvLanguages;
	private SetupFragmentsAdapter sfa;
	/**
	 * Application context kept for FreshApApplication.getUUID when Next is pressed.
	 */
	Context myApp;

	/**
	 * Chosen language code; it stays empty until a row is clicked.
	 */
	private String lang = "";

	public SelectLanguageFragment() {
	}

	public SelectLanguageFragment(SetupFragmentsAdapter sfa) {
		this.sfa = sfa;
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_setup_wizard_language, container, false);

		myApp = getActivity().getApplicationContext();

		lvLanguages = (ListView) v.findViewById(R.id.lvLanguage);

		// There are always five entries; each branch only changes their order.
		lng = new Language[5];

		// This local shadows the lang field and only decides the order of the list. The field
		// itself is set in onItemClick.
		String lang = Locale.getDefault().getLanguage();
		Log.d("", "Jezik uređaja je " + lang);
		// The device language goes first and the rest follow in a fixed order. For example "cs"
		// gives cz, hr, en, si, rs. Matching ignores case.
		if (lang.equalsIgnoreCase("hr")) {
			lng[0] = new Language(getString(R.string.hr_name),
					getString(R.string.hr_frase),
					getString(R.string.hr_short));
			lng[1] = new Language(getString(R.string.cz_name),
					getString(R.string.cz_frase),
					getString(R.string.cz_short));
			lng[2] = new Language(getString(R.string.en_name),
					getString(R.string.en_frase),
					getString(R.string.en_short));
			lng[3] = new Language(getString(R.string.si_name),
					getString(R.string.si_frase),
					getString(R.string.si_short));
			lng[4] = new Language(getString(R.string.rs_name),
					getString(R.string.rs_frase),
					getString(R.string.rs_short));
		} else if (lang.equalsIgnoreCase("cs")) {
			lng[0] = new Language(getString(R.string.cz_name),
					getString(R.string.cz_frase),
					getString(R.string.cz_short));
			lng[1] = new Language(getString(R.string.hr_name),
					getString(R.string.hr_frase),
					getString(R.string.hr_short));
			lng[2] = new Language(getString(R.string.en_name),
					getString(R.string.en_frase),
					getString(R.string.en_short));
			lng[3] = new Language(getString(R.string.si_name),
					getString(R.string.si_frase),
					getString(R.string.si_short));
			lng[4] = new Language(getString(R.string.rs_name),
					getString(R.string.rs_frase),
					getString(R.string.rs_short));
		} else if (lang.equalsIgnoreCase("en")) {
			lng[0] = new Language(getString(R.string.en_name),
					getString(R.string.en_frase),
					getString(R.string.en_short));
			lng[1] = new Language(getString(R.string.cz_name),
					getString(R.string.cz_frase),
					getString(R.string.cz_short));
			lng[2] = new Language(getString(R.string.hr_name),
					getString(R.string.hr_frase),
					getString(R.string.hr_short));
			lng[3] = new Language(getString(R.string.si_name),
					getString(R.string.si_frase),
					getString(R.string.si_short));
			lng[4] = new Language(getString(R.string.rs_name),
					getString(R.string.rs_frase),
					getString(R.string.rs_short));

		} else if (lang.equalsIgnoreCase("si") || lang.equalsIgnoreCase("sl")) {// u
																				// slovenskoj
																				// ili
																				// sloveniji
																				// sl
																				// je
																				// kod
			lng[0] = new Language(getString(R.string.si_name),
					getString(R.string.si_frase),
					getString(R.string.si_short));
			lng[1] = new Language(getString(R.string.cz_name),
					getString(R.string.cz_frase),
					getString(R.string.cz_short));
			lng[2] = new Language(getString(R.string.en_name),
					getString(R.string.en_frase),
					getString(R.string.en_short));
			lng[3] = new Language(getString(R.string.hr_name),
					getString(R.string.hr_frase),
					getString(R.string.hr_short));
			lng[4] = new Language(getString(R.string.rs_name),
					getString(R.string.rs_frase),
					getString(R.string.rs_short));
		} else if (lang.equalsIgnoreCase("sr")) {
			// Serbian goes first and Croatian takes the last slot: rs, cz, en, si, hr.
			lng[0] = new Language(getString(R.string.rs_name),
					getString(R.string.rs_frase),
					getString(R.string.rs_short));
			lng[1] = new Language(getString(R.string.cz_name),
					getString(R.string.cz_frase),
					getString(R.string.cz_short));
			lng[2] = new Language(getString(R.string.en_name),
					getString(R.string.en_frase),
					getString(R.string.en_short));
			lng[3] = new Language(getString(R.string.si_name),
					getString(R.string.si_frase),
					getString(R.string.si_short));
			lng[4] = new Language(getString(R.string.hr_name),
					getString(R.string.hr_frase),
					getString(R.string.hr_short));
		} else {// Tako poantično u slucaju da u nijednom slucaju nije niti jedo
				// od mogucnosti onda stavljamo hr po defaultu
			lng[0] = new Language(getString(R.string.hr_name),
					getString(R.string.hr_frase),
					getString(R.string.hr_short));
			lng[1] = new Language(getString(R.string.cz_name),
					getString(R.string.cz_frase),
					getString(R.string.cz_short));
			lng[2] = new Language(getString(R.string.en_name),
					getString(R.string.en_frase),
					getString(R.string.en_short));
			lng[3] = new Language(getString(R.string.si_name),
					getString(R.string.si_frase),
					getString(R.string.si_short));
			lng[4] = new Language(getString(R.string.rs_name),
					getString(R.string.rs_frase),
					getString(R.string.rs_short));
		}

		LanguageAdapter la = new LanguageAdapter(getActivity(),
				R.layout.language_row, lng);
		lvLanguages.setAdapter(la);
		// Only scrolls to the top and selects no row, so Next stays disabled until onItemClick
		// runs.
		lvLanguages.setSelection(0);

		btnNext = (Button) v.findViewById(R.id.btnNext);
		btnNext.setEnabled(false);

		lvLanguages.setOnItemClickListener(this);
		btnNext.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == btnNext.getId()) {

			// Shown before the task starts and kept in a field so that ConnectTask.onPostExecute
			// can dismiss it. Cancelling the dialog does not stop the task.
			ringProgressDialog = ProgressDialog.show(getActivity(),
					getString(R.string.title_please_wait),
					getString(R.string.msg_waiting_for_response), true);
			ringProgressDialog.setCancelable(true);
			// Stays disabled after the request; clicking a row enables it again.
			btnNext.setEnabled(false);
			ConnectTask gft = new ConnectTask();
			// The query string is country=<picked code>&uuid=<device UUID>.
			String str = "?country=" + lang + "&uuid=" + FreshApApplication.getUUID(myApp);
			String url = "https://server.example/AppServlet" + str;
			gft.execute(url);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes lng directly, which matches the list because the adapter was built
		// on the same array.
		lang = lng[position].getCode();
		btnNext.setEnabled(true);
	}

	/**
	 * Set in onClick and dismissed by ConnectTask.
	 */
	ProgressDialog ringProgressDialog = null;
	/**
	 * Filled in onCreateView and read in onItemClick.
	 */
	Language[] lng;

	class ConnectTask extends AsyncTask<String, Void, FormResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected FormResponse doInBackground(String... params) {
			// Yields no response, so onPostExecute receives null.
			return null;

		}

		@Override
		protected void onPostExecute(FormResponse result) {
			// Dismisses the dialog whatever the result; the result itself is not used.
			ringProgressDialog.dismiss();

		}
	}

}
