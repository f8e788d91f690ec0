/*
 * Shows the purchase dialog for one store item and, when the item JSON carries a "transfer" array,
 * lets the user pick a source device instead of buying. The spinner lists an empty placeholder
 * followed by each device title, with the device ids kept in a parallel list. Choosing a device
 * disables checkout, sends a "transferquery" for that id to the app server through ConnectTask,
 * and shows the reply as HTML before re-enabling checkout with the transfer label. Choosing the
 * placeholder restores the buy label.
 */
package com.norvivo.freshap.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvivo.freshap.FreshApApplication;
import com.norvivo.freshap.R;
import com.norvivo.freshap.fragment.AppStoreFragment;
import com.norvivo.freshap.util.ConnectTask;
import com.norvivo.freshap.util.ModularSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDialog extends Dialog {

    private Context context;
	private JSONObject itemJson;
	private AppStoreFragment fragment;

    public PurchaseDialog(Context context) {
        super(context);
        this.context = context;
    }

	public PurchaseDialog(Context context, AppStoreFragment fragment,
			JSONObject itemJson) {
		super(context);
		this.context = context;
		this.itemJson = itemJson;
		this.fragment = fragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested first, since it has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_purchase);

        // Without "transfer", the layout keeps its default visibility and no spinner is set up.
        if (itemJson.has("transfer")) {

            final Spinner spnTransferDevices = (Spinner) findViewById(R.id.lstTransferDevices);

            List<String> devs = new ArrayList<String>();
            List<String> devIds = new ArrayList<String>();
            
            // The placeholder at position 0 has id "-1", so position i maps to array entry i-1 and
            // position 0 means no transfer.
            devs.add(""); devIds.add("-1");
            try {
                JSONArray ar = itemJson.getJSONArray("transfer");
                for (int i=0; i<ar.length(); i++){
                    JSONObject item = ar.getJSONObject(i);
                    devs.add(item.getString("title"));
                    devIds.add("" + item.getInt("id"));
                }
            }
            catch (JSONException e) {
                ACRA.getErrorReporter().handleSilentException(e);
                e.printStackTrace();
            }
            
            final ModularSpinnerAdapter adapter = new ModularSpinnerAdapter(
                    context, android.R.layout.simple_spinner_item, devs, devIds);

            // Runs a server query for the current selection each time the adapter fires this
            // action.
            adapter.setCustomAction(new Runnable() {
                
                @Override
                public void run() {
                    Log.d("","Fire select");
                    final TextView info = ((TextView) findViewById(R.id.txtTransferInfo));
                    info.setText("");


                    // Checkout is disabled while the query is pending and is re-enabled with the
                    // transfer label when the reply arrives.
                    if (adapter.getSelectedIndex() > 0) {
                        ((View)findViewById(R.id.btnCheckout)).setEnabled(false);

                        ConnectTask connectTask = new ConnectTask(new ConnectTask.PostExecuteListener() {
                            
                            @Override
                            public void onPostExecute(String result) {
                                // Newlines become <br/> because Html.fromHtml treats raw newlines
                                // as plain whitespace; e.g. "a\nb" then renders on two lines.
                                result = result.replaceAll("\n", "<br/>");
                                info.setText(Html.fromHtml(result));
                                info.setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.btnCheckout)).setText("Prenesi");
                                ((View)findViewById(R.id.btnCheckout)).setEnabled(true);
                            }
                        });
                        try {
                            JSONObject data = new JSONObject();
                            // The request body is {"transferquery":{"sourceid":<selected
                            // id>},"uuid":<device uuid>}.
                            data.put("sourceid",adapter.getSelectedData());
                            JSONObject message = new JSONObject();
                            message.put("transferquery", data);
                            message.put("uuid",FreshApApplication.getUUID(FreshApApplication.freshApContext));
                            connectTask.execute(new String[] {"https://appserver.example/FreshApServerA1New/AppStoreServlet",
                                    message.toString()});
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        ((View)findViewById(R.id.btnCheckout)).setEnabled(true);
                        ((TextView)findViewById(R.id.btnCheckout)).setText("Kupi");

                    }
                }
            });
            
            spnTransferDevices.setAdapter(adapter);
            spnTransferDevices.setOnItemSelectedListener(adapter);

            // With transfer devices, the spinner and its label are shown and the reference-code
            // fields are hidden.
            spnTransferDevices.setVisibility(View.VISIBLE);
            findViewById(R.id.lstTransferLabel).setVisibility(View.VISIBLE);
            findViewById(R.id.referentnikod).setVisibility(View.GONE);
            findViewById(R.id.referentnikodTitle).setVisibility(View.GONE);
        }
	}
}
