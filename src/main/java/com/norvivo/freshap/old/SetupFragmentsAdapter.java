/*
 * Supplies the two setup-wizard pages to a pager and holds the SetupWizard that getSW returns.
 * Each page it creates gets this adapter passed in.
 */
package com.norvivo.freshap.old;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.util.Log;

import com.norvivo.freshap.SetupWizard;

public class SetupFragmentsAdapter extends FragmentPagerAdapter {
	private String tag = this.getClass().getName();
	private SetupWizard sw;
	private int location = 0; // init position always 0

	public SetupFragmentsAdapter(FragmentManager fm,SetupWizard sw) {
		super(fm);
		this.sw = sw;
	}

	public SetupWizard getSW(){
		return sw;
	}
	
	
	public int getLocation() {
		return location;
	}

	
	@Override
	public Fragment getItem(int i) {
		Fragment f = null;
	
		// Index 0 is the language step and 1 the licence step. Any other index returns null, but
		// getCount of 2 keeps the pager from asking for one.
		switch (i) {
		case 0:			
					f = new SelectLanguageFragment(this);					
			break;
			
		case 1:
			Log.d(tag, "getItem(1)");
				
					f = new EnterLicenseFragment(this);
			break;
		}

		return f;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
