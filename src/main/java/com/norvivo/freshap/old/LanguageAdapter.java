/*
 * Adapts a Language array to a list, filling one row layout per entry with the name and info and
 * tagging the name view with the language code. setData can replace the array. getCount and
 * getView read the array directly, so it must not be null.
 */
package com.norvivo.freshap.old;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvivo.freshap.R;

public class LanguageAdapter extends BaseAdapter{
Language[] data = null;
private Context context;
private int res;

public LanguageAdapter(Context context, int textViewResourceId,Language[] data ) {
	super();
	this.res = textViewResourceId;
	this.context = context;
	this.data = data;
}



@Override
public int getCount() {
	return data.length;
}

@Override
public Object getItem(int i) {
	return data[i];
}

@Override
public long getItemId(int position) {
	
	// Every position reports id 0, so rows have to be identified by position, not by id.
	return 0;
}

public Language[] getData() {
	return data;
}

public void setData(Language[] data) {
	this.data = data;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	View row = convertView;
	if(row == null){
		// The context must be an Activity because its inflater is taken through a cast. A recycled
		// row is reused as is, and only its texts and tag are reset.
		LayoutInflater li = (((Activity) context).getLayoutInflater());
		row = li.inflate(res, parent, false);
	
	}
	
	Language l = data[position];
	
	TextView tvName = (TextView) row.findViewById(R.id.tvName);
	TextView tvInfo = (TextView) row.findViewById(R.id.tvInfo);
	Log.d(this.getClass().getName(), l.getName());
	tvName.setText(l.getName());
	tvInfo.setText(l.getInfo());
	// The language code travels with the row as the name view's tag.
	tvName.setTag(l.getCode());
	return row;
}



}
