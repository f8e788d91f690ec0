/*
 * Shows a waiting screen that fetches a form in the background as soon as its view is created.
 * GetFormTask runs with "action=getForm" and reports in onPostExecute. An OK response triggers no
 * action here, while any other status or a null response shows a "server unavailable" toast. Back
 * leaves for a fresh SelectLanguageFragment in the wizard container.
 */
package com.norvivo.freshap.old;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.norvivo.freshap.FormResponse;
import com.norvivo.freshap.R;
import com.norvivo.freshap.ResponseStatus;

public class WaitFragment extends Fragment implements View.OnClickListener {
	private String tag = this.getClass().getName();
	private Button btnBack;
	private SetupFragmentsAdapter sfa;

	public WaitFragment() {
	}

	public WaitFragment(SetupFragmentsAdapter sfa) {
		this.sfa = sfa;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setup_wait, container,
				false);
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		GetFormTask gft = new GetFormTask();
		// Runs on every view creation, so coming back to this fragment after its view was
		// destroyed starts another fetch.
		gft.execute("action=getForm");
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBack.getId()) {
			// Replaces the container's content and passes sfa on, so the language step keeps the
			// adapter.
			getFragmentManager().beginTransaction()
					.replace(R.id.setup_wizard_fragment, new SelectLanguageFragment(sfa)).commit();
		}

	}

	/**
	 * Background task to get form
	 * 
	 */
	public class GetFormTask extends AsyncTask<String, Integer, FormResponse> {

		@Override
		protected FormResponse doInBackground(String... params) {
			Log.d(tag, params[0]);
			// Only logs the argument and returns null, which sends onPostExecute into its null
			// branch.
			return null;
		}

		/**
		 * All this happens on UI thread after completion of background job
		 * Preferable place to implement changes on UI (like progress bar, messages etc.)
		 * 
		 */
		@Override
		protected void onPostExecute(FormResponse formResponse) {

			if (formResponse != null) {
				Log.d(this.getClass().getName(), formResponse.toString());
				// Only ResponseStatus.OK counts as success; every other status falls through to
				// the toast.
				if (formResponse.getResponseStatus().equals(ResponseStatus.OK)) {
					/**
					 * dobivena forma
					 */
				} else {
					Toast.makeText(
							getActivity(),
							getActivity().getString(
									R.string.update_server_temporarily_unavailable_please_try_later),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.update_server_temporarily_unavailable_please_try_later),
						Toast.LENGTH_LONG).show();
			}
		}

	}

}
