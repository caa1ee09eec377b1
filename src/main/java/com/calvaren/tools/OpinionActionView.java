/*
 * Shows one user opinion row. The constructor inflates the layout and keeps the date, nick, text
 * and five star views, and setAction copies an Opinion into them.
 * MethodManager.CurrentData.changeStars sets the star images from the rating. Tapping the nick
 * opens the user's link in BrowserActivity, or shows a centered "no data" toast when the opinion
 * has no link.
 */
package com.calvaren.tools;

import android.content.Context;
import android.content.Intent;
import android.drm.DrmStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaren.data.Opinion;
import com.calvaren.placeknow.BrowserActivity;
import com.calvaren.placeknow.R;

public class OpinionActionView extends RelativeLayout {
	Context ctx;
	View p;
	DrmStore.Action action;
	TextView data,who,comment; 
	ImageView star1,star2,star3,star4,star5;
	
	public OpinionActionView(Context context) {
		super(context);
		ctx = context;
    	LayoutInflater inflate = LayoutInflater.from(ctx);
        p = inflate.inflate(R.layout.row_opinions, this);
        data = (TextView)p.findViewById(R.id.data);
        who = (TextView)p.findViewById(R.id.who);
        comment = (TextView)p.findViewById(R.id.comment);
        
        star1 = (ImageView)p.findViewById(R.id.star1);
        star2 = (ImageView)p.findViewById(R.id.star2);
        star3 = (ImageView)p.findViewById(R.id.star3);
        star4 = (ImageView)p.findViewById(R.id.star4);
        star5 = (ImageView)p.findViewById(R.id.star5);

	}

	public void setAction(Opinion item) {
		setActionView(item);
	}
	
	private void setActionView(final Opinion item)
	{
		data.setText(item.commentCreated);
		who.setText(item.userNick);
		comment.setText(item.commentContent);
		
		// Without a rating every star shows off, as the layout has them.
		MethodManager.CurrentData.changeStars(item.commentRating, star1, star2, star3, star4, star5, ctx.getApplicationContext());
		// The link is copied into a final local so the anonymous listener can read it. A later
		// bind replaces both the listener and its link.
		final String link = item.userLink;
		
		who.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty link leads to the toast instead of opening the browser.
				if(Utils.NotEmpty(link)){
					Intent i = new Intent(ctx.getApplicationContext(),BrowserActivity.class);
					// NEW_TASK lets the activity start from a context that may not be an Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
					i.putExtra("url", link);
					ctx.startActivity(i);
				}
				else
				{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}
			}
		});	
	}
}
