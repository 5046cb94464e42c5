/*
 * Shows an orders menu with a back image and two buttons: one opens OrdersActivity to receive
 * orders and the other opens SendOrdersActivity to send them. onCreate starts a Mint session,
 * keeps the soft keyboard hidden, lets DeviceHandler set the orientation and inflates the layout.
 * It then finds the views in GrabControls and wires their listeners in ConfigureControls, which
 * must run second because it uses those views. Back only finishes this screen; the two buttons
 * start their activities on top of it.
 */
package com.ralvovan.synecticswmslite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.splunk.mint.Mint;
import com.ralvovan.synecticswmslite.handlers.DeviceHandler;
import com.ralvovan.synecticswmslite.send_order_activities.SendOrdersActivity;

public class PreOrdersActivity extends Activity{
	Button btnReceiveOrders;
	Button btnSendOrders;
	ImageView imgBack;
	TextView txtTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Mint.initAndStartSession(PreOrdersActivity.this.getApplication(), "YOUR_MINT_API_KEY");

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs before setContentView, so the layout is inflated for the orientation already
		// chosen.
		DeviceHandler.setOrientation(this);

		this.setContentView(R.layout.activity_pre_orders);
		
		GrabControls();
		ConfigureControls();
	}

	public void GrabControls() {
		
		imgBack = this.findViewById(R.id.imgBack);
		txtTitle = this.findViewById(R.id.txtTitle);
		btnReceiveOrders = this.findViewById(R.id.btnReceive);
		btnSendOrders = this.findViewById(R.id.btnSend);
	}
	public void ConfigureControls() {
		
		txtTitle.setText(getString(R.string.act_title_orders));
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		btnReceiveOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PreOrdersActivity.this, OrdersActivity.class);
				// Starts the activity without waiting for a result, so this menu is shown again
				// when it finishes.
				startActivity(i);
			}
		});
		btnSendOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PreOrdersActivity.this, SendOrdersActivity.class);
				startActivity(i);
			}
		});
	}
	

}
