/*
 * Builds a JSON object string from a form by joining strings. appendFromViews walks the view tree
 * and turns tagged EditText, DatePicker, Spinner, CheckBox and RadioGroup views into
 * "tag":"value", fragments, escaping values with fixString and handing spinners to getSpinner.
 * buildResponse wraps these fragments in braces, appends the specialData entries as raw JSON
 * values, empties that map and drops the final trailing comma.
 */
package com.norvivo.freshap.util;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.norvivo.freshap.ACRAhandle;
import com.sydaria.freshap.server.security.SecurityUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ResponseBuilder {
static String TAG="### ResponseBuilder ###";
	
/*
| "{" |
| follow the "\"" Id "\"" ":" |
| follow the "\"" Id "\"" ":" value |
| follow the "\"" Id "\"" ":" value "," | -- last comma removed
| follow the "}" |
 */

public static String buildResponse(LinearLayout mainForm,HashMap<String,JSONObject> specialData){
	String result = "";
	try {
		result = "{";


		//iterate views
		Log.d(TAG, "mainForm.getChildCount()=" + mainForm.getChildCount());
		String res = appendFromViews(mainForm);

		if (!res.equals("\"register\":\"")) {
			result = result + res;
		}



		//iterate key value
		Iterator<String> it=specialData.keySet().iterator();
		// Every view fragment already ends with a comma, so the first special entry needs no
		// separator: views giving "a":"1", plus a key b whose value prints as 2, yield
		// {"a":"1","b":2}.
		String comma="";
		String key;
		while(it.hasNext()){
			key=it.next();
			Log.e(TAG, "~~~ buildResponse specialData key: " + key + " val: " + specialData.get(key).toString()); 
			result += comma+"\""+key+"\":"+specialData.get(key).toString();
			comma=",";
		}
		
		// This empties the caller's map, so its entries go out with this response only.
		specialData.clear();
		
		// Removes the comma left by the last view when specialData was empty. The result always
		// starts with "{", so it is never empty here.
		result = removeLastComma(result);
		result += "}";
	}
	catch (Exception e) {
		ACRAhandle.e(e);
		result = "";
	}
	return result;
}

static String removeLastComma(String str){
	if(str==null) return str;
	int l=str.length()-1;
	if(','!=str.charAt(l)) return str;
	return str.substring(0,l);
}

/**
 * Escapes the text as JSONObject.quote does, without the enclosing quotes: a"b\ becomes a\"b\\,
 * a line break \n. Null gives an empty value.
 */
static String fixString(String str){
	// values may be password hashes, so only their length is logged
	Log.e(TAG, "fixString length: " + (str == null ? 0 : str.length()));
	if(str==null) return "";
	String quoted = JSONObject.quote(str);
	return quoted.substring(1, quoted.length() - 1);
}


private static String appendFromViews(LinearLayout mainForm) {
	String res="";
	for(int i=0;i<mainForm.getChildCount();i++){
		View view=mainForm.getChildAt(i);
			
		// Nested LinearLayouts are walked whatever their tag, so fields inside groups are
		// flattened into the same object.
		if(view instanceof LinearLayout){
			res+=appendFromViews((LinearLayout)view);
			continue;
		}

		if(view.getTag()==null) continue;
			
		if (view instanceof EditText) {
			EditText v;
			String text;
			text=(v=(EditText)view).getText().toString();
			int inputType = v.getInputType() & InputType.TYPE_MASK_VARIATION;
			// A text password variation is sent as a hash, not as typed text.
			if(inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD || inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					|| inputType == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
			{
				text = SecurityUtil.getPasswordHash(text);
			}
				
			res+="\""+view.getTag().toString()+"\":\"";
			res+=fixString(text)+"\",";
		}
		else if (view instanceof DatePicker) {
			DatePicker v=(DatePicker)view;
			res+="\""+view.getTag().toString()+"\":\"";
			// getMonth is zero-based, hence the +1. Parts are not zero-padded, so day 5 of month
			// index 2 is written as 5.3. followed by the year.
			res+=v.getDayOfMonth()+"."+(v.getMonth()+1)+"."+v.getYear()+"\",";
		}
		else if (view instanceof android.widget.Spinner) {
			res+=getSpinner((android.widget.Spinner)view);
		}
		else if (view instanceof android.widget.CheckBox) {
			CheckBox o=(CheckBox)view;
			res+="\""+view.getTag().toString()+"\":\"";
			res+=fixString(o.isChecked()?"true":"false")+"\",";
		}
		else if (view instanceof android.widget.RadioGroup) {
			RadioGroup o=(RadioGroup)view;
			// A group with nothing selected adds no key at all.
			if(o.getCheckedRadioButtonId()==View.NO_ID) continue;
			RadioButton r=(RadioButton)o.findViewById(o.getCheckedRadioButtonId());
			res+="\""+view.getTag().toString()+"\":\"";
			res+=fixString(""+r.getTag().toString())+"\",";
		}		
						
	}
	return res;
}
	

static String getSpinner(android.widget.Spinner spinner){
String name=spinner.getTag().toString();
Log.e(TAG, "getSpinner name: " + name); 
String res="\""+name+"\":\"";
// These two names read the main and sub items of the shared FormBuilder.mySpinnerDouble instead of
// this spinner. Any other name, or a null mySpinnerDouble, falls through to the adapter.
if(FormBuilder.mySpinnerDouble!=null){
	switch (name) {
	case "business_type1":
		return res + (fixString(FormBuilder.mySpinnerDouble.getItemMain()) + "\",");
	case "business_type2":
		return res + (fixString(FormBuilder.mySpinnerDouble.getItemSub()) + "\",");
	}
}
			

	ModularSpinnerAdapter adapter = (ModularSpinnerAdapter) spinner.getAdapter();
	// The adapter's selected data comes first. Without it, the spinner's selected item is sent in
	// its string form. With neither, the value is empty, because fixString turns null into an
	// empty string.
	if(adapter.getSelectedData() == null)
	{
		if(spinner.getSelectedItem()!= null)
		{
			String selectedItem = "" + spinner.getSelectedItem();
			return res + (fixString(selectedItem) + "\",");
		}
		return res + (fixString(adapter.getSelectedData()) + "\",");
	}	
	else
	{
		return res + (fixString(adapter.getSelectedData()) + "\",");
	}
	
}

}
