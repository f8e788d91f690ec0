/*
 * Shows a cart dialog with one list row per cart item id, a total built from each item's "price"
 * in the shared products map, and a payment-method spinner. The constructor only stores the
 * context, id list and map, and onCreate builds every view from them. The inner adapter reads the
 * same cart list that the total is summed from.
 */
package com.norvivo.freshap.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvivo.freshap.R;
import com.norvivo.freshap.util.ModularSpinnerAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutDialog extends Dialog {

	private Context context;
	private HashMap<String, JSONObject> products;
	private List<String> cartItems;

	public CheckoutDialog(Context context, List<String> cartItems,
			HashMap<String, JSONObject> products) {
		super(context);
		this.context = context;
		this.cartItems = cartItems;
		this.products = products;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cart);

		// Products list
		ListView listProducts = (ListView) findViewById(R.id.listProducts);
		listProducts.setAdapter(new CartAdapter());

		// Sum
		BigDecimal total = BigDecimal.ZERO;
		for (String id : cartItems) {
			JSONObject product = products.get(id);
			try {
				total = total.add(new BigDecimal(product.getString("price")));
			} catch (JSONException e) {
				// If an item has no "price", it is reported silently and left out of the total,
				// and the rest are still summed.
				ACRA.getErrorReporter().handleSilentException(e);
				e.printStackTrace();
			}
		}
		TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
		// The total is shown with two decimals, rounded half up. For example, 1.005 + 2 gives
		// 3.005, which shows as "3.01", and an empty cart shows "0.00".
		tvTotal.setText(total.setScale(2, RoundingMode.HALF_UP).toString());

		// Payment methods
		Spinner spnPaymentMethods = (Spinner) findViewById(R.id.btnPaymentMethods);
		List<String> pms = Arrays.asList("Paypall");
		// The same list is passed as both list arguments, so each entry's label and its value are
		// the same string.
		ModularSpinnerAdapter adapter = new ModularSpinnerAdapter(context,
				android.R.layout.simple_spinner_item, pms, pms);
		spnPaymentMethods.setAdapter(adapter);

	}

	private class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// There is one row per cart entry, so a repeated id also gets a repeated row.
			return cartItems.size();
		}

		@Override
		public String getItem(int position) {
			return cartItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids carry no information.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered, and the same view is
			// returned whatever the position.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Because the root is null, the layout params on item_cart's root are not applied.
				// The SuppressLint annotation silences the lint warning for this.
				convertView = inflater.inflate(R.layout.item_cart, null);
			}

			return convertView;
		}

	}
}
