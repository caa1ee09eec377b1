/*
 * Feeds a chat message list to a ListView and picks one of two row layouts per message by
 * comparing its sender with DataManager.CurrentData.partnerToTalk. getItemViewType and getView use
 * the same comparison. Because of that, the list only hands getView a recycled row of the matching
 * layout, and the ListViewHolder stored as that row's tag holds the views of that layout. All
 * images go through the one ImageLoader built in the constructor.
 */
package com.calvaren.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.calvaren.bitmaptools.Utils;
import com.calvaren.placeknow.R;
import com.calvaren.tools.ScalableImageView;

import java.util.List;

public class TalkAdapter extends BaseAdapter {
	
	private Activity ctx;
	/**
	 * The caller's list is held, not copied, and getCount and getView read it on every call, so
	 * changes to it show once the list view is refreshed.
	 */
	private List<Talk> talk;
	public ImageLoader imageLoader; 
	
	public TalkAdapter(Activity ctx, List<Talk> talk) {
		this.ctx = ctx;
		this.talk = talk;
        this.imageLoader = new ImageLoader(ctx.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return talk.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
	    // Two types, one for each value getItemViewType returns.
	    return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 selects the row_community_me layout and 1 the row_community_you layout, so this test
		// must stay in step with the one in getView, or a recycled row's holder would lack the
		// where and flag views. Example: with partnerToTalk 7, a message with senderId 7 gives 1.
		return (talk.get(position).senderId != DataManager.CurrentData.partnerToTalk)? 0:1;
	}
	
	/**
	 * One holder per inflated row; the me layout fills only who, when, msg and avatar, leaving
	 * where and flag null.
	 */
	static class ListViewHolder {
		ScalableImageView avatar;
		ScalableImageView flag;
		TextView who , when ,where, msg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		final Talk talkItem = talk.get(position);
		
		
		if ((talk.get(position)).senderId != DataManager.CurrentData.partnerToTalk){
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_community_me, parent,
						false);
	
				holder = new ListViewHolder();
				holder.who = (TextView) convertView.findViewById(R.id.hurryUp);
				holder.when = (TextView) convertView.findViewById(R.id.gender);
				holder.msg = (TextView) convertView.findViewById(R.id.msgMe);
				holder.avatar = (ScalableImageView)convertView.findViewById(R.id.avatarMe);
	
				convertView.setTag(holder);
			}else{
				holder = (ListViewHolder) convertView.getTag();
			}
			// Wraps the relative time in brackets, so "5 min" becomes "(5 min)".
			holder.when.setText("("+talkItem.messageTimeAgo+")");
			holder.msg.setText(talkItem.messageContent);
	
			// The avatar is requested only when its address is non-empty.
			if (Utils.NotEmpty(talkItem.senderAvatar)){
				imageLoader.DisplayImage(talkItem.senderAvatar, holder.avatar);
	        }
			
		}else{
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_community_you, parent,
						false);
	
				holder = new ListViewHolder();
				holder.who = (TextView) convertView.findViewById(R.id.whoYou);
				holder.when = (TextView) convertView.findViewById(R.id.whenYou);
				holder.where = (TextView) convertView.findViewById(R.id.hometown);
				holder.msg = (TextView) convertView.findViewById(R.id.msgYou);
				holder.avatar = (ScalableImageView)convertView.findViewById(R.id.avatarYou);
				holder.flag = (ScalableImageView)convertView.findViewById(R.id.flag);
	
				convertView.setTag(holder);
			}else{
				holder = (ListViewHolder) convertView.getTag();
			}
			
			// Partner rows also show name and city, and each image is requested only for a
			// non-empty address.
			holder.who.setText(talkItem.senderName);
			holder.when.setText("("+talkItem.messageTimeAgo+")");
			holder.where.setText(talkItem.senderCity);
			holder.msg.setText(talkItem.messageContent);
			
			if (Utils.NotEmpty(talkItem.senderAvatar)){
				imageLoader.DisplayImage(talkItem.senderAvatar, holder.avatar);
	        }
			if (Utils.NotEmpty(talkItem.senderCountryFlag)){
				imageLoader.DisplayImage(talkItem.senderCountryFlag, holder.flag);
	        }
		}


		
		return convertView;
	}
	
	public View.OnClickListener onSendMessageLayout = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};
}
