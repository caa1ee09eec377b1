/*
 * Shows a borderless dialog with two actions. The first closes the dialog and opens
 * BrowserActivity on a ticket URL read from the shared DataManager.CurrentData flight record. The
 * second starts a phone call to a fixed number. Which URL is used depends on the device
 * manufacturer name.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calvaren.data.DataManager;

public class PickerLotyPL extends DialogFragment {



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog pickerLotyPL = new Dialog(getActivity(),
				R.style.Dialog_No_Border);

		View aView = getActivity().getLayoutInflater().inflate(
				R.layout.picker_loty_pl, null);
		pickerLotyPL.setContentView(aView);
	
		Button tvWyszukaj = (Button) aView.findViewById(R.id.tvWyszukaj);
		tvWyszukaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				
				
				String uri = "";
				// The manufacturer name is lowercased before the substring test, so any
				// capitalisation containing manta picks butTicketsUrlPLManta. Every other device
				// gets buyTicketsUrlPL.
				if (Build.MANUFACTURER.toLowerCase().contains("manta")) {
					uri = DataManager.CurrentData.ticketFlight.flight.butTicketsUrlPLManta;
				} else {
					uri = DataManager.CurrentData.ticketFlight.flight.buyTicketsUrlPL;
				}
				
				Intent i = new Intent (getActivity(), BrowserActivity.class);
				i.putExtra("url", uri);
				startActivity(i);	
			}
		});
		Button tvRezerwuj = (Button) aView.findViewById(R.id.tvRezerwuj);
		tvRezerwuj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneTvText = "555000000";
				call(phoneTvText);

			}
		});
		return pickerLotyPL;
	}
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer. Only
	 * ActivityNotFoundException is caught, and it is just logged, so the click then has no visible
	 * effect.
	 */
	protected void call(String phoneTvText) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneTvText));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("helloandroid dialing example", "Call failed", e);
		}

	}
}
