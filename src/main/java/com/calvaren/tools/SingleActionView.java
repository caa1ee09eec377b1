/*
 * Renders one route segment row. The constructor inflates row_howtoget_child, keeps its children
 * and loads the car, airplane and train icons once. setAction then fills the row from a Segment.
 * The ticket link depends on the app's language and the device maker; it is stored in ticketInfo
 * and read by onTicketClick at click time to open BrowserActivity. Brand logos are rebuilt on each
 * bind from bitmaps held by DataManager.CurrentData.
 */
package com.calvaren.tools;

import android.content.Context;
import android.content.Intent;
import android.drm.DrmStore;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaren.data.Brand;
import com.calvaren.data.DataManager;
import com.calvaren.data.Segment;
import com.calvaren.placeknow.BrowserActivity;
import com.calvaren.placeknow.R;

public class SingleActionView extends RelativeLayout {
	Context ctx;
	View p;
	DrmStore.Action action;
	TextView place;
	TextView data;
	TextView price;
	ImageView line1;
	ImageView line2;
	ImageView line3;
	ImageView icon;
	Button ticket, airportTransfer;
	String ticketInfo, airportTransferInfo;
	LinearLayout brand;
	Drawable car;
	Drawable flight;
	Drawable train;
	
	public SingleActionView(Context context) {
		// Delegates with null attributes so creation from code and from a layout share one setup.
		this(context, null);
	}

	public SingleActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
    	LayoutInflater inflate = LayoutInflater.from(ctx);
        p = inflate.inflate(R.layout.row_howtoget_child, this);
        place = (TextView)p.findViewById(R.id.txtPlace);
        data = (TextView)p.findViewById(R.id.txtData);
        price = (TextView)p.findViewById(R.id.txtPrice);
        line1 = (ImageView)p.findViewById(R.id.imgLine_up);
        line2 = (ImageView)p.findViewById(R.id.imgLine_down);
        line3 = (ImageView) p.findViewById(R.id.imgLine_down_2);
        icon = (ImageView)p.findViewById(R.id.imgTransport);
        ticket = (Button)p.findViewById(R.id.btnTicket);
		airportTransfer = (Button) p.findViewById(R.id.btnAirportTransfer);
        brand = (LinearLayout)p.findViewById(R.id.brandTransport);
        
		// The icons are loaded once per view, so each bind only swaps already loaded drawables.
		car = ctx.getResources().getDrawable(R.drawable.icon_car);
		flight = ctx.getResources().getDrawable(R.drawable.icon_airplane);
		train = ctx.getResources().getDrawable(R.drawable.icon_train);
	}
	
	
	public void setAction(Segment segment) 
	{
		setActionView(segment);
	}
	
	private void setActionView(Segment segment)
	{
		place.setText(segment.name);
		
		String txtData = "";
		
		// Each present part is added with ", " after it. For example, duration "2h" and frequency
		// "daily" give "2h, daily, ". With neither part present, the text is empty.
		if (Utils.NotEmpty(segment.duration)) {
			txtData = txtData.concat(segment.duration+", ");
		}
		if (Utils.NotEmpty(segment.frequency)) {
			txtData = txtData.concat(segment.frequency+", ");
		}
		data.setText(txtData);

		price.setText(segment.price);
		
		// Ticket link choice: Polish app with a manufacturer name containing "manta" uses
		// ticketPLManta; other Polish uses ticketPL; otherwise ticketEN. With no link the button
		// is GONE and takes no space; a row bound again shows it again for a link.
		ticket.setVisibility(View.VISIBLE);
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			if (Build.MANUFACTURER.toLowerCase().contains("manta")) {
				if (Utils.NotEmpty(segment.ticketPLManta) == false) {
					ticket.setVisibility(View.GONE);
				}
				else {
					ticket.setOnClickListener(onTicketClick);
					// ticketInfo is a field, so it holds the link from the latest bind. The one
					// shared listener reads it only when clicked.
					this.ticketInfo = segment.ticketPLManta;
				}
			}
			
			else {
				if (Utils.NotEmpty(segment.ticketPL) == false) {
					ticket.setVisibility(View.GONE);
				}
				else {
					ticket.setOnClickListener(onTicketClick);
					this.ticketInfo = segment.ticketPL;
				}
			}
		}
		else {
			if (Utils.NotEmpty(segment.ticketEN) == false) {
				ticket.setVisibility(View.GONE);
			}
			else {
				ticket.setOnClickListener(onTicketClick);
				this.ticketInfo = segment.ticketEN;
			}
		}
		
		// segment.transport must not be null. "bus" reuses the car icon, and any other value
		// leaves the icon from the previous bind.
		if (segment.transport.equals("car")) {
			icon.setBackgroundDrawable(car);
		} else if (segment.transport.equals("flight")) {
			icon.setBackgroundDrawable(flight);
		} else if(segment.transport.equals("train")){
			icon.setBackgroundDrawable(train);
		}
		else if (segment.transport.equals("bus")) {
			icon.setBackgroundDrawable(car);
		}
		
		 // One ImageView is added per brand, in list order, in place of an earlier bind's.
		 // segment.brand must not be null.
		 brand.removeAllViews();
		 for(Brand itemBrand : segment.brand) {
	            ImageView imageView1 = new ImageView(ctx);             
	            // Each logo bitmap is looked up through DataManager.CurrentData.GetBitmapIcon
	            // using the brand's icon value.
	            imageView1.setImageBitmap(DataManager.CurrentData.GetBitmapIcon(itemBrand.icon));
	            brand.addView(imageView1);
	        }
	}
    
    public OnClickListener onAirportTransferClick = new OnClickListener(){
    	
    	@Override
    	public void onClick(View v){
    		
			String url = airportTransferInfo;
			Intent i = new Intent(ctx.getApplicationContext(), BrowserActivity.class);
			i.putExtra("url", url);
			ctx.startActivity(i);
		}
	};
    
	public OnClickListener onTicketClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = ticketInfo;
			Intent i = new Intent(ctx.getApplicationContext(),BrowserActivity.class);
			i.putExtra("url", url);
			// No FLAG_ACTIVITY_NEW_TASK is added here, so this start relies on ctx being an
			// Activity context.
			ctx.startActivity(i);
		}
	};

}
