/*
 * Shows one cart item in a dialog with no title bar. The JSON given to the constructor is wrapped
 * in a Cart, whose title, price and description fill the dialog_cart_details2 layout when the
 * dialog is created. The buy button is the only view given a click listener; pressing it sends the
 * item id to the StoreCallback as a cartBuy message. The icon is hidden when
 * FreshApSettings.hideDevIcon is set; otherwise it is passed, with the image value, to
 * DownloadIcon2.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivo.freshap.ACRAhandle;
import com.norvivo.freshap.FreshApSettings;
import com.norvivo.freshap.R;
import com.norvivo.freshap.model.Cart;
import com.norvivo.freshap.util.DownloadIcon2;
import com.norvivo.freshap.util.StoreCallback;

import org.json.JSONObject;

public class CartDetailsDialogVIP extends Dialog implements View.OnClickListener {
	
	/**
	 * Public, and built in the constructor, so it is set before onCreate reads it.
	 */
	public Cart cart=null;
	private Context context;
	private StoreCallback fragment;
	int counter=1;
		
	public CartDetailsDialogVIP(Context context, StoreCallback fragment, JSONObject json) {
		super(context);
		try {
			// Pretty-prints the incoming JSON with a two-space indent. A failure is reported and
			// construction continues.
			System.out.println(json.toString(2));
		} catch (Exception e) { 
			ACRAhandle.printStackTrace(e);
		}
		this.cart=new Cart(json);
		this.context = context;
		this.fragment = fragment;
	}

	TextView findTV(int id){
		return this.<TextView>findViewById(id);
	}
	
	LinearLayout findLayout(int id){
		return this.<LinearLayout>findViewById(id);
	}
	
	View findView(int id){
		return this.findViewById(id);
	}

	void disableButton(int id){
		TextView view=findTV(id);
		if(view==null) return;
		view.setBackgroundResource(R.drawable.button_selection_gray);
	}
	
	void enableButton(int id){
		TextView view=findTV(id);
		if(view==null) return;
		view.setBackgroundResource(R.drawable.button_selection_red);
		view.setOnClickListener(this);
	}
	
	void setText(int id, String text){
		TextView view = findTV(id);
		if(view == null) return;
		view.setText(text);
	}

	void setText(TextView view, String text){
		view.setText(text);
	}
	
	void setText(TextView view){
		view.setText(""+counter);
		counter++;
	}
	
	void showLayout(boolean visible, int id){
		LinearLayout view = findLayout(id);
		if(view == null) return;
		if(visible==false)view.setVisibility(View.GONE);
		else view.setVisibility(View.VISIBLE);
	}
	
	void showView(boolean visible, int id){
		View view = findView(id);
		if(view == null) return;
		if(visible==false)view.setVisibility(View.GONE);
		else view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_cart_details2);
		super.onCreate(savedInstanceState);

		// Each setText call skips quietly if the id is missing from the layout.
		setText(R.id.txtTitle, cart.getTitle());
		setText(R.id.txtPrice, cart.getPrice());
		setText(R.id.txtDescr, cart.getDescr());
		enableButton(R.id.btnBuy);
		
		// findViewById is used here without a null check, so the layout must contain cartIcon.
		if(FreshApSettings.hideDevIcon) findViewById(R.id.cartIcon).setVisibility(View.GONE);
		else{
			String image = cart.getImage();
			ImageView icon = (ImageView)findViewById(R.id.cartIcon);
			new DownloadIcon2(image, icon);
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
			case R.id.btnBuy:
				// Writes the item to standard output before sending.
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				System.out.println("   id: " + cart.getId());
				System.out.println("title: " + cart.getTitle());
				System.out.println("price: " + cart.getPrice());
				System.out.println("descr: " + cart.getDescr());
				System.out.println("image: " + cart.getImage());
				System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
				
				// The message carries the item id, an empty string and zero as its other values,
				// and this dialog.
				fragment.sendCartMsg("cartBuy", cart.getId(), "", 0, this);
				break;
		}
	}
	

}
