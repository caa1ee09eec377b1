/*
 * Fills one offer row from a Trip. The constructor inflates the row layout into this view and
 * keeps its child views. setAction then writes the trip's start date, length, price, transport and
 * meals into those views. The reserve button passes the bound trip to TravelRegisterActivity
 * through the shared DataManager.CurrentData.tripDoFormularza field rather than inside the Intent,
 * so setAction must run before any click.
 */
package com.calvaren.tools;

import android.content.Context;
import android.content.Intent;
import android.drm.DrmStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaren.data.DataManager;
import com.calvaren.data.Trip;
import com.calvaren.placeknow.R;
import com.calvaren.placeknow.TravelRegisterActivity;

public class OfferActionView extends RelativeLayout {
	Context ctx;
	View p;
	DrmStore.Action action;
	TextView transport, wyzywienie, osoba, termin, price;
	Button rezerwuj;
	String totalPeriod;
	Trip currentItem;
	
	public OfferActionView(Context context) {
		super(context);
		ctx = context;
    	LayoutInflater inflate = LayoutInflater.from(ctx);
        p = inflate.inflate(R.layout.row_custom_qtravel, this);
        transport = (TextView)p.findViewById(R.id.transport);
        wyzywienie = (TextView)p.findViewById(R.id.wyzywienie);
        osoba = (TextView)p.findViewById(R.id.osoba);
        termin = (TextView)p.findViewById(R.id.termin);
        price = (TextView)p.findViewById(R.id.price);
        rezerwuj = (Button)p.findViewById(R.id.btnRezerwuj);
	}

	public void setAction(Trip item) {
		
		setActionView(item);
	}
	
	private void setActionView(Trip item)
	{
		currentItem = item;
		//ustawianie daty
		if(Integer.valueOf(item.t_period) == 1)
		{
			totalPeriod = item.t_period + " dzień";
		}
		else
		{
			totalPeriod = item.t_period + " dni";
		}
		
		termin.setText(item.t_datefrom + ", " + totalPeriod);
		
		//ustawianie ceny
		price.setText(item.t_bprice + " " + item.t_currency);
		
		//ustawianie tranportu
		if(Utils.NotEmpty(item.t_transport))
		{
			// Only the exact value "własny" gets the "dojazd " prefix, giving "dojazd własny". Any
			// other value is shown as given.
			if(item.t_transport.equals("własny"))
			{
				transport.setText("dojazd " + item.t_transport);
			}
			else
				transport.setText(item.t_transport);
			
		}
		else
		{
			// INVISIBLE keeps the view's space in the row, unlike GONE.
			transport.setVisibility(View.INVISIBLE);
		}
		
		//ustawianie wyzywienia
		if(Utils.NotEmpty(item.t_maintenance))
		{
			wyzywienie.setText(item.t_maintenance);
		}
		else
		{
			wyzywienie.setVisibility(View.INVISIBLE);
		}
		
		rezerwuj.setOnClickListener(onRezerwujFormularzClick);
	}
	
	private OnClickListener onRezerwujFormularzClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// currentItem is read at click time, so the trip bound most recently is the one handed
			// to the form.
			DataManager.CurrentData.tripDoFormularza  = currentItem;
			Intent i = new Intent(ctx, TravelRegisterActivity.class);
			// NEW_TASK lets startActivity work when ctx is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			i.putExtra("Trip", true);
			ctx.startActivity(i);
		}
	};
	
}
